package com.priravan.market.model.zhiyoo;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DraftInfo implements Parcelable {
    private boolean checked;
    private int id;
    private int type;
    private String content;
    private String title;
    private List<AttachmentInfo> attachments = new ArrayList<AttachmentInfo>();
    private String forumId;
    private int draftId;
    private int draftType;
    private String replyToId;
    private String moduleName;
    private String replyToName;
    private String time;
    private List<UploadItem> uploadItems = new ArrayList<UploadItem>();
    /** The thread a reply answers, or the sort (thread type) of a new thread. */
    private String threadId;
    private String extra;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setFid(String fid) {
        this.forumId = fid;
    }

    public void setTid(String tid) {
        this.threadId = tid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The draft's kind that the draft box reads (getDraftType; 8 and 3 reopen the send screen). */
    public void setDraftFlag(int draftFlag) {
        this.draftType = draftFlag;
    }

    public List<AttachmentInfo> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<AttachmentInfo> attachments) {
        this.attachments = attachments;
    }

    public String getForumId() {
        return forumId;
    }

    public void setForumId(String forumId) {
        this.forumId = forumId;
    }

    public void setSortId(String sortId) {
        this.threadId = sortId;
    }

    /** The same value as getType: 1 a new thread, 2 a reply. */
    public int getStatus() {
        return type;
    }

    public void setStatus(int status) {
        this.type = status;
    }

    public int getDraftId() {
        return draftId;
    }

    public void setDraftId(int draftId) {
        this.draftId = draftId;
    }

    public int getDraftType() {
        return draftType;
    }

    public String getReplyToId() {
        return replyToId;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getReplyToName() {
        return replyToName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<UploadItem> getUploadItems() {
        return uploadItems;
    }

    public String getThreadId() {
        return threadId;
    }

    /** A new thread's subject is its title. */
    public String getSubject() {
        return title;
    }

    /** The post a reply answers (see setReplyTo). */
    public String getReplyId() {
        return replyToId;
    }

    /** What a sent draft is told by to its listeners: the thread it replies to. */
    public String getTargetId() {
        return threadId;
    }

    /** The post and user a reply answers. */
    public void setReplyTo(String replyToId, String replyToName) {
        this.replyToId = replyToId;
        this.replyToName = replyToName;
    }

    /** The post a reply draft belongs to, kept with it (see {@link #buildExtra}). */
    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * The post of a reply draft as JSON: its url, title and thread id, and the action the post
     * screen was opened with.
     */
    public String buildExtra(CommonInfo post, String action) {
        JSONObject json = new JSONObject();
        try {
            if (post != null) {
                json.put("url", post.getUrl());
                json.put("title", post.getTitle());
                json.put("tid", post.getThreadId());
            }
            json.put("action", action);
        } catch (JSONException e) {
            return null;
        }
        return json.toString();
    }

    /** One attachment of a draft waiting for upload. */
    public static class UploadItem {
        private int draftId;
        private String path;
        private int type;
        private String url;
        private String name;

        public void setDraftId(int draftId) {
            this.draftId = draftId;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        /** The address of the uploaded file; null until the upload is done. */
        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public DraftInfo() {
    }
    /**
     * Reads the fields in the order writeToParcel writes them. Not carried: uploadItems.
     */
    protected DraftInfo(Parcel in) {
        checked = in.readByte() != 0;
        id = in.readInt();
        type = in.readInt();
        content = in.readString();
        title = in.readString();
        attachments = in.createTypedArrayList(AttachmentInfo.CREATOR);
        forumId = in.readString();
        draftId = in.readInt();
        draftType = in.readInt();
        replyToId = in.readString();
        moduleName = in.readString();
        replyToName = in.readString();
        time = in.readString();
        threadId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeString(content);
        dest.writeString(title);
        dest.writeTypedList(attachments);
        dest.writeString(forumId);
        dest.writeInt(draftId);
        dest.writeInt(draftType);
        dest.writeString(replyToId);
        dest.writeString(moduleName);
        dest.writeString(replyToName);
        dest.writeString(time);
        dest.writeString(threadId);
    }

    public static final Parcelable.Creator<DraftInfo> CREATOR = new Parcelable.Creator<DraftInfo>() {
        @Override
        public DraftInfo createFromParcel(Parcel in) {
            return new DraftInfo(in);
        }

        @Override
        public DraftInfo[] newArray(int size) {
            return new DraftInfo[size];
        }
    };
}
