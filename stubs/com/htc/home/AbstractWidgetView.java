/*
 * Stand-in for the home-screen launcher's widget base class (the launcher is not part of this
 * project). It joins a widget to its host as the launcher does: the resource context, the host
 * activity and view, the widget's stored properties, and two handlers on the main looper that
 * hand messages to handleMessage and handleUiMessage.
 */
package com.htc.home;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

public abstract class AbstractWidgetView implements WidgetViewInterface {
    protected Context mResContext;
    protected HostActivity mHostActivity;
    protected View mHostView;
    protected WidgetHost mHost;
    protected Handler mUiHandler;
    protected Handler mHandler;
    protected int mWidgetId;

    public void attach(HostActivity host, Context resContext) {
        mHostActivity = host;
        mResContext = resContext;
        mUiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleUiMessage(msg);
            }
        };
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                AbstractWidgetView.this.handleMessage(msg);
            }
        };
    }

    public void onLayoutInflated(View view, int widgetId, Intent intent) {
        mHostView = view;
        mWidgetId = widgetId;
        mHost = mHostActivity.getWidgetHost(widgetId);
    }

    public void onLayoutRemoved() {
        mHostActivity.removeWidgetHost(mWidgetId);
    }

    public void onActivityDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        mUiHandler.removeCallbacksAndMessages(null);
    }

    public void handleMessage(Message msg) {
    }

    public void handleUiMessage(Message msg) {
    }

    protected void onNotifyWidgetPause(int type) {
    }

    protected void onLandscape() {
    }

    protected void onPortrait() {
    }

    public final void notifyResume(int type) {
        mHandler.sendMessage(mHandler.obtainMessage(1, type, 0));
    }

    public final void notifyPause(int type) {
        onNotifyWidgetPause(type);
        mHandler.sendEmptyMessage(2);
    }

    public final void notifyOrientation(boolean landscape) {
        if (landscape) {
            onLandscape();
        } else {
            onPortrait();
        }
    }
}
