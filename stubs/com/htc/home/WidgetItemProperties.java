/*
 * Stand-in for the launcher's extra properties of a widget item (the launcher is not part of
 * this project): an item without a description gives null.
 */
package com.htc.home;

import android.content.res.Resources;

public class WidgetItemProperties {
    public String getDescription(int sizeIndex, Resources res) {
        return null;
    }
}
