/*
 * Holds one process-wide manager for game gift packages: page-keyed gift caches, database-backed
 * obtained and reserved lists, pending-request id sets, and the dialogs tied to them.
 * loadGiftsByType sends every locally stored gift to the server, saves the reply to GiftDatabase,
 * then re-reads rows by gift_type into obtainGifts or reserveGifts and stores a badge count capped
 * at 99. obtainGift and reserveGift run a request that writes its result into the GiftInfo, push
 * the updated gift into the other cached pages through updateGiftCaches, and tell the state and
 * change listeners. createDialog builds dialogs whose positive button downloads, installs,
 * launches or resumes the app, chosen by an integer type. The listener lists are locked on
 * themselves, and the two loading flags also serve as locks for their load methods.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.ui.DialogActivity;
import com.priravan.market.ui.DownloadActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SearchActivity;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Silences the lint hint to use SparseArray for the Integer-keyed HashMaps below.
 */
@SuppressLint("UseSparseArrays")
public class GiftManager {
	
	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static GiftManager instance;

	/**
	 * Application context, so this singleton does not hold on to the activity that first created
	 * it.
	 */
	private Context appContext;
	
	private int selectedTab;

    /**
     * Key is the giftID given to fetchGifts, not a page number; a value is stored only when
     * fetchGifts is called with label 2 and its request returns 200. updateGiftCaches searches
     * these lists for copies of a gift.
     */
    private Map<Integer, List<GiftInfo>> obtainGiftMap = new HashMap<Integer, List<GiftInfo>>();
    
    /**
     * Same as obtainGiftMap but filled for label 1.
     */
    private Map<Integer, List<GiftInfo>> reserveGiftMap = new HashMap<Integer, List<GiftInfo>>();
	
	/**
	 * Upper bound of the badge count kept in AppPreferenceStore; any higher count is stored as 99.
	 */
	private static final int GIFT_LIMIT = 99;

	/**
	 * Points at the request obtainGift or reserveGift is running, so another thread can reach it
	 * through getCurrentRequest; set back to null once request() returns.
	 */
	private volatile BaseRequest currentRequest;

    /**
     * Refilled from the database rows with gift_type 2 in loadGiftsByType, and emptied by
     * clearGifts.
     */
    private List<GiftInfo> obtainGifts;
    private List<GiftInfo> reserveGifts;
    /**
     * Ids of gifts sent from obtainGift with scrolled set and actionState other than 5; each
     * branch that handles the result removes the id, and isReservedGift reads this map.
     */
    private Map<String, GiftInfo> reserveGiftById;//预约gift对象缓存map
    /**
     * Same as reserveGiftById, for gifts with actionState 5; read by isOverGift.
     */
    private Map<String, GiftInfo> overGiftById;//过期礼包gift对象缓存map
    
    /**
     * True after a sync that returned 200 or 204, so loads that are not forced skip the network;
     * clearGifts resets it. Also the lock for loadGiftsByType.
     */
    private AtomicBoolean giftsLoading;
    /**
     * True after a successful loadReserveApps; clearApps resets it. Also the lock for
     * loadReserveApps.
     */
    private AtomicBoolean appsLoading;
    
    private GiftDatabase database; 
	
	/**
	 * Told about each obtain result through onGiftAdded and each reserve result through
	 * onGiftRemoved.
	 */
	private List<GiftStateListener> stateListeners;

	/**
	 * Told after updateGiftCaches has rewritten the cached page lists.
	 */
	private List<GiftsChangeListener> changeListeners;

	/**
	 * Receives the first argument of updateGiftCaches, which callers fill with their giftType key.
	 */
	public interface GiftsChangeListener {

		public void onGiftsChanged(int giftType);

	}
	
	public interface GiftStateListener {

		public void onGiftAdded(GiftInfo gift);

		public void onGiftRemoved(GiftInfo gift);
	}

    /**
     * Private; getInstance is the only way to build it. The database is opened with the
     * application context.
     */
    private GiftManager(Context context) {
    	stateListeners = new ArrayList<GiftManager.GiftStateListener>();
		changeListeners = new ArrayList<GiftsChangeListener>();

		this.appContext = context.getApplicationContext();
    	
    	obtainGifts = new ArrayList<GiftInfo>();
    	reserveGifts = new ArrayList<GiftInfo>();
    	reserveGiftById = new HashMap<String, GiftInfo>();
    	overGiftById = new HashMap<String, GiftInfo>();
    	
    	giftsLoading = new AtomicBoolean(false);
    	appsLoading = new AtomicBoolean(false);
    	
    	database = GiftDatabase.getInstance(appContext);
    }
    
    /**
     * Synchronized so two threads cannot both create the manager; the context passed on later
     * calls is ignored.
     */
    public static synchronized GiftManager getInstance(Context context) {
    	if(instance == null) {
    		instance = new GiftManager(context);
    	}
    	
    	return instance;
    }
    
    /**
     * Filled together with apps by loadReserveApps, and emptied by clearApps.
     */
    private List<ApkInfo> appStates = new ArrayList<ApkInfo>();
    
    private List<ApkInfo> apps = new ArrayList<ApkInfo>();
    
    /**
     * Simple class names added by registerActivity; isSameActivityClass uses them to pick
     * activities from the stack.
     */
    private Set<String> registeredActivities = new HashSet<String>();

	/**
	 * Returns the field itself, so callers see later refreshes and clears.
	 */
	public List<ApkInfo> getApps() {
		return apps;
	}

	public List<ApkInfo> getAppStates() {
		return appStates;
	}
	
