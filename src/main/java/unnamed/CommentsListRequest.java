/*
 * Requests a comment list for an item. It caches only when the third input equals 0 and keys the
 * cache by the second input, the package name.
 */
package unnamed;

import android.content.Context;

public class CommentsListRequest extends CommentSectionList<AppCommentListInfo> {
	
	public CommentsListRequest(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "SOFT_COMMENTS_LIST_NEW";
	}

	@Override
	protected boolean isCacheable() {
		try {
			// Fewer than three inputs means no caching; a third input that is not an Integer falls
			// back to the base rule.
			if(input != null && input.length > 2 && ((Integer) input[2]).intValue() == 0){
				return true;
			}
			return false;
		} catch (ClassCastException classCastException) {
			return super.isCacheable();
		}
	}

	@Override
	protected String getCacheKey(Object... args) {
		// Side effect: subjectId and packageName are stored from the inputs, and args[0] must
		// parse as a long.
		subjectId = Long.parseLong(args[0].toString());
		packageName = args[1].toString();
		return getKey() +"_"+args[1];
	}
	
	
}
