/*
 * Shows a full-screen reminder over the lock screen for a subscribed item: a live clock and date,
 * a description, an icon and a large picture loaded through ImageLoader3, and a foreground panel
 * that follows the finger. onCreate builds the views, then runs handleIntent, which decides
 * whether to show or finish, records the showing, and after one second disables the keyguard,
 * wakes the screen and starts both image loads. The loader calls back through needsLoad,
 * getErrorDrawable and setDrawable, which match the incoming key against iconKey or bigPicKey. An
 * upward fling re-enables the keyguard, launches the EXTRA_LAUNCH target, reports the tap and
 * finishes. An incoming call, a screen toggle (via the static receiver) and onDestroy each end or
 * restart the page.
 */
package com.priravan.market.ui;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.widget.CircleCornerImageView;
import com.priravan.market.ui.widget.IconView;
import com.azyx.play.R;

import java.util.Calendar;

import unnamed.ImageUtils;
import unnamed.ImageLoader3;
import unnamed.LaunchManager;
import unnamed.Logger;
import unnamed.OpPathLabels;
import unnamed.PushManager2;
import unnamed.ReflectUtils;
import unnamed.SubscribeManager;
import unnamed.TaskRunner;
import unnamed.DrawableCache;
import unnamed.OnlineAnalysis;
import unnamed.ViewTranslator;

public class SubcribeAppAlarmRemaindActivity extends MarketBaseActivity implements View.OnClickListener, ImageLoader3.ImageTarget {

	private RelativeLayout rootLayout;
	private TextView timeView;
	private TextView dateView;
	private CircleCornerImageView bigPicView;
	private IconView logoView;
	private TextView descView;
	private View foregroundView;
	
	/**
	 * Accumulated vertical drag applied to foregroundView; zero means no drag has started yet.
	 */
	private float swipeOffset;
	
	// Shared with the screen receiver so it can relaunch the same alarm
	private static int subscribeId;
	/**
	 * Image URLs from the intent, kept so loader callbacks can tell which view a result belongs
	 * to.
	 */
	private Object iconKey;
	private Object bigPicKey;
	/**
	 * Registered in handleIntent for screen on and off; each event starts the activity again with
	 * the last subscribeId.
	 */
	public static class LockscreenIntentReceiver extends BroadcastReceiver {