	public int getSelectedTab() {
		return selectedTab;
	}
	
	/**
	 * Returns null until fetchGifts has stored a list under this key with label 2.
	 */
	public List<GiftInfo> getObtainGifts(int page) {
		return obtainGiftMap.get(page);
	}

	public Map<Integer, List<GiftInfo>> getObtainGiftMap() {
		return obtainGiftMap;
	}

	public List<GiftInfo> getReserveGifts(int page) {
		return reserveGiftMap.get(page);
	}

	public Map<Integer, List<GiftInfo>> getReserveGiftMap() {
		return reserveGiftMap;
	}
	
	public void setSelectedTab(int selectedTab) {
		this.selectedTab = selectedTab;
	}
	
	public BaseRequest getCurrentRequest() {
		return currentRequest;
	}
	
	/**
	 * Runs the list request on the calling thread, using the activity as context when one is
	 * given. On 200 the caller's list, already filled by the request, is cached under giftID:
	 * label 1 goes to reserveGiftMap, label 2 to obtainGiftMap, and any other label is not cached.
	 * The status code is returned unchanged, so callers can tell 200 from other results.
	 */
	public int fetchGifts(final MarketBaseActivity activity, final int giftID, List<GiftInfo> gifts, BaseRequest.Listener listener, String path, int giftLable, int page) {
    	GiftListRequest req = new GiftListRequest(activity == null ? appContext
				: activity);
		req.setListener(listener);
		req.setPath(path);
		int nRet = req.setInput(giftID, 0, 20, giftLable)
				.setOutput(gifts, page).request();
		if (200 == nRet) {
			switch (giftLable) {
			case 1:
				reserveGiftMap.put(giftID, gifts);
				break;
			case 2:
				obtainGiftMap.put(giftID, gifts);
				break;
			}
		}
		return nRet;
	}
    
    /**
     * Null and duplicate listeners are ignored.
     */
    public void addChangeListener(GiftsChangeListener l) {
		synchronized (changeListeners) {
			if (l != null && !changeListeners.contains(l))
				changeListeners.add(l);
		}
	}

	public void removeChangeListener(GiftsChangeListener l) {
		synchronized (changeListeners) {
			if (l != null)
				changeListeners.remove(l);
		}
	}

	/**
	 * The list lock is held while each listener runs, so adds and removes from other threads wait
	 * until the loop ends.
	 */
	private void notifyChanged(int giftType) {
		synchronized (changeListeners) {
			for (GiftsChangeListener l : changeListeners) {
				l.onGiftsChanged(giftType);
			}
		}
	}
    
    /**
     * Runs only when forced or not yet loaded. Results go into new lists first, and the old ones
     * are cleared only on 200, so a failed request keeps the previous apps and states.
     */
    public void loadReserveApps(boolean force) {
    	synchronized (appsLoading) {
    		if(force || !appsLoading.get()) {
    			AppReserveListRequest req = new AppReserveListRequest(appContext);
    			
    			List<ApkInfo> refreshedApps = new ArrayList<ApkInfo>();
    			List<ApkInfo> refreshedAppStates = new ArrayList<ApkInfo>();
    			
    			int ret = req.setOutput(refreshedApps, refreshedAppStates).request();
    			if(200 == ret) {
    				clearApps();
    				apps.addAll(refreshedApps);
    				appStates.addAll(refreshedAppStates);
    				
    				appsLoading.set(true);
    			}
    		}
    	} 
    }
    
    /**
     * Resetting the flag makes the next loadReserveApps call hit the network even when not forced.
     */
    public void clearApps() {
    	apps.clear();
    	appStates.clear();
    	
    	appsLoading.set(false);
    }
    
	/**
	 * The forced call syncs with the server and reloads type 2. If that sync returns 200 or 204
	 * the flag is set, so the second call skips the network and only re-reads type 1 rows;
	 * otherwise the second call tries the sync again.
	 */
	public void refreshGifts(String path) {
		loadGiftsByType(true, path, 2);
		loadGifts(path, 1);
	}

    public void loadGifts(String path, int giftType) {
        loadGiftsByType(false, path, giftType);
    }

    /**
     * The whole method holds the giftsLoading lock, so a sync and the list rebuild that follows
     * cannot interleave with another call. The network step runs only when forced or not yet
     * synced. On 200 the in-memory lists are cleared and the returned gifts and states saved; on
     * 204 the flag and sync preference are set without touching the database; other codes change
     * nothing. The database is re-read either way.
     */
    public void loadGiftsByType(boolean force, String path, int giftType) {
    	synchronized (giftsLoading) {
    		if(force || !giftsLoading.get()) {
				List<GiftInfo> myGifts = database.getAllGifts();
				
    			List<GiftInfo> refreshedGifts = new ArrayList<GiftInfo>();
    			List<GiftInfo> refreshedGiftStates = new ArrayList<GiftInfo>();

    			GiftsRequest req = new GiftsRequest(appContext);
    			req.setPath(path);
    			int ret = req.setInput(myGifts).setOutput(refreshedGifts, refreshedGiftStates).request();
    			if(200 == ret) {
    				clearGifts();

    				database.saveGifts(refreshedGifts, refreshedGiftStates);
    				
    				giftsLoading.set(true);
					AppPreferenceStore.getInstance(appContext).setSyncLocalGift(true);
				} else if(204 == ret) {
					giftsLoading.set(true);
					AppPreferenceStore.getInstance(appContext).setSyncLocalGift(true);
    			}
        	}
    		
			// giftType is an int, so the concatenated selection is always a plain number
			// comparison; rows come back newest obtain_time first.
			String selection = "gift_type = " + giftType;
			List<GiftInfo> gifts = database.queryGifts(
					selection,
					null,
					null,
					"obtain_time DESC");
			// A null query result leaves both lists as they were, and giftType values other than 1
			// or 2 fill neither list.
			if(gifts != null) {
				switch (giftType) {
				case 1:
					reserveGifts.clear();
					reserveGifts.addAll(gifts);
					break;
					
				case 2:
					obtainGifts.clear();
					obtainGifts.addAll(gifts);
					break;

				default:
					break;
				}
			}
			//拼接礼包tip显示的数量，超过99个按99个paint
			List<GiftInfo> giftCnt = database.queryGifts(
					null,
					null,
					null,
					"obtain_time DESC");
			// Counts rows of every type for the badge. For example, 150 rows store 99, 12 rows
			// store 12, and a null result stores 0.
			if(giftCnt != null) {
				if(GIFT_LIMIT <= giftCnt.size()) {
					AppPreferenceStore.getInstance(appContext).setGiftCnt(GIFT_LIMIT);
				} else {
					AppPreferenceStore.getInstance(appContext).setGiftCnt(giftCnt.size());
				}
			} else {
				AppPreferenceStore.getInstance(appContext).setGiftCnt(0);
			}
        }
	}
    
