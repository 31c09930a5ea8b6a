/*
 * The two-cell-wide, one-cell-high variant of the weather widget view: it has its own layout
 * resource, takes its condition icon from mStateRes and overrides onResize. onResize rebuilds the
 * paddings, margins and sizes of the inherited child views from small_widget_* dimension
 * resources. Each child is handled only when it is non-null, so a layout without one of them
 * simply skips that step. The city name's alignment also follows the current screen orientation.
 */
package com.htc.WeatherWidget;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class WeatherSmallWidgetView extends WeatherWidgetView {

    public WeatherSmallWidgetView() {
        super();
    }

    /**
     * Reports a footprint of two cells across and one cell down.
     */
    @Override
    public int getSpanX() {
        return 2;
    }

    @Override
    public int getSpanY() {
        return 1;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.weather_small_view;
    }

    /**
     * Maps a weather state ID to its condition icon bitmap through mStateRes.
     */
    @Override
    protected Bitmap getImageFromStateResources(int nID){
        return mStateRes.getConditionIconBitmap(nID);
    }

    @Override
    protected void onResize() {
        // Without a resource context no dimensions can be read, so the whole resize is skipped and
        // every child keeps its current layout parameters.
        if (mResContext != null) {
            // Dimensions are read from mResContext, while the orientation check below reads
            // uiView's own context.
            Resources res = mResContext.getResources();
            int left, top, right, bottom;

            if (weather_view_root != null) {
                left = res.getDimensionPixelSize(R.dimen.small_widget_padding_left);
                top = res.getDimensionPixelSize(R.dimen.small_widget_padding_top);
                right = res.getDimensionPixelSize(R.dimen.small_widget_padding_right);
                bottom = res.getDimensionPixelSize(R.dimen.small_widget_padding_bottom);
                weather_view_root.setPadding(left, top, right, bottom);
            }

            if (divider != null) {
                int width, mar_top, mar_left;
                width = res.getDimensionPixelSize(R.dimen.small_widget_divider_width);
                mar_top = res.getDimensionPixelSize(R.dimen.small_widget_divider_margin_top);
                mar_left = res.getDimensionPixelSize(R.dimen.small_widget_divider_margin_left);

                // Fresh RelativeLayout params carry no relative rules, so any alignment rules set
                // in the XML layout for this view are dropped. Only the left and top margins are
                // set; right and bottom stay zero.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(mar_left, mar_top, 0, 0);
                divider.setLayoutParams(params);
            }

            if (cityView != null) {

                int mar_top, mar_left;
                mar_top = res.getDimensionPixelSize(R.dimen.small_widget_cityname_margin_top);
                mar_left = res.getDimensionPixelSize(R.dimen.small_widget_cityname_margin_left);


                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(mar_left, mar_top, 0, 0);
                cityView.setLayoutParams(params);

                // Landscape left-aligns the city name, and any other orientation centres it
                // horizontally.
                Configuration config = uiView.getContext().getResources().getConfiguration();
                if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                    cityView.setGravity(Gravity.LEFT);
                else
                    cityView.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            if (alertView != null) {
                int height;
                height = res.getDimensionPixelSize(R.dimen.small_widget_alert_message_height);
                // The alert strip spans the full parent width at a fixed pixel height.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
                alertView.setLayoutParams(params);
            }
            if (imgToday != null) {
                int mar_top, mar_left, width, height;
                mar_left = res.getDimensionPixelSize(R.dimen.small_widget_image_margin_left);
                mar_top = res.getDimensionPixelSize(R.dimen.small_widget_image_margin_top);
                width = res.getDimensionPixelSize(R.dimen.small_widget_image_width);
                height = res.getDimensionPixelSize(R.dimen.small_widget_image_height);

                // The icon gets an explicit width and height rather than wrap content, so its size
                // does not depend on the bitmap.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                params.setMargins(mar_left, mar_top, 0, 0);
                imgToday.setLayoutParams(params);
            }
            if (temp_block != null) {
                int mar_left = res.getDimensionPixelSize(R.dimen.small_widget_today_view_margin_left);
                int mar_top = res.getDimensionPixelSize(R.dimen.small_widget_today_view_margin_top);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(mar_left, mar_top, 0, 0);
                temp_block.setLayoutParams(params);

            }
            if (temparature != null) {

            }
            if (temparature_linearlayout != null) {
                int mar_top, mar_left;
                mar_top = res.getDimensionPixelSize(R.dimen.small_widget_highlow_margin_top);
                mar_left = res.getDimensionPixelSize(R.dimen.small_widget_highlow_margin_left);
                // These are LinearLayout params rather than RelativeLayout ones because the parent
                // reads the params of its own layout type.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(mar_left, mar_top, 0, 0);
                temparature_linearlayout.setLayoutParams(params);
            }
        }
    }
}
