/*
 * Reports a third-party download's state: when input[0] is a DownloadInfo, the body carries its
 * source, network type, destination, state, id, error reasons, connection info and both URLs, and
 * the FVR marker is added in every case. Each instance has a tag that sets its cache suffix and a
 * mode that, with a stored network-level bit, decides offline mode.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.DownloadInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartDownloadState extends BaseRequest {

	private int flags ; // 联网配置标志位
	private int mode ;
	private String tag ;

	public ThirdPartDownloadState(Context context) {
		// No tag and mode -1, so the cache suffix is empty and offline mode is never chosen.
		this(context, null, -1) ;
	}
	
	/** Tagged with the number of the download's source. */
	public ThirdPartDownloadState(Context context, int source, int mode) {
		this(context, String.valueOf(source), mode) ;
	}

	public ThirdPartDownloadState(Context context, String tag, int mode) {
		super(context);
		this.tag = tag ;
		this.mode = mode ;
		// Flags are read once at construction; later preference changes do not reach this
		// instance.
		this.flags = AppPreferenceStore.getInstance(context).getKnetLevel() ;
	}

	@Override
	public String getKey() {
		return "POST_THIRDPART_DOWNLOAD_STATE";
	}
	
	@Override
	public int getVersion() {
		return 2 ;
	}
	
	@Override
	protected String getCacheSuffix() {
		// Uses the tag's hash code, e.g. tag "3" gives "51".
		return tag == null? "" : String.valueOf(tag.hashCode()) ;
	}

	@Override
	protected JSONObject buildBody(JSONObject obj, Object[] input)
			throws JSONException {
		if(input[0] instanceof DownloadInfo){
			DownloadInfo download = (DownloadInfo)input[0] ;
			obj.put("FROM", download.getFrom()) ;
			obj.put("NET_TYPE", (Integer)input[1]) ;
			obj.put("DEST_IP", download.getDestIp()) ;
			obj.put("STATE", (Integer)input[2]) ;
			obj.put("ID", download.getId()) ;

			String[][] reason = download.getErrorReasons();
			if(reason != null && reason.length > 0){
				JSONArray array = new JSONArray() ;
				for(String[] rs : reason){
					if(rs == null){
						// Stops at the first null row, so reasons after it are not sent.
						break ;
					}
					JSONArray re = new JSONArray() ;
					for(String r : rs){
						re.put(r) ;
					}
					array.put(re) ;
				}
				obj.put("ERROR_REASON", array) ;
			}
			String[] info = download.getConnectionInfo();
			if(info != null && info.length > 0){
				JSONArray array = new JSONArray() ;
				for(String inf : info){
					array.put(inf) ;
				}
				obj.put("CON_INFO", array) ;
			}
			obj.put("DOWNLOAD_URL", download.getDownloadUrl()) ;
			obj.put("REAL_DOWNLOAD_URL", download.getRealDownloadUrl()) ;
		}

		obj.put("FVR", "_v2") ;
		return obj;
	}

	@Override
	protected int handleBody(int status, JSONObject response, Object[] input)
			throws JSONException {
		return status;
	}

	@Override
	protected boolean isOfflineMode() {
		// Offline only for mode 0 with bit 8 set, e.g. flags 12 qualifies and flags 4 does not.
		return mode == 0 && (flags & 8) > 0 ;
	}
}
