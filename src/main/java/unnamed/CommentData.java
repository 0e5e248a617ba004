package unnamed;

import com.priravan.market.model.SubjectDetailCommentInfo;
import com.priravan.market.model.SubjectInfoNew;
import java.util.ArrayList;
import java.util.List;

public class CommentData extends BaseItemList<SubjectDetailCommentInfo> implements SubjectItem {
    private SubjectInfoNew subjectInfo;
    private int type;
    private String summary;
    private String imageUrl;
    private int count;
    private int startPosition;

    public SubjectInfoNew getSubjectInfo() {
        return subjectInfo;
    }

    public void setSubjectInfo(SubjectInfoNew subjectInfo) {
        this.subjectInfo = subjectInfo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** The title is the list's key, which the comment list shows as its section title. */
    public String getTitle() {
        return getKey();
    }

    public void setTitle(String title) {
        setKey(title);
    }

    /** One count with getCount. */
    public int getTotalCount() {
        return count;
    }

    public void setTotalCount(int totalCount) {
        this.count = totalCount;
    }

    public List<SubjectDetailCommentInfo> getComments() {
        return getItems();
    }

    public void setComments(ArrayList<SubjectDetailCommentInfo> comments) {
        setItems(comments);
    }

    /** The group id is the list's total: 2 marks the group of the user's new comments. */
    public void setGroupId(int groupId) {
        setTotal(groupId);
    }

    /** The section's type, which the parser sets from the group: one value with getType and getViewType. */
    public int getCommentType() {
        return type;
    }

    public void setCommentType(int commentType) {
        this.type = commentType;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /** The rows the section takes in the list: one a comment or item. */
    public int getRowCount() {
        return count();
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public int getViewType() {
        return type;
    }

    public void setViewType(int viewType) {
        this.type = viewType;
    }

    /** Adds a comment at the end. */
    public void addComment(SubjectDetailCommentInfo comment) {
        addItem(comment);
    }

    /** Adds a comment at a position; a negative position puts it first. */
    public void addComment(SubjectDetailCommentInfo comment, int position) {
        if (position < 0 || position > getItems().size()) {
            getItems().add(0, comment);
        } else {
            getItems().add(position, comment);
        }
    }

    public void addInfo(SubjectDetailCommentInfo comment, int position) {
        addComment(comment, position);
    }
}
