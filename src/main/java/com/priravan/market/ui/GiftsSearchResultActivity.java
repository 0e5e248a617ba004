/*
 * Runs a gift search screen: the action-bar input drives two stacked panels in rootLayout, a
 * result panel and a suggestion panel drawn above it. Typing non-blank text shows the suggestion
 * panel and rebuilds it through initViews. The search button, the keyboard search action, Enter
 * and Search keys, and history clicks all lead to onClick, which hides suggestions and rebuilds
 * results through refreshResults. Each rebuild cancels the previous StatefulContentView's pending
 * load and builds a new panel. Its bindContent fills the panel's own lists, and its
 * createContentView pushes them into list views and adapters that activity fields keep across
 * rebuilds.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.model.GiftInfo;
import com.priravan.market.ui.widget.MarketListView;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseRequest;
import unnamed.GiftItemView;
import unnamed.GiftListAdapter3;
import unnamed.GiftListItem;
import unnamed.GiftSearchHeader;
import unnamed.GiftSearchTask;
import unnamed.JsonRecordInfo;
import unnamed.KeywordGiftAdapter;
import unnamed.GiftSuggestRequest;
import unnamed.NoContentImageCache;
import unnamed.RecommendGifts;
import unnamed.SearchHistoryAdapter;
import unnamed.SearchKeyboardFix;
import unnamed.OpPathLabels;
import unnamed.StringUtils2;
import unnamed.ActionBarLayout;
import unnamed.StatefulContentView;

/**
 * Search page for gifts. Typing opens a suggestion panel laid over the results, and submitting
 * rebuilds the result page. Each panel is a StatefulContentView, and the previous panel's pending load is
 * cancelled before it is replaced.
 */
