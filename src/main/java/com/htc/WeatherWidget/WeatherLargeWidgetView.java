package com.htc.WeatherWidget;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.htc.WeatherWidget.util.RefreshUtil;
import com.htc.home.AbstractWidgetView;
import com.htc.util.http.NetworkUtil;
import com.htc.util.weather.WSPData;
import com.htc.util.weather.WSPRequest;
import com.htc.util.weather.WSPUtility;
import com.htc.util.weather.WeatherLocation;
import com.htc.weather.AnimationList;
import com.htc.weather.ConditionIcon;
import com.htc.weather.EnvSetting;

import java.util.HashMap;

/**
 * Also acts as the click listener for the weather icon: onClick opens the locate screen for the
 * displayed city, and single taps on the panel are routed there too.
 */
public class WeatherLargeWidgetView extends AbstractWidgetView implements View.OnClickListener {
    public static final String PREFIX = "[WeatherSync-WeatherWidget] ";
    
    private static final String TAG = "WeatherLargeWidget";
    /**
     * Intent extra key read by mReceiver; a broadcast whose value equals TAG plus this widget's id
     * is ignored, so a widget skips broadcasts tagged with its own id.
     */
    private static final String SENDER = "sender_";
    private static final boolean localLOG = false;

    private long launchTime = 0L;
    /**
     * Set to TAG plus the widget id in onLayoutInflated. It is added as a category to the
     * sync-result filter and passed to triggerSyncService, and decodeReciver treats a result whose
     * category contains it as the end of a forced sync rather than as data for a city.
     */
    private String mCategory = "";
    
    static final int WEATHER_DO_NOTHING = -1;
    static final int WEATHER_UPDATE_DATA_BY_RECEIVER = 1000;
    /**
     * Capacity handed to the WeatherModel constructor in initNonUI.
     */
    static final int MAXIMUN_CITY_COUNT = 15;
    static final int RETRY_TIMES = 3;

    /**
     * Handler on a background HandlerThread created in onLayoutInflated; ensureDataAvailable,
     * initSetting, cache reads and decoding of sync results run here. clear() quits its looper and
     * nulls it, after which every send and remove helper skips it.
     */
    private Handler mDataHandler;
    /**
     * UIHandler tied to the looper of the thread that constructs it (onLayoutInflated or
     * firstTimeInit); it carries the loading-dots and footer messages and is nulled by clear().
     */
    private Handler mDCSHandler;
	/**
	 * Created lazily in onLayoutRemoved on a lowest-priority thread so clearNonUI runs off the
	 * caller's thread; clearNonUI quits that thread's looper itself.
	 */
	private Handler mDestroyHandler;
	private Context mContext;
	private WeatherLargeWidgetView mWidgetContext;

	/**
	 * String resource ids indexed by getDateString, where index 0 is used for Sunday and for
	 * unrecognised names, and 1 to 6 for Monday to Saturday.
	 */
	private static final int[] sDaysMedium = {
		17039442,
		17039443,
		17039444,
		17039445,
		17039446,
		17039447,
		17039448
	};
	
	private Animation mInAnimation;
	private Animation mOutAnimation;
	private HashMap<String,String> scheduleKeySingle = new HashMap<String,String>();
	/**
	 * Timeout in ms after a footer refresh press before WEATHER_STOP_FOOTBAR_ANIMATION ends the
	 * loading dots, even if no sync result arrived.
	 */
	private int mStopFootBarAniTime = 10*1000;
	/**
	 * Per-city part of the loading timeout used by ModelInitialized and updateWeatherInfo: the
	 * stop message is delayed by this times the city count, so 3 cities give 1500 ms.
	 */
	private int mReloadAniTime = 500;//ms
    /**
     * Created on the data thread by initAnimations and null before that and after clear(); while
     * it is null createConditionIcons returns false and callers retry a refresh 500 ms later.
     */
    private AnimationList listmap;    
	private Bitmap mCacheBitmap;
    private EnvSetting.Env mEnv;
    private boolean isResume_first = false;
    private boolean isUpdateUI_first = false;
    private final String CONTEXT_TAG = "ContentLost";

    /**
     * Replaced every time a new AnimationList is built; unitConversion only redraws once this
     * reports the animation data as parsed.
     */
    private AnimationParseControl mAnimationParseListener;

	private WeatherModel       mModel;
	private ViewSwitcher  mViewSwitcher;
	private TextView           mFooterText;
	private TextView           mNoDataView;
	private RelativeLayout     mWeatherIcon;
	private View               mFootPress;
	private TextView           footer_text;
	/**
	 * Icon currently playing the out animation, which is mConditionIcon2 or null; animationEnd
	 * hides and clears it before the next switch.
	 */
	private ConditionIcon      mBackConditionIcon = null;
    /**
     * Front icon for the displayed city's condition; both icons are created together in
     * createConditionIcons and stacked inside mWeatherIcon.
     */
    private ConditionIcon      mConditionIcon = null;
    private ConditionIcon      mConditionIcon2 = null;
    /**
     * Condition id shown on the front icon, -1 when none. initialAnimation copies it onto the back
     * icon before replacing it, so the old condition can fade out while the new one fades in.
     */
    private int                mCurConditionId = -1;
	
    private ViewGroup          mFloatView = null;
	private View               mWeatherPanel = null;
    private View               mUIView = null;
    
    /**
     * Every GL enable or disable path checks this first, so with it false the GL calls are
     * skipped; isEnableGL tracks whether GL drawing is currently on.
     */
    private boolean            bUseGL = false;
    private boolean            isEnableGL = false;
	/**
	 * Becomes true in firstTimeInit and marks that the one-time setup chain has run; handleMessage
	 * uses it to choose between starting that chain and the lighter resume path.
	 */
	private boolean            mBoolFirstResume           = false;
	private boolean            mBoolFirstUpdateUI          = false;
	private boolean            mBoolReceiverRegistered  = false;
	private boolean            mBoolAccReceiverRegistered  = false;
	private boolean            mBoolWeatherInitialized    = false;
	private boolean            mBoolDownloadFinished   = false;
	private boolean            mBoolDCSBinded             = false;
	/**
	 * mBoolAppDestroy is set by clear() and makes handlers and receivers ignore further work;
	 * mBoolAppResume follows the widget's resume and pause and gates most message sends.
	 */
	private boolean            mBoolAppDestroy            = false;
	private boolean            mBoolAppResume             = false;
	private boolean            mBoolInitialized           = false;
	/**
	 * Set once initService has run; a resume before that reruns initService instead of taking the
	 * delayed resume path.
	 */
	private boolean            mBoolDCSReady              = false;
	/**
	 * True while the loading-dots cycle is active; it stops a second cycle from starting and is
	 * cleared by DOWNLOAD_FINISHED, resetFootBar, or postDCSMessage dropping a loading message
	 * while paused.
	 */
	private boolean            mBoolUpdateAnimThreadisRunning = false;
	/**
	 * When true, previous and next in mOnPrepare refuse to switch cities.
	 */
	private boolean            mBoolLockGesture        = false;
	private boolean            mBoolInitUI                = false;
	private boolean            mBoolRegister              = false;
	/**
	 * Marks a refresh or animation that was requested while paused; the resume path sends
	 * REFRESH_DATA instead of only updating the footer when it is set.
	 */
	private boolean            mBoolRefreshUI          = false;
	/**
	 * Change flags set by the broadcast receivers; isDataChanged reports any of them, and the
	 * REFRESH_DATA_NOCANCEL handler applies and clears the index, unit and list flags.
	 */
	private boolean            mBoolIndexChanged       = false;
	private boolean            mBoolDeleteChanged      = false;
	private boolean            mBoolAddChanged         = false;
	private boolean            mBoolRearrangeChanged   = false;
	private boolean            mBoolTemperatureScaleChanged    = false;
	private boolean            mBoolRefreshDataChanged = false;
	private boolean            mBoolSettingChanged         = false;
    private boolean            mBoolWeatherProviderChanged = false;
	private boolean            mBoolUpdateCityInfo     = false;
	private boolean            mBoolFooterPressed   = false;
	/**
	 * True between pauseAnimation and resumeAnimation, so each does its work once per pause.
	 */
	private boolean            mBoolPauseAnimation    = false;
	private boolean            mGetDataFromServerButNotUpdate = false;
	private int                mConditionSwitch = 0;   // 0: no position change, > 0: index is increasing, < 0: index is decreasing
    /**
     * False while the front icon's in-animation is running; the pause handler freezes the
     * animation only in that case.
     */
    private boolean            mInAnimationEnd = true;
    /**
     * Computed by checkLocationStatus and applied to mFootPress by the SET_FOOTPRESS_ENABLE
     * message.
     */
    private boolean            mFootbarEnabled = false;
    
    static final int           WEATHER_UPDATE_DATA_BY_BUNDLE = 1001;
    static final int           WEATHER_GET_INTENT_FROM_SERVER = 1002;
    static final int           WEATHER_STOP_FOOTBAR_ANIMATION = 1100;

    // messages handled by handleUiMessage()
    private static final int   WEATHER_UI_MSG_SET_ANIMATION = -268435447;
    private static final int   WEATHER_UI_MSG_RESET_ANIMATION_ENV = -268435445;
    private static final int   WEATHER_UI_MSG_ENABLE_DRAWING_CACHE = -268435435;
    private static final int   WEATHER_UI_MSG_DISABLE_DRAWING_CACHE = -268435434;
    private static final int   WEATHER_UI_MSG_REGISTER_RECEVER = -268431360;
    private static final int   WEATHER_UI_MSG_ENABLE_GL = -268431359;
    private static final int   WEATHER_UI_MSG_DISABLE_GL = -268431358;
    private static final int   WEATHER_UI_MSG_TEMPERATURE_UNIT_CHANGED = -268431357;
    private static final int   WEATHER_UI_MSG_REFRESH_DATA_NOCANCEL = -268431356;
    private static final int   WEATHER_UI_MSG_UPDATE_TASK_BAR = -268431353;
    private static final int   WEATHER_UI_MSG_WARNING_TEXT = -268431348;
    private static final int   WEATHER_UI_MSG_INIT_SERVICE = -268431347;
    private static final int   WEATHER_UI_MSG_REFRESH_DATA = -268431345;

    // messages handled by the DCS handler
    private static final int   WEATHER_DCS_MSG_DOWNLOAD_ANI = -268435450;
    private static final int   WEATHER_DCS_MSG_DOWNLOAD_FINISHED = -268435448;
    private static final int   WEATHER_DCS_MSG_MODEL_INITIALIZED = -268435431;
    private static final int   WEATHER_DCS_MSG_SET_FOOTPRESS_ENABLE = -268434943;

    // messages handled by the data handler
    private static final int   WEATHER_DCS_MSG_ENSURE_DATA_AVAILABLE = -268435427;
    private static final int   WEATHER_DCS_MSG_INIT_SETTING = -268435200;
    private static final int   WEATHER_DCS_MSG_INIT_SERVICE = -268431349;
    private static final int   WEATHER_DCS_MSG_CALL_AND_SHOW_WEATHER = -268435433;
    private static final int   WEATHER_DCS_MSG_SHOW_WEATHER = -268435426;
    private static final int   WEATHER_DCS_MSG_ENSURE_DATA_ASYNC = -268435424;
    private static final int   WEATHER_DCS_MSG_ENSURE_DATA_EXIST = -268435425;
    private static final int   WEATHER_DCS_MSG_REFRESH_UI_BY_OFFSET = -268435437;
    private static final int   WEATHER_DCS_MSG_UPDATE_WEATHER_MODEL = -268434944;

    /**
     * Handled by DestroyHandler, which runs clearNonUI.
     */
    private static final int   DESTROYHANDLER_CLEAR_NONUI = -268431355;

	private int               mAddedItemIndex = 0;
    /**
     * Index of the displayed city in mModel. The gesture code wraps it cyclically and most readers
     * clamp or check it against the model size, since the model can shrink under it.
     */
    private int               mCurrentCenterPosition = 0;
	/**
	 * Index received with an index-changed or rearrange broadcast, copied into
	 * mCurrentCenterPosition when REFRESH_DATA_NOCANCEL runs.
	 */
	private int               mTemperCurrentPosition = 0;
	private BroadcastReceiver mReceiver  = null;
	private BroadcastReceiver mAccReceiver  = null;
    /**
     * Unit stamped onto every City; it comes from WSPUtility at model setup and from the
     * settings-updated broadcast.
     */
    private City.UNIT         default_unit;

    
	static final String EXTRA_REQUEST_SETTING = "SETTING ITEM";
	static final int EXTRA_SETTING_CITY = 10;
	static final int EXTRA_SETTING_INTERVAL = 20;
	static final String EXTRA_UPDATE_INTERVAL = "UPDATE_INTERVAL";
	static final String EXTRA_CITY_CODE_NO = "CITY_CODE_NO";
    /**
     * Sent to the inherited mHandler with the delay chosen on resume, and removed again on pause
     * so a quick pause cancels it.
     */
    private static final int WHAT_ON_RESUME_DELAY = 17;
    
