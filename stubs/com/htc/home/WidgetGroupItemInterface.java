/*
 * Stand-in for the launcher's contract of a group of widget sizes (the launcher is not part of
 * this project).
 */
package com.htc.home;

import android.app.Activity;

public interface WidgetGroupItemInterface extends WidgetItemInterface {
    WidgetItemInterface[] listSubItems();

    /** Returns true when the chosen item waits for an activity result before it is placed. */
    boolean onSelectedAt(int position, Activity activity);
}
