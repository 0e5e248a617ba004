/*
 * Requests a page of comments from every talk section, using section type 2. With that type, the
 * inherited section parser passes each comment's COMMENT array to parseExtraComment before the
 * shared parseComment runs. parseExtraComment reads the last three elements of that array as title
 * info, target info and location. It attaches either an app or a subject as the comment's target
 * and overwrites the inherited subjectId and packageName, so parseComment then tags the comment
 * with that target's id and package.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppCommentInfo;
import com.priravan.market.model.SubjectDetailCommentInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllTalkCommentsList extends SubjectDetailCommentsRequest {

    public AllTalkCommentsList(final Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "ALL_TALK_COMMENTS_LIST";
    }

    @Override
    protected int getVersion() {
        return 26;
    }

    @Override
    protected int getSectionType() {
        // Section type 2 makes sections also read a summary and an image URL, enables
        // parseExtraComment, and stops parseComment from reading a location at index 8.
        return 2;
    }

    @Override
    protected void parseExtraComment(final AppCommentInfo info, final JSONArray arr, final int position) throws JSONException {
        if (null != info && null != arr && info instanceof SubjectDetailCommentInfo) {
            ((SubjectDetailCommentInfo) info).setHasTitleInfo(true);
            // These positions count back from the end. For an array of length 12, the title info
            // is at 9, the target info at 10 and the location at 11. getJSONArray throws if either
            // of the first two is not an array.
            JSONArray titleInfo = arr.getJSONArray(arr.length() - 3);
            JSONArray subjectInfo = arr.getJSONArray(arr.length() - 2);
            info.setLocation(arr.optString(arr.length() - 1, ""));
            BaseTitleInfo baseTitle = new BaseTitleInfo();
            ((SubjectDetailCommentInfo) info).setTitleInfo(baseTitle);
            baseTitle.setTitleType(titleInfo.optInt(0));
            // Types 1 and 3 target an app, and type 3 also reads a subtitle. Type 2 targets a
            // subject. Any other value leaves the target and the inherited fields unchanged.
            switch (baseTitle.getTitleType()) {
                case 1:
                    baseTitle.setTitle(titleInfo.optString(1));
                    baseTitle.setTitle5(titleInfo.optString(2));
                    ((SubjectDetailCommentInfo) info).setTargetType(1);
                    ((SubjectDetailCommentInfo) info).setAppInfo(AppBannerParser.parseAppInfo(subjectInfo));
                    // These fields are read by parseComment right after this hook. They keep their
                    // values for later comments until another comment overwrites them.
                    subjectId = ((SubjectDetailCommentInfo) info).getAppInfo().getId();
                    packageName = ((SubjectDetailCommentInfo) info).getAppInfo().getPackageName();

                    ((SubjectDetailCommentInfo) info).setReplyType(2);
                    // The metadata path points at the target element inside the comment array; for
                    // position 4 and length 12, the path is DATA/COMMENTS/4/COMMENT/10.
                    putItemMeta(((SubjectDetailCommentInfo) info).getAppInfo(), new String[]{"DATA", "COMMENTS", position + "", "COMMENT", (arr.length() - 2) + ""});
                    break;
                case 2:
                    baseTitle.setTitle(titleInfo.optString(1));
                    baseTitle.setTitle5(titleInfo.optString(2));
                    ((SubjectDetailCommentInfo) info).setTargetType(2);
                    ((SubjectDetailCommentInfo) info).setTargetSubject(SubjectListRequest.parseSubjectInfo(subjectInfo));
                    subjectId = ((SubjectDetailCommentInfo) info).getTargetSubject().getSubjectId();
                    // Subject targets carry no package, so packageName is set to
                    // FeatureInfo.featureKey of the subject id.
                    packageName = FeatureInfo.featureKey(subjectId);

                    putItemMeta(((SubjectDetailCommentInfo) info).getTargetSubject(), new String[]{"DATA", "COMMENTS", position + "", "COMMENT", (arr.length() - 2) + ""});
                    break;
                case 3:
                    baseTitle.setTitle(titleInfo.optString(1));
                    baseTitle.setTitle5(titleInfo.optString(2));
                    baseTitle.setSubtitle(titleInfo.optString(3));
                    ((SubjectDetailCommentInfo) info).setTargetType(1);
                    ((SubjectDetailCommentInfo) info).setAppInfo(AppBannerParser.parseAppInfo(subjectInfo));
                    subjectId = ((SubjectDetailCommentInfo) info).getAppInfo().getId();
                    packageName = ((SubjectDetailCommentInfo) info).getAppInfo().getPackageName();

                    ((SubjectDetailCommentInfo) info).setReplyType(2);
                    putItemMeta(((SubjectDetailCommentInfo) info).getAppInfo(), new String[]{"DATA", "COMMENTS", position + "", "COMMENT", (arr.length() - 2) + ""});
                    break;
            }
        }
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] args) throws JSONException {
        // Only the paging window is sent. Unlike the inherited body, this one sends no ID or PKG
        // and does not reset subjectId or packageName. args[0] and args[1] must be Integers.
        body.put("LIST_INDEX_START", (Integer) args[0]);
        body.put("LIST_INDEX_SIZE", (Integer) args[1]);
        return body;
    }

}
