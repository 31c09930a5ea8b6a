/*
 * Stand-in for the launcher's contract of one widget size that it lists (the launcher is not
 * part of this project).
 */
package com.htc.home;

public interface WidgetItemInterface {
    WidgetViewInterface createWidgetView();

    int getIconResource();

    String getName();

    int getTextResource();

    WidgetItemProperties getExtraProperties();
}