    /**
     * Besides emptying both lists, resets the flag so the next load that is not forced syncs
     * again.
     */
    private void clearGifts() {
    	obtainGifts.clear();
    	reserveGifts.clear();
    	
    	giftsLoading.set(false);
    }
    
   /**
    * Runs the request on the calling thread; the request writes its result into gift. actionState
    * 5 uses GiftAmoyRequest with type 2, and any other state uses GiftRequest with type 1, sending
    * scrolled as 1 or 0. When scrolled is set, the gift id is first recorded as pending in
    * overGiftById or reserveGiftById, and every result branch below removes it again.
    */
   public void obtainGift(int giftType, final GiftInfo gift, boolean scrolled, String path, final MarketBaseActivity activity, int page) {
	   if(scrolled) {
		   if(gift.getActionState() == 5) {
			   overGiftById.put(gift.getGiftId(), gift);
		   } else {
			   reserveGiftById.put(gift.getGiftId(), gift);
		   }
	   }
	   
        int ret = 0;
        
        CommentResult result = new CommentResult();
        
        final int type;
        try {
        	if(gift.getActionState() == 5) {
            	GiftAmoyRequest req = new GiftAmoyRequest(activity == null ? appContext
        				: activity);
    			req.setPath(path);
    			
    			currentRequest = req;
    			
    			type = 2;
            	ret = req.setInput(gift.getGiftId()).setOutput(gift).request();
            	
            } else {
            	GiftRequest req = new GiftRequest(activity == null ? appContext
        				: activity);
    			req.setPath(path);
    			
    			currentRequest = req;
    			
            	type = 1;
            	JSONObject text = new JSONObject();
            	ret = req.setInput(gift.getGiftId(), scrolled ? 1 : 0, text, page)
            			.setOutput(gift, result).request();
            }
        	
        	currentRequest = null;
        	
        	// Handled by obtainStatus: 1 is counted as obtained only when a gift code came back; 0
        	// clears the pending id; 2 retries later. Every branch except the retry calls
        	// notifyGiftAdded.
        	if(200 == ret) {
        		if(null  != gift && 1 == gift.getObtainStatus()) {
        			if((!StringUtils2.isEmpty(gift.getGiftCode()))) {
            			if(gift.getActionState() == 5) {
                			overGiftById.remove(gift.getGiftId());
                			
                			// Argument order maps giftType to the skipped key and page to
                			// scrollType, so page 1 copies fields into the cached objects and
                			// other pages replace them; type 2 copies the obtain fields.
                			updateGiftCaches(giftType, gift, page, type);
                			
                			notifyGiftAdded(gift, page);
                			
                			AppStateManager.getInstance().addPoints(1);
                    	} else {
                    		// Only gifts other than actionState 5 are stored in the database and
                    		// raise the badge count, and only while it is below 99.
                    		addGift(gift);
                    		
                    		reserveGiftById.remove(gift.getGiftId());
                    		
                    		//非焦点更新
                			updateGiftCaches(giftType, gift, page, type);
                    		
                    		notifyGiftAdded(gift, page);
                    		
                    		AppStateManager.getInstance().addPoints(1);
                    		//拼接礼包tip显示的数量，超过99个按99个paint
                    		AppPreferenceStore prefs = AppPreferenceStore.getInstance(appContext);
                    		if(prefs.getGiftCnt() < GIFT_LIMIT) {
                    			int giftCnt = prefs.getGiftCnt();
                    			prefs.setGiftCnt(giftCnt + 1);
                    		}
                    	}
            		} else {
            			overGiftById.remove(gift.getGiftId());
            			reserveGiftById.remove(gift.getGiftId());
            			
            			notifyGiftAdded(gift, page);
            		}
    			} else if (0 == gift.getObtainStatus()) {
    				if(gift.getActionState() == 5) {
    					overGiftById.remove(gift.getGiftId());
    				} else {
    					overGiftById.remove(gift.getGiftId());
    					reserveGiftById.remove(gift.getGiftId());
    				}
    				
    				notifyGiftAdded(gift, page);
    				
				} else if(2 == gift.getObtainStatus()) {
    				//倒计时功能
    				if(gift.getRetryCount() > 0) {
    					// One-shot timer; the task cancels it, lowers the retry count, and calls
    					// obtainGift again with scrolled false so the pending maps are not
    					// refilled. This retry runs on the timer thread, so listeners are called
    					// there.
    					final Timer timer = new Timer();
    					timer.schedule(new TimerTask() {
    						@Override
    						public void run() {
    							timer.cancel();
    							gift.setRetryCount(gift.getRetryCount() - 1);
    							obtainGift(giftType, gift, false, path, activity, page);
    						}
    					}, gift.getRetryDelay());
    				}else {
    					overGiftById.remove(gift.getGiftId());
    					reserveGiftById.remove(gift.getGiftId());
    					gift.setObtainStatus(0);
    					
    					notifyGiftAdded(gift, page);
    				}
    			}
        	} else if(404 == ret) {
        		if(gift.getActionState() == 5) {
        			overGiftById.remove(gift.getGiftId());
    			} else {
    				overGiftById.remove(gift.getGiftId());
    				reserveGiftById.remove(gift.getGiftId());
    				
    				gift.setStatus(3);
    				gift.setObtainStatus(0);
    				
    				if (activity != null) {
    					activity.showToast(activity.getString(R.string.toast_gift_deleted), 0);
    				}
    			}
        		notifyGiftAdded(gift, page);
			} else {
				if(gift.getActionState() == 5) {
					overGiftById.remove(gift.getGiftId());
				} else {
					overGiftById.remove(gift.getGiftId());
					reserveGiftById.remove(gift.getGiftId());
				}
				
				notifyGiftAdded(gift, page);
			}
		} catch (Exception e){
		}
    }

