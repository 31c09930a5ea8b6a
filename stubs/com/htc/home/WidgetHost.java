/*
 * Stand-in for the launcher's store of one placed widget's properties (the launcher is not part
 * of this project). It keeps copies, so a widget sees what it stored only after loading again.
 */
package com.htc.home;

import java.util.Map;
import java.util.Properties;

public class WidgetHost {
    private final Map<Integer, Properties> mStore;
    private final int mWidgetId;

    WidgetHost(Map<Integer, Properties> store, int widgetId) {
        mStore = store;
        mWidgetId = widgetId;
    }

    /** The properties stored for this widget, or null when it has stored none. */
    public Properties load() {
        Properties p = mStore.get(mWidgetId);
        return p == null ? null : (Properties) p.clone();
    }

    public void store(Properties p) {
        mStore.put(mWidgetId, (Properties) p.clone());
    }
}
