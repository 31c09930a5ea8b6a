/*
 * Stand-in for the condition icon renderer's bitmaps (the renderer is not part of this project):
 * each condition is a plain disc whose colour tells the condition.
 */
package com.htc.weather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class StateResources {
    private static final int[] COLORS = { 0xFFFFC107, 0xFFFF9800, 0xFF8BC34A, 0xFF9E9E9E, 0xFFB0BEC5,
            0xFF03A9F4, 0xFF1565C0, 0xFF6A1B9A, 0xFFE0F7FA, 0xFF80DEEA, 0xFF00897B, 0xFF283593 };
    private Context mContext;

    /** The colour of a condition code; unknown codes are black. */
    static int colorOf(int conditionId) {
        return conditionId >= 1 && conditionId <= COLORS.length ? COLORS[conditionId - 1] : 0xFF000000;
    }

    public void init(Context context) {
        mContext = context;
    }

    public void clear() {
        mContext = null;
    }

    public Bitmap getConditionIconBitmap(int conditionId) {
        return disc(conditionId, 48);
    }

    public Bitmap getLargeConditionIconBitmap(int conditionId) {
        return disc(conditionId, 96);
    }

    private Bitmap disc(int conditionId, int sizeDp) {
        int size = Math.round(sizeDp * mContext.getResources().getDisplayMetrics().density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(colorOf(conditionId));
        new Canvas(bitmap).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return bitmap;
    }
}