    /**
     * gType picks the cache (1 reserve, 2 obtain) and giftType is its key; a missing list or a
     * position past its end does nothing.
     */
    public void obtainGiftAt(int giftType, int position, boolean scrolled, String path, final MarketBaseActivity activity, int gType, int page) {
        List<GiftInfo> gifts = null;
        
        switch(gType) {
        case 1:
        	gifts = getReserveGifts(giftType);
        	break;
        	
        case 2:
        	gifts = getObtainGifts(giftType);
        	break;
        }
        
        if(null != gifts && gifts.size() > position) {
            final GiftInfo gift =  gifts.get(position);
            obtainGift(giftType, gift, scrolled, path, activity, page);
        }
    }
    
    /**
     * Runs on a TaskRunner thread, with the path read at call time. The request fills b with an
     * availability flag, and empty text counts as 1. With 1, state 1 sets actionState 3 and state
     * 0 sets 2, and the reservation fields are pushed to the other cached pages. With 0 the gift
     * reverts to actionState 1. Any other value changes nothing, but listeners are still told.
     */
    public void reserveGift(int giftType, final GiftInfo gift, int state, final MarketBaseActivity activity, int page) { 
		final int type = giftType;
		final String path = OpPathLabels.getPath();
		TaskRunner.execute(new Runnable() {
			@Override
			public void run() {
				GiftCheckRequest req = new GiftCheckRequest(appContext);
		        StringBuilder b = new StringBuilder();
		        req.setPath(path);
		        currentRequest = req;
		        int result = req.setInput(gift.getGiftId(), state).setOutput(b, gift).request();
		        currentRequest = null;
		        if(200 == result) {
		        	int available;
		        	if(!TextUtils.isEmpty(b)) {
		        		available = Integer.parseInt(b.toString());
		        	} else {
		        		available = 1;
		        	}
		        	if(1 == available) {
		        		gift.setReserved(true);
	        			
	        			if(1 == state) {
	        				gift.setActionState(3);
	        			} else if(0 == state) {
	        				gift.setActionState(2);
	        			}
	        			
					    	updateGiftCaches(type, gift, page, 3);
	        		} else if(0 == available) {
	        			gift.setReserved(false);
	        			gift.setActionState(1);
						gift.setButtonText(appContext.getString(R.string.game_gift_obtain));
	        		}

					notifyGiftRemoved(gift, page);
				} else if(404 == result) {
					activity.dismissOwnDialogs();
					activity.showToast(activity.getString(R.string.toast_gift_deleted), 0);
				} else {
					gift.setReserved(false);
	        			
					if(1 == state) {
						gift.setActionState(2);
					} else if(0 == state) {
						gift.setActionState(3);
					}
					
					notifyGiftRemoved(gift, page);
				}
		    }
	    });
    }

   /**
    * Picks the cache by the gift's own list type (1 reserve, 2 obtain). It walks every key except
    * currentPageIndex, and each entry with the same gift id is updated. With scrollType 1 the
    * fields are copied into the existing object; otherwise the slot is replaced by this same
    * instance, so all pages share it. Example: a list-type-2 gift obtained under key 4 and also
    * cached under key 7 updates only key 7, then listeners get 4.
    */
   private void updateGiftCaches(int currentPageIndex, GiftInfo gift, int scrollType, int type){
	   switch (gift.getListType()) {
	   case 1:
		   for (Integer index : reserveGiftMap.keySet()) {
			   if(gift != null) {
				   if(index != currentPageIndex) {
			           List<GiftInfo> gifts = reserveGiftMap.get(index);
			           for(int i = 0; i < gifts.size(); i++) {
			               GiftInfo g = gifts.get(i);
			               if(g.getGiftId().equals(gift.getGiftId())) {
			            	   if(scrollType == 1) {
			            		   copyGiftFields(g, gift, type);
			            	   } else {
			            		   gifts.set(i, gift);
			            	   }
			               }
			           }
			       }
			   }
		   }
		   break;
		   
	   case 2:
		   for (Integer index : obtainGiftMap.keySet()) {
			   if(gift != null) {
				   if(index != currentPageIndex) {
				       List<GiftInfo> gifts = obtainGiftMap.get(index);
				       for(int i = 0; i < gifts.size(); i++) {
				           GiftInfo g = gifts.get(i);
				           if(g.getGiftId().equals(gift.getGiftId())) {
				        	   if(scrollType == 1) {
				        		   copyGiftFields(g, gift, type);
				        	   } else {
				        		   gifts.set(i, gift);
				        	   }
				           }
				       }
				   }
			   }
		   }
		   break;
		   
	   default:
		   break;
	   }
	   
	   // Called even when no entry matched, so listeners redraw after every update.
	   notifyChanged(currentPageIndex);
   }
   
