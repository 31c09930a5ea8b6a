package com.htc.WeatherWidget;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets Android's own ViewAnimator run. Robolectric's shadow keeps the shown child apart from the
 * field that ViewSwitcher.getNextView reads, so the large widget would fill the view it shows.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
