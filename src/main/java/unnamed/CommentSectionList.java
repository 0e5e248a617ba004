/*
 * Base for requests that return comments grouped into sections. buildBody records the subject id
 * and package name and sends them with a paging window. handleBody then resets the caller's list
 * and either captures the raw reply or parses it. Parsing turns GROUP_INFO into section objects
 * keyed by comment type, puts each COMMENTS entry into the section with the matching type, and
 * drops empty sections. getSectionType chooses between AppCommentListInfo and CommentData
 * sections, and also decides whether parseExtraComment is called. The subjectId and packageName
 * fields set before parsing are copied onto every parsed comment and reply.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;

import com.priravan.market.model.AppCommentInfo;
import com.priravan.market.model.AppCommentReplyInfo;
import com.priravan.market.model.SubjectDetailCommentInfo;
import com.priravan.market.model.SubjectInfoNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CommentSectionList<SectionData> extends BaseRequest {
    /**
     * Written by buildBody or by subclass hooks, and copied onto each parsed comment and reply.
     */
    protected long subjectId = 0;
    protected String packageName = "";

    public CommentSectionList(final Context context) {
        super(context);
    }

    /*
     * 3: plain app comment sections
     * 2: subject sections with extra comment data
     * other values: subject sections
     */
    protected int getSectionType() {
        return 3;
    }

    @Override
    protected JSONObject buildBody(JSONObject body, final Object[] args) throws JSONException {
        // args[0] may be any object whose string form is a decimal long; other text throws
        // NumberFormatException. args[2] and args[3] must be Integers.
        subjectId = Long.parseLong(args[0].toString());
        body.put("ID", subjectId);
        packageName = args[1].toString();
        body.put("PKG", packageName);
        body.put("LIST_INDEX_START", (Integer) args[2]);
        body.put("LIST_INDEX_SIZE", (Integer) args[3]);
        return body;
    }

    /**
     * Hook called only for section type 2, just before parseComment, with the comment's COMMENT
     * array and its index in COMMENTS.
     */
    protected void parseExtraComment(final AppCommentInfo info, final JSONArray arr, final int position) throws JSONException {
        // do nothing
    }

    /**
     * Fills ci from three optional parts of data: the COMMENT array, the USER array and the REPLAY
     * array of replies. A missing part leaves the matching fields of ci unchanged.
     */
    public static void parseComment(final Context context,
                                    final AppCommentInfo ci,
                                    final JSONObject data,
                                    final long subjectId,
                                    final String packageName,
                                    final int type) throws JSONException {
        if (null != data && null != ci) {
            JSONArray comment = data.optJSONArray("COMMENT");
            if (null != comment) {
                ci.setSubjectId(subjectId);
                ci.setPackageName(packageName);
                // Indices 0 to 7 are required, and getLong, getString and getInt throw when a
                // value is missing. Rating and like count are parsed from strings, so non-numeric
                // text throws NumberFormatException.
                ci.setCommentId(comment.getLong(0));
                ci.setContent(comment.getString(1));
                ci.setCommentTime(comment.getString(2));
                ci.setClientVersion(comment.getString(3));
                ci.setRating(Integer.parseInt(comment.getString(4)));

                ci.setLikeCount((long) Integer.parseInt(comment.getString(5)));
                ci.setDevice(comment.getString(6));

                ci.setStatus(comment.getInt(7));
                // For type 2 the location has already been set from the end of the array by
                // parseExtraComment, so index 8 is not read.
                if (2 != type) {
                    ci.setLocation(comment.optString(8));
                }

                // Looks for a stored like record keyed by comment id, package name, type 2 and the
                // current like count. Finding one marks the comment as liked.
                FeatureInfo fi = new FeatureInfo();
                fi.setTime(ci.getCommentId());
                fi.setName(packageName);
                fi.setType(2);
                fi.setSize(ci.getLikeCount());
                fi = CommentManager.getInstance(context).findComment(fi);
                if(fi == null){
                	ci.setLiked(false);
                }else{
                	ci.setLiked(true);
                    // With 5 likes from the server and 7 stored, the comment shows 7. With 9 from
                    // the server and 7 stored, the record's size is raised to 9, the record is
                    // deleted, and the comment keeps 9.
                    if (ci.getLikeCount() > fi.getSize()) {
                        fi.setSize(ci.getLikeCount());
                        CommentManager.getInstance(context).deleteComment(fi);
                    } else {
                        ci.setLikeCount(fi.getSize());
                    }
                }
            }
            JSONArray user = data.optJSONArray("USER");
            if (null != user) {
                UserInfo u = new UserInfo();
                u.setId(user.optLong(0));
                u.setNickName(user.optString(1));
                u.setIconUrl(user.optString(2));
                u.setVerified(user.optInt(3) == 1);
                ci.setUser(u);
            }
            // Each reply entry is a positional array, and non-array entries are skipped. Indices 0
            // to 3 describe the user, 4 to 8 the reply, and 9 to 11 the feedback; getString and
            // getInt throw for a missing index from 4 to 8.
            JSONArray reply = data.optJSONArray("REPLAY");
            if (null != reply) {
                int size = reply.length();
                List<AppCommentReplyInfo> replies = new ArrayList<AppCommentReplyInfo>(size);
                for (int i = 0; i < size; i++) {
                    JSONArray e = reply.optJSONArray(i);
                    if (null != e) {
                        AppCommentReplyInfo rp = new AppCommentReplyInfo(ci);
                        rp.setSubjectId(subjectId);
                        rp.setPackageName(packageName);
                        UserInfo u = new UserInfo();
                        u.setId(e.optLong(0));
                        u.setNickName(e.optString(1));
                        u.setIconUrl(e.optString(2));
                        u.setVerified(e.optInt(3) == 1);
                        rp.setUser(u);
                        rp.setCommentTime(e.getString(4));
                        rp.setDevice(e.getString(5));
                        rp.setClientVersion(e.getString(6));
                        rp.setContent(e.getString(7));
                        rp.setStatus(e.getInt(8));
                        // The feedback object, built from indices 9 to 11, is attached to every
                        // reply, even when those fields are empty.
                        AppCommentReplyInfo feedback = new AppCommentReplyInfo(rp);
                        u = new UserInfo();
                        u.setNickName(e.optString(9));
                        u.setVerified(e.optInt(10) != 0);
                        feedback.setUser(u);
                        feedback.setContent(e.optString(11));
                        rp.setFeedback(feedback);
                        replies.add(rp);
                    }
                }
                // The replies are replaced only when REPLAY is present.
                ci.setReplies(replies);
            }
        }
    }

    /**
     * Returns the non-empty sections in GROUP_INFO order, or null when resp is null or has no
     * COMMENTS array. If two sections share a comment type, the later one wins in the map, so it
     * receives all comments of that type while the earlier one stays empty.
     */
    @SuppressLint("UseSparseArrays")
    private synchronized List<SectionData> parseSections(final JSONObject resp, final SubjectInfoNew subjectInfo) throws JSONException {
        if (null != resp) {
            JSONArray group = resp.getJSONArray("GROUP_INFO");
            if (null != group) {
                int groupSize = group.length();
                Map<Integer, BaseItemList> sections = new HashMap<Integer, BaseItemList>();
                List<SectionData> sectionList = new ArrayList<SectionData>(groupSize);
                int key;
                for (int i = 0; i < groupSize; i++) {
                    JSONArray section = group.getJSONArray(i);
                    if (null != section) {
                        BaseItemList commentData;
                        // Type 3 builds AppCommentListInfo sections. Any other type builds
                        // CommentData sections that carry the subject info.
                        if (3 == getSectionType()) {
                            commentData = new AppCommentListInfo();
                            ((AppCommentListInfo) commentData).setGroupId(section.optInt(0));
                            ((AppCommentListInfo) commentData).setTitle(section.optString(1));
                            ((AppCommentListInfo) commentData).setCommentType(section.optInt(2));
                            key = ((AppCommentListInfo) commentData).getCommentType();
                        } else {
                            commentData = new CommentData();
                            ((CommentData) commentData).setSubjectInfo(subjectInfo);
                            ((CommentData) commentData).setGroupId(section.optInt(0));
                            ((CommentData) commentData).setTitle(section.optString(1));
                            ((CommentData) commentData).setCommentType(section.optInt(2));
                            if (2 == getSectionType()) {
                                ((CommentData) commentData).setSummary(section.optString(3));
                                ((CommentData) commentData).setImageUrl(section.optString(4));
                            }
                            key = ((CommentData) commentData).getCommentType();
                        }
                        sectionList.add((SectionData) commentData);
                        sections.put(key, commentData);
                    }
                }
                JSONArray commentsGroup = resp.optJSONArray("COMMENTS");
                if (null != commentsGroup) {
                    JSONObject comments;
                    int type, length = commentsGroup.length();
                    for (int i = 0; i < length; i++) {
                        comments = commentsGroup.optJSONObject(i);
                        // Comments whose TYPE matches no section are dropped.
                        type = comments.optInt("TYPE");
                        if (sections.containsKey(type)) {
                            final AppCommentInfo appCommentInfo;
                            if (3 == getSectionType()) {
                                appCommentInfo = new AppCommentInfo();
                            } else {
                                appCommentInfo = new SubjectDetailCommentInfo();
                                ((SubjectDetailCommentInfo) appCommentInfo).setSubjectInfo(subjectInfo);
                            }
                            appCommentInfo.setGroupType(type);
                            if (2 == getSectionType()) {
                                JSONArray extraComment = comments.optJSONArray("COMMENT");
                                if (null != extraComment) {
                                    parseExtraComment(appCommentInfo, extraComment, i);
                                }
                            }
                            parseComment(context, appCommentInfo, comments, subjectId, packageName, getSectionType());
                            // Chooses how to add the comment from the runtime class of the
                            // section.
                            Object data = sections.get(type);
                            if (data instanceof AppCommentListInfo) {
                                ((AppCommentListInfo) data).addComment(appCommentInfo);
                            } else if (data instanceof CommentData) {
                                ((CommentData) data).addComment((SubjectDetailCommentInfo) appCommentInfo);
                            }
                        }
                    }
                    // Empty sections are collected first and removed after the loop, so
                    // sectionList is not changed while it is being walked. A CommentData section
                    // whose type is Integer.MAX_VALUE is kept even with an empty list, but is
                    // still removed if its list is null.
                    List<SectionData> list = new ArrayList<SectionData>();
                    for (int i = 0; i < sectionList.size(); i++) {
                        SectionData cd = sectionList.get(i);
                        if (cd instanceof AppCommentListInfo) {
                            if (null == ((AppCommentListInfo) cd).getComments()
                                    || ((AppCommentListInfo) cd).getComments().size() <= 0) {
                                list.add(cd);
                            }
                        } else if (cd instanceof CommentData) {
                            if (null == ((CommentData) cd).getComments()
                                    || (((CommentData) cd).getCommentType() != Integer.MAX_VALUE
                                    && ((CommentData) cd).getComments().size() <= 0)) {
                                list.add(cd);
                            }
                        }
                    }
                    sectionList.removeAll(list);
                    return sectionList;
                }
            }
        }
        return null;
    }

    @Override
    protected int handleBody(final int status, final JSONObject resp, final Object[] res) throws JSONException {
        // Expects res[0] as the target list, res[1] as a StringBuilder or a ScaleConfig, res[2] as
        // the Integer start index, and optionally res[3] as a SubjectInfoNew. With fewer than
        // three slots, nothing happens.
        if (null != resp && null != res && 3 <= res.length) {
            List<SectionData> c = (List<SectionData>) res[0];

            // with subject info the list is only reset for pages after the first
            SubjectInfoNew subjectInfo = null;
            if (3 < res.length && res[3] instanceof SubjectInfoNew) {
                subjectInfo = (SubjectInfoNew) res[3];
                if (0 != (Integer) res[2]) {
                    c.clear();
                }
            } else {
                // Without subject info, the list is cleared on every page.
                c.clear();
            }

            // A StringBuilder receives the raw reply text, and no sections are parsed.
            if (res[1] instanceof StringBuilder) {
                ((StringBuilder) res[1]).append(resp.toString());
            } else {
                // The rating summary is read only for the first page and only without subject
                // info. For example, a grade of 4.5 becomes 4.5f, and a missing grade becomes 0.0.
                if (0 == (Integer) res[2] && null == subjectInfo) {
                    ScaleConfig scaleConfig = (ScaleConfig) res[1];
                    scaleConfig.setScale(Float.parseFloat(resp.optDouble("USER_MARK_GRADE",
                            0) + ""));
                    scaleConfig.setMode(resp.optInt("MARK_GRADE_USER_NUMS"));
                }
                JSONObject data = resp.optJSONObject("DATA");
                // A missing DATA object makes parseSections return null, so nothing is added.
                List<SectionData> parsedSections = parseSections(data, subjectInfo);
                if (null != parsedSections) {
                    c.addAll(parsedSections);
                }
            }
        }
        return status;
    }

}
