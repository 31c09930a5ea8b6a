/*
 * Stand-in for the home-screen launcher's widget view contract (the launcher is not part of this
 * project): what the host calls on every widget that it places.
 */
package com.htc.home;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public interface WidgetViewInterface {
    int getSpanX();

    int getSpanY();

    int getLayoutResource();

    /** The notify type that the host passes when it resumes this widget. */
    int getNotifyType();

    /** Joins the widget to the host before its layout is inflated with resContext. */
    void attach(HostActivity host, Context resContext);

    void onLayoutInflated(View view, int widgetId, Intent intent);

    void onLayoutRemoved();

    void onActivityDestroy();

    /** The host came to the front: message 1 with the notify type in arg1. */
    void notifyResume(int type);

    /** The host went to the back: onNotifyWidgetPause, then message 2. */
    void notifyPause(int type);

    void notifyOrientation(boolean landscape);
}
