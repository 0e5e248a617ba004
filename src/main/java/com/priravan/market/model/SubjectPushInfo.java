package com.priravan.market.model;

import android.os.Parcel;

import unnamed.PushInfo;

/**
 * A push about a subject (a themed list of apps): its notification opens that subject.
 */
public class SubjectPushInfo extends PushInfo {

    private long subjectId;
    private String subjectTitle;

    public SubjectPushInfo() {
    }

    public long getSubjectId() { return subjectId; }
    public void setSubjectId(long subjectId) { this.subjectId = subjectId; }
    public String getSubjectTitle() { return subjectTitle; }
    public void setSubjectTitle(String subjectTitle) { this.subjectTitle = subjectTitle; }

    @Override
    protected void writeFields(Parcel dest) {
        super.writeFields(dest);
        dest.writeLong(subjectId);
        dest.writeString(subjectTitle);
    }

    @Override
    protected void readFields(Parcel in) {
        super.readFields(in);
        subjectId = in.readLong();
        subjectTitle = in.readString();
    }
}