	/**
	 * Copies from the second argument into the first. Type 3, which reserveGift uses, copies
	 * reservation fields and state; every other type copies the obtain result, code, retry
	 * settings and status.
	 */
	public void copyGiftFields(GiftInfo gift, GiftInfo g, int type) {
		switch (type) {
		case 3:
			gift.setReserveCount(g.getReserveCount());
			gift.setReserveDesc(g.getReserveDesc());
			gift.setButtonText(g.getButtonText());
			gift.setRemainCount(g.getRemainCount());
			gift.setReserveTime(g.getReserveTime());

			gift.setObtainStatus(g.getObtainStatus());
			gift.setOpenTime(g.getOpenTime());
			gift.setActionState(g.getActionState());
			gift.setReserved(g.isReserved());
			break; // 预约礼包

		default:
			gift.setActionState(g.getActionState());
			gift.setObtainStatus(g.getObtainStatus());
			gift.setButtonText(g.getButtonText());
			gift.setObtainTime(g.getObtainTime());
			gift.setCode(g.getGiftCode());

			gift.setMessage(g.getMessage());
			gift.setRetryCount(g.getRetryCount());
			gift.setRetryDelay(g.getRetryDelay());
			gift.setRemainCount(g.getRemainCount());
			gift.setStatus(g.getStatus());
			break; // 可领取、过期的礼包
		}
	}
    
    /**
     * Same lookup as obtainGiftAt, then hands the gift to reserveGift, which runs on a background
     * thread.
     */
    public void reserveGiftAt(int giftType, int position, int state, final MarketBaseActivity activity, String path, int gType, int page) {
        List<GiftInfo> gifts = null;
        
        switch (gType) {
        case 1:
        	gifts = getReserveGifts(giftType);
        	break;
        	
        case 2:
        	gifts = getObtainGifts(giftType);
        	break;
        }
        
        if(null != gifts && gifts.size() > position) {
            final GiftInfo gift = gifts.get(position);
            reserveGift(giftType, gift, state, activity, page);
        }
    }

    /**
     * Nothing is shown for a finishing activity. actionState 5 picks the titles for expired gifts,
     * and type 6 makes the positive button launch the app.
     */
    public void showObtainSuccessDialog(GiftInfo gift, final MarketBaseActivity activity) {
		if(!activity.isFinishing()) {
	    	String title = activity.getResString(R.string.gift_obtain_dlg_title_success);
	    	
	    	createDialog(gift.getActionState() == 5 ? activity.getResString(R.string.gift_obtain_dlg_over_title_success) : title, 
	    			activity.getString(R.string.gift_dlg_installed), 
	    			gift.getActionState() == 5 ? activity.getString(R.string.gift_dlg_over_obtain_desc) : activity.getString(R.string.gift_dlg_obtain_desc),
	    			activity.getString(R.string.gift_use_dlg_btn_launcher), 6, gift, false, activity).show();	    	
		}
	}
    
	/**
	 * Picks the dialog by the app's install state. Installed: only an OK button, and type 6 with
	 * hidbutton set makes it launch nothing. Downloaded but not installed: type 5 installs.
	 * Neither: type 0 downloads, with the app size in the button text.
	 */
	public void showReserveDialog(GiftInfo gift, MarketBaseActivity activity) {
		if (!activity.isFinishing()) {
			boolean hasInstalled = AppManager.getInstance(activity)
					.hasInstalled(gift.getPackageName());
			boolean downloaded = AppDownloadManager.getInstance(activity)
					.isDownloadComplete(gift.getAppId());

			String title = activity.getString(R.string.toast_reserve_gift_success);
			BaseMarketDialog dialog;
			if (hasInstalled) {
				dialog = createDialog(title,
						activity.getString(R.string.gift_reserve_dlg_installed),
						null, activity.getString(R.string.ok),
						6, gift, true, activity);
				dialog.show();
				
			} else if (downloaded) {
				dialog = createDialog(title,
						activity.getString(R.string.gift_reserve_dlg_uninstalled),
						null,
						activity.getString(R.string.install),
						5,
						gift,
						false,
						activity,
						activity.getString(R.string.gift_reserve_dlg_start_download));
				dialog.show();
			} else {
				dialog = createDialog(title,
						activity.getString(R.string.gift_reserve_dlg_uninstalled),
						null,
						activity.getString(R.string.gift_downloaded, FormatUtils.formatSizeBytes(gift.getSize())),
						0,
						gift,
						false,
						activity,
						activity.getString(R.string.gift_reserve_dlg_start_download));
				dialog.show();
			}
		}
	}
	