    /**
     * Vertical gestures call previous or next here. Each moves mCurrentCenterPosition one step
     * around the list, records the direction in mConditionSwitch for the icon transition, redraws
     * at once, and queues freshness checks for the new city after 500 ms and for the one beyond
     * it. Both return false, leaving the gesture unused, when gestures are locked, the switcher is
     * gone or the list is empty.
     */
    private OnPrepare mOnPrepare = new OnPrepare(){
        public boolean previous(){
            if(mBoolLockGesture)
                return false;
            
            if(mViewSwitcher == null)
                return false;
            
            int nSize = (mModel==null) ? 0 : mModel.size() ;
            if (nSize == 0 || mCurrentCenterPosition < 0)  {
                mConditionSwitch = 0;
                return false;
            }
            
            // checking
            if (mCurrentCenterPosition > nSize-1)
                mCurrentCenterPosition = nSize-1;
            
            // Step back with wrap-around: in a list of 3, position 0 goes to 2.
            if (mCurrentCenterPosition > 0)
                mCurrentCenterPosition --;
            else
                mCurrentCenterPosition = nSize -1;
            
            mConditionSwitch = -1;
            
            // Checks on the data thread whether the newly shown city's data is overdue.
            sendDataMessageArgDelayed(
                    WEATHER_DCS_MSG_ENSURE_DATA_AVAILABLE, 
                    mCurrentCenterPosition,
                    0,
                    500L);

            refreshData(mCurrentCenterPosition);
            
            // Direction -1 prefetches the city that the next previous gesture would show.
            prepareNextCity(mCurrentCenterPosition, -1, nSize);
		    return true;
	    }
		
        public boolean next(){
            if(mBoolLockGesture)
                return false;
            
            if(mViewSwitcher == null)
                return false;
            
            int nSize = (mModel==null) ? 0 : mModel.size() ;
            if (nSize == 0 || mCurrentCenterPosition < 0){
                mConditionSwitch = 0;
                return false;
            }
            
            // checking
            if (mCurrentCenterPosition > nSize-1)
                mCurrentCenterPosition = nSize-1;
            
            // Step forward with wrap-around: in a list of 3, position 2 goes to (2+1)%3 = 0.
            mCurrentCenterPosition = (mCurrentCenterPosition+1)%nSize;
            mConditionSwitch = 1;
            
            sendDataMessageArgDelayed(
                    WEATHER_DCS_MSG_ENSURE_DATA_AVAILABLE, 
                    mCurrentCenterPosition,
                    0,
                    500L);

            refreshData(mCurrentCenterPosition);

            prepareNextCity(mCurrentCenterPosition, 1, nSize);
            return true;
        }
	};

	/**
	 * Listener given to AnimationList; AnimationParseComplete flips the flag that unitConversion
	 * checks before redrawing.
	 */
	private class AnimationParseControl implements  AnimationList.AnimationParseListener{
	    
	    private boolean isAnimationParsed = false;
	    
	    public void resetAnimationParsed() {
	        isAnimationParsed = false; 
	    }
	    
	    public boolean isAnimaitonParsed() {
	        return isAnimationParsed;
	    }
	    
	    public void AnimationParseComplete() {
	        isAnimationParsed = true;
	    }
	    
	}
	
	/**
	 * Grid size of the widget: 4 by 4 cells.
	 */
	public int getSpanX() {
		return 4;
	}

	public int getSpanY() {
		return 4;
	}

    public int getLayoutResource() {
		return R.layout.weather_large_view;
	}
	
    public int getNotifyType() {
	    return 20;
    }

    /**
     * Tears down UI state at once through clear(), then releases the model on the destroy thread
     * 100 ms later; the destroy thread is started on first use and reused.
     */
    @Override
    public void onLayoutRemoved() {
    	super.onLayoutRemoved();
    	clear();
		if (mDestroyHandler == null) {
			HandlerThread thread = new HandlerThread("WeatherWidgetDestroyHandler" + mWidgetId, Process.THREAD_PRIORITY_LOWEST);
			thread.start();
			mDestroyHandler = new DestroyHandler(thread.getLooper());
		}
		mDestroyHandler.sendMessageDelayed(mDestroyHandler.obtainMessage(DESTROYHANDLER_CLEAR_NONUI), 100L);
    }
    
	@Override
    public void onLayoutInflated(View view, int id, Intent activityIntent) {
	    super.onLayoutInflated(view, id, activityIntent);
	    
        mWidgetId = id;
	    mCategory = TAG + mWidgetId;
        mEnv = null;
	    
		if (scheduleKeySingle == null)
		    scheduleKeySingle = new HashMap<String, String>();

		if (mDCSHandler == null)
            mDCSHandler = new UIHandler();
        
        mUIView = view;
        mContext = view.getContext();
        mWidgetContext = this;
        mBoolAppDestroy    = false;
        mBoolFirstUpdateUI = false;
        mBoolInitUI        = false;
        mBoolRegister      = false;
        mCurConditionId    = -1;
        isResume_first = false;
        isUpdateUI_first = false;
        listmap = null;
        mAnimationParseListener = new AnimationParseControl();
        
        mFloatView = (ViewGroup)view.findViewById(R.id.floatView);
        mWeatherPanel = view.findViewById(R.id.weather_panel);
        mViewSwitcher  = (ViewSwitcher)view.findViewById(R.id.view_switcher);
        mNoDataView = (TextView) view.findViewById(R.id.no_city_view);
        // The no-city text starts visible and is hidden once a city is shown.
        mNoDataView.setVisibility(View.VISIBLE);
        mWeatherIcon   = (RelativeLayout)view.findViewById(R.id.weather_icon);
		mFootPress = view.findViewById(R.id.footer_press);
        mFooterText = (TextView)view.findViewById(R.id.footer_text);
		view_common_panel = view.findViewById(R.id.view_common_panel);
        footbar = (ImageView)view.findViewById(R.id.footbar);
        footer_text = (TextView)view.findViewById(R.id.footer_text);

        if(mDataHandler == null) {
            HandlerThread thread = new HandlerThread("WeatherDataHandler" + mWidgetId, Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();
            mDataHandler = new DataHandler(thread.getLooper());
        }
    }

    /**
     * Runs on the background data thread. After clear() it does nothing beyond the default
     * handling.
     */
    private class DataHandler extends Handler{
        public DataHandler(Looper loop) {
            super(loop);
        }
        @Override
        public void handleMessage(Message msg) {
            if(mBoolAppDestroy)
                super.handleMessage(msg);
            else {      
                // Sync results are decoded before the resume check, so they update the model even
                // while the widget is paused.
                if (msg.what == WEATHER_GET_INTENT_FROM_SERVER) {
                    decodeReciver((Intent)msg.obj);
                }
                
                // All other work is dropped while paused except INIT_SERVICE, matching
                // sendDataMessageDelayed, which also lets INIT_SERVICE through when paused.
                if(!mBoolAppResume && (msg.what != WEATHER_DCS_MSG_INIT_SERVICE))
                    return;
                
                switch(msg.what){
                    case WEATHER_DCS_MSG_ENSURE_DATA_AVAILABLE:
                        ensureDataAvailable(msg.arg1);
                        break;
                    case WEATHER_DCS_MSG_INIT_SETTING:
                        initSetting();
                        break;
                    // Only forwards to the UI handler, where WEATHER_UI_MSG_INIT_SERVICE runs
                    // initService.
                    case WEATHER_DCS_MSG_INIT_SERVICE:
                        try{
                            sendUiMessageDelayed(WEATHER_UI_MSG_INIT_SERVICE, 0L);
                        }catch(Exception e){
                            e.printStackTrace();                
                        }
                        break;
                    default:
                        super.handleMessage(msg);
                    }
                }
            }
    }

    private String[] mLoadingFrames = new String[]{" .  ", " .. ", " ...","    "};
    private int mLoadingFrameIndex = 0;

    /**
     * Footer and loading-dots messages. Everything is ignored after clear() and while paused;
     * messages dropped that way are not retried here.
     */
    private class UIHandler extends Handler{
        @Override
		public void handleMessage(Message msg) {
           if(!mBoolAppDestroy) {
                if(!mBoolAppResume) return;
                switch(msg.what) {
                	case WEATHER_DCS_MSG_DOWNLOAD_ANI:
                        doLoading();
                        break;
                	// End of a loading cycle: a new one may start, and the displayed city's update
                	// time is shown, or the position falls back to 0 when it no longer fits the
                	// model.
                	case WEATHER_DCS_MSG_DOWNLOAD_FINISHED:
                	    mBoolUpdateAnimThreadisRunning = false;
                	    if (isValidCurrentPosition())
                	        updateTaskBarInfo(mModel.get(mCurrentCenterPosition).getCity().update_time);
                	    else
                	        mCurrentCenterPosition = 0;
                	    break;
                    case WEATHER_DCS_MSG_MODEL_INITIALIZED:
                        ModelInitialized();
                        break;
    			    case WEATHER_DCS_MSG_SET_FOOTPRESS_ENABLE:
				        if(mFootPress != null)
					        mFootPress.setEnabled(mFootbarEnabled);
				        break;
    	            // Loading timeout or footer press: marks loading finished, so the next
    	            // doLoading tick sends DOWNLOAD_FINISHED, and requests a first draw if none
    	            // has happened yet.
    	            case WEATHER_STOP_FOOTBAR_ANIMATION:
                        mBoolDownloadFinished = true;
                        
                        if(!mBoolFirstUpdateUI) {
	                        sendUiMessageDelayed(WEATHER_UI_MSG_REFRESH_DATA, 0);
                        }
                            
                        if(mModel != null && mModel.size() > 0 && isValidCurrentPosition() ) 
                            updateTaskBarInfo(mModel.get(mCurrentCenterPosition).getCity().update_time);
                        else
                            updateTaskBarInfo(0L);
                        
                        mBoolFooterPressed = false;
    	                break;
                    default:
                        super.handleMessage(msg);
                        return;
                    }
                }
            }
		}

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                // Delay choice on resume: before setup, INIT_SETTING goes out after 500 ms when
                // arg1 is 20 and at once otherwise. After setup, arg1 20 waits 1500 ms if a
                // condition is shown and nothing changed, else 500 ms; arg1 30 waits 0 or 800 ms;
                // other values keep 200 ms.
                int nDelay = 200;
                mBoolAppResume = true;
                if (!mBoolFirstResume) {
                    if (msg.arg1 == 20)
                        nDelay = 500;
                    else
                        nDelay = 0;
                    sendDataMessageDelayed(WEATHER_DCS_MSG_INIT_SETTING, nDelay);
                } else if (!mBoolDCSReady) {
                    sendUiMessageDelayed(WEATHER_UI_MSG_INIT_SERVICE, 0L);
                } else {
                    if (msg.arg1 == 20) {
                        if (mCurConditionId != -1 && !isDataChanged())
                            nDelay = 1500;
                        else
                            nDelay = 500;
                    } else if (msg.arg1 == 30) {
                        if (mCurConditionId != -1 && !isDataChanged())
                            nDelay = 0;
                        else
                            nDelay = 800;
                    }
                    // Shifts the pause timestamp by the same delay, so the 50 ms check in
                    // WHAT_ON_RESUME_DELAY compares resume time with pause time. Example: paused
                    // at T, resumed at T+10 with delay 1500, the check runs at T+1510 against
                    // T+1500, gets 10 and skips the refresh.
                    latest_pause_time += nDelay;
                    sendNonUiMessageDelayed(WHAT_ON_RESUME_DELAY, nDelay);
                }
                checkLocationStatus();
                break;
            }
            case 2:
                mBoolAppResume = false;
                break;
            case WHAT_ON_RESUME_DELAY:
                if (mBoolFooterPressed)
                    mBoolFooterPressed = false;
                // Order matters: an uninitialised model is initialised first, then pending
                // broadcast changes are applied, and only otherwise is a plain refresh done.
                if (mBoolAppResume && mBoolFirstResume) {
                    if (bUseGL)
                        sendUiMessageDelayed(WEATHER_UI_MSG_ENABLE_GL, 0L);
                    if (!mBoolWeatherInitialized) {
                        postDCSMessage(WEATHER_DCS_MSG_MODEL_INITIALIZED, 0L);
                        break;
                    }
                    if (isDataChanged()) {
                        sendUiMessageDelayed(WEATHER_UI_MSG_REFRESH_DATA_NOCANCEL, 0L);
                        break;
                    }
                    // skip when resumed right after a pause
                    if (SystemClock.uptimeMillis() - latest_pause_time >= 50L) {
                        // A freshness check for the displayed city is queued 2 s out; the screen
                        // is only fully redrawn if a refresh was deferred while paused or the
                        // first draw has not happened.
                        sendDataMessageArgDelayed(WEATHER_DCS_MSG_ENSURE_DATA_AVAILABLE, mCurrentCenterPosition, 0, 2000L);
                        if (!mBoolRefreshUI && mBoolFirstUpdateUI) {
                            sendUiMessageDelayed(WEATHER_UI_MSG_UPDATE_TASK_BAR, 0L);
                            break;
                        }
                        sendUiMessageDelayed(WEATHER_UI_MSG_REFRESH_DATA, 0L);
                    }
                }
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

