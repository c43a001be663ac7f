/*
 * Cycles through a list of image URLs while spinning about its vertical axis. setImageList stores
 * the list, and startAnimation loads the image at currentIndex and starts an endless 3000 ms
 * rotationY animator. On every repeat of that animator, AnimationRepeatListener loads the next
 * image. Before loading, each URL's "<type>" placeholder becomes "small", so "img/<type>/a.png"
 * turns into "img/small/a.png".
 */
package com.meltario.freeway.customviews;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.ImageLoaderHelper;

import java.util.List;

import app.core.util.LogFormatter;

/**
 * Custom image view which rotates and shows the images of the passed list one by one
 */
public class AnimatedImageView extends ImageView {


    private static final String trackingName = LogFormatter.formatMessage(LogFormatter.LogModule.COMMON_UI, "AnimatedImageView");


    private ObjectAnimator rotationAnimator;
    List<String> imageUrls;
    /**
     * Shared with AnimationRepeatListener, which advances and wraps it. startAnimation does not
     * reset it, so a restart resumes at the last image shown.
     */
    int currentIndex = 0;

    public AnimatedImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadSmallImage(String url) {
        String smallUrl = url.replace("<type>", "small");
        ImageLoaderHelper.loadImage(smallUrl, this);
    }


    @Override
    protected void onDetachedFromWindow() {
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    public void setImageByName(String imageName) {
        this.setScaleType(ScaleType.FIT_XY);
        this.setImageResource(AppUtils.getDrawableId(imageName));
    }


    public void stopAnimation() {
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
        }
    }

    public void setImageList(List<String> imageList) {
        this.imageUrls = imageList;
    }


    public void startAnimation() {
        // Loads the first image at once, because images only change on repeats. An empty list
        // skips this, but the rotation still starts.
        if (currentIndex < imageUrls.size()) {
            String smallUrl = imageUrls.get(currentIndex).replace("<type>", "small");
            ImageLoaderHelper.loadImage(smallUrl, this);
        }
        // Cancels the previous endless animator so that repeated calls never leave two running.
        stopAnimation();
        rotationAnimator = ObjectAnimator.ofFloat(this, "rotationY",
                0, 90, -90);
        rotationAnimator.setDuration(3000);
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.addListener(new AnimationRepeatListener(this));
        rotationAnimator.start();
    }

}