    /**
     * Passes a null newToast, so a download started from this dialog shows the default toast.
     */
    private BaseMarketDialog createDialog(String title, String toast, String msg, String highlightMsg, int type, GiftInfo gift, boolean hidbutton, final MarketBaseActivity activity) {
    	return createDialog(title, toast, msg, highlightMsg, type, gift, hidbutton, activity, null);
    }
    
    /**
     * An empty title falls back to a default. With no msg, toast is shown as plain text; otherwise
     * toast and msg are stacked as two styled text views. The positive button acts on type: 0
     * builds an AppInfo from the gift and downloads it, 5 installs, 6 launches the app and reports
     * the use in the background, and 3 starts the download task. Any other type has no action.
     */
    private BaseMarketDialog createDialog(String title, String toast, String msg, String highlightMsg, final int type, final GiftInfo gift, boolean hidbutton, final MarketBaseActivity activity, final String newToast) {
    	if(StringUtils2.isEmpty(title)) {
			title = activity.getString(R.string.dialog_exit_title);
        }
    	
    	BaseMarketDialog.Builder builder = new BaseMarketDialog.Builder(activity) {
    		// 对话框宽度铺满
    		@Override
    		protected int getDefaultDialogWidth() {
    			return ViewGroup.LayoutParams.MATCH_PARENT;
    		}
    	};
    	if(!hidbutton) {
        	builder.setNegativeButtonVisible(true).setNegativeButtonText(activity.getString(R.string.cancel));
    	} else {
    		builder.setNegativeButtonVisible(false);
    	}
      
    	if(StringUtils2.isEmpty(msg)) {
    		builder.setContentText(toast);
    	} else {
	      LinearLayout lyMsgContainer = new LinearLayout(activity);
	      lyMsgContainer.setOrientation(LinearLayout.VERTICAL);
	        
	      WrapTextView tvMsgSection = new WrapTextView(activity);
	      tvMsgSection.setTextColor(activity.getResColor(R.color.dlg_msg));
	      tvMsgSection.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResDimension(R.dimen.dlg_msg_title_size));
	      tvMsgSection.setGravity(Gravity.CENTER_VERTICAL);
	      tvMsgSection.setText(toast);
	      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	      layoutParams.bottomMargin = activity.dip2px(11.0f);
	      lyMsgContainer.addView(tvMsgSection, layoutParams);
	        
	      WrapTextView tvMsgDetail = new WrapTextView(activity);
	      tvMsgDetail.setTextColor(activity.getResColor(R.color.dlg_msg_cb));
	      tvMsgDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResDimension(R.dimen.text_size_16_pt));
	      tvMsgDetail.setGravity(Gravity.CENTER_VERTICAL);
	      tvMsgDetail.setText(msg);
	      layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	      lyMsgContainer.addView(tvMsgDetail, layoutParams);
	        
