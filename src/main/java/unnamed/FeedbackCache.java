package unnamed;

import android.content.Context;

import com.priravan.market.model.FeedbackInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton cache of feedback threads. The list lives in memory in infos and is mirrored to one
 * JSON file in the app's files directory. Listeners are told about updates and read-marks.
 */
public class FeedbackCache {

	private Context context;
	private List<FeedbackInfo> infos;
	private static FeedbackCache instance;
	
	public static Object lock = new Object();
	
	private final String cacheFileName = "MESSAGE_LIST_INFO_V3";
	private String cacheDirPath;
	private File cacheFile;
	private boolean enabled = true;
	private boolean changed = false;
	
	private List<CacheListener> listeners = new LinkedList<CacheListener>();
	private List<FeedbackInfo> fetchedInfos;
	
	private FeedbackCache(Context context) {
		this.context = context;
		infos = new Vector<FeedbackInfo>();
		try {
			// If resolving the files directory throws, cacheFile stays null and ensureCacheFile
			// repeats this setup before the next write.
			cacheDirPath = this.context.getFilesDir().getAbsolutePath() + File.separator;
			File dir = new File(cacheDirPath);
			if(!dir.exists() || !dir.isDirectory()) {
				dir.mkdirs();
			}
			cacheFile = new File(cacheDirPath + cacheFileName);
		} catch (Exception e) {
			Logger.exception(e);
			cacheFile = null;
		}
	}
	
	/**
	 * Synchronized so that concurrent first calls build one instance. The context passed on later
	 * calls is ignored.
	 */
	public synchronized static FeedbackCache getInstance(Context context) {
		if(instance == null) {
			instance = new FeedbackCache(context);
		}
		return instance;
	}
	
