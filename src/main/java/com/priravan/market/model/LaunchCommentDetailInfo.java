/*
 * Describes a launch into one comment, tied to an app, a subject and a timestamp. It declares no
 * parcel layout of its own, so parcelling uses LaunchBaseInfo's, which keeps none of these four
 * fields.
 */
package com.priravan.market.model;

public class LaunchCommentDetailInfo extends LaunchBaseInfo {
	private int commentId;
	private AppInfo appInfo;
	private SubjectInfoNew subject;
	private long timestamp;

	public int getCommentId() {
		return commentId;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public AppInfo getAppInfo() {
		return appInfo;
	}

	public SubjectInfoNew getSubject() {
		return subject;
	}

	public void setSubject(SubjectInfoNew subject) {
		this.subject = subject;
	}

	public void setCommentId(int commentId) {
		this.commentId = commentId;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}

	/**
	 * AppInfo and subject match by identity, or by equal aid and equal id, so different objects
	 * for the same app still compare equal. timestamp, commentId and the base type must match too.
	 */
	public boolean equals(Object o) {
		boolean eq = false;
		
		if (o instanceof LaunchCommentDetailInfo) {
			LaunchCommentDetailInfo info = (LaunchCommentDetailInfo) o;
			eq = timestamp == info.timestamp
					&& commentId == info.commentId
					&& (appInfo == info.getAppInfo() 
					|| (appInfo != null && info.appInfo != null
					&& appInfo.getAid() == info.appInfo.getAid()))
					&& (subject == info.subject || (subject != null
					&& info.subject != null && subject.getId() == info.subject.getId()))
					&& super.equals(o);
		}
		return eq;
	}
}
