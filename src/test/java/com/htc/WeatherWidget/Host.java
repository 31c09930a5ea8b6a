package com.htc.WeatherWidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.htc.home.HostActivity;
import com.htc.home.WidgetItemInterface;
import com.htc.home.WidgetViewInterface;
import com.htc.util.weather.WSPUtility;
import com.htc.util.weather.WeatherProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Does the launcher's part for the example and the tests: the weather app's provider on a data
 * file, a host activity, the city option screen, and placing, resuming and running widgets.
 */
public class Host {
    public final HostActivity activity;
    public final Context resContext = RuntimeEnvironment.getApplication();
    private final FrameLayout mScreen;

    public Host(String dataFile) {
        System.setProperty(WSPUtility.DATA_FILE_PROPERTY, dataFile);
        Robolectric.setupContentProvider(WeatherProvider.class, "com.htc.sync.provider.weather");
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        mScreen = new FrameLayout(activity);
        activity.setContentView(mScreen);
    }

    /**
     * Starts the city option screen from the intent that onSelectedAt sent, chooses the first
     * city whose label starts with city (the first of all when null) and returns the result.
     */
    public Intent chooseCity(String city) {
        Intent sent = shadowOf(activity).getNextStartedActivity();
        String name = activity.getPackageManager().resolveActivity(sent, 0).activityInfo.name;
        ActivityController<? extends Activity> screen;
        try {
            screen = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), sent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        ListView list = screen.get().findViewById(R.id.list);
        int position = 0;
        for (int i = 0; city != null && i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().startsWith(city)) {
                position = i;
                break;
            }
        }
        list.performItemClick(list.getChildAt(position), position, position);
        return shadowOf(screen.get()).getResultIntent();
    }

    /** Creates the item's widget, inflates its layout and resumes it, as the launcher does. */
    public WidgetViewInterface place(WidgetItemInterface item, int widgetId, Intent intent) {
        WidgetViewInterface widget = item.createWidgetView();
        widget.attach(activity, resContext);
        View view = LayoutInflater.from(resContext).inflate(widget.getLayoutResource(), mScreen, false);
        mScreen.addView(view);
        widget.onLayoutInflated(view, widgetId, intent);
        widget.notifyOrientation(false);
        widget.notifyResume(widget.getNotifyType());
        return widget;
    }

    public View viewOf(int widgetIndex) {
        return mScreen.getChildAt(widgetIndex);
    }

    /** Runs the main looper for millis of looper time, letting the widgets' threads work. */
    public void run(long millis) {
        for (long t = 0; t < millis; t += 50) {
            step(50);
        }
    }

    /** Runs until the view shows a temperature and no loading, or limitMillis pass. */
    public void runUntilShown(View view, long limitMillis) {
        String updating = resContext.getString(R.string.update_label);
        for (long t = 0; t < limitMillis; t += 50) {
            String shown = texts(view);
            if (shown.contains("\u00B0") && !shown.contains(updating)) {
                return;
            }
            step(50);
        }
    }

    private void step(long millis) {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (Looper looper : new ArrayList<Looper>(ShadowLooper.getAllLoopers())) {
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                try {
                    shadowOf(looper).idle();
                } catch (RuntimeException quit) {
                    // The widget quit this looper meanwhile.
                }
            }
        }
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** The texts of the shown text views under view, in layout order, joined by " | ". */
    public static String texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return String.join(" | ", out);
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (text.length() > 0) out.add(text);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
