/*
 * Stand-in for the condition icon renderer's animated icon (the renderer is not part of this
 * project): a disc whose colour tells the condition, faded in and out by plain animations that
 * call the listeners the widget sets.
 */
package com.htc.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

public class ConditionIcon extends FrameLayout {
    private static final long DURATION = 300;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mConditionId = -1;
    private EnvSetting.Env mEnv = new EnvSetting.Env();
    private Animation.AnimationListener mInListener;
    private Animation.AnimationListener mOutListener;
    private Animation mInAnimation;
    private boolean mInPaused;

    public ConditionIcon(Context context, AnimationList animations) {
        super(context);
        setWillNotDraw(false);
    }

    public void setEnv(EnvSetting.Env env) {
        mEnv = env;
        invalidate();
    }

    public void setConditionId(int conditionId) {
        mConditionId = conditionId;
        mPaint.setColor(StateResources.colorOf(conditionId));
        invalidate();
    }

    public int getConditionId() {
        return mConditionId;
    }

    public void setInAnimationListener(Animation.AnimationListener listener) {
        mInListener = listener;
    }

    public void setOutAnimationListener(Animation.AnimationListener listener) {
        mOutListener = listener;
    }

    public void playInAnimation() {
        mInPaused = false;
        mInAnimation = fade(0f, 1f, mInListener);
    }

    public void playOutAnimation() {
        fade(1f, 0f, mOutListener);
    }

    /** Stops a running in-animation; resumeInAnimation plays it again. */
    public void pauseInAnimation() {
        if (mInAnimation != null && !mInAnimation.hasEnded()) {
            clearAnimation();
            mInPaused = true;
        }
    }

    public void resumeInAnimation() {
        if (mInPaused) {
            playInAnimation();
        }
    }

    private Animation fade(float from, float to, Animation.AnimationListener listener) {
        Animation animation = new AlphaAnimation(from, to);
        animation.setDuration(DURATION);
        animation.setAnimationListener(listener);
        startAnimation(animation);
        return animation;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mConditionId != -1) {
            float radius = Math.min(mEnv.width_ > 0 ? mEnv.width_ : getWidth(), getHeight()) * mEnv.scale_x_ / 3f;
            canvas.drawCircle(getWidth() / 2f + mEnv.offset_x_, getHeight() / 2f + mEnv.offset_y_, radius, mPaint);
        }
    }
}
