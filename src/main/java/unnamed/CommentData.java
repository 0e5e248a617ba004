package unnamed;

import com.priravan.market.model.SubjectDetailCommentInfo;
import com.priravan.market.model.SubjectInfoNew;
import java.util.ArrayList;

public class CommentData extends BaseItemList<SubjectDetailCommentInfo> implements SubjectItem {
    private SubjectInfoNew subjectInfo;
    private int type;
    private String title;
    private int totalCount;
    private ArrayList<SubjectDetailCommentInfo> comments;
    private int groupId;
    private int commentType;
    private String summary;
    private String imageUrl;
    private int rowCount;
    private int count;
    private int itemCount;
    private int startPosition;
    private int viewType;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public ArrayList<SubjectDetailCommentInfo> getComments() {
        return comments;
    }

    public void setComments(ArrayList<SubjectDetailCommentInfo> comments) {
        this.comments = comments;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getCommentType() {
        return commentType;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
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

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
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
