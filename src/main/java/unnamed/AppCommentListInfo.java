package unnamed;

import com.priravan.market.model.AppCommentInfo;
import java.util.List;

public class AppCommentListInfo extends BaseItemList<AppCommentInfo> {
    private int commentType;

    /** The group id is the list's total: 2 marks the group of the user's new comments. */
    public void setGroupId(int groupId) {
        setTotal(groupId);
    }

    /** The title is the list's key, which the comment list shows as its section title. */
    public String getTitle() {
        return getKey();
    }

    public void setTitle(String title) {
        setKey(title);
    }

    public int getCommentType() {
        return commentType;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }

    public List<AppCommentInfo> getComments() {
        return getItems();
    }

    /** Adds a comment at the end, so the list keeps the server's order. */
    public void addComment(AppCommentInfo comment) {
        addItem(comment);
    }

    /** Adds a comment at a position; a negative position puts it first. */
    public void addItem(AppCommentInfo comment, int position) {
        if (position < 0 || position > getItems().size()) {
            getItems().add(0, comment);
        } else {
            getItems().add(position, comment);
        }
    }
}
