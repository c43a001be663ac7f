/*
 * Shows a view in a translucent dialog as a bubble with a triangular arrow pointing at a screen
 * point beside an anchor view. The constructor inflates the dialog layout and applies defaults.
 * Fluent setters then choose the side, colours, margins and content, anchorTo turns the anchor's
 * bounds into the arrow point, and show attaches the content and opens the dialog. Placement
 * happens later: on each global layout, PositionUpdateListener calls updatePosition with the
 * stored point, which sets the arrow, puts the content beside it and keeps it between the margins.
 * Listeners in the same package read the package-private fields for touches, the dismiss animation
 * and callbacks.
 */
package com.meltario.freeway.customviews;

import android.widget.Toast;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.meltario.freeway.android.AppUtils;

import java.util.ArrayList;
import java.util.List;

import app.resources.R;

/**
 * Tooltip dialog with an arrow, positioned next to an anchor view.
 */
public class Tooltip {

    public interface ShowCallback {
        void onShow();
    }

    public interface DismissCallback {
        void onDismiss();
    }

    /**
     * DismissAnimatorListener sets this to null on APIs below 17. After that, show and
     * dismissIfShowing do nothing.
     */
    Dialog dialog = null;
    Context context;

    private View contentView;

    private RelativeLayout outsideBackground;
    private LinearLayout contentLayout;
    private ImageView arrowView;

    /**
     * The screen point the arrow is centred on, as x then y. It is set by setOffset or anchorTo
     * and read on every layout pass.
     */
    int[] anchorPosition;
    /**
     * Always one of TOP, BOTTOM, LEFT or RIGHT. It chooses the arrow drawable, the anchor point
     * and where the content goes.
     */
    private int direction;
    boolean touchOutsideDismiss;
    private AnimatorSet showAnimatorSet;
    private AnimatorSet dismissAnimatorSet;
    private List<Animator> showAnimators;
    private List<Animator> dismissAnimators;
    ShowCallback showCallback;
    DismissCallback dismissCallback;

    /**
     * A single instance, which setTouchOutsideDismiss attaches to or removes from the outside
     * background.
     */
    final View.OnTouchListener outsideTouchListener = new OutsideTouchListener(this);

    private int horizontalMargin;
    private int verticalMargin;
    /**
     * Kept so that setDirection can recolour the content background it reinstalls.
     */
    private int backgroundColor;
    private View anchorView = null;

    public Tooltip(Context context) {
        init(context);
    }

    @SuppressLint("NewApi")
    final void dismiss() {
        // Calls made while the dismiss animation runs, such as several outside touches, are
        // ignored.
        if (dismissAnimatorSet.isRunning()) {
            return;
        }
        // With dismiss animators, DismissAnimatorListener closes the dialog when they finish.
        // Otherwise the dialog closes at once.
        if (dismissAnimatorSet != null && dismissAnimators != null && dismissAnimators.size() > 0) {
            dismissAnimatorSet.playTogether(dismissAnimators);
            dismissAnimatorSet.start();
            dismissAnimatorSet.addListener(new DismissAnimatorListener(this));
        } else {
            dialog.dismiss();
        }
    }

    /**
     * Runs all show animators together, and does nothing when there are none.
     */
    private void playShowAnimations() {
        if (showAnimatorSet != null && showAnimators != null && showAnimators.size() > 0) {
            showAnimatorSet.playTogether(showAnimators);
            showAnimatorSet.start();
        }
    }

    private int getAvailableHeight() {
        // Outside fullscreen the status bar takes the top h pixels; for example, 1920 - 63 leaves
        // 1857 pixels available.
        int h = isFullscreen() ? 0 : getStatusBarHeight();
        return context.getResources().getDisplayMetrics().heightPixels - h;
    }

