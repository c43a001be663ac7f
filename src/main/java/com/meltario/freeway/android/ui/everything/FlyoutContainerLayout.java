/*
 * Hosts a menu view and a content view and slides the content sideways with a Scroller to show or
 * hide the menu. movePane starts a 300 ms scroll based on the current state, ScrollRunnable then
 * advances it every 7 ms through the Handler, and updateScroll moves the content by each step's
 * change until the scroller finishes and completeTransition settles the state. scrollOffset
 * records how far the content has been pushed, and both the animation and onLayout use it. Each
 * state change goes to every registered listener.
 */
package com.meltario.freeway.android.ui.everything;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class FlyoutContainerLayout extends LinearLayout {
	
	public static interface FlyoutStateListener {
		public void onFlyoutStateChanged(FlyoutState state);
	}
	
	/**
	 * OPENING and CLOSING states last only while a scroll runs; completeTransition turns each into
	 * the matching settled state.
	 */
	public static enum FlyoutState {
		LEFT_PANE_OPENED,
		RIGHT_PANE_OPENED,
		CLOSED,
		OPENING_RIGHT_PANE,
		CLOSING_RIGHT_PANE,
		OPENING_LEFT_PANE,
		CLOSING_LEFT_PANE
	}
	
	public static enum PaneMove {
		MOVE_LEFT_PANE,
		MOVE_RIGHT_PANE;
	}
	
	private View menuView; 
	private View contentView;
	private List<FlyoutStateListener> stateListeners = new ArrayList<FlyoutStateListener>();
	/**
	 * Scroller X already applied to the content; a positive value means the content sits that many
	 * pixels left of its home position.
	 */
	private int scrollOffset = 0;
	private FlyoutState state = FlyoutState.CLOSED;
	
	protected Scroller scroller = new Scroller(getContext(), new AccelerateDecelerateInterpolator());
	protected Runnable scrollRunnable = new ScrollRunnable();
	/**
	 * Built with no looper argument, so scroll steps run on the looper of the thread that
	 * constructed the view.
	 */
	protected Handler handler = new Handler();

	public FlyoutContainerLayout(Context context) {
		super(context);
		init(context);
	}

	public FlyoutContainerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@SuppressLint("NewApi")
	public FlyoutContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	private void init(Context ctx) {}
	
	/**
	 * Based on the current state of the flyout, proceed to the next desired state.
	 * 
	 */
	private void completeTransition() {
		switch(state) {
			case OPENING_LEFT_PANE:
				setFlyoutState(FlyoutState.LEFT_PANE_OPENED);
				break;
			case OPENING_RIGHT_PANE:
				setFlyoutState(FlyoutState.RIGHT_PANE_OPENED);
				break;
			case CLOSING_LEFT_PANE:
				setFlyoutState(FlyoutState.CLOSED);
				break;
			case CLOSING_RIGHT_PANE:
				setFlyoutState(FlyoutState.CLOSED);
				// The menu is made visible only when the right pane opens, so it is hidden again
				// once that pane has fully closed.
				menuView.setVisibility(View.GONE);
				break;
		}
	}
	
	/**
	 * Reads the width that layoutPanes assigns, so it reflects the last layout that changed size.
	 */
	private int getMenuWidth() {
		return menuView.getLayoutParams().width;
	}
	
	private void layoutPanes() {
		contentView.getLayoutParams().height = getHeight();
		contentView.getLayoutParams().width = getWidth();
		// The menu leaves a 130 px strip: with a 720 px wide layout it is 590 px wide, and
		// onLayout places it from x=130 to x=720.
		menuView.getLayoutParams().width = getWidth() - 130;
		menuView.getLayoutParams().height = getHeight();
	}
	
	private void setFlyoutState(FlyoutState newState) {
		state = newState;
		if(!stateListeners.isEmpty()) {
			for(FlyoutStateListener stateListener : stateListeners) {
				stateListener.onFlyoutStateChanged(newState);
			}
		}
	}
	
	private void updateScroll(boolean animating) { //animating is whether or not the scroller is currently animating the layout
		int newContentLeft = scroller.getCurrX();
		// Shifts the content only by the change since the last step: going from 25 to 40 moves it
		// 15 px left and stores 40.
		contentView.offsetLeftAndRight(-(newContentLeft - scrollOffset));
		scrollOffset = newContentLeft;
		invalidate();
		if(animating) {
			// Reschedules itself while the scroller runs; the last call, with animating false,
			// applies the end position and then settles the state.
			handler.postDelayed(scrollRunnable, 7);
		} else {
			completeTransition();
		}
	}
	
	public FlyoutState getFlyoutState() {
		return state;
	}
	
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Expects the menu as child 0 and the content as child 1.
		menuView = getChildAt(0);
		contentView = getChildAt(1);
		
		menuView.setVisibility(View.GONE);
	}
	
	@Override
	protected void onLayout(boolean b, int i, int i2, int i3, int i4) {
		if(b) {
			layoutPanes();
		}
		menuView.layout(130, 0, i3 - i, i4 - i2);
		// Placing the content at -scrollOffset keeps it where the animation left it across
		// relayouts; in the 720 px example with the right pane open it spans -590 to 130.
		contentView.layout(-scrollOffset, 0, i3 - i - scrollOffset, i4 - i2);
	}
	
	public void setStateListener(FlyoutStateListener stateListener) {
		// A listener that is already registered is not added again.
		if(!stateListeners.contains(stateListener)) {
			stateListeners.add(stateListener);
		}		
	}
	
	public void removeStateListener(FlyoutStateListener stateListener) {
		stateListeners.remove(stateListener);
	}
	
	
	public void movePane(PaneMove flyoutPanel) {
		int XMoveTranslation = 0;
		
		// Only CLOSED and the two opened states start a new scroll; in any other state this switch
		// changes nothing.
		switch(state) {
		
		case CLOSED:
			switch(flyoutPanel) {
			case MOVE_LEFT_PANE:
				setFlyoutState(FlyoutState.OPENING_LEFT_PANE);
				XMoveTranslation = -getMenuWidth();
				break;
			case MOVE_RIGHT_PANE:
				setFlyoutState(FlyoutState.OPENING_RIGHT_PANE);
				menuView.setVisibility(View.VISIBLE);
				XMoveTranslation = getMenuWidth();
				break;
			}
			// Opening scrolls from 0 to plus or minus the menu width, for example 0 to 590 for the
			// right pane.
			scroller.startScroll(0,0,XMoveTranslation,0,300);
			break;
			
		case RIGHT_PANE_OPENED:
		case LEFT_PANE_OPENED:
			switch(flyoutPanel) {
			case MOVE_LEFT_PANE:
				setFlyoutState(FlyoutState.CLOSING_LEFT_PANE);
				XMoveTranslation = -scrollOffset;
				break;
			case MOVE_RIGHT_PANE:
				setFlyoutState(FlyoutState.CLOSING_RIGHT_PANE);
				XMoveTranslation = -scrollOffset;
				break;
			}
			// Closing scrolls from the current offset back to 0, whichever pane is named.
			scroller.startScroll(scrollOffset, 0, XMoveTranslation, 0, 300);
			break;
		}
		
		
		// drive the scroll animation step by step until the scroller finishes
		handler.postDelayed(scrollRunnable, 7);
		invalidate();
	}
	
	
	protected class ScrollRunnable implements Runnable {
		@Override
		 public void run() {
		       boolean more = scroller.computeScrollOffset(); //computes if scrolling still going on
		       updateScroll(more); 
		      }
		   }

}
