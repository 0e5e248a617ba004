/*
 * Shows one feedback or comment thread in a web page and lets the user post a reply from a native
 * input bar at the bottom. initData reads the message id and type from the intent, looks the item
 * up in FeedbackCache and marks it read, and the page URL carries the type. detailJson is the
 * shared buffer: FeedbackDetailRequest fills it on retry, the page reads it through getDetail, and
 * a successful reply appends a row to its DATA array before asking the page to refresh. After the
 * page loads, a background task refreshes the cache and sends a sync request when the cached entry
 * for this id has been replaced.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.priravan.market.control.AnzhiJavaScriptInterface;
import com.priravan.market.model.FeedbackInfo;
import com.azyx.play.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActionBarLayout;
import unnamed.AppPreferenceStore;
import unnamed.TaskRunner;
import unnamed.FeedbackCache;
import unnamed.FeedbackDetailRequest;
import unnamed.FeedbackReplyRequest;
import unnamed.FeedbackSyncRequest;
import unnamed.Logger;
import unnamed.MenuItem;
import unnamed.StringUtils2;
import unnamed.TaskRunner;

public class FeedbackDetailActivity extends
		WebPageBaseActivity implements ActionBarLayout.OnActionItemClickListener, View.OnClickListener {

	/**
	 * Message id from EXTRA_MSGID, 0 when the extra is absent; it is turned into a string for
	 * cache lookups and passed as an int to requests.
	 */
	private int msgId = 0;
	private EditText inputEdit;
	private Button sendButton;
	/**
	 * Detail JSON text shared by three users: FeedbackDetailRequest writes into it, getDetail
	 * hands it to the page, and the reply path swaps in an updated copy. It starts empty in
	 * initData.
	 */
	private StringBuilder detailJson;
	/**
	 * Cached entry for msgId, or null when the cache has none; onPageLoaded later compares it by
	 * reference with a fresh lookup.
	 */
	private FeedbackInfo feedbackInfo;
	/**
	 * 2 selects feedback and any other value comment, both for the title and for the URL's type
	 * parameter.
	 */
	private int msgType;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}


	@Override
	public ActionBarLayout createActionBar() {
		
		ActionBarLayout actionBar = super.createActionBar();
		
		// Sort order 1 is the value onActionItemClick checks to open the help screen.
		actionBar.addActionItem(1, R.drawable.ic_ab_help, null);
		
		return actionBar;
	}
	
	@Override
	protected void initData() {
		msgId = getIntent().getIntExtra("EXTRA_MSGID", 0);
	    msgType = getIntent().getIntExtra("EXTRA_TYPE", 0);//2是反馈，1是评论
		detailJson = new StringBuilder();

		Logger.log("mMsgId "+msgId + ", type = " + msgType);
		// The cache keys ids as strings, so the int is concatenated with an empty string; for
		// example 42 becomes "42".
		feedbackInfo = FeedbackCache.getInstance(this).findById(msgId+"");
		if(feedbackInfo != null){
			//更新成已读
			FeedbackCache.getInstance(this).markRead(feedbackInfo);
		}
	}
	
	@Override
	protected String getDefaultUrl() {
	    // Example: a base URL ending in /detail with msgType 2 yields /detail?type=2.
	    return AppPreferenceStore.getInstance(this).getReqFeedbackDetailUrl() +"?"+"type=" + msgType;
	}

	@Override
	public String initViews() {
		// The returned string is the screen title; type 2 gets the feedback title, and every other
		// value, including the default 0, gets the comments title.
		if(msgType == 2){
			return getString(R.string.feedback_detail_title);
		}else{
			return getString(R.string.comments_detail_title);
		}
	}

	@Override
	public boolean useCustomTitle() {
		return false;
	}
	
	@Override
	public boolean isSpecialUrlEnabled() {
		return true;
	}

	@Override
	public boolean isTitleManaged() {
		return false;
	}
	
	
	/**
	 * JavaScript bridge for the page; getDetail only logs its arguments and returns whatever
	 * detailJson holds at that moment, which is empty until a detail request or reply has written
	 * to it.
	 */
	class FeedbackDetailJavaInterface extends AnzhiJavaScriptInterface{
		public FeedbackDetailJavaInterface(MarketBaseActivity ctx) {
			super(ctx);
		}
		@JavascriptInterface
		public String getDetail(int type, int msgId) {
			//2是反馈，1是评论
			Logger.log("type = " + type + " msgId = " + msgId);
			return detailJson.toString();
		}
	}


	@Override
	protected void onPageLoaded(String url) {
		// The cache refresh and any follow-up sync run inside a TaskRunner task rather than
		// directly in the page-load callback.
		TaskRunner.run(new Runnable() {
			
			@Override
			public void run() {
				FeedbackCache cache = FeedbackCache.getInstance(FeedbackDetailActivity.this);

				// The cache is disabled while refresh runs with feedbackInfo, which may be null,
				// and re-enabled right after it returns.
				cache.setEnabled(false);
				int count = 0;
				count = cache.refresh("", feedbackInfo);
				cache.setEnabled(true);
				if(count > 0){
					// Reference comparison: a sync is sent only when refresh returned a positive
					// count and findById now yields a different object, or null, compared with the
					// one loaded in initData.
					if(FeedbackCache.getInstance(FeedbackDetailActivity.this).findById(msgId +"") != feedbackInfo){
						FeedbackSyncRequest messageRequest = new FeedbackSyncRequest(FeedbackDetailActivity.this);
						messageRequest.setParams(new Object[]{FeedbackCache.getInstance(FeedbackDetailActivity.this)
								.getInfos()})
								.execute();
					}
				}
			}
		});
	}


	@Override
	protected boolean onRetryClick() {
		// Fetches msgId straight into detailJson through setOutput; the page reads the result
		// later through getDetail.
		FeedbackDetailRequest request = new FeedbackDetailRequest(this);
		request.setParams(msgId);
		request.setOutput(detailJson);
		request.execute();
		
		return true;
	}


	@Override
	public View createBottomView() {
		// Reply bar: the send button is pinned to the right, and a single-line input stretches
		// from the left edge to the button.
		RelativeLayout parent = new RelativeLayout(this);
		parent.setBackgroundResource(R.drawable.bg_nav);
		parent.setMinimumHeight(getDimenPx(R.dimen.navi_bar_height));
		
		int paddingHorizontal = dipToPx(7);
		int paddingVertical = dipToPx(4);		
		parent.setPadding(paddingHorizontal, 0, paddingHorizontal, paddingVertical);
		
		sendButton = new Button(this);
		// Id 1 is what the input's LEFT_OF rule refers to, so the button needs it before that rule
		// is built.
		sendButton.setId(1);
		sendButton.setText(R.string.msg_send);
		sendButton.setTextColor(loadColorList(R.color.bt_text));
		
		sendButton.setOnClickListener(this);
		sendButton.setBackgroundDrawable(loadDrawable(R.drawable.btn_blue));
		
		int buttonPaddingH = dipToPx(6);
		int buttonPaddingV = dipToPx(4);
		sendButton.setPadding(buttonPaddingH, buttonPaddingV, buttonPaddingH, buttonPaddingV);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
	    parent.addView(sendButton, params);
        
		inputEdit = new EditText(this);
		inputEdit.setBackgroundDrawable(loadDrawable(R.drawable.bg_comment_input));
		inputEdit.setMinHeight(dipToPx(45));
		inputEdit.setHint(R.string.send_msg_hint);
		inputEdit.setHintTextColor(loadColor(R.color.comment_hint_txt));
		inputEdit.setTextColor(loadColor(R.color.msg_detail_edit));
		inputEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				loadDimension(R.dimen.text_size_17_pt));
		inputEdit.setSingleLine();
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.LEFT_OF, sendButton.getId());
		// ALIGN_PARENT_LEFT combined with LEFT_OF stretches the WRAP_CONTENT input across the
		// space between the parent edge and the button.
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.rightMargin = dipToPx(7);
		parent.addView(inputEdit, params);
		
		return parent;
	}


	@Override
	public int getBottomHeight() {
		// Example: 51 - 1 gives 50 dp, converted to pixels for the current density.
		return dipToPx(51 - 1);
	}


	@Override
	public void onClick(View v) {
		if(v == sendButton){
			// Text that StringUtils2.isEmpty reports empty only produces a toast; nothing is sent
			// and the button stays enabled.
			if(StringUtils2.isEmpty(inputEdit.getText().toString())){
				showToastById(R.string.toast_feedback_empyt, Toast.LENGTH_SHORT);
				
			}else{
				//进行发送
				sendButton.setEnabled(false);
				// The send button stays disabled until the request finishes; each of the three
				// outcomes below re-enables it through postToUi.
				TaskRunner.start(new Runnable() {
					@Override
					public void run() {
						// Receives the server output for this msgId and is merged into the cache
						// on success.
						FeedbackInfo info = new FeedbackInfo();
						info.setMsgId(msgId+"");
						FeedbackReplyRequest feedbackCommitRequest = new FeedbackReplyRequest(FeedbackDetailActivity.this);
						feedbackCommitRequest.setParams(msgId,inputEdit.getText().toString())
							  .setOutput(info);
						int responseCode = feedbackCommitRequest
								.execute();
						// Only code 200 counts as success; any other code shows the failure toast.
						if(responseCode == 200){
							FeedbackCache.getInstance(FeedbackDetailActivity.this).updateInfo(info);
							
							
							Date date = new Date(System.currentTimeMillis());
							// Month-day plus 24-hour time, with no year, for the appended row.
							SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
							String dateString = format.format(date);
							try {
								//先更新网页上的数据
								JSONObject jsonObject = new JSONObject(detailJson.toString());
								JSONArray array = jsonObject.getJSONArray("DATA");
								// Each DATA row is a six-element array: reply text, replier label,
								// time, 0, and two empty strings.
								JSONArray newJsonArray = new JSONArray();
								newJsonArray.put(inputEdit.getText().toString());
								newJsonArray.put(loadString(R.string.msg_replyer));
								newJsonArray.put(dateString);
								newJsonArray.put(0);
								newJsonArray.put("");
								newJsonArray.put("");
								
								array.put(newJsonArray);
								// A new builder replaces the old contents, because the parsed
								// object now holds the whole updated thread.
								detailJson = new StringBuilder();
								detailJson.append(jsonObject);
								
								postToUi(new Runnable() {
									
									@Override
									public void run() {
										inputEdit.setText("");
										sendButton.setEnabled(true);
									}
								});
								
								showToastById(R.string.toast_feedback_commit_success, Toast.LENGTH_SHORT);
							} catch (JSONException e) {
								Logger.logException(e);
								postToUi(new Runnable() {
									
									@Override
									public void run() {
										inputEdit.setText("");
										sendButton.setEnabled(true);
									}
								});
							}
							
							// Runs after both the updated and the JSON-failure paths and calls the
							// page's refresh function with "2".
							callJavaScript("refresh", new Object[]{"2"}); 
						}else{
							showToastById(R.string.toast_feedback_commit_fail, Toast.LENGTH_SHORT);
							postToUi(new Runnable() {
								
								@Override
								public void run() {
									sendButton.setEnabled(true);
								}
							});
						}
					}
				});
			}
		}
	}


	@Override
	protected AnzhiJavaScriptInterface createJsInterface() {
		return new FeedbackDetailJavaInterface(this);
	}


	@Override
	public void onActionItemClick(View view) {
		// Each action item's view carries its MenuItem as a tag; sort order 1 is the help item
		// added in createActionBar.
		MenuItem menuItem = (MenuItem) view.getTag();
		if(menuItem.getSortOrder() == 1) {
			Intent intent = new Intent(this, FeedbackHelpActivity.class);
			startActivity(intent);
		}
	}
	
	
}
