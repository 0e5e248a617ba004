/*
 * Loads a subject detail page by running two requests for the same subject in one combined call. A
 * SubjectDetailListRequest fills the first CommentData in the output list, and a
 * SubjectDetailCommentsRequest covers that subject's comments. When the combined result is 200, it
 * appends a banner image item built from the URL the list request saved in PrefsCache.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.SubjectDetailCommentInfo;
import com.priravan.market.model.SubjectInfoNew;

import java.util.List;

public class SubjectDetailLoader extends BatchRequest {
	public SubjectDetailLoader(Context context) {
		super(context);
	}
	
	/**
	 * 专题详细评论列表
	 */
	public int loadDetailComments(List<CommentData> output, String path, int src, int src_position, String file_name) {
		int result = 0;
		// Returns 0 without sending anything when the list is null or empty, or when its first
		// entry or that entry's subject is null.
		if(output != null && output.size() > 0) {
			CommentData commentData = output.get(0);
			if(commentData == null) {
				return result;
			}
		    SubjectInfoNew subject = commentData.getSubjectInfo();
		    if(subject == null) {
		        return result;
		    }
			setPath(path);
			SubjectDetailListRequest subjectDetailListRequest;
			// With a null file_name the one-argument constructor is used, and it also passes null
			// as the path.
			if(file_name == null) {
				subjectDetailListRequest = new SubjectDetailListRequest(context);
			} else {
				subjectDetailListRequest = new SubjectDetailListRequest(context, file_name);
			}
			subjectDetailListRequest.setPath(path);
			// Input follows the list request's buildBody order: start 0, size 20, subject id, src
			// as display type, and src_position. No subject type is sent.
			subjectDetailListRequest.setInput(0, 20, subject.getSubjectId(), src,
					src_position).setOutput(commentData);

			SubjectDetailCommentsRequest subjectDetailCommentsRequest = new SubjectDetailCommentsRequest(context);
			subjectDetailCommentsRequest.setPath(path);
			subjectDetailCommentsRequest.setInput(subject.getSubjectId(), FeatureInfo.featureKey(subject.getSubjectId()), 0,
					20).setOutput(output, null, 0, subject);
			// Only a combined result of exactly 200 adds the banner. The banner is appended after
			// the items the list request parsed.
			result = combine(
					subjectDetailListRequest
					, subjectDetailCommentsRequest
					).setOutput(subjectDetailListRequest, subjectDetailCommentsRequest).execute();
			if(result == 200){//成功获取banner图和详细信息
				PageInfo banner = new PageInfo();
				banner.setColumns(ImageLoader3.ImageSize.ICON_BANNER_SINGLE_IMAGELOAD
						.getWidth());
				banner.setRows(ImageLoader3.ImageSize.ICON_BANNER_SINGLE_IMAGELOAD
						.getHeight());
				// The footer and header both get the stored URL, in the same two fields
				// parseContentHtml fills from src3g and src.
				banner.setFooter(PrefsCache.getInstance(context).getSubjectDetailImgUrl());
				banner.setHeader(banner.getFooter());
				banner.setLevel(20);				
				SubjectDetailCommentInfo dis = new SubjectDetailCommentInfo();
				dis.setItemType(2);
				dis.setPageInfo(banner);
				commentData.addItem(dis);
			}
		}
		return result;
	}
}