	      // Reuses the second view's layout params, which fill the width and wrap the height.
	      builder.addContentView(lyMsgContainer, layoutParams);
    	}
    	
    	BaseMarketDialog dialog = builder.setTitle(title)
    			 .setPositiveButtonListener(new DialogInterface.OnClickListener() {
    				 @Override
			            public void onClick(DialogInterface dialog, int which) {
    					 switch (type) {
						case 0:
	    					AppInfo app = new AppInfo();
	    					
	    					app.setAppId(gift.getAppId());
	    					app.setPackageName(gift.getPackageName());
	    					app.setAppName(gift.getAppName());
	    					app.setIconUrl(gift.getIconUrl());
	    					app.setVersionName(gift.getVersionName());
	    					app.setVersionCode(gift.getVersionCode());
	    					app.setSize(gift.getSize());
	    					app.setSignature(gift.getSignature());
	    					app.setDownloadUrl(gift.getDownloadUrl());
	    					app.setMd5(gift.getMd5());
	    					app.setAuthor(gift.getAuthor());
	    					app.setMinSdkVersion(gift.getMinSdkVersion());
	    					app.setUpdateTime(gift.getUpdateTime());
	    					
							AppDownloadManager.getInstance(activity).downloadAppWithPath(
									activity,
									app,
									new AppDownloadManager.AppIdCallback() {
	
										@Override
										public void onCallback(long appId) {
											activity.showToast(StringUtils2.isEmpty(newToast) ? activity.getString(R.string.gift_toast_download) : newToast, 0);
										}
									},
									null, false, false, OpPathLabels.getPath() + ",1572870");
							break;
	
						case 5:
							if(!StringUtils2.isEmpty(newToast)) {
								activity.showToast(newToast, 0);
							}
	
							AppDownloadManager.getInstance(activity).installTask(
									gift.getAppId(), false, false);
							break;
	
						case 6:
							// When the negative button is hidden, the positive button launches
							// nothing and reports nothing.
							if(!hidbutton) {
								activity.launchApp(gift.getPackageName(), gift.getAppId());
								
								final String path = OpPathLabels.getPath();
								TaskRunner.execute(new Runnable() {
									
									@Override
									public void run() {
										GiftUseTask task = new GiftUseTask(appContext);
										task.setInput(5, Long.valueOf(gift.getGiftId()), Long.valueOf(gift.getAppId()), gift.getPackageName());
										task.setPath(path);
										task.request();
									}
								});
							}
							break;
	
						case 3:
							AppDownloadManager.getInstance(activity).startTaskById(activity, gift.getAppId());
							break;
					}
    				 }
    			 })
    			 .setPositiveButtonText(highlightMsg)
    			 .create();
    	
    	return dialog;
    }

	/**
	 * Returns true when the app is installed or the gift has actionState 2, with no UI. Returns
	 * false for a null gift, or when the app is missing; in that case it prompts according to the
	 * download task state. A null, 0 or 3 state opens a download dialog; 5 opens an install
	 * dialog; 1, 2, 4, 8 and 9 show a toast; other states show nothing.
	 */
	public boolean checkInstalled(GiftInfo gift, final MarketBaseActivity activity) {
		boolean b = true;
		if(gift == null) {
			b = false;
		} else {
			String packageName = gift.getPackageName();

			if (!AppManager.getInstance(activity).hasInstalled(packageName) && gift.getActionState() != 2) {
				BaseMarketDialog dialog = null;

				// 如果没安装，去判断下载状态
				String dlgTitle = "";
				String dlgToast = "";
				long appId = gift.getAppId();

				Integer taskState = AppDownloadManager.getInstance(activity).getTaskState(
						appId);
				// When actionState is neither 1 nor 5, dlgTitle stays empty and createDialog uses
				// its default title.
				if (taskState == null || taskState == 0 || taskState == 3) {
					// 去下载
					if(1 == gift.getActionState()) {
						dlgTitle = activity.getResString(R.string.gift_obtain);
						dlgToast = activity.getString(R.string.gift_dlg_obtain_download);
					} else if(gift.getActionState() == 5) {
						dlgTitle = activity.getResString(R.string.gift_over_obtain);
						dlgToast = activity.getString(R.string.gift_dlg_over_obtain_download);
					} else if(2 == gift.getActionState()) {
						dlgTitle = activity.getResString(R.string.gift_reserve);
						dlgToast = activity.getString(R.string.gift_dlg_reserve_download);
					}
					
					dialog = createDialog(dlgTitle, dlgToast, null, String.format(activity.getResString(R.string.gift_downloaded), FormatUtils.formatSizeBytes(gift.getSize())), 0, gift, false, activity);
					dialog.show();

				} else {
					switch (taskState) {
					case 5:
						// 去安装
						if(1 == gift.getActionState() || gift.getActionState() == 5) {
							dlgTitle = activity.getResString(R.string.gift_obtain);
							dlgToast = activity.getString(R.string.gift_dlg_obtain_downloaded);
						} else if(2 == gift.getActionState()) {
							dlgTitle = activity.getResString(R.string.gift_reserve);
							dlgToast = activity.getString(R.string.gift_dlg_reserve_downloaded);
						}
						
						dialog = createDialog(dlgTitle, dlgToast, null, activity.getString(R.string.install), 5, gift, false, activity);
						dialog.show();
						break;

					case 1:
					case 2:
					case 4:
					case 8:
					case 9:
						if(1 == gift.getActionState() || gift.getActionState() == 5) {
							dlgToast = activity.getString(R.string.gift_toast_download);
						} else if(2 == gift.getActionState()) {
							dlgToast = activity.getString(R.string.gift_toast_download);
						}
						activity.showToast(dlgToast, 0);
						break;

					default:
						break;
					}
				}

				b = false;
			}
		}
		
		return b;
	}
	
	/**
	 * Picks a toast by error type; types 0 and 4 prefer the gift's own message. An unknown type
	 * shows an empty toast.
	 */
	public void showObtainError(int errorType, GiftInfo gift, final MarketBaseActivity activity) {
		String date = "";
		switch (errorType) {
			case 2:
				date = activity.getString(R.string.gift_cancel_reserve_dlg_content_faile);
				break;
				
			case 1:
				date = activity.getString(R.string.gift_reserve_dlg_content_faile);
				break;
				
			case 0:
				date = gift != null && !StringUtils2.isEmpty(gift.getMessage()) ?
						gift.getMessage() : activity.getString(R.string.gift_obtain_dlg_content_faile);
				break;
			case 4:
				date = gift != null && !StringUtils2.isEmpty(gift.getMessage()) ?
						gift.getMessage() : activity.getString(R.string.gift_over_obtain_dlg_content_faile);
				break;
			
		case 3:
			date = activity.getString(R.string.game_gift_reserve_fail_toast);
			break;
		}
		
		activity.showToast(date, 0);
	}
	
	/**
	 * Creates a new LoadingDialog on each call and keeps no reference to it; an unknown type shows
	 * an empty title.
	 */
	public void showProgressDialog(int progressType, final MarketBaseActivity activity) {
		String date = "";
		switch (progressType) {
		case 1:
			date = activity.getString(R.string.game_gift_reserving);
			break;
			
		case 0:
			date = activity.getString(R.string.game_gift_obtaining);
			break;
			
		case 2:
			date = activity.getString(R.string.game_gift_cancel_reserving);
			break;
			
		case 3:
			date = activity.getString(R.string.game_gift_over_obtaining);
			break;
		}
		LoadingDialog progressDialog = new LoadingDialog(activity);
		progressDialog.setDialogTitle(date);
		progressDialog.showLoading();
	}
    
    public void closeActivity(MarketBaseActivity activity) {
		if (!activity.isFinishing()) {
			activity.dismissAllDialogs();
		}

	}
    
    /**
     * The type argument is not passed on; listeners receive only the gift.
     */
    private void notifyGiftAdded(GiftInfo gift, int type) {
    	if(null != stateListeners) {
    		synchronized (stateListeners) {
	    		for (GiftStateListener listener : stateListeners) {
					listener.onGiftAdded(gift);
				}
    		}
    	}
	}
	
	private void notifyGiftRemoved(GiftInfo gift, int type) {
		if(null != stateListeners) {
			synchronized (stateListeners) {
				for (GiftStateListener listener : stateListeners) {
					listener.onGiftRemoved(gift);
				}
			}
		}
	}
	
	/**
	 * Colors the digits of rank on the assumption that they start at character 4 of the formatted
	 * string; rank 123 colors characters 4 to 7 (end exclusive).
	 */
	public CharSequence getReserveCountText(int rank, Context context) {
    	String text = context.getString(R.string.gift_reserve_count, rank);
		String rankStr = String.valueOf(rank);
		int rankStart = 4; //the index of the numbers in text.
		int rankEnd = (rankStr != null ? rankStr.length() : 0) + rankStart;
		
		return StringUtils2.colorSpan(text, context.getResources().getColor(R.color.gift_list_surplus), rankStart, rankEnd);
    }
    
	/**
	 * Names are kept by simple class name, so classes with the same simple name in different
	 * packages share one entry.
	 */
	public void registerActivity(MarketBaseActivity activity) {
		if(null != activity) {
			String name = activity.getClass().getSimpleName();
			if(!registeredActivities.contains(name)) {
				registeredActivities.add(name);
			}
		}
	}
	
	/**
	 * Finds the activity on screen, or, when none is resumed, the topmost registered activity on
	 * the stack that is not a DialogActivity. If the one on screen is a dialog, download or search
	 * activity, it is replaced by the topmost such registered activity, or kept when there is
	 * none. Returns false when nothing is found or activity is null, and otherwise compares the
	 * class names.
	 */
	public boolean isSameActivityClass(MarketBaseActivity activity) {
		MarketBaseActivity visibleActivity = MarketBaseActivity.getResumedActivity(true);
		if(null == visibleActivity) {
			// Walks a copy of the stack from the top, so the shared stack itself is not modified.
			List<MarketBaseActivity> copy = new ArrayList<MarketBaseActivity>(MarketBaseActivity.getActivityStack());
			
			while(copy.size() > 0) {
				MarketBaseActivity candidate = copy.remove(copy.size() - 1);
				if(!(candidate instanceof DialogActivity)) {
					if(registeredActivities.contains(candidate.getClass().getSimpleName())) {
						visibleActivity = candidate;
						break;
					}
				}
			}
		}
		
		if(null != visibleActivity && null != activity) {
			MarketBaseActivity old = visibleActivity;
			if(visibleActivity instanceof DialogActivity || visibleActivity instanceof DownloadActivity || visibleActivity instanceof SearchActivity) {
				List<MarketBaseActivity> copy = new ArrayList<MarketBaseActivity>(MarketBaseActivity.getActivityStack());
				
				while(copy.size() > 0) {
					MarketBaseActivity candidate = copy.remove(copy.size() - 1);
					if(!(candidate instanceof DialogActivity)) {
						if(registeredActivities.contains(candidate.getClass().getSimpleName())) {
							old = candidate;
							break;
						}
					}
				}
			}
			
			return old.getClass().getName() == activity.getClass().getName();
		}
		
		return false;
	}
	
    /**
     * Makes the find-then-save in addGift one step, so two concurrent calls cannot both insert the
     * same gift.
     */
    private Object lock = new Object();
    
	/**
	 * Inserts the gift only when no row with the same gid exists; the id is escaped before it goes
	 * into the selection. A null gift does nothing.
	 */
	public void addGift(GiftInfo gift) {
		if (gift != null) {
			synchronized (lock) {
				String selection = "gid" + "="
						+ DatabaseUtils.sqlEscapeString(String.valueOf(gift.getGiftId()));
				GiftInfo giftInfo = (GiftInfo) GiftDatabase.getInstance(appContext)
						.findGift(selection);
				// insert the gift if it is not stored yet
				if (giftInfo == null) {
					GiftDatabase.getInstance(appContext)
							.saveGift(gift);
				}
			}
		}
	}
	
	/**
	 * When the gift has no code, it fills the code from the stored row for the same gid, changing
	 * the gift passed in. If no row is found, the code stays null when it is copied.
	 */
	public void copyGiftToClipboard(GiftInfo gift, MarketBaseActivity activity) {
		if (gift != null) {
			android.text.ClipboardManager clip = (android.text.ClipboardManager) activity
					.getSystemService(Context.CLIPBOARD_SERVICE);

			if (gift.getGiftCode() == null) {
				String selection = "gid" + " = "
						+ DatabaseUtils.sqlEscapeString(String.valueOf(gift.getGiftId()));
				GiftInfo giftInfo = (GiftInfo) GiftDatabase.getInstance(appContext)
						.findGift(selection);
				if (giftInfo != null) {
					gift.setCode(giftInfo.getGiftCode());
				}
			}
			clip.setText(gift.getGiftCode());
		}
	}
	
	/**
	 * True only while a scrolled obtain for this gift is still waiting for its result.
	 */
	public boolean isReservedGift(GiftInfo gift) {
		if(null != reserveGiftById && reserveGiftById.containsKey(gift.getGiftId())) {
			return true;
		}
		
		return false;
	}
	
	public boolean isOverGift(GiftInfo gift) {
		if(null != overGiftById && overGiftById.containsKey(gift.getGiftId())) {
			return true;
		}
		
		return false;
	}

	public void addStateListener(GiftStateListener l) {
		synchronized (stateListeners) {
			if (l != null && !stateListeners.contains(l))
				stateListeners.add(l);
		}
	}

	/**
	 * Unlike addStateListener, there is no null check; removing a null or absent listener leaves
	 * the list unchanged.
	 */
	public void removeStateListener(GiftStateListener l) {
		synchronized (stateListeners) {
			stateListeners.remove(l);
		}
	}
}
