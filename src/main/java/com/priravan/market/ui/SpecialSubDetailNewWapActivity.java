/*
 * Shows one subject's detail page in a web view and lets the page's script call into native code
 * for data and praise actions. initData reads the subject from the launching intent into the
 * fields and into subjectInfo, which every later request, counter and callback shares.
 * onRetryClick sends the first-page list request into cachedHtml, and the script bridge returns
 * that cache instead of fetching again. Praise and comment actions update the counters in
 * subjectInfo, record praises through CommentManager, send a HighOpinionTask in the background and
 * tell the page through callJavaScript. onNavigate hands the read and praise flags back to the
 * caller.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.priravan.market.control.AnzhiJavaScriptInterface;
import com.priravan.market.model.AppCommentInfo;
import com.priravan.market.model.SubjectDetailCommentInfo;
import com.priravan.market.model.SubjectInfoNew;
import com.azyx.play.R;

import java.util.ArrayList;

import unnamed.ActionBarLayout;
import unnamed.TaskRunner;
import unnamed.CommentManager;
import unnamed.CommentReplyRequest;
import unnamed.CommentResult;
import unnamed.FeatureInfo;
import unnamed.HighOpinionTask;
import unnamed.OpPathLabels;
import unnamed.SubjectDetailCommentsRequest;
import unnamed.SubjectDetailListRequest;
import unnamed.SubjectFooterHolder;

public class SpecialSubDetailNewWapActivity extends WebPageBaseActivity implements ActionBarLayout.OnActionItemClickListener {

	private String subjectTitle;
	private String subjectUrl;

	private long subjectId;
	private int subjectType;
	private int listPosition;
	private int extraType;
	private String pagePath = null;

	private View footerView = null;

	private boolean shouldLoad = true;
	/**
	 * Filled by the first-page request in onRetryClick and returned by getSubjectDetail for offset
	 * 0, limit 20 once it is non-empty.
	 */
	private StringBuilder cachedHtml = new StringBuilder();

	private SubjectInfoNew subjectInfo = new SubjectInfoNew();

	/**
	 * isRead is set once the page loads and isHighOpinion once the subject is praised through
	 * addPraise; onNavigate reports both.
	 */
	private boolean isRead = false;
	private boolean isHighOpinion = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The id is appended before the path is read, so pagePath and every request tagged with it
		// include this page; onDestroy removes the same id.
		OpPathLabels.appendId(43057152L);
		pagePath = OpPathLabels.getPath();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected String getDefaultUrl() {
		return subjectUrl;
	}

	@Override
	public boolean isContentAtTop() {
		return false;
	}

	@Override
	protected boolean onRetryClick() {
		// The 0 and 20 here must match the offset and limit that getSubjectDetail checks before it
		// uses cachedHtml.
		if (shouldLoad) {
			SubjectDetailListRequest req = new SubjectDetailListRequest(this);
			req.setPath(pagePath);
			req.setInput(0, 20, subjectId, extraType, listPosition, subjectType)
					.setOutput(cachedHtml, subjectInfo).send();
		}
		return true;
	}

	@Override
	protected String initViews() {
		return subjectTitle;
	}

	@Override
	protected void onPageLoaded(String url) {
		// Converts 51 dp to pixels and divides by density again, so the page gets a dp value; at
		// density 2, 102 px / 2 gives 51, and the int cast truncates any fraction.
		callJavaScript("setBottomHeight",
				(int) (dipToPx(51.0F) / getResources().getDisplayMetrics().density));
		isRead = true;
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		shouldLoad = true;
		// Missing extras fall back to id 0, type 0, list position -1 and extra type 0.
		subjectId = intent.getLongExtra("SUBJECT_ID", 0);
		subjectTitle = intent.getStringExtra("title");
		subjectUrl = intent
				.getStringExtra("EXTRA_URL");
		subjectType = intent.getIntExtra(
				"EXTRA_SUBJECT_TYPE", 0);

		subjectInfo.setId(subjectId);
		subjectInfo.setTitle(subjectTitle);
		subjectInfo.setUrl(subjectUrl);
		subjectInfo.setType(subjectType);

		listPosition = intent.getIntExtra(
				"SUBJECT_LIST_POSITION", -1);
		extraType = intent.getIntExtra("EXTRA_TYPE", 0);

		setArgs(subjectId, subjectTitle, subjectUrl);
	}

	@Override
	protected int getLayoutMode() {
		return 1;
	}

	/**
	 * The praise branch runs only when the subject is not yet praised and footerView is non-null,
	 * raising the count by one (for example 5 to 6) and rebinding the footer.
	 */
	public void setReloadVisible(boolean isComment) {
		if (!subjectInfo.isPraised()) {
			if (null != footerView) {
				subjectInfo.setPraised(true);
				subjectInfo.setPraiseCount(subjectInfo.getPraiseCount() + 1);
				onHeaderAttached(footerView);
			}
		}
		// The comment count rises by one whatever the praise branch did; onHeaderAttached ignores
		// a null view.
		if (isComment) {
			subjectInfo.setCommentCount(subjectInfo.getCommentCount() + 1);
			onHeaderAttached(footerView);
		}
	}

	@Override
	protected void onHeaderAttached(View view) {
		if (null != view) {
			Object obj = view.getTag();
			// Only a tag that is a SubjectFooterHolder is rebound; any other tag is left alone.
			if (obj instanceof SubjectFooterHolder) {
				((SubjectFooterHolder) obj).bindSubject();
			}
		}
	}

	@Override
	public int getHeaderHeight() {
		return dipToPx(35.0F);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the page activity held by CommentManager and unwinds the op path by the id
		// appended in onCreate.
		CommentManager.getInstance(this).setPageActivity(null);
		OpPathLabels.removeBackward(43057152L, true);
		OpPathLabels.removeToLastUiNode();
		OpPathLabels.beginBackward();
	}

	@Override
	protected CommentReplyRequest buildRequest(String comment) {
		CommentReplyRequest req = new CommentReplyRequest(this);
		req.setInput(comment, subjectInfo.getId(), "", "", 1, 0, 2);
		return req;
	}

	@Override
	public void notifyPraiseOk(long commentId) {
		callJavaScript("wapSubDetailPraiseOK", commentId);
	}

	@Override
	public void notifyCommentOk() {
		callJavaScript("wapSubDetailCommentOK");
	}

	@Override
	protected void onCommentPosted(String content, long id, CommentResult result) {
		SubjectDetailCommentInfo info = SubjectDetailCommentInfo.create(this,
				content, subjectInfo, false);
		info.setCommentId(id);
		info.setCommentType(2);
		// The counter update and footer rebind are posted to the UI thread, and only then is the
		// page told that the comment succeeded.
		runOnUi(new Runnable() {
			@Override
			public void run() {
				setReloadVisible(true);
			}
		});
		notifyCommentOk();
	}

	@Override
	public void onNavigate() {
		// A result is set only when the page was read or praised; otherwise the activity finishes
		// without setting one.
		if (isRead || isHighOpinion) {
			Intent intent = new Intent();
			intent.putExtra("RESULT_DATA_ISREAD", isRead);
			intent.putExtra("RESULT_DATA_ISHIGHOPINION", isHighOpinion);
			intent.putExtra("SUBJECT_ID", subjectId);
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	@Override
	protected AnzhiJavaScriptInterface createJsInterface() {
		return new JavaScriptInterface(this);
	}

	/**
	 * The page script calls these bridge methods, which Android runs on a background thread, not
	 * the main thread.
	 */
	class JavaScriptInterface extends AnzhiJavaScriptInterface {

		public JavaScriptInterface(MarketBaseActivity context) {
			super(context);
		}

		@JavascriptInterface
		public String getSubjectDetail(int offset, int limit) {
			// 首页数据已缓存时直接返回
			if (offset == 0 && limit == 20 && cachedHtml.length() > 0) {
				return cachedHtml.toString();
			}
			StringBuilder sb = new StringBuilder();
			SubjectDetailListRequest req = new SubjectDetailListRequest(
					SpecialSubDetailNewWapActivity.this);
			req.setPath(pagePath);
			req.setInput(offset, limit, subjectId, extraType, listPosition,
					subjectType).setOutput(sb, subjectInfo);
			int code = req.send();
			// Any code other than 200 gives the page an empty string, not a partial body.
			return 200 == code ? sb.toString() : "";
		}

		@JavascriptInterface
		public String getSubjectCommentList(int offset, int limit) {
			StringBuilder sb = new StringBuilder();
			SubjectDetailCommentsRequest req = new SubjectDetailCommentsRequest(
					SpecialSubDetailNewWapActivity.this);
			// The comment list is keyed by the subject id and by the feature key derived from it;
			// only the text written into sb goes back to the page.
			req.setInput(subjectId, FeatureInfo.featureKey(subjectId), offset,
					limit);
			req.setPath(pagePath);
			req.setOutput(new ArrayList<SubjectDetailCommentInfo>(1), sb,
					offset, subjectInfo);
			int code = req.send();
			return 200 == code ? sb.toString() : "";
		}

		@JavascriptInterface
		public void startSubjectCommentDetail(long commentId) {
			Intent intent = new Intent(SpecialSubDetailNewWapActivity.this,
					AppCommentDetailActivity.class);
			intent.putExtra("EXTRA_SUB_INFO", subjectInfo);
			intent.putExtra("EXTRA_COMMENT_ID", commentId);
			// The activity is registered as the comment target before the detail screen starts.
			CommentManager.getInstance(SpecialSubDetailNewWapActivity.this)
					.setCommentTarget(SpecialSubDetailNewWapActivity.this,
							new AppCommentInfo());
			startActivity(intent);
		}

		@JavascriptInterface
		public void addSubjectCommentPraise(final long commentId, int praiseSize) {
			// A comment praise is looked up by comment id, the subject's feature key and type 2;
			// isSubjectCommentPraised and getSubjectCommentPraiseCount build the same key.
			FeatureInfo tmp = new FeatureInfo();
			tmp.setTime(commentId);
			tmp.setName(FeatureInfo.featureKey(subjectInfo.getId()));
			tmp.setType(2);
			FeatureInfo fi = CommentManager.getInstance(
					SpecialSubDetailNewWapActivity.this.getApplicationContext())
					.findComment(tmp);
			// Not yet stored: the entry is saved with the page's count plus one (4 becomes 5) and
			// the server task runs on TaskRunner; already stored: only a toast is shown.
			if (fi == null) {
				tmp.setSize(praiseSize + 1);
				CommentManager.getInstance(
						SpecialSubDetailNewWapActivity.this
								.getApplicationContext()).storeComment(tmp,
						true);
				TaskRunner.execute(new Runnable() {
					@Override
					public void run() {
						HighOpinionTask task = new HighOpinionTask(
								SpecialSubDetailNewWapActivity.this);
						task.setPath(pagePath);
						task.setInput(commentId, 2, subjectType,
								subjectInfo.getId()).send();
					}
				});
			} else {
				SpecialSubDetailNewWapActivity.this.showToast(R.string.comment_approvaled, 0);
			}
		}

		@JavascriptInterface
		public boolean isSubjectCommentPraised(long commentId) {
			FeatureInfo tmp = new FeatureInfo();
			tmp.setTime(commentId);
			tmp.setName(FeatureInfo.featureKey(subjectInfo.getId()));
			tmp.setType(2);
			FeatureInfo fi = CommentManager.getInstance(
					SpecialSubDetailNewWapActivity.this).findComment(tmp);
			return fi != null;
		}

		@JavascriptInterface
		public long getSubjectCommentPraiseCount(long commentId) {
			FeatureInfo tmp = new FeatureInfo();
			tmp.setTime(commentId);
			tmp.setName(FeatureInfo.featureKey(subjectInfo.getId()));
			tmp.setType(2);
			FeatureInfo fi = CommentManager.getInstance(
					SpecialSubDetailNewWapActivity.this).findComment(tmp);
			return fi == null ? 0 : fi.getSize();
		}

		@JavascriptInterface
		public void addPraise() {
			// Praising the subject itself stores a type 1 entry keyed by subject id and subject
			// type, apart from the type 2 comment entries, and praises at most once.
			if (!subjectInfo.isPraised()) {
				subjectInfo.setPraised(true);
				subjectInfo.setPraiseCount(subjectInfo.getPraiseCount() + 1);
				isHighOpinion = true;

				FeatureInfo info = new FeatureInfo();
				info.setTime(subjectId);
				info.setName(subjectType + "");
				info.setType(1);
				info.setSize(subjectInfo.getPraiseCount());
				CommentManager.getInstance(SpecialSubDetailNewWapActivity.this.getApplicationContext())
						.storeComment(info, true);

				TaskRunner.execute(new Runnable() {
					@Override
					public void run() {
						HighOpinionTask task = new HighOpinionTask(
								SpecialSubDetailNewWapActivity.this);
						task.setPath(pagePath);
						task.setInput(subjectId, 1, subjectType).send();
					}
				});
			} else {
				SpecialSubDetailNewWapActivity.this.showToast(R.string.comment_approvaled, 0);
			}
		}

		@JavascriptInterface
		public boolean isPraised() {
			return subjectInfo.isPraised();
		}

		@JavascriptInterface
		public long getPraiseCount() {
			return subjectInfo.getPraiseCount();
		}
	}
}