    @Override
    public void handleUiMessage(Message msg) {
        switch (msg.what) {
            case WEATHER_UI_MSG_SET_ANIMATION:
                // While paused, only record that an animation is owed; otherwise drop duplicates
                // and play it now.
                if (mBoolAppResume) {
                    mBoolRefreshUI = false;
                    if (mUiHandler != null)
                        mUiHandler.removeMessages(WEATHER_UI_MSG_SET_ANIMATION);
                    playAnimation();
                } else
                    mBoolRefreshUI = true;
                break;
            case WEATHER_UI_MSG_RESET_ANIMATION_ENV:
                // After an environment change, restarts the visible front icon's in-animation with
                // its current condition; when paused the icon is hidden first.
                if(mCurConditionId != -1 && mConditionIcon != null){
                    if(mConditionIcon.getVisibility() == View.VISIBLE){                             
                        if(!mBoolAppResume)
                            mConditionIcon.setVisibility(View.INVISIBLE);
                        mConditionIcon.setConditionId(mCurConditionId);             
                        mConditionIcon.pauseInAnimation();                              
                        mConditionIcon.playInAnimation();
                        mConditionIcon.resumeInAnimation();
                    }
                }
                break;
            case WEATHER_UI_MSG_ENABLE_DRAWING_CACHE:
                enableDrawingCache(true);
                break;
            case WEATHER_UI_MSG_DISABLE_DRAWING_CACHE:
                enableDrawingCache(false);
                break;
            case WEATHER_UI_MSG_REGISTER_RECEVER:
                firstTimeInit();
                break;
            case WEATHER_UI_MSG_ENABLE_GL:
                if(bUseGL && mBoolAppResume)
                    postEnableGL(true);
                break;
            case WEATHER_UI_MSG_DISABLE_GL:
                if(bUseGL)
                    postEnableGL(false);
                break;
            // Unit changes and broadcast changes share one path. When paused after the first draw
            // nothing is done and the flags stay set, so isDataChanged picks them up on the next
            // resume. The index is applied before unit conversion, which redraws at that index.
            case WEATHER_UI_MSG_TEMPERATURE_UNIT_CHANGED:
            case WEATHER_UI_MSG_REFRESH_DATA_NOCANCEL:
                if(!mBoolAppResume && mBoolFirstUpdateUI) {
                    break;
                }

                if(mBoolIndexChanged) {
                    mAddedItemIndex = mCurrentCenterPosition = mTemperCurrentPosition;
                    mBoolIndexChanged = false;
                }
                if(mBoolTemperatureScaleChanged) {
                    unitConversion();
                    mBoolTemperatureScaleChanged = false;
                }

                // List-shape changes reload the model, so queued data work that refers to old
                // indices is cancelled before updateWeatherInfo.
                if(mBoolRearrangeChanged || mBoolDeleteChanged ||
                    mBoolAddChanged || mBoolRefreshDataChanged || mBoolWeatherProviderChanged) {
                    removeUiMessages(WEATHER_UI_MSG_SET_ANIMATION);
                    removeDataMessages(WEATHER_DCS_MSG_ENSURE_DATA_ASYNC);
                    removeDataMessages(WEATHER_DCS_MSG_ENSURE_DATA_EXIST);
                    removeDataMessages(WEATHER_DCS_MSG_CALL_AND_SHOW_WEATHER);
                    removeDataMessages(WEATHER_DCS_MSG_SHOW_WEATHER);
                    removeDataMessages(WEATHER_DCS_MSG_REFRESH_UI_BY_OFFSET);
                    removeDataMessages(WEATHER_DCS_MSG_UPDATE_WEATHER_MODEL);
                    removeDataMessages(WEATHER_DCS_MSG_ENSURE_DATA_AVAILABLE);
                    updateWeatherInfo();
                    if((mBoolRearrangeChanged)) {
                        mBoolRearrangeChanged = false;
                    }
                    if((mBoolDeleteChanged)) {
                        mBoolDeleteChanged = false;
                    }
                    if((mBoolAddChanged)) {
                        mBoolAddChanged = false;
                    }
                    if((mBoolRefreshDataChanged)) {
                        mBoolRefreshDataChanged = false;
                    }
                    if(mBoolWeatherProviderChanged) {
                        mBoolWeatherProviderChanged = false;
                    }
                } else {
                    // Only a unit or index change: the current city is redrawn.
                    refreshData(mCurrentCenterPosition);
                }
                // Drops copies queued by several broadcasts arriving together; this pass already
                // handled them.
                removeUiMessages(WEATHER_UI_MSG_REFRESH_DATA_NOCANCEL);
                break;
            case WEATHER_UI_MSG_UPDATE_TASK_BAR:
                // If the city's notion of today moved (changeOffsetOfToday returns true), the
                // whole card is redrawn; otherwise only the footer time is refreshed.
                if(isValidCurrentPosition()) {
                    CityInfo cityInfo = mModel.get(mCurrentCenterPosition);
                    if(cityInfo != null) {
                        if(cityInfo.changeOffsetOfToday(mResContext)){
                            refreshData();
                            break;
                        }
                        updateTaskBarInfo(cityInfo.getCity().update_time);
                    }
                }
                break;
            case WEATHER_UI_MSG_WARNING_TEXT:
                break;
            case WEATHER_UI_MSG_INIT_SERVICE:
                //init the weather service, create, animations
                initService();
                break;                  
            // Paused after the first draw: the refresh is deferred by flagging mBoolRefreshUI,
            // which the resume path turns back into REFRESH_DATA.
            case WEATHER_UI_MSG_REFRESH_DATA:
                if(!mBoolAppResume && mBoolFirstUpdateUI) {
                    mBoolRefreshUI = true;
                    break;
                }
                mBoolRefreshUI = false;
                refreshData(mCurrentCenterPosition);
                break;
            default:
                super.handleUiMessage(msg);
                break;
        }
    }

    /**
     * Base with no-op callbacks; the widget's instance overrides previous and next, and the
     * gesture code reads their boolean result as whether a switch happened.
     */
    public static class OnPrepare {
        public boolean previous(){
            return true;
        }

        public boolean next(){
            return true;
        }

        public void finish(int type) {

        }

        public void cancel(int type) {
        }
    }

	/**
	 * Reapplies the animation environment and the resource-defined sizes after an orientation
	 * change. The env values are reread, the icon reset is delayed 20 ms, and each view gets fresh
	 * RelativeLayout params with left and top margins only, except the touch panel.
	 */
	private void onResize() {
		if (mResContext != null) {
			Resources res = mResContext.getResources();
			
			// reset GL environment
			setEnvSetting(mEnv);
	        sendUiMessageDelayed(WEATHER_UI_MSG_RESET_ANIMATION_ENV, 20L);
			
			if (view_common_panel != null) {
				int mar_left = res.getDimensionPixelSize(R.dimen.large_widget_panel_margin_left);
				int mar_top = res.getDimensionPixelSize(R.dimen.large_widget_panel_margin_top);
				int w = res.getDimensionPixelSize(R.dimen.large_widget_panel_width);
				int h = res.getDimensionPixelSize(R.dimen.large_widget_panel_height);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
				params.setMargins(mar_left, mar_top, 0, 0);
				view_common_panel.setLayoutParams(params);
			}
			if (mViewSwitcher != null) {
				int mar_left = res.getDimensionPixelSize(R.dimen.large_widget_background_margin_left);
				int mar_top = res.getDimensionPixelSize(R.dimen.large_widget_background_margin_top);
				int w = res.getDimensionPixelSize(R.dimen.large_widget_background_width);
				int h = res.getDimensionPixelSize(R.dimen.large_widget_background_height);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
				params.setMargins(mar_left, mar_top, 0, 0);
				mViewSwitcher.setLayoutParams(params);
			    // The switcher holds two CityViews and either may be shown next, so both are
			    // resized.
			    CityView cv = (CityView)mViewSwitcher.getCurrentView();
			    if (cv != null)
			        cv.onResize();
			    CityView cv_next = (CityView)mViewSwitcher.getNextView();
			    if (cv_next != null)
			        cv_next.onResize();				
			}
			if (mNoDataView != null) {
				int mar_left = res.getDimensionPixelSize(R.dimen.large_widget_panel_margin_left);
				int mar_top = res.getDimensionPixelSize(R.dimen.large_widget_panel_margin_top);
				int w = res.getDimensionPixelSize(R.dimen.large_widget_panel_width);
				int h = res.getDimensionPixelSize(R.dimen.large_widget_panel_height);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
				params.setMargins(mar_left, mar_top, 0, 0);
				mNoDataView.setLayoutParams(params);
			}
			if (footbar != null) {
				int mar_left = res.getDimensionPixelSize(R.dimen.large_widget_footbar_margin_left);
				int mar_top = res.getDimensionPixelSize(R.dimen.large_widget_footbar_margin_top);
				int w = res.getDimensionPixelSize(R.dimen.large_widget_footbar_width);
				int h = res.getDimensionPixelSize(R.dimen.large_widget_footbar_height);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
				params.setMargins(mar_left, mar_top, 0, 0);
				footbar.setLayoutParams(params);
			}
			// The touch panel fills its parent minus four margins, which sets the area that
			// receives gestures.
			if (mWeatherPanel != null) {
				int mar_left = res.getDimensionPixelSize(R.dimen.large_widget_touch_margin_left);
				int mar_top = res.getDimensionPixelSize(R.dimen.large_widget_touch_margin_top);
				int mar_right = res.getDimensionPixelSize(R.dimen.large_widget_touch_margin_right);
				int mar_bottom = res.getDimensionPixelSize(R.dimen.large_widget_touch_margin_bottom);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				params.setMargins(mar_left, mar_top, mar_right, mar_bottom);
				mWeatherPanel.setLayoutParams(params);
			}
			if (mFootPress != null) {
				int mar_left = res.getDimensionPixelSize(R.dimen.large_widget_footbar_select_margin_left);
				int mar_top = res.getDimensionPixelSize(R.dimen.large_widget_footbar_select_margin_top);
				int w = res.getDimensionPixelSize(R.dimen.large_widget_footbar_select_width);
				int h = res.getDimensionPixelSize(R.dimen.large_widget_footbar_select_height);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
				params.setMargins(mar_left, mar_top, 0, 0);
				mFootPress.setLayoutParams(params);
			}
		}
	}

	protected void onLandscape() {
		onResize();
	}

	protected void onPortrait() {
		onResize();
	}
	
	/**
	 * initialize only posts work to the data thread, so the animation map may not exist yet and
	 * createConditionIcons can return false here; updateData and playAnimation retry later in that
	 * case.
	 */
	private void initService() {
	    initialize();
        createConditionIcons();
        mBoolDCSReady = true;
        mBoolInitialized = true;
	}
	
	/**
	 * Built once and shared by both icons; onResize updates this same object in place.
	 */
	private EnvSetting.Env getEnvSetting() {
	    if (mEnv  == null) {
	        mEnv=new EnvSetting.Env();
	        setEnvSetting(mEnv);
	    }
	    return mEnv;
	}

	/**
	 * anim_scale is a percentage: 150 gives scale 1.5 on both axes, 100 gives 1. Values are read
	 * from mResContext, so that must be set before the first call.
	 */
	private void setEnvSetting(EnvSetting.Env e) {
	    if (e!=null) {
	        Resources res = mResContext.getResources();
	        if (res != null) {
	            final int Scale = res.getInteger(R.integer.anim_scale);
	            e.width_  = res.getInteger(R.integer.glance_width);
	            e.height_ = res.getInteger(R.integer.glance_height);
	            e.offset_x_ = res.getInteger(R.integer.glance_offsetx);
	            e.offset_y_ = res.getInteger(R.integer.glance_offsety);
	            if (Scale != 100) {
	                e.scale_x_ = Scale/100f;
	                e.scale_y_ = Scale/100f;
	            } else {
	                e.scale_x_ = 1f;
	                e.scale_y_ = 1f;
	            }
	        }
	    }
	}
	
    private class init_process extends Thread {
		public init_process() {
		}

		@Override
		public void run() {
			if (!mBoolAppDestroy) {
				mBoolDCSReady = false;
			}
		}
    }
    
