package unnamed;

import com.priravan.market.model.AppCommentInfo;
import java.util.List;

public class AppCommentListInfo extends BaseItemList<AppCommentInfo> {
    private int groupId;
    private String title;
    private int commentType;
    private int itemCount;
    private List<Object> comments;

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCommentType() {
        return commentType;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public List<Object> getComments() {
        return comments;
    }

    /** Adds a comment first in the list. */
    public void addComment(AppCommentInfo comment) {
        getItems().add(0, comment);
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