    private int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    private int getStatusBarHeight() {
        int height = 0;
        // getIdentifier returns 0 when the platform has no such dimen, which leaves the height at
        // 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            height = context.getResources().getDimensionPixelSize(resourceId);
        }
        return height;
    }

    private void applyDefaults() {
        // Gives updatePosition a point before any anchorTo call.
        this.setOffset(new int[]{0, 0});
        // Must come before setBackgroundColor, which casts the arrow background installed here to
        // a LayerDrawable.
        this.setDirection(Tooltip.BOTTOM);
        this.setTouchOutsideDismiss(true);

        this.setOutsideBackgroundColor(Color.TRANSPARENT);
        this.setBackgroundColor(Color.BLUE);
        this.setFullWidth(false);
        // Passes the dp_size_10 values read in init as the left and right margins.
        this.setMargins(horizontalMargin, verticalMargin);

    }

    /**
     * Computes the arrow point from the anchor's screen bounds and the current direction. For
     * example, an anchor at (200, 500) sized 100x40 with BOTTOM gives (250, 540). The anchor must
     * already be laid out, because the point is read once and does not follow later moves. A null
     * anchor is ignored.
     */
    public Tooltip anchorTo(View anchor) {
        if (anchor != null) {
            anchorView = anchor;
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            switch (direction) {
                case BOTTOM:
                    location[0] += anchor.getWidth() / 2;
                    location[1] += anchor.getHeight();
                    break;
                case TOP:
                    location[0] += anchor.getWidth() / 2;
                    break;
                case LEFT:
                    location[1] += anchor.getHeight() / 2;
                    break;
                case RIGHT:
                    location[0] += anchor.getWidth();
                    location[1] += anchor.getHeight() / 2;
                    break;
                default:
                    break;
            }
            setOffset(location);
        }
        return this;
    }

    public Tooltip setOutsideBackgroundColor(int color) {
        outsideBackground.setBackgroundColor(color);
        return this;
    }

    /**
     * Precondition: setContentView was called first, otherwise a RuntimeException is thrown.
     */
    public Tooltip show() {
        if (dialog != null) {
            if (contentView == null) {
                throw new RuntimeException("setLayoutResourceId()");
            }
            // Removes the content left from a previous show, since adding a view that already has
            // a parent throws.
            if (contentLayout.getChildCount() > 0) {
                contentLayout.removeAllViews();
            }
            contentLayout.addView(contentView);
            dialog.show();
            playShowAnimations();
        }
        return this;
    }


    private void init(Context context) {
        this.context = context;
        // The context must be an Activity, because it is cast here and in isFullscreen.
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.custom_tooltio_layout_dialog, null);
        // Re-runs updatePosition on every layout, once the sizes of the arrow and content are
        // known.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new PositionUpdateListener(this));

        outsideBackground = (RelativeLayout) view.findViewById(R.id.rlOutsideBackground);
        this.setTouchOutsideDismiss(true);
        arrowView = (ImageView) view.findViewById(R.id.ivTriangle);
        contentLayout = (LinearLayout) view.findViewById(R.id.llContent);
        // The theme follows the activity's fullscreen flag at construction time, and later changes
        // to the flag do not alter it.
        dialog = new Dialog(context, isFullscreen() ? android.R.style.Theme_Translucent_NoTitleBar_Fullscreen : android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(view);
        dialog.setOnDismissListener(new TooltipDismissListener(this));
        dialog.setOnShowListener(new TooltipShowListener(this));
        showAnimatorSet = new AnimatorSet();
        dismissAnimatorSet = new AnimatorSet();
        showAnimators = new ArrayList<Animator>();
        dismissAnimators = new ArrayList<Animator>();


        // Read before applyDefaults, which hands them to setMargins.
        horizontalMargin = context.getResources().getDimensionPixelOffset(R.dimen.dp_size_10);
        verticalMargin = context.getResources().getDimensionPixelOffset(R.dimen.dp_size_10);
        // Runs last because every setter it calls touches the views found above.
        applyDefaults();
    }

    public static final int TOP = 0;
    public static final int BOTTOM = 1;
    public static final int LEFT = 2;
    public static final int RIGHT = 3;

    /**
     * Sets the side of the anchor the tooltip is shown on; unknown values fall back to BOTTOM.
     */
    public Tooltip setDirection(int direction) {
        switch (direction) {
            default:
            case BOTTOM:
                this.direction = BOTTOM;
                arrowView.setBackgroundResource(R.drawable.triangle_bottom);
                break;
            case TOP:
                this.direction = TOP;
                arrowView.setBackgroundResource(R.drawable.triangle_top);
                break;
            case LEFT:
                this.direction = LEFT;
                arrowView.setBackgroundResource(R.drawable.triangle_left);
                break;
            case RIGHT:
                this.direction = RIGHT;
                arrowView.setBackgroundResource(R.drawable.triangle_right);
                break;
        }
        // Reinstalls the rounded content background. The setBackgroundColor call below then
        // recolours it and the newly set arrow drawable with the stored colour.
        contentLayout.setBackgroundResource(R.drawable.round_corner_bg);
        // Recomputes the arrow point for the new side when an anchor was given earlier.
        if (anchorView != null) {
            this.anchorTo(anchorView);
        }
        this.setBackgroundColor(backgroundColor);
        return this;
    }

    public Tooltip setTouchOutsideDismiss(boolean touchOutsideDismiss) {
        this.touchOutsideDismiss = touchOutsideDismiss;
        // The flag is also checked inside OutsideTouchListener.
        if (touchOutsideDismiss) {
            outsideBackground.setOnTouchListener(outsideTouchListener);
        } else {
            outsideBackground.setOnTouchListener(null);
        }
        return this;
    }

    public Tooltip setContentView(View contentView) {

        // A null view is ignored, and the previous content is kept.
        if (contentView != null) {
            this.contentView = contentView;
        }
        return this;
    }


    public Tooltip setOffset(int[] offset) {
        // Stores the array itself; nothing moves until the next layout pass.
        this.anchorPosition = offset;
        return this;
    }

    void updatePosition(int[] offset) {
        // Outside fullscreen, every y is shifted up by the status bar height h. This turns screen
        // coordinates into the dialog's coordinates, which start below the status bar.
        float h = isFullscreen() ? 0 : getStatusBarHeight();

        // Centres the arrow on the point.
        arrowView.setX(offset[0] - arrowView.getWidth() / 2);
        arrowView.setY(offset[1] - arrowView.getHeight() / 2 - h);

        // place the content next to the arrow
        switch (this.direction) {
            // BOTTOM puts the content's top at the arrow's bottom edge, and TOP puts its bottom at
            // the arrow's top edge. LEFT puts its right edge at the arrow's left edge, and RIGHT
            // puts its left edge at the arrow's right edge.
            case BOTTOM:
                contentLayout.setY(offset[1] - arrowView.getHeight() / 2 - h + arrowView.getHeight());
                break;
            case TOP:
                contentLayout.setY(offset[1] - contentLayout.getHeight() - h - arrowView.getHeight() / 2);
                break;
            case LEFT:
                contentLayout.setX(offset[0] - contentLayout.getWidth() - arrowView.getWidth() / 2);
                break;
            case RIGHT:
                contentLayout.setX(offset[0] + arrowView.getWidth() / 2);
                break;
        }

        // center the content on the arrow, keeping it inside the screen margins
        RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) contentLayout.getLayoutParams());
        int leftOffset;
        int rightOffset;
        switch (this.direction) {
            case BOTTOM:
            case TOP:
                // Along x, the content is centred on the arrow if half its width fits both between
                // the arrow and the left margin and between the arrow and the right margin.
                // Otherwise it is pinned to the margin on the narrower side. For example, with a
                // screen of 1080, margins of 30 and a width of 400, an arrow at 540 gives 540 -
                // 200 = 340. An arrow at 100 leaves only 70 on the left, so x = 30.
                leftOffset = (int) (arrowView.getX() + arrowView.getWidth() / 2);
                rightOffset = contentLayout.getWidth();
                int rightMostOfRight = getScreenWidth() - leftOffset;
                int rightMostOfLeft = getScreenWidth() - rightMostOfRight - params.leftMargin;
                int leftMostOfRight = rightMostOfRight - params.rightMargin;

                if (rightOffset / 2 <= rightMostOfLeft && rightOffset / 2 <= leftMostOfRight) {
                    leftOffset = leftOffset - rightOffset / 2;
                } else if (rightMostOfLeft <= leftMostOfRight) {
                    leftOffset = params.leftMargin;
                } else {
                    leftOffset = getScreenWidth() - (rightOffset + params.rightMargin);
                }
                contentLayout.setX(leftOffset);
                break;
            case LEFT:
            case RIGHT:
                // Applies the same rule along y, within the available height and using the top and
                // bottom margins, which setMargins leaves at 0.
                leftOffset = (int) (arrowView.getY() + arrowView.getHeight() / 2);
                rightOffset = contentLayout.getHeight();
                rightMostOfRight = getAvailableHeight() - leftOffset;
                rightMostOfLeft = leftOffset - params.topMargin;
                leftMostOfRight = rightMostOfRight - params.bottomMargin;

                if (rightOffset / 2 <= rightMostOfLeft && rightOffset / 2 <= leftMostOfRight) {
                    leftOffset = leftOffset - rightOffset / 2;
                } else if (rightMostOfLeft <= leftMostOfRight) {
                    leftOffset = params.topMargin;
                } else {
                    leftOffset = getAvailableHeight() - (rightOffset + params.topMargin);
                }
                contentLayout.setY(leftOffset);
                break;
        }
    }

    /**
     * Makes the content match the parent width when enabled, otherwise wrap its content.
     */
    public Tooltip setFullWidth(boolean enabled) {
        ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
        params.width = enabled ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        contentLayout.setLayoutParams(params);
        return this;
    }

    public Tooltip setMargins(int left, int right) {
        // Only left and right are set here. Top and bottom are reset to 0, and the vertical
        // placement in updatePosition uses those values.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        params.setMargins(left, 0, right, 0);
        contentLayout.setLayoutParams(params);
        return this;
    }

    public Tooltip setBackgroundColor(int color) {
        // Stored so that setDirection can reapply it after swapping drawables.
        this.backgroundColor = color;
        // The arrow background must be a layer list whose shape_id layer is a RotateDrawable
        // around a GradientDrawable; any other structure throws ClassCastException.
        LayerDrawable backgroundLayerList = (LayerDrawable) arrowView.getBackground();
        RotateDrawable rotateDrawable = (RotateDrawable) backgroundLayerList.findDrawableByLayerId(R.id.shape_id);
        GradientDrawable drawable = (GradientDrawable) rotateDrawable.getDrawable();
        if (drawable != null) {
            // The arrow is filled with the white colour resource, not with the color argument.
            drawable.setColor(context.getResources().getColor(R.color.white));
        } else {
            AppUtils.showToast("shape is null", Toast.LENGTH_SHORT, true);
        }

        GradientDrawable layout = (GradientDrawable) contentLayout.getBackground();
        if (layout != null) {
            // mutate() gives this drawable its own state, so recolouring it does not change other
            // users of round_corner_bg.
            layout.mutate();
            layout.setColor(color);
        }
        return this;
    }

    /**
     * The public way to close the tooltip, since dismiss itself is package-private.
     */
    public void dismissIfShowing() {
        if (dialog != null && dialog.isShowing()) {
            dismiss();
        }
    }

    public Tooltip setOnDismissListener(DismissCallback onDismissListener) {
        this.dismissCallback = onDismissListener;
        return this;
    }

    public boolean isFullscreen() {
        Activity activity = (Activity) context;
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }
}
