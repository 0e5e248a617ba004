package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;
import unnamed.BaseModel;

public class SubjectInfoNew extends BaseModel implements Parcelable {
    private boolean praised;
    private String readTotal;
    private int commentCount;
    private long id;
    private String iconUrl;
    private String url;
    private int type;
    private String title;
    private boolean approved;
    private String updateTime;
    private String viewCount;
    private long likeCount;
    private String description;
    private boolean visited;
    private String imageUrl;
    private String summary;
    private int praiseCount;
    private String approveTotal;
    private int commentTotal;
    private String date;
    private int approvalCount;
    private Object fallbackImage;
    private String key;

    public boolean isPraised() {
        return praised;
    }

    public void setPraised(boolean praised) {
        this.praised = praised;
    }

    public String getReadTotal() {
        return readTotal;
    }

    public void setReadTotal(String readTotal) {
        this.readTotal = readTotal;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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

    public boolean isApproved() {
        return approved;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }

    public void setLikeCount(long likeCount) {
        this.likeCount = likeCount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setVisited(boolean visited) {
        this.visited = visited;
    }

    /** The subject type is the type: the list parser sets one and the list reads the other. */
    public int getSubjectType() {
        return type;
    }

    public void setSubjectType(int subjectType) {
        this.type = subjectType;
    }

    /** The subject id is the id: the detail screen is opened with one and loads by the other. */
    public long getSubjectId() {
        return id;
    }

    public void setSubjectId(long subjectId) {
        this.id = subjectId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public String getApproveTotal() {
        return approveTotal;
    }

    public int getCommentTotal() {
        return commentTotal;
    }

    public void setCommentTotal(int commentTotal) {
        this.commentTotal = commentTotal;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getApprovalCount() {
        return approvalCount;
    }

    public void setApprovalCount(int approvalCount) {
        this.approvalCount = approvalCount;
    }

    public Object getFallbackImage() {
        return fallbackImage;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public SubjectInfoNew() {
    }
    /**
     * Reads the fields in the order writeToParcel writes them. Not carried: approveTotal,
     * fallbackImage.
     */
    protected SubjectInfoNew(Parcel in) {
        praised = in.readByte() != 0;
        readTotal = in.readString();
        commentCount = in.readInt();
        id = in.readLong();
        iconUrl = in.readString();
        url = in.readString();
        type = in.readInt();
        title = in.readString();
        approved = in.readByte() != 0;
        updateTime = in.readString();
        viewCount = in.readString();
        likeCount = in.readLong();
        description = in.readString();
        visited = in.readByte() != 0;
        imageUrl = in.readString();
        summary = in.readString();
        praiseCount = in.readInt();
        commentTotal = in.readInt();
        date = in.readString();
        approvalCount = in.readInt();
        key = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (praised ? 1 : 0));
        dest.writeString(readTotal);
        dest.writeInt(commentCount);
        dest.writeLong(id);
        dest.writeString(iconUrl);
        dest.writeString(url);
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeByte((byte) (approved ? 1 : 0));
        dest.writeString(updateTime);
        dest.writeString(viewCount);
        dest.writeLong(likeCount);
        dest.writeString(description);
        dest.writeByte((byte) (visited ? 1 : 0));
        dest.writeString(imageUrl);
        dest.writeString(summary);
        dest.writeInt(praiseCount);
        dest.writeInt(commentTotal);
        dest.writeString(date);
        dest.writeInt(approvalCount);
        dest.writeString(key);
    }

    public static final Parcelable.Creator<SubjectInfoNew> CREATOR = new Parcelable.Creator<SubjectInfoNew>() {
        @Override
        public SubjectInfoNew createFromParcel(Parcel in) {
            return new SubjectInfoNew(in);
        }

        @Override
        public SubjectInfoNew[] newArray(int size) {
            return new SubjectInfoNew[size];
        }
    };
}
