/*
 * A comment section list for section type 1 under the key SUBJECT_DETAIL_COMMENTS_LIST, with
 * caching always turned off.
 */
package unnamed;

import android.content.Context;

public class SubjectDetailCommentsRequest extends CommentSectionList<CommentData> {
	public SubjectDetailCommentsRequest(Context context) {
		super(context);
	}

	@Override
    protected int getSectionType() {
        return 1;
    }

	@Override
	protected boolean isCacheable() {
		return false;
	}

	@Override
	public String getKey() {
		return "SUBJECT_DETAIL_COMMENTS_LIST";
	}
}
