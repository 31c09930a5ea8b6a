/*
 * Shows one day of a city's forecast as a weekday label, a condition icon and a high/low
 * temperature pair, inflated from the forecast_detail layout into this RelativeLayout. Callers
 * push data through updateData or unitConversion, which store the city, unit and day index and
 * then redraw through updateUI. Nothing is drawn until a non-null city is supplied. onResize
 * separately sets top margins on the weekday label and the temperature row from dimension
 * resources.
 */
package com.htc.WeatherWidget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ForecastDetail extends RelativeLayout {
    private ImageView mDayCondition;
    private TextView mDayTemperatureHigh;
    private TextView mDayTemperatureLow;
    private TextView mDayInfo;
    private Context mContext;
    
    /**
     * Unit passed to DayForecast.getHigh and getLow; it is set only by updateData and
     * unitConversion.
     */
    private City.UNIT mUnit;
    /**
     * Index into the city's current forecast list; updateUI shows nothing for values outside 0 to
     * size-1.
     */
    private int mForecastDay;
    private CityInfo mCityInfo;
    
    private RelativeLayout mHilowTempLayout;

    public ForecastDetail(Context context, AttributeSet attrs){
        super(context, attrs);
        mContext = context;
        mCityInfo = null;
        initView();   
    }
    
    public ForecastDetail(Context context, CityInfo data, City.UNIT unit, int forcastDay) {
        super(context);
        mContext = context;
        mCityInfo = data;
        mForecastDay = forcastDay;
        initView();   
    }

    private void inflateLayout( int resLayout ) {
        // attachToRoot true adds the inflated views as children of this layout, so the
        // findViewById calls in initView can find them.
        LayoutInflater.from( mContext ).inflate( resLayout, this, true );        
    }

    private void initView() {
        inflateLayout( R.layout.forecast_detail);
        mDayInfo = (TextView)findViewById( R.id.day_info );
        mDayCondition = (ImageView)findViewById ( R.id.day_condition );
        mDayTemperatureHigh = (TextView)findViewById( R.id.day_high_temp );
        mDayTemperatureLow = (TextView)findViewById( R.id.day_low_temp );
        mHilowTempLayout = (RelativeLayout)findViewById( R.id.hi_low_temp);
    }
    
    private void updateUI() {
        // A null city leaves the views exactly as they were, neither shown nor hidden.
        if( mCityInfo != null ) {
            // With three forecast days, indexes 0, 1 and 2 pass, while 3 or -1 hides the views.
            if( mCityInfo.hasWeatherData && (mForecastDay >= 0) && (mForecastDay < mCityInfo.getCity().current.size())) {
                mDayInfo.setVisibility( View.VISIBLE );
                mDayCondition.setVisibility( View.VISIBLE );
                mDayTemperatureHigh.setVisibility( View.VISIBLE );
                mDayTemperatureLow.setVisibility( View.VISIBLE);
                DayForecast forecast = mCityInfo.getCity().current.get( mForecastDay );            
                mDayInfo.setText( forecast.getWeekDay() );        
                mDayCondition.setImageResource( IconPicker.getForecastIconId( mContext, forecast.getForecastIcon()) );
                Drawable dw = mDayCondition.getDrawable();
                if( dw != null ) {
                    dw.setDither( false );
                }
                // The high carries the slash, so the pair reads as, for example, 72°/55°.
                mDayTemperatureHigh.setText( Integer.toString(forecast.getHigh( mUnit ) ) + "°/" );
                mDayTemperatureLow.setText( Integer.toString(forecast.getLow( mUnit) ) + "°");
            }
            else {                
                // INVISIBLE rather than GONE keeps the space these views take, so the layout does
                // not shift.
                mDayInfo.setVisibility( View.INVISIBLE );
                mDayCondition.setVisibility( View.INVISIBLE );
                mDayTemperatureHigh.setVisibility( View.INVISIBLE );
                mDayTemperatureLow.setVisibility( View.INVISIBLE);
            }
        }
    }

    public void updateData( CityInfo data, City.UNIT unit, int nDay) {
        mCityInfo = data;
        mUnit = unit;
        mForecastDay = nDay;
        updateUI();
    }
    
    /**
     * Changes only the unit and redraws with the stored city and day.
     */
    public void unitConversion( City.UNIT unit ) {
        mUnit = unit;
        updateUI();            
    }
    
    public void onResize( ) {
        if( mDayInfo != null ) {
            int mar_top = (int)mContext.getResources().getDimension(
                    R.dimen.large_widget_forecast_weekday_margin_top );        
            // These new params replace the ones from the layout file, so only the width, height
            // and top margin set here apply.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT );
            params.setMargins( 0, mar_top, 0, 0 );
            mDayInfo.setLayoutParams( params );
        }
        if( mHilowTempLayout != null ) {
            int mar_top = (int)mContext.getResources().getDimension(
                    R.dimen.large_widget_forecast_temp_top );
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT );
            params.setMargins( 0, mar_top, 0, 0 );        
            mHilowTempLayout.setLayoutParams( params );
        }
    }
}
