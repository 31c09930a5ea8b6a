/*
 * Stand-in for the condition icon renderer's environment (the renderer is not part of this
 * project): where and at what scale the animations are drawn.
 */
package com.htc.weather;

public class EnvSetting {
    public static class Env {
        public int width_;
        public int height_;
        public int offset_x_;
        public int offset_y_;
        public float scale_x_ = 1f;
        public float scale_y_ = 1f;
    }
}
