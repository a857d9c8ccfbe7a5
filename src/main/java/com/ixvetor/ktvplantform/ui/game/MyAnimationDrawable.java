package com.ixvetor.ktvplantform.ui.game;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;

/**
 * 自定义的帧动画，在定时的时间后处理某些事件。
 */
public abstract class MyAnimationDrawable extends AnimationDrawable {

    /** Handles event deferring. */
    Handler finishHandler;

    /** Delay in milliseconds before onAnimationEnd() is called. */
    private int durationTime = 2000;

    /**
     * Copies every frame and its duration from the given drawable; the source is only read.
     */
    public MyAnimationDrawable(AnimationDrawable aniDrawable) {
        // Add each frame to our animation drawable
        for (int i = 0; i < aniDrawable.getNumberOfFrames(); i++) {
            this.addFrame(aniDrawable.getFrame(i), aniDrawable.getDuration(i));
        }
    }

    abstract void onAnimationEnd();

    @Override
    public void start() {
        super.start();

        /*
         * Call super.start() to call the base class start animation method.
         * Then add a handler to call onAnimationEnd() when the total
         * duration for the animation has passed
         */
        finishHandler = new Handler();
        // onAnimationEnd fires after durationTime (2000 ms unless setTotalDuration was called
        // first), not after the summed frame durations. start must run on a thread that has a
        // Looper.
        finishHandler.postDelayed(new Runnable() {
            public void run() {
                onAnimationEnd();
            }
        }, getTotalDuration_2());
    }

    public int getTotalDuration_2() {
        return durationTime;
    }

    public void setTotalDuration(int durationTime) {
        this.durationTime = durationTime;
    }
}
