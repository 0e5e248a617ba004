/*
 * Loads one comment's header and a page of its replies. buildBody stores subjectId, packageName
 * and commentFrom from the arguments. handleBody either appends the raw reply to a StringBuilder
 * in res[0], or fills the comment object in res[0] on the first page (res[2] equal to 0) and
 * rebuilds the reply list in res[1]. commentFrom is only set by buildBody, so isCacheable and
 * handleBody see the value from the last body that was built. That value chooses both whether the
 * request is cacheable and which reply class is created.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppCommentInfo;
import com.priravan.market.model.AppCommentReplyInfo;
import com.priravan.market.model.SubjectDetailCommentInfo;
import com.priravan.market.model.SubjectDetailCommentReplyInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoftCommentDetailList extends BaseRequest {

    private long subjectId = 0;
    private String packageName = "";
    /**
     * Stays 0 until buildBody parses args[5].
     */
    private int commentFrom = 0;

    public SoftCommentDetailList(final Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "SOFT_COMMENT_DETAIL_LIST";
    }

    @Override
    protected boolean isCacheable() {
        try {
            if (commentFrom == 1) {
                // With commentFrom 1, the request is cacheable only when the stored input has a
                // start index of 0 at position 3. A start index that is not an Integer falls back
                // to the base answer.
                return null != input && 3 < input.length && ((Integer) input[3]).intValue() == 0;
            }
        } catch (ClassCastException e) {
            return super.isCacheable();
        }
        return super.isCacheable();
    }

    @Override
    protected String getCacheKey(Object... args) {
        subjectId = Long.parseLong(args[0].toString());
        packageName = args[1].toString();
        StringBuilder key = new StringBuilder();
        // The package and the comment id are joined without a separator; package "a.b" and id 42
        // give "SOFT_COMMENT_DETAIL_LIST_a.b42".
        key.append(getKey())
                .append("_").append(packageName)
                .append(args[2]);
        return "" + key;
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] args) throws JSONException {
        subjectId = Long.parseLong(args[0].toString());
        body.put("SOFT_ID", subjectId);
        packageName = args[1].toString();
        body.put("COMMENT_ID", args[2]);
        body.put("LIST_INDEX_START", args[3]);
        body.put("LIST_INDEX_SIZE", args[4]);

        // args[5] must have a string form that is an integer, or Integer.parseInt throws
        // NumberFormatException.
        commentFrom = Integer.parseInt(args[5].toString());
        body.put("COMMENT_FROM", commentFrom);
        return body;
    }

    @Override
    protected int handleBody(int status, JSONObject resp, Object[] res) throws JSONException {
        if (null != resp) {
            if (res[0] instanceof StringBuilder) {
                ((StringBuilder) res[0]).append(resp.toString());
            } else {
                JSONObject data = resp.optJSONObject("DATA");
                List<AppCommentReplyInfo> replys = (List<AppCommentReplyInfo>) res[1];
                // The reply list is cleared even when DATA is missing.
                replys.clear();
                if (null != data) {
                    AppCommentInfo comment = null;
                    if (res[0] instanceof SubjectDetailCommentInfo) {
                        comment = (SubjectDetailCommentInfo) res[0];
                    } else if (res[0] instanceof AppCommentInfo) {
                        comment = (AppCommentInfo) res[0];
                    }
                    int replyIndex = ((Integer) res[2]).intValue();
                    // The comment header is parsed only for the first page. res[2] must be an
                    // Integer.
                    if (0 == replyIndex) {
                        JSONObject commentInfo = data.optJSONObject("COMMENT_INFO");
                        if (null != commentInfo) {
                            JSONArray commentFields = commentInfo.optJSONArray("COMMENT");
                            if (null != commentFields) {
                                // Reply type 1 marks the UserMessageDetailListRequest subclass;
                                // everything else gets 2.
                                if (this instanceof UserMessageDetailListRequest) {
                                    comment.setReplyType(1);
                                } else {
                                    comment.setReplyType(2);
                                }
                                comment.setSubjectId(subjectId);
                                comment.setPackageName(packageName);
                                // The comment id arrives as text, and non-numeric text throws
                                // NumberFormatException. A missing status defaults to 1.
                                comment.setCommentId(Long.parseLong(commentFields.optString(0)));
                                comment.setContent(commentFields.optString(1));
                                comment.setCommentTime(commentFields.optString(2));
                                comment.setClientVersion(commentFields.optString(3));
                                comment.setRating(commentFields.optInt(4));
                                comment.setLikeCount(commentFields.optInt(5));
                                comment.setDevice(commentFields.optString(6));
                                comment.setStatus(commentFields.optInt(7, 1));
                                comment.setLocation(commentFields.optString(8));

                                // Works like the lookup in CommentSectionList.parseComment, except
                                // that the like count is not part of the key. When the server
                                // count is higher, the raised size is saved through DbManeger
                                // instead of deleting the record.
                                FeatureInfo fi = new FeatureInfo();
                                fi.setTime(comment.getCommentId());
                                fi.setName(packageName);
                                fi.setType(2);
                                fi = CommentManager.getInstance(context).findComment(fi);
                                if (fi == null) {
                                    comment.setLiked(false);
                                } else {
                                    comment.setLiked(true);
                                    if (comment.getLikeCount() > fi.getSize()) {
                                        fi.setSize(comment.getLikeCount());
                                        DbManeger.getInstance(context).saveFeature(fi);
                                    } else {
                                        comment.setLikeCount(fi.getSize());
                                    }
                                }
                            }
                            JSONArray user = commentInfo.optJSONArray("USER");
                            if (null != user) {
                                UserInfo u = new UserInfo();
                                u.setId(Long.parseLong(user.optString(0)));
                                u.setNickName(user.optString(1));
                                u.setIconUrl(user.optString(2));
                                u.setVerified(0 != user.optInt(3));
                                comment.setUser(u);
                            }
                        }
                    }

                    JSONArray replysArr = data.optJSONArray("REPLY_INFOS");
                    if (null != replysArr) {
                        JSONArray e1;
                        AppCommentReplyInfo reply;
                        for (int i = 0; i < replysArr.length(); i++) {
                            e1 = replysArr.optJSONArray(i);
                            // commentFrom 1 creates plain AppCommentReplyInfo replies; any other
                            // value creates SubjectDetailCommentReplyInfo.
                            if (commentFrom == 1) {
                                reply = new AppCommentReplyInfo(comment);
                            } else {
                                reply = new SubjectDetailCommentReplyInfo(comment);
                            }
                            reply.setParentComment(comment);
                            if (this instanceof UserMessageDetailListRequest) {
                                reply.setReplyType(1);
                            } else {
                                reply.setReplyType(2);
                            }
                            parseReply(reply, e1, subjectId, packageName);
                            if (commentFrom == 1) {
                                replys.add(reply);
                            } else {
                                replys.add((SubjectDetailCommentReplyInfo) reply);
                            }
                        }
                    }
                }
            }
        }
        return status;
    }

    /**
     * Fills a reply from a positional array: indices 0 to 3 are the user, 4 to 10 the reply, and
     * 11 to 13 the feedback. The user id and reply id are parsed from text, so a missing value
     * gives "" and throws NumberFormatException. A missing status defaults to 1.
     */
    public static final void parseReply(AppCommentReplyInfo reply, JSONArray e1, final long me_id, final String me_pkg) throws JSONException {
        reply.setSubjectId(me_id);
        reply.setPackageName(me_pkg);

        UserInfo u = new UserInfo();

        u.setId(Long.parseLong(e1.optString(0)));
        u.setNickName(e1.optString(1));
        u.setIconUrl(e1.optString(2));
        u.setVerified(0 != e1.optInt(3));
        reply.setUser(u);
        reply.setCommentId(Long.parseLong(e1.optString(4)));
        reply.setCommentTime(e1.optString(5));
        reply.setDevice(e1.optString(6));
        reply.setClientVersion(e1.optString(7));
        reply.setContent(e1.optString(8));
        reply.setStatus(e1.optInt(9, 1));
        reply.setLocation(e1.optString(10));

        AppCommentReplyInfo feedback = new AppCommentReplyInfo(reply);
        u = new UserInfo();
        u.setNickName(e1.optString(11));
        u.setVerified(0 != e1.optInt(12));
        feedback.setUser(u);
        feedback.setContent(e1.optString(13));
        reply.setFeedback(feedback);
    }

}
