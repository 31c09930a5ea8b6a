/*
 * Stand-in for the condition icon renderer's animation table (the renderer is not part of this
 * project). It has no frames to parse, so a reload tells its listener at once that parsing is
 * complete.
 */
package com.htc.weather;

import android.content.Context;

public class AnimationList {
    public interface AnimationParseListener {
        void AnimationParseComplete();
    }

    private AnimationParseListener mListener;

    public AnimationList(Context context) {
    }

    public void setAnimationParseListener(AnimationParseListener listener) {
        mListener = listener;
    }

    public void reloadAnimaitonDatas(EnvSetting.Env env) {
        if (mListener != null) {
            mListener.AnimationParseComplete();
        }
    }
}