	public void addListener(CacheListener listener) {
		synchronized (listeners) {
			if(listener != null && !listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}
	
	public void removeListener(CacheListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}
	
	private void notifyRemoved() {
		synchronized (listeners) {
			for (CacheListener listener : listeners) {
				if(listener != null) {
					listener.onRemoved();
				}
			}
		}
	}
	
	private void notifyUpdated() {
		synchronized (listeners) {
			for (CacheListener listener : listeners) {
				if(listener != null) {
					listener.onUpdated();
				}
			}
		}
	}
	
	public interface CacheListener {
		void onUpdated();
		void onRemoved();
	}
	
	/**
	 * Each DATA entry is a positional array: 0 id, 1 title, 2 reply count, 3 unread count, 4 last
	 * time, 5 status, 6 read flag, 8 last message. Indexes 0 to 5 are required and throw
	 * JSONException if absent, while 6 and 8 fall back to false and empty. An empty or literal
	 * "null" DATA leaves the list unchanged. Parsed items are appended to the list passed in.
	 */
	public List<FeedbackInfo> parseInfos(List<FeedbackInfo> infos, JSONObject json) throws JSONException {
		String dataStr = json.optString("DATA");
		if(!StringUtils2.isEmpty(dataStr) && !"null".equals(dataStr) && !StringUtils2.isEmpty(json.toString())) {
			JSONArray array = new JSONArray(dataStr);
			for (int i = 0; i < array.length(); i++) {
				JSONArray objArray = array.getJSONArray(i);
				FeedbackInfo info = new FeedbackInfo();
				info.setRawJson(objArray.toString());
				info.setId(objArray.getString(0));
				info.setTitle(objArray.getString(1));
				info.setReplyCount(objArray.getInt(2));
				info.setUnreadCount(objArray.getInt(3));
				info.setLastTime(objArray.getString(4));
				info.setStatus(objArray.getInt(5));
				info.setRead(objArray.optBoolean(6));
				info.setLastMessage(objArray.optString(8));
				infos.add(info);
			}
		}
		return infos;
	}
	
	/**
	 * Writes the same positional layout that parseInfos reads, so the two must change together.
	 */
	public JSONObject toJson(List<FeedbackInfo> data) throws JSONException {
		JSONObject ans = new JSONObject();
		JSONArray array = new JSONArray();
		for(int i = 0, size = data.size(); i < size; i++) {
			FeedbackInfo item = data.get(i);
			JSONArray objArray = new JSONArray();
			objArray.put(item.getId());
			objArray.put(item.getTitle());
			objArray.put(item.getReplyCount());
			objArray.put(item.getUnreadCount());
			objArray.put(item.getLastTime());
			objArray.put(item.getStatus());
			objArray.put(item.isRead());
			if(!StringUtils2.isEmpty(item.getRawJson())) {
				// keep the remaining fields of the original record, index 8 holds the latest message
				JSONArray rawArray = new JSONArray(item.getRawJson());
				// Pads the new array up to the raw record's length by copying raw fields by
				// position, but index 8 always takes the current last message. For example, a raw
				// record of 10 items gives 7 fresh fields, then raw index 7, the last message, and
				// raw index 9.
				while(rawArray.length() > objArray.length()) {
					if(objArray.length() == 8) {
						objArray.put(item.getLastMessage());
					} else {
						objArray.put(rawArray.opt(objArray.length()));
					}
				}
			}
			array.put(objArray);
		}
		ans.put("DATA", array);
		Logger.d("feedback cache :" + ans.toString());
		return ans;
	}
	
	/**
	 * Returns null when the file is missing, or when its JSON cannot be parsed (the file is then
	 * deleted). Returns an empty list when the file is empty.
	 */
	public List<FeedbackInfo> loadInfos() {
		List<FeedbackInfo> infos = null;
		if(!cacheFileExists()) {
			return null;
		} else {
			infos = new ArrayList<FeedbackInfo>();
		}
		String cacheString = readCacheFile();
		if(StringUtils2.isEmpty(cacheString)) {
			return infos;
		}
		try {
			JSONObject json = new JSONObject(cacheString);
			infos = parseInfos(infos, json);
		} catch (JSONException e) {
			Logger.exception(e);
			cacheFile.delete();
			return null;
		}
		return infos;
	}
	
	/**
	 * Returns null when the file is missing or cannot be opened. An I/O error while reading also
	 * returns null and deletes the file.
	 */
	public String readCacheFile() {
		if(!cacheFileExists()) return null;
    	FileReader fileReader = null;
    	String ans = null;
    	StringBuilder builder = new StringBuilder();
    	try {
    		fileReader = new FileReader(cacheFile);
    		int len = 0;
    		char[] buffer = new char[1024];    		
    		while( -1 != (len = fileReader.read(buffer))) {
    			builder.append(buffer, 0, len);
    		}
    		ans = builder.toString();
    	} catch (FileNotFoundException e) {
    		Logger.exception(e);
    	} catch (IOException e) {
    		Logger.exception(e);
    		cacheFile.delete();
    	} finally {
    		if(fileReader != null) {
    			try {
					fileReader.close();
				} catch (IOException e) {
					Logger.exception(e);
				}
    		}
    	}
    	return ans;
	}
	
	/**
	 * Replaces the whole file contents. Returns false if the file cannot be created or
	 * serialization fails.
	 */
	public boolean writeCacheFile(List<FeedbackInfo> data) {
		boolean result = false;
		if(!cacheFileExists() && !ensureCacheFile()) {
        	return result;
        }
    	FileWriter fileWriter = null;
    	try {
    		fileWriter = new FileWriter(cacheFile);
    		String jdata = toJson(data).toString();
			fileWriter.write(jdata);
			result = true;
    	} catch (FileNotFoundException e) {
    		Logger.exception(e);
    	} catch (IOException e) {
    		Logger.exception(e);
    	} catch (NullPointerException e) {
    		Logger.exception(e);
    	} catch (JSONException e) {
    		Logger.exception(e);
    	} finally {
    		if(fileWriter != null) {
    			try {
					fileWriter.close();
				} catch (IOException e) {
					Logger.exception(e);
				}
    		}
    	}
    	return result;
	}
	
	public boolean ensureCacheFile() {
		boolean result = false;
		if(cacheFile == null) {
			try {
				cacheDirPath = this.context.getFilesDir().getAbsolutePath() + File.separator;
				File dir = new File(cacheDirPath);
				if(!dir.exists() || !dir.isDirectory()) {
					dir.mkdirs();
				}
				cacheFile = new File(cacheDirPath + cacheFileName);
			} catch (Exception e) {
				Logger.exception(e);
				cacheFile = null;
				return result;
			}
		} else {
			File dir = new File(cacheDirPath);
			if(!dir.exists() || !dir.isDirectory()) {
				dir.mkdirs();
			}
		}
		try {
			result = cacheFile.createNewFile();
		} catch (IOException e) {
			Logger.exception(e);
		}
		return result;
	}
	
	public boolean cacheFileExists() {
		if(cacheFile != null && cacheFile.exists() && cacheFile.isFile()) {
			return true;
		} else {
			return false;
		}
	}
	
	public int refreshUnread(String sessionKey) {
		return refresh(sessionKey, null);
	}
	
	/**
	 * Merges the server list in fetchedInfos with the saved list, rewrites the cache and returns
	 * the sum of unread counts over threads not marked read.
	 */
	public int refresh(String sessionKey, FeedbackInfo current) {
		int ans = 0;
		boolean needNotify = false;
		// Snapshot of the previous list, used below to detect threads that were not there before.
		List<FeedbackInfo> cacheInfos = new Vector<FeedbackInfo>(this.infos);
		this.infos.clear();
		fetchedInfos = new ArrayList<FeedbackInfo>();
		FeedbackRequest request = new FeedbackRequest(this.context);
		request.setSessionKey(sessionKey);
		request.setParams(new Object[0]).setOutput(fetchedInfos).execute();
		
		List<FeedbackInfo> localInfos = loadInfos();
		// With no saved data, the server list is taken as is, sorted newest first.
		if(localInfos == null || localInfos.size() == 0) {
			Collections.sort(fetchedInfos, timeComparator);
			this.infos.addAll(fetchedInfos);
		} else if(fetchedInfos == null || fetchedInfos.size() == 0){
			this.infos.addAll(localInfos);
		} else {
			for(int i = 0; i < fetchedInfos.size(); i++) {
				FeedbackInfo fetched = fetchedInfos.get(i);
				if(localInfos.contains(fetched)) {
					FeedbackInfo local = localInfos.get(localInfos.indexOf(fetched));
					// More replies on the server than saved adds the server's unread count to the
					// saved one. Equal reply counts keep the saved unread state, and fewer replies
					// mark the thread read.
					if(local.getUnreadCount() >= 0 && local.getReplyCount() < fetched.getReplyCount()) {
						fetched.setUnreadCount(local.getUnreadCount() + fetched.getUnreadCount());
						fetched.setRead(false);
					} else if(local.getReplyCount() == fetched.getReplyCount()) {
						if(local.getUnreadCount() > 0) {
							fetched.setRead(false);
						} else {
							fetched.setUnreadCount(0);
							fetched.setRead(true);
						}
					} else {
						fetched.setRead(true);
					}
				} else {
					// A thread missing from the saved list counts as unread.
					fetched.setRead(false);
				}
				if(current != null && current.getId().equals(fetched.getId())) {
					needNotify = true;
				}
				// Removing matches leaves only saved threads the server did not return. These are
				// appended after the server ones so they are not lost.
				localInfos.remove(fetched);
				this.infos.add(fetched);
			}
			
			if(localInfos != null && localInfos.size() > 0) {
				this.infos.addAll(localInfos);
			}
		}
		writeCacheFile(this.infos);
		for (FeedbackInfo info : this.infos) {
			if(!info.isRead()) {
				ans += info.getUnreadCount();
			}
			// Notification needs a thread not equal to any in the snapshot, or one matching
			// current.
			if(!needNotify && !cacheInfos.contains(info)) {
				needNotify = true;
			}
		}
		
		// Listeners are not called when nothing is unread, even if the list changed.
		if(ans > 0 && needNotify) {
			notifyUpdated();
		}
		return ans;
	}
	
	/**
	 * Orders by the lastTime string descending, so the time format must sort lexically. A null
	 * time compares equal to anything.
	 */
	Comparator<FeedbackInfo> timeComparator = new Comparator<FeedbackInfo>() {
		@Override
		public int compare(FeedbackInfo lhs, FeedbackInfo rhs) {
			int ans = 0;
			try {
				if(lhs.getLastTime() != null && rhs.getLastTime() != null) {
					ans = rhs.getLastTime().compareTo(lhs.getLastTime());
				}
			} catch(Exception e) {}
			return ans;
		}
	};
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public boolean isEnabled() {
		return this.enabled;
	}
	
	public boolean isChanged() {
		return changed;
	}
	
	/**
	 * Matches by FeedbackInfo.equals, not identity. The stored copy is changed, saved, and then
	 * listeners are notified.
	 */
	public void markRead(FeedbackInfo newA) {
		int i = infos.indexOf(newA);
		if (i >= 0 && i < infos.size()) {
			FeedbackInfo oldA = infos.get(i);
			if (oldA != null) {
				oldA.setRead(true);
				oldA.setUnreadCount(0);
			}
			writeCacheFile(infos);
			notifyRemoved();
		}
	}
	
	public boolean isReadById(String id) {
		for (FeedbackInfo feedbackInfo : infos) {
			if(feedbackInfo.getId().equals(id)) {
				return feedbackInfo.isRead();
			}
		}
		return false;
	}
	
	public int countUnread() {
		int count = 0;
		for (FeedbackInfo info : infos) {
			if(!info.isRead()) {
				count++;
			}
		}
		return count;
	}
	
	public FeedbackInfo findById(String id) {
		for (FeedbackInfo feedbackInfo : infos) {
			if(feedbackInfo.getId().equals(id)) {
				return feedbackInfo;
			}
		}
		return null;
	}
	
	public void removeInfo(FeedbackInfo info) {
		if(infos != null) {
			infos.remove(info);
		}
	}
	
	/**
	 * Copies only the last message and time onto the stored copy, then re-sorts newest first
	 * before saving.
	 */
	public void updateInfo(FeedbackInfo info) {
		int i = infos.indexOf(info);
		if (i >= 0 && i < infos.size()) {
			FeedbackInfo oldA = infos.get(i);
			if (oldA != null) {
				oldA.setLastMessage(info.getLastMessage());
				oldA.setLastTime(info.getLastTime());
			}
			Collections.sort(infos, timeComparator);
			writeCacheFile(infos);
			notifyUpdated();
		}
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public List<FeedbackInfo> getInfos() {
		return infos;
	}
}
