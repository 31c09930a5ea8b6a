/*
 * Stand-in for the home-screen launcher's activity (the launcher is not part of this project).
 * It keeps each placed widget's properties by widget id, picks a widget up on a long press and
 * switches a widget's view between GL and plain drawing.
 */
package com.htc.home;

import android.app.Activity;
import android.view.View;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class HostActivity extends Activity implements View.OnLongClickListener {
    private final Map<Integer, Properties> mWidgetProperties = new ConcurrentHashMap<Integer, Properties>();
    /** The widget view last picked up by a long press, which the launcher would start to drag. */
    public View mPickedUp;

    public boolean onLongClick(View view) {
        mPickedUp = view;
        return true;
    }

    public void enableGLDrawing(View view, boolean enable) {
        view.setLayerType(enable ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE, null);
    }

    WidgetHost getWidgetHost(int widgetId) {
        return new WidgetHost(mWidgetProperties, widgetId);
    }

    void removeWidgetHost(int widgetId) {
        mWidgetProperties.remove(widgetId);
    }
}