    /**
     * Posts animation and model setup to the data thread; nothing is posted once destroyed or when
     * the thread is gone.
     */
    private void initialize(){
        if(!mBoolAppDestroy && mDataHandler != null) {
            mDataHandler.post(new Runnable(){
                public void run() {
                    initAnimations();
                    initNonUI();
                }
            });
        }
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Returns the switcher's shown CityView after updating its total city count, or null when the
	 * switcher was released.
	 */
	public CityView getCurrentView() {
		CityView v;
		if (mViewSwitcher == null) 
			return null;
		v = (CityView) mViewSwitcher.getCurrentView();
		if (mModel != null){
			v.setTotalCities(mModel.size());
		}
		return v;
	}
	
	public String getConditionText(String index) {
		return IconPicker.getConditionText(mContext, index);
	}

	// returns null if AnimationList has not been initialized
	public AnimationList getAnimationMap() {
		return listmap;
	}
	
	/**
	 * Builds the AnimationList at most once per layout and only while resumed; a fresh parse
	 * listener is attached so the parsed flag starts false for the new list.
	 */
	private void initAnimations() {
	    if(!mBoolAppDestroy && mBoolAppResume && listmap == null) {
	        mAnimationParseListener = new AnimationParseControl();
	        listmap = new AnimationList(mContext);
	        listmap.setAnimationParseListener(mAnimationParseListener);
	        listmap.reloadAnimaitonDatas(getEnvSetting());
	    }
	}
	
	/**
	 * Runs on the data thread: loads the city list, then hands off to ModelInitialized on the DCS
	 * handler.
	 */
	private void initNonUI() {
		if (!mBoolAppDestroy) {
    		default_unit = WSPUtility.isTemperatureCelsius(mContext) ? City.UNIT._C : City.UNIT._F;
    		mModel      = new WeatherModel(mContext, MAXIMUN_CITY_COUNT);
    		mModel.initialModel();
    		postDCSMessage(WEATHER_DCS_MSG_MODEL_INITIALIZED, 0L);
		}
	}

	/**
	 * Runs on the DCS handler once the model is loaded. The result receiver is registered after
	 * the model exists because its categories come from the city codes. With cities present it
	 * starts the loading dots after 100 ms, arms a stop after 500 ms per city, and reads each
	 * city's data on the data thread.
	 */
	private void ModelInitialized() {
		if (!mBoolAppDestroy) {
			mBoolWeatherInitialized = true;
			default_unit = WSPUtility.isTemperatureCelsius(mContext) ? City.UNIT._C : City.UNIT._F;

            final int nSize = mModel==null ? 0 : mModel.size();
            if (nSize == 0) {
                mCurrentCenterPosition = 0;
                showNoCityUI();
            }
			registerReceiverToServer();

			if (nSize > 0) {
	            mBoolLockGesture = false;
				if (!mBoolUpdateAnimThreadisRunning) {
					mBoolDownloadFinished = false;
					mBoolUpdateAnimThreadisRunning = true;
					mDCSHandler.sendEmptyMessageDelayed(
						WEATHER_DCS_MSG_DOWNLOAD_ANI, 100L);
                    mDCSHandler.sendEmptyMessageDelayed(
                            WEATHER_STOP_FOOTBAR_ANIMATION, mReloadAniTime*nSize);
                }

	            if(mDataHandler != null) {
                    mDataHandler.post(new Runnable(){
                        public void run() {
		                    sendRequestToService(false, true);
                        }
                    });
	            }
			}
			checkLocationStatus();
		}
	}

    /**
     * Shows the data-error and data-request text in place of the cities and clears the footer.
     */
    final private void showNoCityUI() {
        showWarningText(mContext.getString(R.string.data_error) + ". " + mContext.getString(R.string.data_request));
        updateTaskBarInfo(0L);
    }

    /**
     * Hides the no-city text and shows the switcher, the reverse of showWarningText.
     */
    final private void showCityUI() {
        if( mNoDataView != null && mNoDataView.getVisibility() == View.VISIBLE) {
            mNoDataView.setVisibility( View.INVISIBLE );
        }
        if( mViewSwitcher != null ) {
            mViewSwitcher.setVisibility( View.VISIBLE );
        }
    }

	/**
	 * Passes a long press to the host activity, which must implement View.OnLongClickListener.
	 * Returns true, consuming the press, when there is no view or host or an OutOfMemoryError is
	 * caught.
	 */
	private boolean emulateLauncherLongClick() {
		if (mUIView != null && mHostActivity != null) {
			try {
				return ((View.OnLongClickListener) mHostActivity).onLongClick(mUIView);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		return true;
	}

    /**
     * Turns a vertical drag on the panel into a single city switch per gesture; a tap opens the
     * weather screen and a long press goes to the host.
     */
    private class myOnTouchListener implements View.OnTouchListener{
        private GestureDetector mGestureDector ;
        
        private boolean mInManipulation = false;
        private boolean mIsFling = false;
        public myOnTouchListener(Context mContext)
        {
            mGestureDector = new GestureDetector(mContext, mGestureListener);
        }
        private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        	
        	@Override
        	public void onLongPress(MotionEvent e) {
				emulateLauncherLongClick();
    	    }

        	@Override
            public boolean onSingleTapUp(MotionEvent e) {
                boolean result_bool;
                if (mWeatherIcon != null) {
				    WeatherLargeWidgetView.this.onClick(mWeatherIcon);
                    result_bool = true;
                } else
                    result_bool = super.onSingleTapUp(e);
                    
                return result_bool;
            }
            
            @Override
            public boolean onDown(MotionEvent e) {
                // Each new gesture may switch once again.
                mInManipulation = false;
                mIsFling = false;
                return true;
            }
            
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // A switch needs more than 6 px vertical travel with less horizontal than vertical
                // travel. Example: 10 px up and 3 px sideways gives offset -10 and calls next.
                float offset = e2.getY()-e1.getY();
                float absOffset = Math.abs(offset);
                float absOffsetX = Math.abs(e2.getX()-e1.getX());
                if (!mIsFling && 
                        absOffset > 6.0f &&
                        absOffsetX < absOffset && 
                        !mInManipulation) {
                    // Upward drags (negative offset) go forward, downward ones go back.
                    if (offset < 0.0f) {
                        if (mOnPrepare == null || 
                                !mOnPrepare.next())
                            return super.onScroll(e1, e2, distanceX, distanceY);
                    } else {
                        if (mOnPrepare == null || 
                                !mOnPrepare.previous())
                            return super.onScroll(e1, e2, distanceX, distanceY);
                    }
                    // Locks the gesture after one switch and asks ancestors to stop intercepting,
                    // so the rest of this drag stays with the panel.
                    mInManipulation = true;
                    if (mFloatView != null) {
                        mFloatView.requestDisallowInterceptTouchEvent(true);
                    }
                }
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
       };
        
       @Override
       public boolean onTouch(View arg0, MotionEvent event) { 
           // Clears the lock on finger up or cancel before the detector sees the event, ready for
           // the next gesture.
           if((MotionEvent.ACTION_UP == event.getAction()) || (MotionEvent.ACTION_CANCEL== event.getAction())) { 
               if (mInManipulation) {
                   mInManipulation = false;
               }
               mIsFling = false;
           }
           return mGestureDector.onTouchEvent( event );
       }
    }

	/**
	 * Done once per layout from firstTimeInit: attaches the gesture handler, footer press actions
	 * and the view factory, and sets 100 ms fades that pauseAnimation and resumeAnimation later
	 * shorten and restore.
	 */
	private void initUI( ) {
		mBoolInitUI = true;
		mWeatherPanel.setOnTouchListener( new myOnTouchListener( mResContext ));
		if (mFootPress != null) {
			mFootPress.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
    			    // A press while loading ends the loading at once; otherwise, with a network,
    			    // it starts a full sync.
    			    if(!mBoolDownloadFinished){
    				    postDCSMessage(WEATHER_STOP_FOOTBAR_ANIMATION, 0L);
        			} else {
        				if(checkNetworkActivate() == false) {
        					Log.i(TAG, "checkNetworkActivate() = false");
        					return;
        				}                 

                        // Direction 0 makes the icon swap in place rather than step between
                        // cities.
                        mConditionSwitch = 0;
        				mBoolFooterPressed = true;
                        reFetchData(false);
					}
				}
			});
			mFootPress.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg) {
					return emulateLauncherLongClick();
				}
			});
			mFootPress.setEnabled( mFootbarEnabled );
		}

		mViewSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				return new CityView(mContext);
			}
		});

		mInAnimation = AnimationUtils.loadAnimation(mResContext, android.R.anim.fade_in);
		mInAnimation.setDuration(100);
		mOutAnimation = AnimationUtils.loadAnimation(mResContext,android.R.anim.fade_out);
		mOutAnimation.setDuration(100);
		mViewSwitcher.setInAnimation( mInAnimation );
		mViewSwitcher.setOutAnimation( mOutAnimation );
	}

	/**
	 * Maps a three-letter day name, in any case, to the localised medium name. null or empty gives
	 * an empty string; SUN and any unknown value both use index 0.
	 */
	public String getDateString(String dat) {
		if( dat == null || dat.equals("") )
			return "";
		
		int day = 0;
		if (dat.toUpperCase().equals("MON")) {
			day = 1;
		} else if (dat.toUpperCase().equals("TUE")) {
			day = 2;
		} else if (dat.toUpperCase().equals("WED")) {
			day = 3;
		} else if (dat.toUpperCase().equals("THU")) {
			day = 4;
		} else if (dat.toUpperCase().equals("FRI")) {
			day = 5;
		} else if (dat.toUpperCase().equals("SAT")) {
			day = 6;
		} else if (dat.toUpperCase().equals("SUN")) {
			day = 0;
		}
		return mContext.getString(sDaysMedium[day]);
	}

	/**
	 * Unlike onLayoutRemoved, releases the model synchronously.
	 */
	@Override
	public void onActivityDestroy() {
	    clear();
	    clearNonUI();
	    super.onActivityDestroy();
	}

	private void terminateModel() {
		if (mModel != null) {
		}
	}
	
	/**
	 * Sets mBoolAppDestroy first, so handlers and receivers that still fire see it and stop. It
	 * quits the data thread, unregisters only receivers marked registered, removes queued UI and
	 * DCS messages, and empties the float view.
	 */
	private void clear() {
		mBoolAppDestroy = true;
		listmap = null;
		mAnimationParseListener = null;
		mBoolInitUI = false;
		mBoolRefreshUI = false;
		terminateModel();

		// release data thread
		if (mDataHandler != null) {
			Looper looper = mDataHandler.getLooper();
			if (looper != null) {
	            // Quitting drops messages still queued on the data thread.
	            looper.quit();
	        }
	        mDataHandler = null;
        }

		if (mWeatherPanel != null) {
			mWeatherPanel.setOnTouchListener(null);
			mWeatherPanel = null;
        }

		if(mCacheBitmap != null) {
			mHostView.destroyDrawingCache();
			mCacheBitmap = null;
		}

		if(mWeatherIcon != null)
			destroyConditionIcons( mWeatherIcon );

		if (bUseGL && isEnableGL){            
		    mHostActivity.enableGLDrawing(mHostView, false);
		    isEnableGL = false;
		}
		
		if(mBoolReceiverRegistered && mReceiver != null) {
			mResContext.unregisterReceiver(mReceiver);
			mReceiver = null;
			mBoolReceiverRegistered = false;
		}
		if(mBoolAccReceiverRegistered && mAccReceiver != null) {
			mResContext.unregisterReceiver(mAccReceiver);
			mAccReceiver = null;
			mBoolAccReceiverRegistered = false;
		}
	    if(mBoolRegister && mWeatherDataReceiver != null) {
	        mResContext.unregisterReceiver(mWeatherDataReceiver);
	        mWeatherDataReceiver     = null;
	        mBoolRegister            = false;
	    }

		// reset all flags
		mBoolAppResume = false;
		mBoolFirstResume = false;
		mInAnimation = null;
		mOutAnimation = null;
		// These removals must come before mDCSHandler is nulled; afterwards removeDCSMessages does
		// nothing.
		removeUiMessages(WEATHER_UI_MSG_REFRESH_DATA_NOCANCEL);
		removeUiMessages(WEATHER_UI_MSG_SET_ANIMATION);
		removeDCSMessages(WEATHER_STOP_FOOTBAR_ANIMATION);
		mDCSHandler = null;

		// The switcher's animations are cleared before it is detached so no fade runs on removal.
		if (mUIView != null){
			ViewGroup vg = (ViewGroup) mUIView.findViewById(R.id.floatView);
			if (vg != null) {
				if (mViewSwitcher != null){
					mViewSwitcher.reset();
					mViewSwitcher.setInAnimation(null);
					mViewSwitcher.setOutAnimation(null);
					vg.removeView(mViewSwitcher);
					mViewSwitcher = null;
				}
				vg.removeAllViews();
			}
		}
		
		IconPicker.releaseResources();
	}

	/**
	 * Releases the destroy thread and the model; the initialised flag is reset so a later resume
	 * rebuilds the model.
	 */
	private void clearNonUI(){
		if (mDestroyHandler != null){
			Looper looper = mDestroyHandler.getLooper();
			if (looper != null) {
	            looper.quit();
	        }
		}
		mDestroyHandler = null;
		
		if (mModel != null){
			mModel.clear();
		}

		mModel = null;
		mBoolWeatherInitialized = false;
	}

	private void enableDrawingCache(boolean bAll) {
	}
	
    /**
     * True only when index is in range and that city has weather data with a current forecast
     * list; playAnimation uses it before reading today's forecast.
     */
    public boolean checkDataAvailable(int index) {
        return mModel != null && mModel.size() > 0 && 
                  index >= 0 && index < mModel.size() && 
                  mModel.get(index) != null &&
                  mModel.get(index).hasWeatherData &&
                  mModel.get(index).getCity().current != null;
    }
    
    // try to enable animation if necessary
	public void updateData(int index, boolean playAnim) {
		// Fills the switcher's hidden view with the city at index; refreshData then calls showNext
		// to bring it in.
		mBoolUpdateCityInfo = false;
        mBoolLockGesture = false;
		if(!mBoolAppDestroy){
    		// Without the animation map the icons cannot exist, so loading is started and a full
    		// refresh is retried 500 ms later.
    		if (! createConditionIcons()) {	// init animations
    		    initAnimations();
                sendUiMessageDelayed(WEATHER_UI_MSG_REFRESH_DATA, 500L);
                return;
    		}
        	// The next view is the hidden one; refreshData's showNext swaps it in after this
        	// method returns.
        	CityView v = (CityView)mViewSwitcher.getNextView();
    		v.setCityInfo(mModel.get(index));
    		v.setCityIndex(mModel.size());
    		showCityUI();
    		v.updataData(mModel.get(index));
    		if (playAnim) {
    		    if (mBoolFirstUpdateUI)
    		        playAnimation();
    		    else {
    		        if (mUiHandler != null)
    		            mUiHandler.removeMessages(WEATHER_UI_MSG_SET_ANIMATION);
    		        playAnimation();
    		    }
    		}
    		// With no loading cycle active, a DOWNLOAD_FINISHED 100 ms later refreshes the footer
    		// time.
    		if(!mBoolUpdateAnimThreadisRunning)
    		    postDCSMessage(WEATHER_DCS_MSG_DOWNLOAD_FINISHED, 100L);
    		if(!mBoolFirstUpdateUI)
    		    mBoolFirstUpdateUI = true;
    		if (bUseGL && !isEnableGL)    		    
    		    sendUiMessageDelayed(WEATHER_UI_MSG_ENABLE_GL, 0L);
		}
	}

	/**
	 * Footer text while resumed: 0 clears it, and a missing or literal "null" update string also
	 * clears it.
	 */
	public void updateTaskBarInfo(long time) {
		if(!mBoolAppResume) return;
		if(time == 0) {
			mFooterText.setText("");
		} else {
			String update = RefreshUtil.getUpdateString(mContext, time);
			if(update != null && !update.equals("null")) {
				mFooterText.setText(" " + update);
			} else
				mFooterText.setText("");
		}
	}

    /**
     * Shows the update label followed by a loading frame; doLoading calls it each tick.
     */
    private void updateTaskBarInfo(String status) {
		if ( status != null) {
			mFooterText.setText(" " + mContext.getResources().getString(R.string.update_label) + status);
		}
	}
	
    /**
     * Queues a freshness check for the neighbour in the given direction after 1 s. Adding size
     * keeps the modulo non-negative: current 0, direction -1, size 3 gives (0+3-1)%3 = 2. Lists
     * under 2 cities have no distinct neighbour.
     */
    private void prepareNextCity(int curcity, int direction, int size) {
        if (size >= 2) {
            int nNextIndex = (curcity + size + direction)%size;
            if (nNextIndex != curcity) {
                sendDataMessageArgDelayed(
                    WEATHER_DCS_MSG_ENSURE_DATA_AVAILABLE, 
                    nNextIndex,
                    0,
                    1000L);
            }
        }
    }

	/**
	 * Redraws the displayed city, also recording it as mAddedItemIndex; returns quietly when the
	 * position is out of range.
	 */
	public void refreshData() {
        if(mModel == null || mCurrentCenterPosition < 0 || mCurrentCenterPosition >= mModel.size() )
            return;
        mAddedItemIndex = mCurrentCenterPosition;
        mNoDataView.setVisibility(View.GONE);
        mViewSwitcher.setVisibility(View.VISIBLE);
        updateData(mAddedItemIndex, true);
        mViewSwitcher.showNext();
	}

    /**
     * Redraws the city at index; out-of-range indices do nothing.
     */
    public void refreshData(int index) {
        if(mModel == null || index < 0 || index >= mModel.size())
            return;
        mNoDataView.setVisibility(View.GONE);
        mViewSwitcher.setVisibility(View.VISIBLE);
                
        updateData(index, true);
        mViewSwitcher.showNext();
    }

	/**
	 * Runs on the data thread and only hops back to the UI handler for firstTimeInit.
	 */
	private void initSetting(){
		if (mContext == null)
			return;
		sendUiMessageDelayed(WEATHER_UI_MSG_REGISTER_RECEVER, 0L);
	}
	
	/**
	 * One-time setup on the UI handler, skipped when paused so the next resume retries it. It
	 * builds the UI once, queues INIT_SERVICE on the data thread with any earlier copy removed,
	 * and registers the list and settings receivers only if not yet registered.
	 */
	private void firstTimeInit() {
		if (mBoolAppResume) {
			mBoolFirstResume = true;
			if(mDCSHandler == null)
			    mDCSHandler = new UIHandler();

			// init UI
			if (!mBoolInitUI)
				initUI();
            removeDataMessages(WEATHER_DCS_MSG_INIT_SERVICE);
            sendDataMessageDelayed(WEATHER_DCS_MSG_INIT_SERVICE, 0L);

			initAppReceiver();
			if (!mBoolReceiverRegistered && mReceiver != null) {
			    // The list receiver hears index, delete, add and rearrange broadcasts.
			    IntentFilter intentfilter = new IntentFilter(WeatherIntent.CURRENT_INDEX_CHANGED);
                intentfilter.addAction(WeatherIntent.DELETE_LOCATION_CHANGED);
                intentfilter.addAction(WeatherIntent.ADD_LOCATION_CHANGED);
                intentfilter.addAction(WeatherIntent.REARRANGE_LIST_CHANGED);
                mResContext.registerReceiver(mReceiver, intentfilter);
				mBoolReceiverRegistered = true;
			}              
			// The settings receiver only hears the update action tagged with the temperature-unit
			// category.
			if (!mBoolAccReceiverRegistered && mAccReceiver != null) {
				IntentFilter intentfilter = new IntentFilter(
						"com.htc.sync.provider.weather.SETTINGS_UPDATED");
				intentfilter.addCategory("com.htc.sync.provider.weather.setting.temperatureunit");
				mResContext.registerReceiver(mAccReceiver, intentfilter);
				mBoolAccReceiverRegistered = true;
			}		
		}
	}

	/**
	 * True if any broadcast left a change pending; resume uses it to choose between applying
	 * changes and a plain refresh.
	 */
	private boolean isDataChanged() {
        return mBoolTemperatureScaleChanged ||
               mBoolIndexChanged            ||
               mBoolRearrangeChanged        ||
               mBoolDeleteChanged           ||
               mBoolAddChanged              ||
               mBoolRefreshDataChanged      ||
               mBoolSettingChanged          ||
                mBoolWeatherProviderChanged;
    }

    /**
     * uptimeMillis at the last pause, shifted by the resume delay in handleMessage.
     */
    private long latest_pause_time = 0L;
    /**
     * Drops queued refresh, data and footer messages from a short-lived thread and resets the
     * switch direction, so nothing queued before the pause redraws later.
     */
    private class pause_ui_update extends Thread {
     public pause_ui_update(){
        
     }
     @Override
     public void run() {
        removeUiMessages(WEATHER_UI_MSG_REFRESH_DATA_NOCANCEL);
        
        removeDataMessages(WEATHER_DCS_MSG_CALL_AND_SHOW_WEATHER);
        removeDataMessages(WEATHER_DCS_MSG_SHOW_WEATHER);
        removeDataMessages(WEATHER_DCS_MSG_ENSURE_DATA_ASYNC);
        removeDataMessages(WEATHER_DCS_MSG_ENSURE_DATA_EXIST);
        removeDataMessages(WEATHER_DCS_MSG_REFRESH_UI_BY_OFFSET);
        removeDataMessages(WEATHER_DCS_MSG_ENSURE_DATA_AVAILABLE);
        removeUiMessages(WEATHER_UI_MSG_SET_ANIMATION);
        removeUiMessages(WEATHER_UI_MSG_UPDATE_TASK_BAR);
        mConditionSwitch = 0;
     }
    }
    
	/**
	 * Clears the resume flag first so later sends are gated, then cancels delayed resume work.
	 * Before setup has finished, its first steps are cancelled too, so the next resume starts the
	 * chain again. Notify type 10 skips the rest; other types also drop queued UI work, turn GL
	 * off, record the pause time and freeze a running in-animation.
	 */
	protected void onNotifyWidgetPause(int notifyType) {
	    if (mBoolUpdateAnimThreadisRunning)
	        resetFootBar();	    
	    mBoolAppResume = false;
	    removeNonUiMessages(WHAT_ON_RESUME_DELAY);
	    removeDCSMessages(WEATHER_STOP_FOOTBAR_ANIMATION);
	    removeDCSMessages(WEATHER_DCS_MSG_SET_FOOTPRESS_ENABLE); 
		removeDataMessages(WEATHER_DCS_MSG_INIT_SERVICE);
		if (! mBoolFirstResume) {
			removeUiMessages(WEATHER_UI_MSG_REGISTER_RECEVER);
		    removeDataMessages(WEATHER_DCS_MSG_INIT_SETTING);
		}
		if (notifyType != 10) {
		    new pause_ui_update().start();
		    if (bUseGL){
		        removeUiMessages(WEATHER_UI_MSG_ENABLE_GL);
		        postEnableGL(false);
		    }
		    latest_pause_time = SystemClock.uptimeMillis();
            if (! mInAnimationEnd)
                pauseAnimation(); 		    
		}
	}

    /**
     * While paused only RESET_ANIMATION_ENV and DISABLE_GL go out; REFRESH_DATA and SET_ANIMATION
     * are remembered in mBoolRefreshUI and all other messages are dropped. A zero or negative
     * delay sends at once.
     */
    private void sendUiMessageDelayed(int msg, long offset) {
    	if( !mBoolAppResume && msg != WEATHER_UI_MSG_RESET_ANIMATION_ENV && msg != WEATHER_UI_MSG_DISABLE_GL ) {
    		if(msg == WEATHER_UI_MSG_REFRESH_DATA || msg == WEATHER_UI_MSG_SET_ANIMATION) {
    			mBoolRefreshUI = true;
    		}
    	} else if( mUiHandler != null ) {
    		if(offset > 0) {
		        mUiHandler.sendEmptyMessageDelayed(msg, offset);
    		} else {
		        mUiHandler.sendEmptyMessage(msg);
    		}
    	}
    }
    private void removeUiMessages(int msg) {
    	if( mUiHandler != null )
	        mUiHandler.removeMessages(msg);
    }

	private void removeDCSMessages(int msg) {
		if( mDCSHandler != null )
			mDCSHandler.removeMessages(msg);
	}

	/**
	 * While paused the message is dropped; dropping a loading message also clears the running flag
	 * so a later cycle can start.
	 */
	private void postDCSMessage(int what, long offset) {
	    if (!mBoolAppResume) {
                if (what == WEATHER_DCS_MSG_DOWNLOAD_ANI ||
                    what == WEATHER_DCS_MSG_DOWNLOAD_FINISHED)
            		mBoolUpdateAnimThreadisRunning = false;
		} else if (mDCSHandler != null) {
		    if(offset == 0)
		        mDCSHandler.sendEmptyMessage(what);
		    else
		        mDCSHandler.sendEmptyMessageDelayed(what, offset);
		}
	}
			
	/**
	 * Sends to the inherited mHandler, whose handleMessage is overridden above.
	 */
	private void sendNonUiMessageDelayed(int msg, long offset) {
		if( mHandler != null ){ 
		    if(offset > 0) {
		        mHandler.sendEmptyMessageDelayed(msg, offset);
		    } else {
		        mHandler.sendEmptyMessage(msg);
		    }
		}
	}

	private void removeNonUiMessages(int msg) {
		if( mHandler != null )
			mHandler.removeMessages(msg);
	}

	/**
	 * Resume-gated like the UI sender, but INIT_SERVICE passes while paused.
	 */
	private void sendDataMessageDelayed(int msg, long offset) {
	    if( mBoolAppResume || msg == WEATHER_DCS_MSG_INIT_SERVICE) {
            if( mDataHandler != null) {
                if(offset > 0) {
                    mDataHandler.sendEmptyMessageDelayed(msg, offset);
                } else {
                    mDataHandler.sendEmptyMessage(msg);
                }
		    }
	    }
	}

	/**
	 * Carries an index in arg1 and is not gated on resume; the data handler still drops it on
	 * arrival while paused.
	 */
	private void sendDataMessageArgDelayed(
		int msg,
		int arg1,
		int arg2,
		long offset)
	{
        if (mDataHandler != null) {
            Message m = mDataHandler.obtainMessage(msg, arg1, arg2);
            if (offset > 0)
                mDataHandler.sendMessageDelayed(m, offset);
            else
                mDataHandler.sendMessage(m);
        }
	}
	
	private void removeDataMessages(int msg) {
		if(mDataHandler != null)
			mDataHandler.removeMessages(msg);
	}
	
    /**
     * Changes GL drawing only on a real transition, tracked in isEnableGL, so repeated requests do
     * nothing.
     */
    private void postEnableGL(boolean enable) {
        if(bUseGL) {
            if(enable) {
                if (!isEnableGL && mHostActivity != null && mHostView != null) {
                    mHostActivity.enableGLDrawing(mHostView, true);
                    isEnableGL = true;
                }
            }else {
                if (isEnableGL && mHostActivity != null && mHostView != null) {
                    mHostActivity.enableGLDrawing(mHostView, false);
                    isEnableGL = false;
                }
            }
        }
    }

	/**
	 * Opens the locate activity, passing the displayed city's name and location app. The position
	 * is clamped first because the list may have shrunk. GL drawing is turned off before leaving;
	 * a missing activity shows a toast.
	 */
	@Override
	public void onClick(View v) {
		Intent i = new Intent(WeatherIntent.ACTION_INTENT_LOCATE);

		if (i != null) {
			if (bUseGL){
			    removeUiMessages(WEATHER_UI_MSG_ENABLE_GL);
			    sendUiMessageDelayed(WEATHER_UI_MSG_DISABLE_GL, 0L);
			}
			i.setClassName(Constants.WEATHER_PACKAGENAME, Constants.LAUNCHAP_CLASSNAME);

			if (mCurrentCenterPosition >= 0 && mModel != null && mModel.size() > 0) {
				if (mCurrentCenterPosition >= mModel.size())
		    		mCurrentCenterPosition = mModel.size() - 1;		// protection
				CityInfo ci = mModel.get(mCurrentCenterPosition);
				if (ci != null) {
				    i.putExtra("name_", ci.getCityName());
            		i.putExtra("app_", ci.getLocationInfo().getApp());
				}
			}
			try {
	            i.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
	            i.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
				mHostActivity.startActivity(i);
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(mContext, R.string.weather_activity_not_ready,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

    private ImageView footbar;
    private View view_common_panel;

    /**
     * Creates the front and back icons once each, both filling mWeatherIcon. Returns false, with
     * nothing created, while the animation map is missing; every successful call clears
     * mBackConditionIcon.
     */
    public boolean createConditionIcons() {
        if (mConditionIcon == null){
            if (getAnimationMap() == null) {
                return false;
            }
            mConditionIcon = new ConditionIcon(mContext,getAnimationMap());
            mConditionIcon.setEnv(getEnvSetting());
            mWeatherIcon.addView(mConditionIcon, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (mConditionIcon2 == null){
            mConditionIcon2 = new ConditionIcon(mContext,getAnimationMap());
            mConditionIcon2.setEnv(getEnvSetting());
            mWeatherIcon.addView(mConditionIcon2, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mBackConditionIcon = null;
        return true;
    }
    
    /**
     * Stops animations, then detaches and forgets both icons; createConditionIcons rebuilds them
     * on the next call.
     */
    public void destroyConditionIcons(ViewGroup parent) {
        stopAnimation();
        if (mConditionIcon != null) {
            if (parent != null)
                parent.removeView(mConditionIcon);
            mConditionIcon = null;
        }
        if (mConditionIcon2 != null){
            if (parent != null)
                parent.removeView(mConditionIcon2);
            mConditionIcon2 = null;
        }
    }
	
	public void hideConditionView() {
		if (mConditionIcon2 != null){
			mConditionIcon2.setVisibility(View.INVISIBLE);
		}
		if (mConditionIcon != null)
			mConditionIcon.setVisibility(View.INVISIBLE);
	}
	
	public void showConditionView() {
		if (mConditionIcon2 != null){
		}
		if (mConditionIcon != null)
			mConditionIcon.setVisibility(View.VISIBLE);
		if (mViewSwitcher != null && mViewSwitcher.getVisibility() != View.VISIBLE) {
			mViewSwitcher.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Cross-fades the condition icon for the displayed city. An earlier unfinished out-animation
	 * is ended first. If there is a previous condition but no data for the new one, only the old
	 * icon fades out and mCurConditionId becomes -1. Missing icons retry the whole refresh after
	 * 500 ms.
	 */
	public void playAnimation() {
	    if(!createConditionIcons()) {                   
            sendUiMessageDelayed(WEATHER_UI_MSG_REFRESH_DATA, 500L);                
            return;
        }

        if (mBackConditionIcon != null) 
            animationEnd();

        if (mModel == null || mModel.size() == 0)
            return;
        boolean bHasAnimation = false;
        if (checkDataAvailable(mCurrentCenterPosition))
            bHasAnimation = initialAnimation();
        if (!bHasAnimation && mCurConditionId != -1) {
            mConditionIcon2.setConditionId(mCurConditionId);
            mBackConditionIcon = mConditionIcon2;
            mCurConditionId = -1;
            mConditionIcon.setVisibility(View.INVISIBLE);
        }
        if (mBackConditionIcon != null) {
            mBackConditionIcon.setOutAnimationListener(mOutAnimationListener);
            mBackConditionIcon.playOutAnimation();
            mBackConditionIcon.setVisibility(View.VISIBLE);
        }
        if (bHasAnimation) {
            mInAnimationEnd = false;
            mConditionIcon.setInAnimationListener(mInAnimationListener);
            mConditionIcon.playInAnimation();
            mConditionIcon.setVisibility(View.VISIBLE);
        }
	}
	
    /**
     * Sets condition ids on both icons from mConditionSwitch and returns true when the front icon
     * has a new condition. With direction 0 the back icon shows the old condition, if any. With a
     * step and no old condition, the back icon instead shows the neighbour the user came from.
     */
    private boolean initialAnimation() {
        boolean bHasAnimation = false;
        // No in-animation is assumed until playAnimation starts one.
        mInAnimationEnd = true;
        resumeAnimation();
        if (mCurrentCenterPosition >= 0 && mCurrentCenterPosition < mModel.size()) {
            int nSize = mModel.size();
            if (mConditionSwitch == 0) {
                mBackConditionIcon = null;
                if (mCurConditionId != -1) {
                    mConditionIcon2.setConditionId(mCurConditionId);
                    mBackConditionIcon = mConditionIcon2;
                }
                DayForecast df = mModel.get(mCurrentCenterPosition).getCity().current.today();
                if (df != null) {
                    mCurConditionId = df.getForecastIcon();
                    mConditionIcon.setConditionId(mCurConditionId);
                    bHasAnimation = true;
                }
            } else if (mConditionSwitch > 0) {
                // back icon
                mBackConditionIcon = mConditionIcon2;
                if (mConditionIcon2 != null) {
                    if (mCurConditionId == -1 && nSize >= 2) {
                        // Coming forward, the previous city: position 0 of 3 gives (0+3-1)%3 = 2.
                        int nPrevId = (mCurrentCenterPosition + nSize - 1)%nSize;
                        DayForecast df = mModel.get(nPrevId).getCity().current.today();
                        if (df != null) 
                            mConditionIcon2.setConditionId(df.getForecastIcon());
                        else
                            mBackConditionIcon = null;
                    } else {
                        mConditionIcon2.setConditionId(mCurConditionId);
                    }
                }
                // front icon
                DayForecast df = mModel.get(mCurrentCenterPosition).getCity().current.today();
                if (mConditionIcon != null && df != null) {
                    mCurConditionId = df.getForecastIcon();
                    mConditionIcon.setConditionId(mCurConditionId);
                    bHasAnimation = true;
                }
            } else {
                // back icon
                mBackConditionIcon = mConditionIcon2;
                if (mConditionIcon2 != null) {
                    if (mCurConditionId == -1 && nSize >= 2) {
                        // Coming back, the following city: position 2 of 3 gives (2+3+1)%3 = 0.
                        int nPrevId = (mCurrentCenterPosition + nSize + 1)%nSize;
                        DayForecast df = mModel.get(nPrevId).getCity().current.today();
                        if (df != null) 
                            mConditionIcon2.setConditionId(df.getForecastIcon());
                        else
                            mBackConditionIcon = null;
                    } else {
                        mConditionIcon2.setConditionId(mCurConditionId);
                    }
                }
                // front icon
                DayForecast df = mModel.get(mCurrentCenterPosition).getCity().current.today();
                if (mConditionIcon != null && df != null) {
                    mCurConditionId = df.getForecastIcon();
                    mConditionIcon.setConditionId(mCurConditionId);
                    bHasAnimation = true;
                }
            }
        }
        return bHasAnimation;
    }
	
	/**
	 * Clears the animation on each direct child and on the layout itself; null does nothing.
	 */
	private void clearAnimation(ViewGroup layout) {
        if (layout != null) {
            int nChild = layout.getChildCount();
            for (int i=0; i<nChild; i++) 
                layout.getChildAt(i).clearAnimation();
            layout.clearAnimation();
        }
	}

    /**
     * Marks the front in-animation finished so a pause no longer needs to freeze it.
     */
    private Animation.AnimationListener mInAnimationListener = new Animation.AnimationListener(){
        @Override
        public void onAnimationEnd(Animation animation) {
            mInAnimationEnd = true;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {}

        @Override
        public void onAnimationStart(Animation animation) {}
    };
    
    private Animation.AnimationListener mOutAnimationListener = new Animation.AnimationListener(){
        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {}

        @Override
        public void onAnimationStart(Animation animation) {}
    };
    
    /**
     * Hides the back icon, removes its listener and animations, and forgets it.
     */
    private void animationEnd() {
        if (mBackConditionIcon != null) {
            mBackConditionIcon.setOutAnimationListener(null);
            mBackConditionIcon.setVisibility(View.INVISIBLE);
            clearAnimation(mBackConditionIcon);
            mBackConditionIcon = null;
        }
    }
    
    /**
     * Resets icon state fully: both icons are gone, no condition is current and any queued
     * SET_ANIMATION is cancelled.
     */
    private void stopAnimation() {
        mBackConditionIcon = null;
        mCurConditionId = -1;
        removeUiMessages(WEATHER_UI_MSG_SET_ANIMATION);
        if (mConditionIcon != null) { 
            clearAnimation(mConditionIcon);                
            mConditionIcon.setVisibility(View.GONE);         
        }
        if (mConditionIcon2 != null) {
            clearAnimation(mConditionIcon2);      
            mConditionIcon2.setVisibility(View.GONE);
        }
    }
    
    /**
     * Runs once per pause: zero-length switcher fades make switches while paused instant, the
     * front in-animation is frozen and the back icon hidden.
     */
    private void pauseAnimation() {
        if (mConditionIcon != null && !mBoolPauseAnimation) {
            if (mInAnimation != null && mOutAnimation != null) {
                mInAnimation.setDuration(0);
                mOutAnimation.setDuration(0);
            }
            if (mConditionIcon != null && mConditionIcon.getVisibility() == View.VISIBLE) 
                mConditionIcon.pauseInAnimation();
            if (mConditionIcon2 != null && mConditionIcon2.getVisibility() == View.VISIBLE) 
                mConditionIcon2.setVisibility(View.GONE);
            mBoolPauseAnimation = true;                
        }
    }
    
    /**
     * Undoes pauseAnimation once, restoring the 100 ms fades set in initUI.
     */
    private void resumeAnimation() {
        if (mBoolPauseAnimation) {
            if (mConditionIcon != null) 
                mConditionIcon.resumeInAnimation();                
            if (mInAnimation != null && mOutAnimation != null) {
                mInAnimation.setDuration(100);
                mOutAnimation.setDuration(100);
            }
            mBoolPauseAnimation = false;
        }
    }
	
	/**
	 * Creates each receiver at most once; firstTimeInit registers them.
	 */
	private void initAppReceiver() {
	    if (mReceiver == null || mAccReceiver == null) {
    		if (mReceiver == null) {
    		    // check index, update all
                mReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (mBoolAppDestroy)
                            return;
            			// Broadcasts carrying this widget's own sender tag are skipped.
            			String sender = intent.getStringExtra(SENDER);
            			if ((sender != null) &&
                            (sender.equals(TAG + mWidgetId)))
            				    return;
            			
		                // A different city count means the list itself changed, so it is treated
		                // as an add. Otherwise a negative index or the one already shown is
		                // ignored; showing 1 and receiving 1 returns without setting any flag.
		                if (intent.getAction().equals(WeatherIntent.CURRENT_INDEX_CHANGED)) {
                            int size = intent.getIntExtra(WeatherIntent.TOTAL_CITIES, 0);
			 	            mTemperCurrentPosition = intent.getIntExtra(WeatherIntent.CURRENT_INDEX_CHANGED, 0);
			 	            if (mModel != null && size != mModel.size())
			 	                mBoolAddChanged = true;
			 	            else {
				 	            if (mTemperCurrentPosition < 0 || mTemperCurrentPosition == mCurrentCenterPosition)
				 	                return;
			 	            }
                            mBoolIndexChanged = true;
		                } else if(intent.getAction().equals(WeatherIntent.DELETE_LOCATION_CHANGED)) { 
                            mBoolDeleteChanged = true;
		                } else if(intent.getAction().equals(WeatherIntent.ADD_LOCATION_CHANGED)) { 	                
                            mBoolAddChanged = true;
		                } else if(intent.getAction().equals(WeatherIntent.REARRANGE_LIST_CHANGED)) { 
                            mBoolRearrangeChanged = true;
                            // Rearranges carry the new current index.
                            mTemperCurrentPosition = intent.getIntExtra(WeatherIntent.REARRANGE_LIST_CHANGED, 0);
		                } else if(intent.getAction().equals(WeatherIntent.REFRESH_DATA_CHANGED)) {
                            mBoolRefreshDataChanged = true;
				        } else if(intent.getAction().equals(WeatherIntent.SETTING_CHANGED)) {
                            mBoolSettingChanged = true;
                        }     
                        // Applied 50 ms later so close broadcasts are handled in one pass; while
                        // paused the flags wait for the resume path.
                        if(mBoolAppResume)
                            sendUiMessageDelayed(WEATHER_UI_MSG_REFRESH_DATA_NOCANCEL, 50L);
                    }
                };
    		}
    		if (mAccReceiver == null) {
    		    // update and unit check
    			mAccReceiver = new BroadcastReceiver() {
    				@Override
    				public void onReceive(Context context, Intent intent) {
    				    if (mBoolAppDestroy)
    				        return;
    				    // Value "c" selects Celsius and any other non-empty value Fahrenheit;
    				    // empty or missing values are ignored.
    				    if (intent.getAction().equals("com.htc.sync.provider.weather.SETTINGS_UPDATED")) {                                           
    				        String setting = intent.getStringExtra("settingData");
                            if (setting == null || setting.length() == 0)
                                return;
                            if (setting.equals("c"))
                                default_unit = City.UNIT._C;
                            else
                                default_unit = City.UNIT._F;                                       
    				        mBoolTemperatureScaleChanged = true;
                            sendUiMessageDelayed(WEATHER_UI_MSG_TEMPERATURE_UNIT_CHANGED, 0L);
    				    }
    				}
    			};
    		}
	    }
	}
	
	/**
	 * Reloads the city list once service setup is done, reapplies the unit, clamps the position,
	 * starts loading dots with a 500 ms per city timeout, and re-registers for sync results with
	 * the new city codes before reading their data.
	 */
	private void updateWeatherInfo(){		
		if (mModel != null){
		    if (mBoolInitialized) {
		        mModel.clear();
                mModel.ReinitialModel();
		    }
            checkLocationStatus();
            int nSize = mModel.size();           
            if (nSize == 0) {
                showNoCityUI();
                mCurrentCenterPosition = 0;
            } else {                
                for (int i=0; i<nSize; i++)                    
                    mModel.get(i).getCity().unit = default_unit;
                // Clamp after a delete: showing 4 with 3 cities left moves to 2, and -1 becomes 0.
                if (mCurrentCenterPosition > nSize-1) {
                    if(nSize > 0)
                        mCurrentCenterPosition = nSize-1;
                    else    
                        mCurrentCenterPosition = 0;
                } else
    	            if(mCurrentCenterPosition == -1)
    	                mCurrentCenterPosition = 0;           

    			if(!mBoolUpdateAnimThreadisRunning) {
    				mBoolDownloadFinished = false;
    				doLoading();
    				mBoolUpdateAnimThreadisRunning = true;
                    mDCSHandler.sendEmptyMessageDelayed(
                            WEATHER_STOP_FOOTBAR_ANIMATION, mReloadAniTime*nSize);
    			}
    			resetCityListToServer();
            }
        }
    }  
    
    /**
     * Stamps default_unit on every city, then redraws only once the animation data is parsed,
     * clamping the position first.
     */
    private void unitConversion() {
        if (mModel != null && mModel.size() != 0) {
            int nSize = mModel.size();
            for (int i=0; i<nSize; i++)
                mModel.get(i).getCity().unit = default_unit;
            if (mViewSwitcher != null && mAnimationParseListener != null && mAnimationParseListener.isAnimaitonParsed()) {
                if(mCurrentCenterPosition >= nSize && nSize > 0)
                    mCurrentCenterPosition = nSize-1;
                refreshData(mCurrentCenterPosition);
            }
        }        
    }
    
    /**
     * Hides the icons; empty text hides the message, and other text replaces the switcher with the
     * message.
     */
    public void showWarningText(String str) {
        hideConditionView();
        if (mNoDataView != null) { //no data
            if (str.length() == 0)
                mNoDataView.setVisibility(View.INVISIBLE);
            else {
                mNoDataView.setVisibility(View.VISIBLE);
                mNoDataView.setText(str);
                if (mViewSwitcher != null)
                    mViewSwitcher.setVisibility(View.INVISIBLE);
             }
        }
    }
    
    private boolean isAutoUpdate() {
        return mBoolAppDestroy ? false : WSPUtility.isSyncAutomatically(mContext);
    }
    
    private boolean isWeatherDataOnScreen() {
        return isValidCurrentPosition() ? mModel.get(mCurrentCenterPosition).hasWeatherData : false;
    }
    
    /**
     * Checks the position against the current model; false when the model is null.
     */
    private boolean isValidPosition(int position) {
        return (mModel != null && position >= 0 && position < mModel.size());
    }
    
    private boolean isValidCurrentPosition() {
        return isValidPosition(mCurrentCenterPosition);
    }
    
    /**
     * decodeReciver runs on the data thread, so the footer reset is posted to the UI handler.
     */
    private void post_resetFootBar() {
        if (mUiHandler != null) {
            mUiHandler.post( new Runnable() {
                public void run() {
                    resetFootBar();
                }
            });
        }
    }
    
    /**
     * Ends a loading cycle now: marks it finished and idle, clamps a negative position to 0, and
     * shows the update time when resumed.
     */
    private void resetFootBar(){
        mBoolDownloadFinished = true;
        if( mCurrentCenterPosition < 0 )
            mCurrentCenterPosition = 0;

        if (mBoolAppResume) {
            if (isValidCurrentPosition())
                updateTaskBarInfo(mModel.get(mCurrentCenterPosition).getCity().update_time);
            else
                updateTaskBarInfo(0L);
        }
        mBoolUpdateAnimThreadisRunning = false;
    }
    
    /**
     * Cycles the footer through mLoadingFrames once a second until loading finishes, then posts the
     * finish message. The frame index wraps after the fourth frame.
     */
    private void doLoading(){
        // Loading done: ticking stops and DOWNLOAD_FINISHED puts the update time back.
        if(mBoolDownloadFinished) {
            if( mDCSHandler != null )
                 mDCSHandler.sendEmptyMessage(WEATHER_DCS_MSG_DOWNLOAD_FINISHED);
        } else {
        	if (mLoadingFrameIndex >= mLoadingFrames.length) {
        		mLoadingFrameIndex = 0;
        	}
        	if (mDCSHandler != null) {
        		Message msg = mDCSHandler.obtainMessage(WEATHER_DCS_MSG_DOWNLOAD_ANI, mLoadingFrames[mLoadingFrameIndex]);
        		updateTaskBarInfo(mLoadingFrames[mLoadingFrameIndex]);
                // The next tick comes back to this method through WEATHER_DCS_MSG_DOWNLOAD_ANI in
                // UIHandler.
                mDCSHandler.sendMessageDelayed(msg, 1000);
                mLoadingFrameIndex++;
        	}
        }
    }
    
    /**
     * Runs clearNonUI on the destroy thread; clearNonUI then quits this handler's own looper.
     */
    private class DestroyHandler extends Handler {
        public DestroyHandler(Looper loop) {
        	super(loop);
        }
        @Override
        public void handleMessage(Message m) {
            switch(m.what) {
                case DESTROYHANDLER_CLEAR_NONUI:
                	clearNonUI();
               		break;
               	default:
                	super.handleMessage(m);
                	break;
        	}
       	}
    }
    
    /**
     * Replaces the result receiver so its categories match the current city codes, then reads each
     * city's data on the data thread.
     */
    private void resetCityListToServer() {
    	if(mBoolRegister && mResContext != null) {
    		mResContext.unregisterReceiver(mWeatherDataReceiver);
    		mWeatherDataReceiver = null;
    		mBoolRegister = false;
    	}
        registerReceiverToServer();
        
        if(mDataHandler != null) {
            mDataHandler.post(new Runnable(){
                public void run() {
		            sendRequestToService(false, true);
                }
            });
        }

    }

	/**
	 * True when the city's location app is APP_LOCATION_SERVICE, which makeRequest turns into a
	 * current-location request.
	 */
	private boolean isCurrentLocation( CityInfo ci ) {
	    boolean result = false;
	    if (ci != null) {
            WeatherLocation loc = ci.getLocationInfo();
    		if( loc != null ) {
    			if (loc.getApp().equals(WeatherIntent.APP_LOCATION_SERVICE))
    				result = true;
            }
		}
		return result;
	}

	private String getAgentCodeForCurrent(){
	    return WSPUtility.generateWSPReqestForCurrentLocation().toString();
	}

	private BroadcastReceiver mWeatherDataReceiver = null;
    /**
     * Registers one receiver for sync results whose categories are this widget's tag, each city's
     * code, and the current-location code when the list is empty or its first city is not the
     * current location. Any earlier registration is dropped first. Only intents with exactly one
     * category are forwarded to the data thread.
     */
    private void registerReceiverToServer() {
        if (mResContext != null){
            IntentFilter statusIntentFilter = new IntentFilter();
	        statusIntentFilter.addAction("com.htc.sync.provider.weather.result");
	        statusIntentFilter.addCategory(mCategory);
    	    int nSize = mModel==null ? 0 : mModel.size() ;
    	    if (nSize == 0 || !isCurrentLocation( mModel.get(0) ) )
    	        statusIntentFilter.addCategory(getAgentCodeForCurrent());
            for (int i=0; i<nSize; i++) {
                statusIntentFilter.addCategory(mModel.get(i).genCode());
            }
			if(mBoolRegister) {
				mResContext.unregisterReceiver(mWeatherDataReceiver);
				mBoolRegister = false;
				mWeatherDataReceiver = null;
			}
            if(mWeatherDataReceiver == null ) {
                mWeatherDataReceiver = new BroadcastReceiver() {
		            @Override
		            public void onReceive(Context context, Intent intent) {
			            if( intent.getCategories().size() == 1 && mDataHandler != null ) {
				            mDataHandler.sendMessage(
					        	mDataHandler.obtainMessage(WEATHER_GET_INTENT_FROM_SERVER, intent));
			            }
		            }
	            };
            }           
		    mResContext.registerReceiver(mWeatherDataReceiver, statusIntentFilter);            
            mBoolRegister = true;
        }
    }

	/**
	 * Chooses the request by priority: current location for location-service cities, then a
	 * non-empty code, then a non-empty latitude with its longitude; null when none apply.
	 */
	private WSPRequest makeRequest( CityInfo cityinfo ) {
	    if( cityinfo == null)
	        return null;
	    WeatherLocation loc = cityinfo.getLocationInfo();
	    if (loc == null)
	        return null;
        
        if( loc.getApp() != null && loc.getApp().equals(WeatherIntent.APP_LOCATION_SERVICE) )
            return WSPUtility.generateWSPReqestForCurrentLocation();
        else if ( loc.getCode() != null && loc.getCode().length() > 0 )
            return WSPUtility.generateWSPRequestForLocCode( loc.getCode() );
        else if (loc.getLatitude() != null && loc.getLatitude().length() > 0 )
			return WSPUtility.generateWSPRequestForLatitude(loc.getLatitude(), loc.getLongitude() );
		return null;
	}

	/**
	 * Asks the sync service to refresh every city, tagged with mCategory so the end of the sync is
	 * recognised; usable requests are packed at the front of the array.
	 */
	private void forceUpdateAllData() {
		if ( !mBoolAppDestroy ) {
			int nSize = mModel==null ? 0 : mModel.size() ;
		    WSPRequest req[] = new WSPRequest[nSize];
		    int count = 0;
		    for( int i = 0; i < nSize; i++ ) {
		        req[count] = makeRequest( mModel.get(i) );
		        if( req[count] != null )
		            count++;
		    }
		    WSPUtility.triggerSyncService(mResContext, mCategory, req);
		}
	}

	/**
	 * force starts a network sync of all cities; otherwise each city's data is read now and the
	 * display refreshed if it is the shown city. Reading stops once destroyed, and an exception
	 * ends the loop.
	 */
	private void sendRequestToService(boolean force, boolean people_see) {
	    if(mModel == null || mResContext == null)
	        return;
	
	    if (force) {
			forceUpdateAllData();
	    } else {
		    try{			   
	            for( int i = 0, size = mModel.size(); i < size; i++ ) {
	                CityInfo cityinfo = mModel.get(i);
					if(cityinfo != null) {
						WSPData bundle = getDatafromCacheDatabase(cityinfo);
						if( bundle != null) {
							if(mBoolAppDestroy)
							    return;
							setReceiveInModel(bundle, i);
							if( mCurrentCenterPosition == i ) {
								sendUiMessageDelayed(WEATHER_UI_MSG_REFRESH_DATA, 0L);
			                }
				        }
					}
				}
	        }catch(Exception e){
	        }
	    }
	}

    /**
     * Builds the request and returns WSPUtility.request's result, or null when no request can be
     * built or there is no resource context.
     */
    private WSPData getDatafromCacheDatabase(CityInfo cityinfo) {
		WSPRequest req = makeRequest(cityinfo);
		if(req == null || mResContext == null) {
			return null;
		}
        return WSPUtility.request(mResContext, req);
	}
	
	/**
	 * Runs on the data thread. Data is read only with a network and when RefreshUtil finds the
	 * city overdue, and it is applied only if its update time is non-zero and differs from the
	 * stored one, so unchanged data causes no redraw.
	 */
	private void ensureDataAvailable(int index) {
		if (!isValidPosition(index))
			return;

		CityInfo cityinfo = mModel.get(index);
		if(cityinfo == null || !checkNetworkActivate())
			return;

		long lastupdate = cityinfo.getCity().update_time;
		if( RefreshUtil.isAutoOverdue(mResContext, lastupdate) == true ) {
			WSPData bundle = getDatafromCacheDatabase(cityinfo);
			if( bundle != null && bundle.getLastUpdate() != 0L &&
				bundle.getLastUpdate() != lastupdate ) {
				setReceiveInModel(bundle, index);
				if(mCurrentCenterPosition == index)
					sendUiMessageDelayed(WEATHER_UI_MSG_REFRESH_DATA, 0L);
			}
		}
	}
    
    /**
     * The forwarding receiver sends only single-category intents, so the loop yields that
     * category. This widget's own tag marks a finished sync: the loading timeout is cancelled and
     * the footer reset. Any other category is a city code carrying data.
     */
    private void decodeReciver( Intent intent ) {
        String category = null;
        for( String c : intent.getCategories() )
            category = c;

        if( category == null)
            return ;        
        if( category.contains(mCategory)) {
            intent.getBooleanExtra("status", false);
            removeDCSMessages(WEATHER_STOP_FOOTBAR_ANIMATION);
            post_resetFootBar();
        } else {
            WSPData data = (WSPData)intent.getParcelableExtra( "data" );            
            if( data == null ) {
            	Log.w(TAG,"should not get null data from WSPUtility.SYNC_SERVICE_RESULT_INTENT_EXTRA_DATA");
        	} else {
                boolean bNeedRefresh = false;
                // Type 1 data is for the current location and may add a city at index 0, so the
                // index is looked up afterwards.
                if (data.getType() == 1)
                    bNeedRefresh = checkCurrentLocation(data);
        		int index = findCityIndexFromModel(category);
        		// Type 1 data is stored even without weather data, so a new location name still
        		// shows.
        		if (index >= 0 && 
                       (data.getType() == 1 || data.hasWeatherData())) {
	                    setReceiveInModel(data, index);                    
                    if(bNeedRefresh || index == mCurrentCenterPosition)
                        sendUiMessageDelayed(WEATHER_UI_MSG_REFRESH_DATA, 0L);   
    			}
    		}
    	}
    }

    /**
     * -1 means no matching city and is ignored.
     */
    private void setReceiveInModel(WSPData bundle, int index) {
        if (index != -1) 
            getCityFromResult(bundle, index);		
    }
      
	/**
	 * Footer-press refresh: starts loading dots with a 10 s timeout and a forced sync on the data
	 * thread unless a cycle is already running. With no model the footer is reset at once.
	 */
	private void reFetchData(boolean cache_only) {		
        long currenttime = System.currentTimeMillis();
        mBoolDownloadFinished = false;
        if (mModel == null) {
            resetFootBar();
        } else {
    		if(!mBoolUpdateAnimThreadisRunning) {
				doLoading();
    			mBoolUpdateAnimThreadisRunning = true;
                mDCSHandler.sendEmptyMessageDelayed(WEATHER_STOP_FOOTBAR_ANIMATION,
    				mStopFootBarAniTime);
    			
                if(mDataHandler != null) {
                    mDataHandler.post(new Runnable(){
                        public void run() {
		                    sendRequestToService(true, false);
                        }
                    });
			    }
		    }
            removeDCSMessages(WEATHER_DCS_MSG_CALL_AND_SHOW_WEATHER);
		    removeDCSMessages(WEATHER_DCS_MSG_SHOW_WEATHER);
	    }
    }

    /**
     * Parses the bundle into a City, then stores it if index is still valid; returns whether it
     * was stored.
     */
    private boolean getCityFromResult(WSPData bundle, int index) {
    	boolean result = false;
    	
        if( bundle == null)
            return result;

        DCSResult ret = new DCSResult(bundle);

        City city = getForecastDataFromResult(ret);
        if (!isValidPosition(index))
        	return result;
        
        setCityDataIntoWeatherModel(bundle, city, index);	
        result = true;
	    
        return result;
    }
    
    /**
     * Builds a City from parsed data. Day 0 uses the current temperature and widens high and low
     * to include it: current 75, high 72, low 60 gives high 75, low 60. Later days use the integer
     * mean of high and low, so 80 and 61 give 70. Both scales are filled the same way.
     */
    private City getForecastDataFromResult(DCSResult ret) {
	    City city = new City();
	    city.overdue = false;
	    city.update_time = ret.getUpdateTime();
	    city.unit = default_unit;
	    
        for (int i=0, count = ret.getTotalForecast(); i< count; i++) {
	        DayForecast forecast = new DayForecast();
	        int nCurTemp, nHiTemp, nLoTemp;
	        if (i==0) {     		         
	            nCurTemp = ret.getCurrentTempInt();
	            nHiTemp = RefreshUtil.safe_parseInt(ret.getForecastHighTemp(i));
	            nLoTemp = RefreshUtil.safe_parseInt(ret.getForecastLowTemp(i));
	            forecast.setCondition(getConditionText(ret.getCurrentIcon()));
		        forecast.setForecastIcon(ret.getCurrentIcon());
		        forecast.setCurrent(nCurTemp);
		        forecast.setHigh(nCurTemp > nHiTemp ? nCurTemp : nHiTemp);
		        forecast.setLow(nCurTemp < nLoTemp ? nCurTemp : nLoTemp);
	        
	            nCurTemp = ret.getCurrentTempCInt();
	            nHiTemp = RefreshUtil.safe_parseInt(ret.getForecastHighTempC(i));
	            nLoTemp = RefreshUtil.safe_parseInt(ret.getForecastLowTempC(i));
	            forecast.setCurrentC(nCurTemp);
		        forecast.setHighC(nCurTemp > nHiTemp ? nCurTemp : nHiTemp);
		        forecast.setLowC(nCurTemp < nLoTemp ? nCurTemp : nLoTemp);
	        } else {
	            nHiTemp = RefreshUtil.safe_parseInt(ret.getForecastHighTemp(i));
	            nLoTemp = RefreshUtil.safe_parseInt(ret.getForecastLowTemp(i));
	            nCurTemp = (nHiTemp+nLoTemp)/2;
	            forecast.setCondition(getConditionText(ret.getForecastIcon(i)));
	            forecast.setForecastIcon(ret.getForecastIcon(i));
	            forecast.setCurrent(nCurTemp);
	            forecast.setHigh(nHiTemp);
	            forecast.setLow(nLoTemp);
	        
	            nHiTemp = RefreshUtil.safe_parseInt(ret.getForecastHighTempC(i));
	            nLoTemp = RefreshUtil.safe_parseInt(ret.getForecastLowTempC(i));
	            nCurTemp = (nHiTemp+nLoTemp)/2;
	            forecast.setCurrentC(nCurTemp);
	            forecast.setHighC(nHiTemp);
	            forecast.setLowC(nLoTemp);
            }
	        // Weekday comes from getDateString, so unknown names show as Sunday.
	        forecast.setWeekDay(getDateString(ret.getForecastName(i)));
	        forecast.setDate(ret.getForecastDate(i));
	        city.current.add(forecast);
        }
        return city;
    }

    /**
     * Stores both the City and the raw bundle; type 1 bundles also rename the city from the
     * current-location fields.
     */
    private void setCityDataIntoWeatherModel(WSPData bundle, City city, int index) {
        if (bundle == null)
            return;
        if (!isValidPosition(index)) 
            return;
        CityInfo cityinfo = mModel.get(index);
        if ( cityinfo != null) {
        	cityinfo.setCity( city );
        	cityinfo.setBundle( bundle );
            if (bundle.getType() == 1)
                updateCurrentLocationName(bundle, cityinfo);
        }       
    }
    
    /**
     * For current-location results with a latitude: if the first city already follows the current
     * location (or is null), it is renamed. Otherwise a new city is inserted at 0, later cities'
     * index fields shift up, and the shown position moves with them unless it is 0. Returns true
     * only after an insert, which makes decodeReciver refresh.
     */
    private boolean checkCurrentLocation(WSPData bundle) {
        boolean bCheckLocationName = false;

        if(mModel == null || mBoolAppDestroy) {
        } else if (bundle != null && bundle.getType() == 1) {            
            if (bundle.getCurLocLat() != null && bundle.getCurLocLat().length() != 0) {
                if (mModel.size() != 0 && (mModel.get(0) == null || isCurrentLocation(mModel.get(0)))) {
                    updateCurrentLocationName(bundle, mModel.get(0));
                } else { // add ci to the first
					CityInfo ci = new CityInfo();
                    ci.index = 1;
                    ci.type_ = QUERY_TYPE.GOOGLE_GEOCODE;
                    updateCurrentLocationName( bundle, ci );
                    mModel.add( 0, ci );
                    for (int i=1; i<mModel.size(); i++)
                        mModel.get(i).index++;
                    bCheckLocationName = true;
                    // Example: showing position 2 keeps the same city at 3; at position 0 the new
                    // location is shown.
                    if(mCurrentCenterPosition > 0)
                        mCurrentCenterPosition++;
                    mAddedItemIndex = mCurrentCenterPosition;
                    checkLocationStatus();
                }
            }
        }
        return bCheckLocationName;
    }
    
    /**
     * Replaces the city's location with the current-location fields from the bundle; returns false
     * for null arguments or bundles not of type 1.
     */
    private boolean updateCurrentLocationName(WSPData bundle, CityInfo ci) {
        boolean bSuccess = false;
        if( ci != null && bundle != null && bundle.getType() == 1) {            
            WeatherLocation loc = new WeatherLocation();
            loc.setCode( "" ); 
            loc.setName( bundle.getCurLocName() );
            loc.setState( bundle.getCurLocState() );
            loc.setCountry( bundle.getCurLocCountry() );
            loc.setApp( WeatherIntent.APP_LOCATION_SERVICE );
            loc.setTimezone( "" );
            loc.setTimezoneId( bundle.getCurLocTimezoneId() );
            loc.setLatitude( bundle.getCurLocLat() );
            loc.setLongitude( bundle.getCurLocLng() );
            ci.setLocationInfo( loc );
            Log.d(TAG, "updateCurLocationName - " + ci.getDisplayName());
            bSuccess = true;
        }
        return bSuccess;
    }
    
    /**
     * First city whose generated code equals the category, or -1.
     */
    private int findCityIndexFromModel(String category) {
    	int index = -1;
    	if (mModel != null) {
			int nSize = mModel.size();
			for (int i = 0; i < nSize; i++)
				if (mModel.get(i).genCode().equals(category)) {
					index = i;
					break;
				}
		}
    	return index;
    }

    /**
     * With any cities, or no model yet, the footer press is enabled. With an empty list it is
     * enabled only if the allowed location providers include network; the result is applied on the
     * DCS handler.
     */
    private void checkLocationStatus() {
        if (mModel == null || mModel.size() > 0) 
            mFootbarEnabled = true;
        else {
            if (mContext == null)
                return;

            String providerList = Settings.Secure.getString(
                mContext.getContentResolver(), 
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if(providerList == null || !providerList.contains("network"))
                mFootbarEnabled = false;
            else
                mFootbarEnabled = true;
        }
        postDCSMessage(WEATHER_DCS_MSG_SET_FOOTPRESS_ENABLE, 0L);
    }
    /**
     * False with no context; otherwise NetworkUtil's active-network check.
     */
    private boolean checkNetworkActivate() {
        return mContext == null ? false : NetworkUtil.isActiveNetwork(mContext);
    }
}