public class GiftsSearchResultActivity extends ActionBarActivity implements TextWatcher,
		View.OnClickListener, View.OnKeyListener, SearchHistoryAdapter.HistoryListener {
	
	private EditText searchEdit;
	private Button searchButton;
	private ImageView clearButton;
	
	/**
	 * Initial query from the launching intent, read only in onCreate and createContentView; later
	 * searches read searchEdit directly.
	 */
	private String searchText;
	private RelativeLayout rootLayout;
	/**
	 * Holds at most one result StatefulContentView; refreshResults reads child 0 to cancel its
	 * load before replacing it.
	 */
	private RelativeLayout resultContainer;
	/**
	 * Suggestion overlay, hidden unless the trimmed input is non-empty; it is added after
	 * resultContainer so it covers the results when shown.
	 */
	private RelativeLayout suggestionContainer;
	private SearchHistoryAdapter suggestionAdapter;
	/**
	 * The suggestion list, its header and adapter are created by the first suggestion panel and
	 * reused by each later one.
	 */
	private MarketListView suggestionListView;
	private RelativeLayout suggestionHeader;
	/**
	 * The result list, its header and adapter are created by the first result panel and kept
	 * across searches.
	 */
	private MarketListView resultListView;
	private LinearLayout resultHeader;
	private KeywordGiftAdapter resultAdapter;
	/**
	 * List of recommended gifts, created only the first time a search returns no gifts but
	 * recommendations exist.
	 */
	private MarketListView noResultListView;
	private LinearLayout noResultHeader;
	private GiftListAdapter3 noResultAdapter;
	
	
	/**
	 * Path label captured once in onCreate and passed to every GiftSearchTask; suggestion requests
	 * read a fresh one instead.
	 */
	private String cachePath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		cachePath = OpPathLabels.getPath();
		searchText = getIntent().getStringExtra("EXTRA_SEARCH_TEXT");
		// Without the search text extra the activity finishes, but the rest of onCreate still
		// runs; the later null check sets RESULT_OK only for a real query.
		if (searchText == null) {
			finish();
		}
		super.onCreate(savedInstanceState);
		if (searchText != null) {
			setResult(RESULT_OK);
		}
		OpPathLabels.logEvent(52428800L);

		// 键盘事件兼容
		new SearchKeyboardFix(this, rootLayout);
	}

	@Override
	public ActionBarLayout createActionBar() {
		// Builds the search header and wires its input, search button and clear button to this
		// activity; the returned header becomes the action bar.
		GiftSearchHeader viewBuild = new GiftSearchHeader(this);
		searchEdit = viewBuild.searchInput;
		searchEdit.setFocusable(true);
		searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// The keyboard's search action goes through searchButton.performClick, so it takes the
		// same blank-input check as a tap.
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			// 处理输入法提交按钮
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchButton.performClick();
					handled = true;
				}
				return handled;
			}
		});
	
		searchButton = viewBuild.searchButton;
		searchButton.setOnClickListener(this);
		
		clearButton = viewBuild.clearButton;
		clearButton.setOnClickListener(this);

		// Hardware Enter and Search keys are handled in onKey, which also clicks searchButton.
		searchEdit.setOnKeyListener(this); // 虚拟键的事件处理
		return viewBuild;
	}

	/**
	 * Adds resultContainer first and suggestionContainer second, so the suggestion panel draws
	 * over the results when visible. It then fills the input and clicks search, which needs
	 * searchEdit and searchButton already set by createActionBar.
	 */
	@Override
	public View createContentView() {
		// 根据搜索内容来判断显示哪个下拉菜单
		rootLayout = new RelativeLayout(this);

		// 添加下拉列表， 添加顺序决定了layer
		resultContainer = new RelativeLayout(this);
		LayoutParams containerParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		rootLayout.addView(resultContainer, containerParams);

		suggestionContainer = new RelativeLayout(this);
		suggestionContainer.setBackgroundResource(R.color.bg_page);
		suggestionContainer.setVisibility(View.GONE);
		LayoutParams containParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		rootLayout.addView(suggestionContainer, containParams);

		// setSearchText detaches the text watcher, so filling the initial query does not open
		// suggestions; the click then loads results for it.
		setSearchText(searchText);
		searchButton.performClick();
		
		return rootLayout;
	}
	

	/**
	 * Sets the input without firing afterTextChanged by removing this watcher around setText, and
	 * puts the cursor at the end; a null text places it at 0.
	 */
	private void setSearchText(String text){
		searchEdit.removeTextChangedListener(this);
		searchEdit.setText(text);
		searchEdit.setSelection(text != null ? text.length() : 0);
		searchEdit.addTextChangedListener(this);
	
	}
	
	
	/**
	 * Replaces the suggestion panel with a new StatefulContentView for the current input.
	 * afterTextChanged calls it on every edit with non-blank text, so each keystroke cancels the
	 * previous request before starting a new one.
	 */
	private void initViews() {
		// 下拉列表
		
		// 取消上一次视图保持的网络请求
		View oldSuggestionView = suggestionContainer.getChildAt(0);
		if (oldSuggestionView != null) {
			StatefulContentView pageView = (StatefulContentView) oldSuggestionView;
			pageView.cancelPendingLoad();
		}
		// Cancelling and then removing keeps the panel as child 0, which the cancellation code in
		// onClick relies on.
		suggestionContainer.removeAllViews();

		StatefulContentView suggestionView = new StatefulContentView(this) {
			// Filled by the suggest request: giftInfo may carry one matching gift shown as the
			// header, and keywords holds the suggestion rows.
			private GiftInfo giftInfo;
			private List<String> keywords = new ArrayList<String>();

			@Override
			public View createContentView() {
				// The list, header and adapter are built once and reused by every later suggestion
				// StatefulContentView.
				if (suggestionListView == null) {
					suggestionListView = new MarketListView(
							GiftsSearchResultActivity.this);

					suggestionHeader = new RelativeLayout(
							GiftsSearchResultActivity.this);
					suggestionListView.addHeaderView(suggestionHeader);

					suggestionAdapter = new SearchHistoryAdapter(
							GiftsSearchResultActivity.this, keywords, suggestionListView, 1);
					suggestionAdapter
							.setListener(GiftsSearchResultActivity.this);
					suggestionListView.setAdapter(suggestionAdapter);
				}
				// The previous header item drops its listeners before it is removed, so they do
				// not outlive it.
				if (suggestionHeader.getTag() != null && suggestionHeader.getTag() instanceof GiftListItem) {
					((GiftListItem)suggestionHeader.getTag()).unregisterListeners();
				}
				suggestionHeader.removeAllViews();
				// The header item appears only when the request returned a gift with a non-empty
				// title; giftInfo is created fresh in each bindContent.
				if (!StringUtils2.isEmpty(giftInfo.getTitle())) {
					GiftListItem gift_item=new GiftListItem(GiftsSearchResultActivity.this, null, giftInfo, 1);
					gift_item.initViews();
					gift_item.bindView();
					suggestionHeader.addView(gift_item.getRootView());
					suggestionHeader.setTag(gift_item);
				}

				// The adapter was built with the first StatefulContentView's keywords list. Each new StatefulContentView
				// has its own list, so it must be handed over here.
				suggestionAdapter.setItems(keywords);
				return suggestionListView;
			}

			// Sends the suggest request for the trimmed input, writing into keywords and giftInfo;
			// both branches return true, including a blank key that sends no request.
			@Override
			public boolean bindContent(View contentView) {
				giftInfo = new GiftInfo();
				String key = searchEdit.getText().toString().trim();
				if (key.length() != 0) {
					GiftSuggestRequest task = new GiftSuggestRequest(GiftsSearchResultActivity.this);
					// Unlike the result search, which reuses cachePath, each suggestion request
					// reads the current path.
					task.setPath(OpPathLabels.getPath());
					task
							.setParams(new Object[] { key })
							.setOutput(keywords, giftInfo).execute();
					return true;
				} else {
					return true;
				}
			}
		};

		suggestionView.startLoad();
		LayoutParams suggestionParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		suggestionContainer.addView(suggestionView, suggestionParams);
	}

	/**
	 * Replaces the result panel with a new StatefulContentView for the current input. Its
	 * bindContent runs the gift search and, when that succeeds with no gifts, loads
	 * recommendations. Its createContentView then picks one of three views from what was filled.
	 */
	private void refreshResults() {
		// 搜索列表
		// 取消上一次视图保持的网络请求
		View oldResultView = resultContainer.getChildAt(0);
		if (oldResultView != null) {
			StatefulContentView pageView = (StatefulContentView) oldResultView;
			pageView.cancelPendingLoad();
		}
		resultContainer.removeAllViews();

		StatefulContentView resultView = new StatefulContentView(this) {
			// Per-panel lists filled in bindContent: matched gifts, fallback recommendations, and
			// game gift records for the header.
			List<GiftInfo> giftList = new ArrayList<GiftInfo>();
			List<GiftInfo> recommendList = new ArrayList<GiftInfo>();
			List<JsonRecordInfo> gameGiftList = new ArrayList<JsonRecordInfo>();
			String searchKey;

			@Override
			public View createContentView() {
				View contentView = null;
				// Both adapters drop their listeners first; only the adapter for the branch chosen
				// below registers again.
				if (resultAdapter != null) {
					resultAdapter.unregisterListeners();
				}
				if (noResultAdapter != null) {
					noResultAdapter.unregisterListeners();
				}
				// Built once and reused by every later result StatefulContentView.
				if (resultListView == null) {
					resultListView = new MarketListView(
							GiftsSearchResultActivity.this);

					resultHeader = new LinearLayout(
							GiftsSearchResultActivity.this);
					resultHeader.setOrientation(LinearLayout.VERTICAL);
					resultHeader.setBackgroundColor(getResources().getColor(
							R.color.bg_page));
					resultListView.addHeaderView(resultHeader);

					resultAdapter = new KeywordGiftAdapter(
							GiftsSearchResultActivity.this, giftList, resultListView);
					resultListView.setAdapter(resultAdapter);

				}

				// Three outcomes: matched gifts show resultListView; no gifts and no
				// recommendations show the bare no-content view; no gifts with recommendations
				// show noResultListView with the no-content view in its header. A search returning
				// 0 gifts and 5 recommendations takes the last branch.
				if (giftList.size() > 0) {

					resultAdapter.registerListeners();
					// Clearing the header each time drops game gift rows from a previous search;
					// it stays empty when gameGiftList is empty.
					resultHeader.removeAllViews();
					if (gameGiftList.size() > 0) {
						addGiftItems(gameGiftList, resultAdapter);
					}
					resultAdapter.setKeyword(searchKey);
					// Same list handover as in the suggestion panel: the adapter still holds the
					// first StatefulContentView's list.
					resultAdapter.setItems(giftList);
					
					contentView = resultListView;
				} else {

					if (recommendList.size() == 0) {
						contentView = createNoContentView();

					} else {

						if (noResultListView == null) {
							noResultListView = new MarketListView(
									GiftsSearchResultActivity.this);

							noResultHeader = new LinearLayout(
									GiftsSearchResultActivity.this);
							noResultListView.addHeaderView(noResultHeader);

							noResultAdapter = new GiftListAdapter3(
									GiftsSearchResultActivity.this, recommendList, noResultListView);
							noResultListView.setAdapter(noResultAdapter);
						}
						// The header is rebuilt on each pass, with the no-content block followed
						// by a white feature label.
						noResultHeader.removeAllViews();
						
						noResultHeader.addView(createNoContentView(),
								new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
										LayoutParams.WRAP_CONTENT));
						TextView noContentText = new TextView(GiftsSearchResultActivity.this);
						noContentText.setText(R.string.no_content_feature);
						noContentText.setTextColor(Color.WHITE);
						noContentText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
								GiftsSearchResultActivity.this.getDimensionPx(R.dimen.general_rule_f_3));
						noResultHeader.addView(noContentText,
								new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT));
						noResultAdapter.registerListeners();
						// The recommendation adapter was also built with the first StatefulContentView's
						// list, so the current one is passed here.
						noResultAdapter.setItems(recommendList);
						
						contentView = noResultListView;
					}

				}
				return contentView;
			}

			@Override
			public boolean bindContent(View contentView) {
				// The key is read again at load time and kept so createContentView can pass it to
				// resultAdapter.setKeyword.
				searchKey = searchEdit.getText().toString().trim();
				GiftSearchTask giftSearchTask = new GiftSearchTask(GiftsSearchResultActivity.this);
				giftSearchTask.setPath(cachePath);
				// Fills gameGiftList and giftList, and returns a status code.
				int resultCode = giftSearchTask.setParams(searchKey,0,20)
						.setResults(gameGiftList, giftList).execute();
				
				// 没有搜索结果时改为加载推荐礼包
				if (resultCode == 200 && giftList.size() == 0) {
					RecommendGifts recommendGifts = new RecommendGifts(GiftsSearchResultActivity.this);
					resultCode = recommendGifts.setParams(0,20)
							.setResults(recommendList)
							.execute();
				}
				
				// Success is any final code that BaseRequest.isErrorCode does not flag.
				return !BaseRequest.isErrorCode(resultCode);
			}
		};

		resultView.startLoad();
		LayoutParams resultParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		resultContainer.addView(resultView, resultParams);
	}

	/**
	 * Fills resultHeader with a title row, a divider, one horizontal row of game gift items and a
	 * footer label, and passes the adapter to each item view.
	 */
	private void addGiftItems(List<JsonRecordInfo> giftList,
			final KeywordGiftAdapter adapter) {
		TextView tv = new TextView(this);
		tv.setText(getString(R.string.search_about_game_gift));
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setPadding(dpToPx(12), 0, 0, 0);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(14));
		tv.setTextColor(getResources().getColor(R.color.item_title));
		tv.setClickable(true);
		resultHeader.addView(tv, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, dpToPx(34)));
		View line = new View(this);
		line.setBackgroundResource(R.drawable.divider);
		resultHeader.addView(line, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 1));

		LinearLayout lastLayout = new LinearLayout(this);
		// Caps the row at two items: 1 record gives 1 item, while 3 or 5 records give 2.
		int size = giftList.size() > 2 ? 2 : giftList.size();
		for (int i = 0; i < size; i++) {
			final JsonRecordInfo gift = giftList.get(i);
			GiftItemView giftItem = new GiftItemView(this,
					giftList.get(i), 0, true, adapter);
			giftItem.getRootView().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					OpPathLabels.logEvent(52428806L);
					Intent intent = new Intent(GiftsSearchResultActivity.this,
							GiftMoreActivity.class);
					// The detail page gets a new GiftInfo holding only the record's URL and name,
					// under EXTRA_DATA.
					GiftInfo giftInfo = new GiftInfo();
					giftInfo.setUrl(gift.getUrl());
					giftInfo.setName(gift.getName());
					intent.putExtra("EXTRA_DATA", giftInfo);
					startActivity(intent);
				}
			});
			
			giftItem.setTitleText(gift.getName());
			giftItem.setDelta(gift.getScore());
			giftItem.setTotal(gift.getCount());
			giftItem.setIconMargin(getDimensionPx(R.dimen.list_icon_padding_right));
			giftItem.bindView();
			// Even indexes get the left background and odd indexes the right, matching the two
			// slots of the row.
			int backId = i % 2 == 0 ? R.drawable.bg_feature_list_left_item
					: R.drawable.bg_feature_list_right_item;
			giftItem.getRootView().setBackgroundResource(backId);
			LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Equal weights split the row width between the items.
			itemParams.weight = 1;
			lastLayout.addView(giftItem.getRootView(),
					itemParams);
		}
		resultHeader.addView(lastLayout, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		TextView footer = new TextView(this);
		footer.setText("游戏礼包搜索结果");
		footer.setGravity(Gravity.CENTER_VERTICAL);
		footer.setPadding(dpToPx(12), 0, 0, 0);
		footer.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(14));
		footer.setTextColor(getResources().getColor(R.color.item_title));
		footer.setClickable(true);
		resultHeader.addView(footer, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, dpToPx(34)));

	}

	/**
	 * Builds the empty-result block: an image with id 1, a message below it with id 2, a divider
	 * with id 3, and a feature label below the divider. The ids need to be unique only inside this
	 * container for the BELOW rules.
	 */
	private View createNoContentView() {
		RelativeLayout container = new RelativeLayout(this);
		
		ImageView noContentImage = new ImageView(this);
		noContentImage.setImageResource(R.drawable.bg_no_comment);
		noContentImage.setId(1);
		boolean backgroundEnable = true;
		// A cached drawable, when present, replaces the bundled image set above.
		Drawable drawable = NoContentImageCache.getInstance(this).getNoContentImgDrawable(4096, backgroundEnable);
		TextView noContentTextView = new TextView(this);
		noContentTextView.setId(2);
		noContentTextView.setText(getString(R.string.search_result_nocontent));
		noContentTextView.setPadding(0, 0, 0, dpToPx(12));
		noContentTextView.setTextColor(0xFF2B2B2B);
		noContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(16));
		RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		imgParams.topMargin = dpToPx(12);
		container.addView(noContentImage, imgParams);
		
		RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		parentParams.addRule(RelativeLayout.BELOW, noContentImage.getId());
		parentParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		parentParams.topMargin = dpToPx(10);
		container.addView(noContentTextView, parentParams);
		if (drawable != null) {
			// 图片按 1.5 倍密度缩放到当前屏幕
			if (drawable instanceof BitmapDrawable) {
				float ratio = getResources().getDisplayMetrics().density;
				ViewGroup.LayoutParams lp = noContentImage.getLayoutParams();
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				if (bitmap != null && lp != null) {
					// For a 300×150 bitmap at density 2.0, width is (int)(300*2/1.5) = 400 and
					// height is 200.
					lp.height = (int) (bitmap.getHeight() * ratio / 1.5f);
					lp.width = (int) (bitmap.getWidth() * ratio / 1.5f);
					noContentImage.setLayoutParams(lp);
				}
			}
			noContentImage.setImageDrawable(drawable);
		}


		View splitLine = new View(this);
		splitLine.setId(3);
		splitLine.setBackgroundResource(R.drawable.divider);
		RelativeLayout.LayoutParams splitLineParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		splitLineParams.addRule(RelativeLayout.BELOW, noContentTextView.getId());
		container.addView(splitLine, splitLineParams);
		
		TextView noContentFeature = new TextView(this);
		noContentFeature.setText(getString(R.string.no_content_feature));
		noContentFeature.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionPx(R.dimen.general_rule_f_3));
		noContentFeature.setBackgroundResource(R.drawable.bubble_red_normal);
		noContentFeature.setTextColor(getColorValue(R.color.white));
		noContentFeature.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams featureParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		featureParams.addRule(RelativeLayout.BELOW, splitLine.getId());
		featureParams.topMargin = dpToPx(5);
		container.addView(noContentFeature, featureParams);

		container.setPadding(0, 0, 0, dpToPx(5));
		container.setBackgroundColor(getResources().getColor(R.color.bg_page));
		return container;
	}

	/**
	 * Search button: a blank trimmed input only shows a toast; otherwise the suggestion load is
	 * cancelled and hidden, results are rebuilt and the keyboard is hidden. Clear button: cancels
	 * and hides suggestions, hides itself, and empties the input without firing afterTextChanged.
	 */
	@Override
	public void onClick(View v) {
		if (v == searchButton) {
			String curSearchText = (searchEdit.getText().toString().trim());
			if (curSearchText.length() == 0) {
				showToast(R.string.search_edit_empty, Toast.LENGTH_SHORT);
			} else {
				View oldSuggestionView = suggestionContainer.getChildAt(0);
				if (oldSuggestionView != null) {
					StatefulContentView pageView = (StatefulContentView) oldSuggestionView;
					pageView.cancelPendingLoad();
				}
				suggestionContainer.setVisibility(View.GONE);
				refreshResults();
				hideSoftInput();
			}
		} else if (v == clearButton) {

			View oldSuggestionView = suggestionContainer.getChildAt(0);
			if (oldSuggestionView != null) {
				StatefulContentView pageView = (StatefulContentView) oldSuggestionView;
				pageView.cancelPendingLoad();
			}
			suggestionContainer.setVisibility(View.GONE);
			// INVISIBLE keeps the button's space in the header, so the input does not shift.
			clearButton.setVisibility(View.INVISIBLE);
			setSearchText("");
		} 

	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (v == searchEdit) {
			// 搜索键或回车键
			if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER) {
				searchButton.performClick();
			}
		}
		// Returning false leaves the key event unconsumed, even after a search was triggered.
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Every edit with non-blank text rebuilds the suggestion panel; blank text hides it and the
	 * clear button. setSearchText does not reach here because it removes the watcher.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if (s.toString().trim().length() > 0) {
			suggestionContainer.setVisibility(View.VISIBLE);
			clearButton.setVisibility(View.VISIBLE);
			initViews();
		} else {
			suggestionContainer.setVisibility(View.GONE);
			clearButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Picking a suggestion fills the input without reopening suggestions and runs the search.
	 */
	@Override
	public void onHistoryClick(String text) {
		setSearchText(text);
		searchButton.performClick();
	}

	@Override
	public void onHistoryRemove(String oldText) {
		// Calls setText directly, so afterTextChanged runs and, for non-blank text, reloads
		// suggestions; oldText must not be null.
		searchEdit.setText(oldText);
		searchEdit.setSelection(oldText.length());
	}

	@Override
	protected boolean exitOnBack() {
		// Back first closes an open suggestion panel and reports it handled; the default back
		// behaviour applies only when the panel is hidden.
		if (suggestionContainer.getVisibility() == View.VISIBLE) {
			suggestionContainer.setVisibility(View.GONE);
			return true;
		} else {
			return super.exitOnBack();
		}
	}
	
	@Override
    protected void onDestroy() {
		// Releases listeners held by the current suggestion header item and both result adapters;
		// each field stays null if its view was never built.
		super.onDestroy();
    	if (suggestionHeader != null) {
    		Object tagObj = suggestionHeader.getTag();
    		if (tagObj != null && tagObj instanceof GiftListItem) {
    			((GiftListItem)tagObj).unregisterListeners();
    		}
    	}
    	if (resultAdapter != null) {
    		resultAdapter.unregisterListeners();
    	}
    	if (noResultAdapter != null) {
    		noResultAdapter.unregisterListeners();
    	}
    }
	
}
