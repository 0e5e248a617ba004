/*
 * Fetches a subject's detail page. It either returns the raw reply text or parses the reply into a
 * CommentData article. buildBody saves the subject id in mSubjectId, and handleBody stamps that id
 * on every parsed app, so the body has to be built before the reply is handled. Type 1 items
 * become app entries. Type 2 items hold a markup fragment that parseContentHtml walks with a pull
 * parser into text and image entries. Type 3 items store an image URL in PrefsCache.
 * fillSubjectInfo then copies counters onto the subject and reconciles its approval count with a
 * stored record.
 */
package unnamed;

import android.content.Context;
import android.util.Xml;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.SubjectDetailCommentInfo;
import com.priravan.market.model.SubjectInfoNew;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SubjectDetailListRequest extends BaseRequest {
	/**
	 * The subject id from the most recent buildBody. It stays 0 until a Long arrives, and it keeps
	 * its earlier value when a later input has no Long at index 2.
	 */
	private long mSubjectId;
	/**
	 * Scratch buffer and matcher that rewriteSrc3g reuses on every call; the buffer is emptied at
	 * the start of each call.
	 */
	private StringBuffer mBuffer = new StringBuffer();
	private Matcher mMatcher;
    /**
     * Matches the literal text "3gsrc".
     */
    private static Pattern src3gPattern = Pattern.compile("3gsrc");
	public SubjectDetailListRequest(Context context) {
		this(context, null);
	}

	public SubjectDetailListRequest(Context context, String path) {
		super(context, path);
	}

	@Override
	protected int handleBody(int code, JSONObject body, Object[] output) throws JSONException {
		if(body != null && code == 200 && output != null) {
		    // There are two output shapes. If output[0] is a StringBuilder, it receives the raw
		    // reply JSON and output[1] must be a SubjectInfoNew. If output[0] is a CommentData, it
		    // receives the parsed items. Any other type leaves the output untouched.
		    if(output[0] instanceof StringBuilder) {
		        ((StringBuilder)output[0]).append(body.toString());
		        fillSubjectInfo(body, (SubjectInfoNew)output[1]);
		    } else if(output[0] instanceof CommentData) {
	            // getString throws JSONException when DATA is missing, and fillSubjectInfo is then
	            // skipped.
	            String data = body.getString("DATA");
	            CommentData article = (CommentData)output[0];
	            if(!StringUtils2.isEmpty((CharSequence) data)) {
	                JSONArray list = new JSONArray(data);
	                for(int i = 0; i<list.length(); ++i) {
	                    JSONObject item = list.getJSONObject(i);
	                    int type = item.optInt("TYPE");
	                    // Each element of INFO is a positional app array and becomes its own type
	                    // 1 item, in server order. The apps gathered for item i get list metadata
	                    // under DATA/i/INFO.
	                    if(type == 1) {
	                        JSONArray info = item.getJSONArray("INFO");
	                        List<AppInfo> apps = new ArrayList<AppInfo>();
	                        for(int j =0; j<info.length(); ++j) {
	                            SubjectDetailCommentInfo comment = new SubjectDetailCommentInfo();
	                            comment.setItemType(1);
	                            AppInfo app = AppBannerParser.parseAppInfo(info.getJSONArray(j));
	                            app.setSubjectId(mSubjectId);
	                            comment.setAppInfo(app);
	                            apps.add(app);
	                            article.addItem(comment);
	                        }
	                        putListMeta(apps, new String[]{"DATA", String.valueOf(i), "INFO"});
	                    } else if(type == 2) {
	                        // COMPOUND_TEXT is required here; getString throws when it is absent.
	                        parseContentHtml(item.getString("COMPOUND_TEXT"), article);
	                    } else if(type == 3) {
	                        JSONObject info = item.getJSONObject("INFO");
	                        if(info != null) {
	                            // Each type 3 item overwrites the stored URL, so the last one
	                            // wins. getJSONObject throws rather than returning null when INFO
	                            // is absent.
	                            PrefsCache.getInstance(mContext).setSubjectDetailImgUrl(info.optString("IMAGE_URL"));
	                        }
                    }
	                }
	            }
	            // Runs even when DATA is empty, so any 200 reply in this branch fills the subject
	            // counters.
	            fillSubjectInfo(body, article.getSubjectInfo());
		    }
		}
		return code;
	}

    /**
     * 填充subject信息
     */
    private void fillSubjectInfo(JSONObject body, SubjectInfoNew subject) {
        if(subject != null && body != null) {
            // The opt getters leave missing fields as an empty string or 0.
            subject.setUpdateTime(body.optString("UPDATE_TIME"));
            subject.setViewCount(body.optString("VIEW_CNT"));
            subject.setApprovalCount(body.optInt("LIKE_CNT"));
            subject.setDescription(body.optString("SUBJECT_DESC"));
            subject.setCommentCount(body.optInt("COMMENT_CNT"));
            
            // The lookup record holds the subject id as its time, the subject type as text in its
            // name, type 1 and the comment count as its size. If findComment returns a record, the
            // subject is marked visited.
            FeatureInfo feature = new FeatureInfo();
            feature.setTime(subject.getSubjectId());
            feature.setName("" + subject.getSubjectType());
            feature.setType(1);
            feature.setSize(subject.getCommentCount());
            FeatureInfo comment = CommentManager.getInstance(mContext).findComment(feature);
            if(comment == null) {
                subject.setVisited(false);
            } else {
                subject.setVisited(true);
                // The shown approval count ends up as the larger of the server and stored counts. Server 12
                // and stored 10 deletes the record and shows 12. Server 8 and stored 10 shows 10.
                if(subject.getApprovalCount() > comment.getSize()) {
                    comment.setSize(subject.getApprovalCount());
                    CommentManager.getInstance(mContext).deleteComment(comment);
                } else {
                    subject.setApprovalCount((int) comment.getSize());
                }
            }
        }
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
		JSONObject json = body;
		if(json != null) {
		    // Input order is start index, page size, subject id, display type, source position and
		    // an optional subject type. Once three elements are present, indexes 3 and 4 are read
		    // as well, so at least five are needed. With fewer than three, the body is sent
		    // without these fields.
		    if(input != null && input.length >= 3) { 
    			json.put("LIST_INDEX_START", input[0]);
    			json.put("LIST_INDEX_SIZE", input[1]);
    			//专题id
    			if(input[2] != null && input[2] instanceof Long) {
    		        mSubjectId = (Long)input[2];
                }
    			// When input[2] is not a Long, SUBJECT_ID falls back to the id kept from an
    			// earlier call.
    			json.put("SUBJECT_ID", mSubjectId);
    			//专题内容显示类型
    			json.put("TYPE", input[3]);
    			//源positon
    			json.put("SRC_POSITION", (Integer)input[4]);
    			if(input.length >= 6) {
    			    json.put("SUBJECT_TYPE", input[5]);
    			}
		    }
		}
		return json;
	}
    
    private void parseContentHtml(String content, CommentData article) {
        XmlPullParser parser = Xml.newPullParser();
        PageInfo image = null;
		// src3g is rewritten first. The <xml> wrapper gives the parser a single root, so a
		// fragment with several top-level nodes parses as one document.
		content = rewriteSrc3g(content);
        StringReader contentReader = new StringReader("<xml>" + content.trim() + "</xml>");
        try {
            parser.setInput(contentReader);
            int eventType = parser.getEventType();
            while(eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    // The image is created on the img start tag and added on its end tag. The pull
                    // parser reports both events for a self-closing <img/>, so that still yields
                    // one item.
                    if("img".equals(parser.getName())) {
                        image = new PageInfo();
                        // A missing or non-numeric width or height leaves the image size unset.
                        try {
                            // Width goes to columns and height to rows. Width is parsed first, so
                            // a bad width also leaves the height unset.
                            image.setColumns(Integer.parseInt(parser.getAttributeValue(null, "width")));
                            image.setRows(Integer.parseInt(parser.getAttributeValue(null, "height")));
                        } catch (NumberFormatException e) {
                            Logger.error(e);
                        }
                        // src goes to the header and src3g to the footer. Level 20 is the same
                        // level the loader gives its banner image.
                        image.setHeader(parser.getAttributeValue(null, "src"));
                        image.setFooter(parser.getAttributeValue(null, "src3g"));
                        image.setLevel(20);
                    }    
                    break;
                case XmlPullParser.END_TAG:
                    if("img".equals(parser.getName())) {
                        SubjectDetailCommentInfo comment = new SubjectDetailCommentInfo();
                        comment.setItemType(2);
                        comment.setPageInfo(image);
                        article.addItem(comment);
                    }
                    break;
                case XmlPullParser.TEXT:
                    // Whitespace-only text between tags is dropped. Each remaining text run
                    // becomes a level 19 text item, kept in document order with the images.
                    String text = parser.getText().trim();
                    if(!StringUtils2.isEmpty((CharSequence) text)) {
                        NameInfo name = new NameInfo();
                        name.setName(text);
                        name.setLevel(19);
                        SubjectDetailCommentInfo comment = new SubjectDetailCommentInfo();
                        comment.setItemType(2);
                        comment.setNameInfo(name);
                        article.addItem(comment);
                    }
                    break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            Logger.error(e);
        } catch (IOException e) {
            Logger.error(e);
        }
    }
    
    private String rewriteSrc3g(String params) {
        // Clears the shared buffer, then replaces every "3gsrc" with "src3g". For example, <img
        // 3gsrc="a"> becomes <img src3g="a">, which the img handler reads as the footer URL.
        mBuffer.delete(0, mBuffer.length());
        mMatcher = src3gPattern.matcher(params);
        while (mMatcher.find()) {
            mMatcher.appendReplacement(mBuffer, "src3g");
        }
        mMatcher.appendTail(mBuffer);
        return mBuffer.toString();
    }

	@Override
	public String getKey() {
		return "SUBJECT_DETAIL_LIST_DISCOVERY";
	}
	
	@Override
	protected int getVersion() {
        return 26;
    }
}