		@Override
        public void onReceive(Context context, Intent intent) {
    		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)
    				|| intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
    			relaunchActivity(context);
    		}
        }
		
		private void relaunchActivity(Context context) {
			Intent in = new Intent(context, SubcribeAppAlarmRemaindActivity.class);
			// NEW_TASK is required because the receiving context is not necessarily an activity.
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			in.putExtra("EXTRA_SUBCRIBE_ID", subscribeId);
            context.startActivity(in);
		}
	}

	private LockscreenIntentReceiver screenReceiver;

	/**
	 * Set by the first handleIntent pass that gets past the lock-screen check; after that, any
	 * later non-null intent leaves at the first check in handleIntent. Cleared in onDestroy.
	 */
	private boolean alarmShown = false;
	
	/**
	 * Created in handleIntent, disabled by the delayed runnable, re-enabled on fling and in
	 * onDestroy, where it is nulled so a pending runnable does nothing.
	 */
	KeyguardManager.KeyguardLock keyguardLock;
	
	private PhoneStateListener callStateListener;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	rootLayout = (RelativeLayout) inflateView(R.layout.subcribe_app_alarm_layout);
    	timeView = (TextView) rootLayout.findViewById(R.id.alarm_time);
    	dateView = (TextView) rootLayout.findViewById(R.id.alarm_date);
    	
    	bigPicView = (CircleCornerImageView) rootLayout.findViewById(R.id.alarm_big_pic);
    	bigPicView.setTopLeftRid(getDimen(R.dimen.subcribe_alarm_circle_corner_rid));
    	bigPicView.setTopRightRid(getDimen(R.dimen.subcribe_alarm_circle_corner_rid));
    	
    	logoView = (IconView) rootLayout.findViewById(R.id.alarm_logo);
    	descView = (TextView) rootLayout.findViewById(R.id.alarm_desc);
    	
    	foregroundView = rootLayout.findViewById(R.id.alarm_forground);
    	
    	// Must be read before handleIntent(null), which looks up the shown state by this id.
    	subscribeId = getIntent().getIntExtra("EXTRA_SUBCRIBE_ID", 0);
    	updateClock();
    	// Null marks the first pass: the id comes from the launching intent and the lock-screen
    	// check applies.
    	handleIntent(null);
    	setContentView(rootLayout);
    	
    	callStateListener = new PhoneStateListener() {
			
			@Override
            public void onCallStateChanged(int state, String incomingNumber) {
	            super.onCallStateChanged(state, incomingNumber);
	            switch (state) {      
	            // A ringing call closes the reminder so the phone screen can take over.
	            case TelephonyManager.CALL_STATE_RINGING:
	            	Logger.log("Tel Ring finished!");
	            	finish();
	            	break;
	            }
            }
		};
    	((TelephonyManager)getSystemService(TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    	
    	// Starts the once-per-second clock refresh; the runnable re-posts itself.
    	post(tickRunnable);
    	
    	gestureDetector = new GestureDetector( this, new GestureDetector.OnGestureListener() {

			@Override
            public boolean onDown(MotionEvent e) {
	            return false;
            }

			@Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				Logger.log("velocityX:" + velocityX + ", velocityY:" + velocityY + ", e1 Y:" + e1.getY() + " , e2 Y:" + e2.getY());
				// An upward swipe unlocks and opens the subscribed target
				if ((Math.abs(velocityY) > Math.abs(velocityX) && velocityY < 0 ) || Math.abs(e1.getY() - e2.getY()) > Math.abs(e1.getX() - e2.getX()) && e1.getY() - e2.getY() > 20) {
					if (!isFinishing()) {
						if (keyguardLock != null) {
							keyguardLock.reenableKeyguard();
						}
						try {
							// The 33 is passed to LaunchManager as given; a launch failure is only
							// logged so the page still closes.
							LaunchManager.getInstance().launch(LaunchManager.getInstance().parse(getIntent().getStringExtra("EXTRA_LAUNCH")), SubcribeAppAlarmRemaindActivity.this, 33);
						} catch (Exception e) {
							Logger.logError(e);
						}
						TaskRunner.execute(new Runnable() {
							
							@Override
							public void run() {
								OnlineAnalysis tracker = new OnlineAnalysis(SubcribeAppAlarmRemaindActivity.this);
								tracker.setInput("BK_SUBCRIBE_ALARM_TAP", 1);
								tracker.setPath(OpPathLabels.getPath());
								tracker.send();
							}
						});
						finish();
					}
			}
			return false;
            }

			@Override
            public void onLongPress(MotionEvent e) {
            }

			@Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				Logger.log("distanceX:" + distanceX + ",distanceY:" + distanceY);
				// A downward move before any drag has started is ignored, so the panel cannot be
				// pulled down from rest.
				if (distanceY < 0 && swipeOffset == 0) {
					return false;
				}
				if (Math.abs(e1.getY() - e2.getY()) < Math.abs(e1.getX() - e2.getX())) {
					return false;
				}
				// distanceY is the previous minus the current position, so moving up gives a
				// positive value and a negative offset. Example: distanceY 15 then 10 gives
				// offsets -15 then -25.
				if (swipeOffset == 0) {
					swipeOffset = -distanceY;
				}else {
					swipeOffset = swipeOffset - distanceY;
				}
				ViewTranslator.setTranslationY(foregroundView, swipeOffset);
				return false;
            }

			@Override
            public void onShowPress(MotionEvent e) {
	            
            }

			@Override
            public boolean onSingleTapUp(MotionEvent e) {
	            return false;
            }
		});
    }
    
    GestureDetector gestureDetector;
    
    @Override
    protected void onNewIntent(Intent intent) {
	    // Runs before super so the state checks see the old intent until setIntent is called.
	    handleIntent(intent);
    	super.onNewIntent(intent);
    }
    
    private void handleIntent(Intent intent) {
    	// Leaves early for any new intent once alarmShown is true, or for one with no push id that
    	// names the same subscription already shown.
    	if (intent != null && (alarmShown || (intent.getStringExtra("EXTRA_PUSH_ID") == null && subscribeId == intent.getIntExtra("EXTRA_SUBCRIBE_ID", 0)))) {
    		Logger.log("New Intent return!" + intent.getIntExtra("EXTRA_SUBCRIBE_ID", 0));
    		return;
		}
    	
    	KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
    	PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
    	// Only show over the lock screen; an unlocked, lit screen closes the page
    	if (!alarmShown && pm.isScreenOn() && !ReflectUtils.invokeMethod(boolean.class, KeyguardManager.class, "inKeyguardRestrictedInputMode", (Class[]) null, km, (Object[]) null).booleanValue()) {
    		Logger.log("Not KeyguardRestricted Finished!!");
    		finish();
    		return;
    	}
    	
    	alarmShown = true;
    	if (intent != null)	{
    		subscribeId = intent.getIntExtra("EXTRA_SUBCRIBE_ID", 0);
    	}
    	// Asks SubscribeManager whether this subscription id was already marked shown, which
    	// decides between closing, recording and just refreshing the views.
    	boolean subscribedThisMinute = SubscribeManager.getInstance(this).isAlarmShown(subscribeId);
    	if (intent == null) {
    		if (subscribedThisMinute) {
    			Logger.log("Page Showed finished!");
    			finish();
    			return;
			}
    	}else if (alarmShown && !subscribedThisMinute && !(getTopActivity() instanceof SubcribeAppAlarmRemaindActivity)) {
    		Logger.log("New Intent Changed!");
			// The new intent must be stored before the extras below are read through getIntent.
			setIntent(intent);
		}
    	
    	// Records the showing only once per subscription and only when this activity is not
    	// already on top; the push receipt uses the push id of the current intent.
    	if (alarmShown && !subscribedThisMinute && !(getTopActivity() instanceof SubcribeAppAlarmRemaindActivity)) {
    		OpPathLabels.enterPath(12713984L);
    		SubscribeManager.getInstance(this).setAlarmShown(subscribeId);
    		PushManager2.getInstance(this).reportReceipt(getIntent().getStringExtra("EXTRA_PUSH_ID"), OpPathLabels.getPath());
		}
    	
    	
    	descView.setText(getIntent().getStringExtra("EXTRA_DESC"));
    	
    	iconKey = getIntent().getStringExtra("EXTRA_IMG_ICON");
    	bigPicKey = getIntent().getStringExtra("EXTRA_IMG_BIG");
    	
    	// Placeholders stay until setDrawable replaces them with the loaded images.
    	logoView.setForegroundDrawable(getDrawableById(R.drawable.ic_app_default));
    	rootLayout.setBackgroundDrawable(getDrawableById(R.drawable.bg_icon_shape));
    	bigPicView.setBackgroundColor(Color.TRANSPARENT);
    	
    	IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
    	filter.addAction(Intent.ACTION_SCREEN_OFF);
    	screenReceiver = new LockscreenIntentReceiver();
    	// Each pass that reaches here creates a new lock and registers a new receiver.
    	keyguardLock = km.newKeyguardLock("alarmLock");
    	registerReceiver(screenReceiver, filter);
    	// After one second the keyguard is disabled and a full wake lock is acquired with
    	// ACQUIRE_CAUSES_WAKEUP and released at once, which turns the screen on; the images load
    	// only after that.
    	postDelayed(new Runnable() {
			@SuppressWarnings("deprecation")
            @Override
			public void run() {
				if (keyguardLock == null) {
					return;
				}
				keyguardLock.disableKeyguard();
				PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP, "alarmLock");
				mWakeLock.acquire();
				mWakeLock.release();
				ImageLoader3.getInstance(SubcribeAppAlarmRemaindActivity.this).displayImage(iconKey,SubcribeAppAlarmRemaindActivity.this);
				ImageLoader3.getInstance(SubcribeAppAlarmRemaindActivity.this).displayImage(bigPicKey,SubcribeAppAlarmRemaindActivity.this);
			}
		},1000);
    }
    
	@Override
	public void onAttachedToWindow() {
		// Lets the window show above the lock screen, dismiss it, cover the status bar and keep
		// the screen on while visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onAttachedToWindow();
	}
    
    @Override
	protected void onResume() {
    	super.onResume();
	}
    
    @Override
	protected void onStop() {
    	super.onStop();
	}
    
    Runnable tickRunnable = new Runnable() {
		@Override
		public void run() {
			updateClock();
			postDelayed(this, 1000);
		}
	};
	
	private void updateClock() {
		Calendar calendar = Calendar.getInstance();
		String minute = "" + calendar.get(Calendar.MINUTE);
		// Only the minute is zero-padded: 9 hours and 7 minutes shows as 9:07, not 09:07.
		timeView.setText(calendar.get(Calendar.HOUR_OF_DAY) + ":" + (minute.length() > 1 ? minute : "0" + minute));
		// Calendar.MONTH counts from zero, hence the +1.
		dateView.setText((calendar.get(Calendar.MONTH) + 1) + "月" + (calendar.get(Calendar.DATE)) + "日" + " 星期" + getWeekdayText(calendar));
	}
	
	private String getWeekdayText(Calendar calendar) {
		// Maps each DAY_OF_WEEK constant to its one-character weekday name; any other value yields
		// an empty string.
		int weekDay = calendar.get(Calendar.DAY_OF_WEEK); 
		switch (weekDay) {
        case Calendar.SUNDAY:
        	return "日";
        case Calendar.MONDAY:
        	return "一";
        case Calendar.TUESDAY:
        	return "二";
        case Calendar.WEDNESDAY:
        	return "三";
        case Calendar.THURSDAY:
        	return "四";
        case Calendar.FRIDAY:
        	return "五";
        case Calendar.SATURDAY:
        	return "六";
		}
		return "";
	}
	
	

	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
		// Handles keys without calling super: HOME returns true, and volume, power and every other
		// key return false.
		if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_POWER) {
			return false;
		}else if(event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
			return true;
		}
	    return false;
    }

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes to the detector first, which drives onScroll and onFling above.
		gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}
	
	@Override
    protected void onDestroy() {
		// Released in this order before super: receiver, call listener, then the keyguard lock.
		if (screenReceiver != null) {
			unregisterReceiver(screenReceiver);
		}
		if (callStateListener != null) {
			((TelephonyManager)getSystemService(TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		}
		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard();
			keyguardLock = null;
		}
		super.onDestroy();
		// Closes the path opened in handleIntent with the same id, then flushes and resets all
		// labels.
		OpPathLabels.exitPath(12713984L, true);
		OpPathLabels.flushPaths();
		OpPathLabels.resetPaths();
		alarmShown = false;
	}

	@Override
    public Drawable getDefaultDrawable(Object viewObject) {
	    // Uses whatever DrawableCache holds for the key while a load is in progress.
	    return DrawableCache.getDrawable(viewObject);
    }

	@Override
    public Drawable getErrorDrawable(Object viewObject) {
		// The icon key gets the item-sized load; the big picture and any other key use the default
		// size.
		ImageLoader3.ImageSize theme = ImageLoader3.ImageSize.ICON_DEFAULT_IMAGELOAD;
		// The cache key is the URL's hash code as text; a cache miss falls back to fetching with
		// the URL itself.
		String resourceKey = String.valueOf(viewObject.hashCode());
		if (viewObject.equals(iconKey)) {
			theme = ImageLoader3.ImageSize.ICON_ITEM_IMAGELOAD;
		}
		Drawable drawable = ImageLoader3.loadDrawableWithSize(this, resourceKey, false, theme);
		if (drawable == null) {
			return ImageLoader3.fetchDrawableWithSize(this, resourceKey, (String)viewObject, false, theme);
		}else {
			return drawable;
		}
    }

	@Override
    public boolean needsLoad(Object viewObject) {
	    // Only the two URLs of the current reminder are loaded; null or any other key is refused.
	    return viewObject != null && (viewObject.equals(iconKey) || viewObject.equals(bigPicKey));
    }

	@Override
    public void setDrawable(Object viewObject, Drawable drawable) {
		if (drawable == null) {
			return;
		}
		if (viewObject != null) {
			if (viewObject.equals(iconKey)) {
				logoView.setForegroundDrawable(drawable);
				// Cached and retained so getDefaultDrawable can return the icon on a later
				// request.
				DrawableCache.putDrawable(viewObject, drawable);
				DrawableCache.retainDrawable(drawable);
			} else if (viewObject.equals(bigPicKey)) {
				// The big picture is used twice: a scaled, blurred copy becomes the page
				// background and the original fills bigPicView. The cast assumes the loader
				// delivered a BitmapDrawable.
				rootLayout.setBackgroundDrawable(new BitmapDrawable(ImageUtils.scaleAndBlur(((BitmapDrawable)drawable).getBitmap(), 3, 8)));
				bigPicView.setImageDrawable(drawable);
				DrawableCache.putDrawable(viewObject, drawable);
				DrawableCache.retainDrawable(drawable);
			}
		}
    }
	
	@Override
	public void onClick(View v) {
		// No branch acts on any id, so clicks change nothing.
		switch (v.getId()) {
			case R.layout.subcribe_app_alarm_layout:
				break;
	
			default:
				break;
		}
	}

    protected boolean isDecorEnabled() {
	    return false;
    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume, power, camera and home presses are consumed here and do nothing.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_POWER 
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_CAMERA) {
	        return true;
        }
		else if (keyCode == KeyEvent.KEYCODE_HOME) {
	        return true;
        }
		
	    return false;
    }
	
	protected boolean isNavigationEnabled() {
		return false;
	}
	
}
