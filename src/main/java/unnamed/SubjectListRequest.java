/*
 * Requests a page of subjects at protocol version 3, optionally filtered by category. On a 200
 * reply it fills up to three caller lists: subjects from DATA in output[0], banners from BANNER in
 * output[1] and topics in output[2]. A parsed subject is marked visited when CommentManager finds
 * a matching record, and its approval count is then reconciled with that record. The cache key
 * includes the category and the version, so each category is cached on its own, and prefetch is
 * enabled.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.SubjectInfoNew;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题列表
 * 
 */
public class SubjectListRequest extends BaseRequest {
	public SubjectListRequest(Context context) {
		super(context);
	}

	@Override
	protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
		if(code == 200 && body != null) {
		    if(output != null && output.length >= 1) {
    			List<SubjectInfoNew> list = (List<SubjectInfoNew>)output[0];
    			// The list is cleared before DATA is read. getString throws JSONException when
    			// DATA is absent, which leaves the list empty and skips the banner lists.
    			list.clear();
    			String data = body.getString("DATA");
    			if(!StringUtils2.isEmpty((CharSequence) data) && list != null) {
    				JSONArray array = new JSONArray(data);
    				for(int i = 0; i<array.length(); ++i) {
    					SubjectInfoNew subject = parseSubjectInfo(array.getJSONArray(i));
    					if(subject != null) {
    					    // The lookup record holds the subject id as its time and the subject
    					    // type as text in its name. Its size is not set here.
    					    FeatureInfo feature = new FeatureInfo();
                            feature.setTime(subject.getSubjectId());
                            feature.setName("" + subject.getSubjectType());
                            feature.setType(1);
                            FeatureInfo comment = CommentManager.getInstance(mContext).findComment(feature);
    					    if(comment == null) {
    					        subject.setVisited(false);
    					    } else {
    					        subject.setVisited(true);
                                // The shown approval count becomes the larger of the server and stored
                                // counts. When the server has more, the stored record is deleted.
                                if(subject.getApprovalCount() > comment.getSize()) {
                                    comment.setSize(subject.getApprovalCount());
                                    CommentManager.getInstance(mContext).deleteComment(comment);
                                } else {
                                    subject.setApprovalCount((int) comment.getSize());
                                }
    					    }
    					    list.add(subject);
                        }
    				}
    				putListMeta(list, new String[]{"DATA"});
    			}
		    }
		    // The banner and topic lists are handled apart from DATA. bannerList is cleared even
		    // when BANNER is absent. topicList is cleared only when a non-empty banner string
		    // exists and output[2] is a List.
		    if(output != null && output.length >= 2) {
                List bannerList = (List)output[1];
                bannerList.clear();
                if(body.has("BANNER")) {
                    String banner = body.getString("BANNER");
                    if(!StringUtils2.isEmpty((CharSequence) banner) && bannerList != null) {
                        List topicList = null;
                        if(output.length >= 3 && output[2] instanceof List<?>) {
                        	topicList = (List)output[2];
                        	topicList.clear();
                        }
                    	// CACHE_EXPIRED_RES defaults to false when it is absent.
                    	AppBannerParser.parseBannerData(this, banner, bannerList, topicList,
                        			false, null, mContext, 
                        			body.optBoolean("CACHE_EXPIRED_RES"),
                        			0);
                    }
                }
		    }
		}
		return code;
	}

	/**
	 * Maps a positional array to a subject in this order: type, id, title, icon, image, update
	 * time, view count, approval count, summary, comment count and description. It returns null
	 * only for a null array.
	 */
	public static SubjectInfoNew parseSubjectInfo(JSONArray array) {
	    SubjectInfoNew subject = null;
		if(array != null) {
	        subject = new SubjectInfoNew();
	        subject.setSubjectType(array.optInt(0));
	        subject.setSubjectId(array.optLong(1));
	        subject.setTitle(array.optString(2));
	        subject.setIconUrl(array.optString(3));
	        subject.setImageUrl(array.optString(4));
	        subject.setUpdateTime(array.optString(5));
	        subject.setViewCount(array.optString(6));
	        // The approval count arrives as text. A missing value falls back to "0" and gives 0,
	        // while non-numeric text throws NumberFormatException.
	        subject.setApprovalCount(Integer.parseInt(array.optString(7, "0")));
	        subject.setSummary(array.optString(8));
	        subject.setCommentCount(array.optInt(9));
	        subject.setDescription(array.optString(10));
	    }
        return subject;
    }

	@Override
	protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
		JSONObject json = body;
		if(input != null) {
			//起始位置
			json.put("LIST_INDEX_START", input[0]);
			//获取item个数
			json.put("LIST_INDEX_SIZE", input[1]);
			//有分类ID则筛选
			if(input.length >= 3) {
			    json.put("CATEGORY_ID", input[2]);
			}
		} else {
			json = null;
		}
		return json;
	}

	@Override
	public String getKey() {
		return "SUBJECT_LIST_DISCOVERY";
	}
	
	@Override
	protected int getVersion() {
        return 3;
    }
	
	 /**
     * 本地缓存的key，包含分类ID和版本
     */
    @Override
    protected String getCacheKey(Object... params) {
        // Reads the input field rather than params. Input {0, 20, 7} gives
        // "SUBJECT_LIST_DISCOVERY7_v3", and a two-element input gives "SUBJECT_LIST_DISCOVERY_v3".
        return getKey() + (input != null && input.length > 2 ? input[2] : "") + "_v" + getVersion();
    }
    
    @Override
    protected boolean shouldPrefetch() {
        return true;
    }
}
