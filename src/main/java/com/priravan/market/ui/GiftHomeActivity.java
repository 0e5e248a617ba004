/*
 * Builds a gift home screen as one two-column grid. createContentView fills three lists through
 * GiftSyncRequest, then builds a header (an installed-games banner, a search bar, a new-gift count
 * row, a horizontal gift list and a section title) that GiftGridAdapter shows as a grid cell,
 * followed by paged featured gifts. Typing in the search field replaces a GiftSearchPanel inside
 * an overlay container placed just below the search bar, and the panel loads suggestions into it.
 * A search or a history tap opens the results screen, and after one second the field is cleared
 * and the overlay is hidden. Session changes move the matching package's gift to the front of the
 * horizontal list.
 */
package com.priravan.market.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.model.GiftInfo;
import com.priravan.market.ui.widget.MarketListView;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.BaseRequest;
import unnamed.AppPreferenceStore;
import unnamed.ItemView;
import unnamed.BannerInfo;
import unnamed.BannerItem;
import unnamed.AdAnalyticsManager;
import unnamed.DrawableCache;
import unnamed.GiftItemView;
import unnamed.GiftListItem;
import unnamed.GiftPageRequest;
import unnamed.GiftSuggestRequest;
import unnamed.GiftSyncRequest;
import unnamed.OverlayGridView;
import unnamed.HeaderBannerView;
import unnamed.ImageLoader3;
import unnamed.PagedGridAdapter;
import unnamed.JsonRecordInfo;
import unnamed.StatefulContentView;
import unnamed.ActionBarLayout;
import unnamed.SearchHistoryAdapter;
import unnamed.SessionState;
import unnamed.OpPathLabels;
import unnamed.StringUtils2;
import unnamed.TitleActionBar;
import unnamed.WebViewKeyboardFix;

public class GiftHomeActivity extends ActionBarActivity implements TextWatcher, View.OnClickListener,
TextView.OnEditorActionListener, SessionState.SessionListener, TitleActionBar.OnNavigationListener,
SearchHistoryAdapter.HistoryListener {
	private RelativeLayout searchBar;

	private EditText searchInput;

	private TextView searchButton;

	private LinearLayout newGiftsLayout;

	private LinearLayout installedGamesLayout;

	private View installedGamesView;

	/**
	 * Builds the banner view; the grid's touch dispatch asks its banner view whether a touch falls
	 * in an ignored region.
	 */
	private HeaderBannerView installedGamesHelper;

	private GiftGridAdapter gridAdapter;

	/**
	 * Banner entries filled by GiftSyncRequest in bindContent; the banner is built only when this
	 * list is non-empty.
	 */
	private List<BannerItem> installedGames = new ArrayList<BannerItem>();

	/**
	 * Gifts for the horizontal list, filled by the same sync; onSessionChanged reorders this list
	 * in place.
	 */
	private List<JsonRecordInfo> gifts = new ArrayList<JsonRecordInfo>();

	/**
	 * Grid data for the featured section; the page counts as loaded content only while it is
	 * non-empty.
	 */
	private List<JsonRecordInfo> featuredGifts = new ArrayList<JsonRecordInfo>();

	private OverlayGridView gridView;

	private LinearLayout contentLayout;

	/**
	 * Overlay over the grid that holds at most one GiftSearchPanel; code elsewhere casts its first
	 * child to StatefulContentView.
	 */
	private RelativeLayout searchResultContainer;

	private MarketListView searchResultList;

	/**
	 * List header that holds the suggested gift item; its tag keeps that GiftListItem so its
	 * listeners can be unregistered before the item is replaced or the screen is destroyed.
	 */
	private RelativeLayout searchHeaderContainer;

	private SearchHistoryAdapter searchResultAdapter;

	private InstalledGiftAdapter installedGamesAdapter;
	
	/**
	 * Detaches this activity as the text watcher while it writes, so a programmatic change does
	 * not run afterTextChanged and start a suggestion load; the cursor goes to the end, or to 0
	 * for null text.
	 */
	private void setSearchText(String text) {
		if (searchInput != null) {
			searchInput.removeTextChangedListener(this);
			searchInput.setText(text);
			searchInput.setSelection(text != null ? text.length() : 0);
			searchInput.addTextChangedListener(this);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Path labels are appended before super.onCreate runs; onDestroy removes the same id.
		OpPathLabels.appendId(44105728L);
		super.onCreate(savedInstanceState);
		if (isStatusBarTranslucent()) {
			WebViewKeyboardFix.attach(this);
		}
	}

	@Override
	public View createContentView() {
		StatefulContentView pageview = new StatefulContentView(this) {
			@Override
			public boolean bindContent(View view) {
				// Fills installedGames, gifts and featuredGifts in one request, passing the
				// current label path.
				int ret = new GiftSyncRequest(GiftHomeActivity.this).syncGifts(
						installedGames, gifts, featuredGifts, OpPathLabels.getPath());
				// Counts as success on status 200 or on any status that BaseRequest does not treat
				// as an error code.
				return ret == 200 || !BaseRequest.isErrorCode(ret);
			}

			@Override
			public View createContentView() {
				RelativeLayout contentView = new RelativeLayout(GiftHomeActivity.this);
				contentLayout = new LinearLayout(GiftHomeActivity.this);
				contentLayout.setOrientation(LinearLayout.VERTICAL);

				// banner
				if (installedGames != null && installedGames.size() > 0) {
					// Banner shows up to four entries; its height comes from the banner style for
					// the current screen width, which getHeaderHeight also uses.
					installedGamesHelper = new HeaderBannerView(GiftHomeActivity.this);
					installedGamesView = installedGamesHelper.createView(installedGames, 4);
					LinearLayout.LayoutParams installedGamesParams = new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT,
							installedGamesHelper.getBannerStyle().getHeight(getScreenWidth()));
					contentLayout.addView(installedGamesView, installedGamesParams);
					if (installedGames.size() <= 0) {
						installedGamesView.setVisibility(View.GONE);
					} else {
						// Marks the banner as an ignored view; the grid's dispatchTouchEvent later
						// checks ignored regions through the banner view.
						addIgnoredView(installedGamesView);
					}
				}
				searchBar = new RelativeLayout(GiftHomeActivity.this);
				// search
				searchButton = new TextView(GiftHomeActivity.this);
				// The action_search id routes clicks on this button to the search branch of
				// onClick, and the IME search action calls performClick on it.
				searchButton.setId(R.id.action_search);
				searchButton.setText(getStringById(R.string.menu_search));
				searchButton.setBackgroundDrawable(getDrawableById(R.drawable.feautred_btn_new_git_search));
				searchButton.setTextColor(getColorById(R.color.featured_btn_txt_new));
				searchButton.setOnClickListener(GiftHomeActivity.this);
				int padding = dipToPx(6);
				searchButton.setPadding(padding, padding, padding, padding);
				RelativeLayout.LayoutParams searchButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, getDimenPixel(R.dimen.action_bar_search_height));
				searchButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				searchButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
				int rightMargin = getDimenPixelOffset(R.dimen.gift_home_margin);
				searchButtonParams.rightMargin = rightMargin;
				searchBar.addView(searchButton, searchButtonParams);

				searchInput = (EditText) inflateLayout(R.layout.edittext);
				searchInput.addTextChangedListener(GiftHomeActivity.this);
				searchInput.setCompoundDrawablesWithIntrinsicBounds(getDrawableById(R.drawable.ic_search), null,
						null, null);
				int drawablePadding = dipToPx(5);
				searchInput.setCompoundDrawablePadding(drawablePadding);
				searchInput.setHint(R.string.gift_home_search_hint);
				// The action_search_icon id is what onEditorAction and onClick switch on for this
				// field.
				searchInput.setId(R.id.action_search_icon);
				searchInput.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						getDimenPixel(R.dimen.action_editsearch_hint_size));
				searchInput.setHintTextColor(getColorRes(R.color.action_bar_editsearch_hint_color));
				searchInput.setSingleLine(true);
				searchInput.setEllipsize(TextUtils.TruncateAt.END);
				searchInput.setOnClickListener(GiftHomeActivity.this);
				searchInput.setOnEditorActionListener(GiftHomeActivity.this);
				searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
				searchInput.setBackgroundDrawable(getDrawableById(R.drawable.bg_search_gamepacks_normal));
				// Gaining focus scrolls the grid so the search bar sits at the top; a blank field
				// is rewritten as empty through setSearchText, which leaves the watcher untouched.
				searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							initViews();
						}
						if (searchInput.getText().toString().trim().length() == 0) {
							setSearchText("");
						}
					}
				});
				searchInput.setPadding(drawablePadding + dipToPx(3), 0, 0, 0);
				searchInput.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

				View div = new View(GiftHomeActivity.this);
				div.setBackgroundDrawable(getDrawableById(R.drawable.divider));
				RelativeLayout.LayoutParams searchDividerParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
				searchDividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				// This one-pixel divider is added to contentLayout above the search bar, not
				// inside it, so the bottom rule on its params has no effect in the LinearLayout.
				contentLayout.addView(div, searchDividerParams);
				RelativeLayout.LayoutParams searchInputParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
						getDimenPixel(R.dimen.action_bar_search_height));
				searchInputParams.addRule(RelativeLayout.CENTER_VERTICAL);
				searchInputParams.addRule(RelativeLayout.LEFT_OF, R.id.action_search);
				searchBar.addView(searchInput, searchInputParams);

				LinearLayout.LayoutParams searchBarParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
						getDimenPixel(R.dimen.gift_home_search_height));
				// Margins are set after the input was added, but the params object is the same one
				// the view holds, so they apply at the next layout.
				searchInputParams.leftMargin = rightMargin;
				searchInputParams.rightMargin = rightMargin;
				contentLayout.addView(searchBar, searchBarParams);

				// The row is the new-gift height tall: a 1 px divider plus a button one pixel
				// shorter, e.g. a 48 px dimen gives 1 + 47.
				newGiftsLayout = new LinearLayout(GiftHomeActivity.this);
				newGiftsLayout.setBackgroundDrawable(getDrawableById(R.drawable.divider));
				newGiftsLayout.setOrientation(LinearLayout.VERTICAL);
				newGiftsLayout.setGravity(Gravity.CENTER);
				View newGiftsDivider = new View(GiftHomeActivity.this);
				LinearLayout.LayoutParams newGiftsDividerParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
				newGiftsLayout.addView(newGiftsDivider, newGiftsDividerParams);
				TextView btn = new TextView(GiftHomeActivity.this);
				btn.setBackgroundResource(R.drawable.bg_appdetail_more_item);
				btn.setId(R.id.txt_game_gift_new_cnt);
				btn.setSingleLine();
				btn.setGravity(Gravity.CENTER);
				btn.setTextColor(getColorRes(R.color.general_rule_c_9));
				btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenPixelOffset(R.dimen.gift_home_new_txt_size));
				btn.setOnClickListener(GiftHomeActivity.this);
				LinearLayout.LayoutParams newDfParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, getDimenPixelOffset(R.dimen.gift_home_new_gift_cnt_height) - 1);
				newGiftsLayout.addView(btn, newDfParams);
				LinearLayout.LayoutParams newGiftLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, getDimenPixelOffset(R.dimen.gift_home_new_gift_cnt_height));
				
				contentLayout.addView(newGiftsLayout, newGiftLayoutParams);
				// The count comes from stored preferences; at zero or below the whole row is GONE,
				// so getHeaderHeight leaves it out.
				int cnt = AppPreferenceStore.getInstance(GiftHomeActivity.this).getGiftNewCnt();
				btn.setText(getFormattedString(R.string.gift_home_new_cnt, cnt));
				if (cnt > 0) {
					newGiftsLayout.setVisibility(View.VISIBLE);
				} else {
					newGiftsLayout.setVisibility(View.GONE);
				}
				installedGamesLayout = new LinearLayout(GiftHomeActivity.this);
				installedGamesLayout.setOrientation(LinearLayout.VERTICAL);
				View installedTopDivider = new View(GiftHomeActivity.this);
				installedTopDivider.setBackgroundDrawable(getDrawableById(R.drawable.divider));
				LinearLayout.LayoutParams installedTopDividerParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
				installedGamesLayout.addView(installedTopDivider, installedTopDividerParams);

				TextView installedTitle = new TextView(GiftHomeActivity.this);
				installedTitle.setSingleLine();
				installedTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				installedTitle.setText(getStringById(R.string.gift_home_installed_game_tittle));
				installedTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenPixelOffset(R.dimen.half_row_list_title_txt_size));
				LinearLayout.LayoutParams installedTitleParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
						getDimenPixel(R.dimen.gift_home_well_choosen_height) - 2);
				installedTitleParams.leftMargin = rightMargin;
				installedGamesLayout.addView(installedTitle, installedTitleParams);

				View installedTitleDivider = new View(GiftHomeActivity.this);
				installedTitleDivider.setBackgroundDrawable(getDrawableById(R.drawable.divider));
				LinearLayout.LayoutParams installedTitleDividerParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
				installedGamesLayout.addView(installedTitleDivider, installedTitleDividerParams);

				// RecyclerView subclass whose onMeasure only calls super, so it measures as a
				// normal RecyclerView.
				RecyclerView installedList = new RecyclerView(GiftHomeActivity.this) {
					@Override
					protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
						super.onMeasure(widthMeasureSpec, heightMeasureSpec);
					}
				};
				LinearLayoutManager manager = new LinearLayoutManager(GiftHomeActivity.this);
				manager.setOrientation(LinearLayoutManager.HORIZONTAL);
				installedList.setBackgroundDrawable(getDrawableById(R.drawable.bg_item_pressed_shape));
				installedList.setLayoutManager(manager);
				installedList.setHorizontalScrollBarEnabled(true);
				installedList.setVerticalScrollBarEnabled(false);

				// The adapter receives gifts but keeps its own copy; later changes reach it only
				// through updateGifts.
				installedGamesAdapter = new InstalledGiftAdapter(GiftHomeActivity.this, installedList, gifts);
				installedList.setAdapter(installedGamesAdapter);
				padding = dipToPx(15);
				installedList.setPadding(0, padding, 0, padding);
				installedGamesLayout.addView(installedList);
				// With no gifts the whole installed section is GONE and getHeaderHeight skips its
				// height; otherwise the list is registered as an ignored view.
				if (gifts.size() <= 0) {
					installedGamesLayout.setVisibility(View.GONE);
				} else {
					addIgnoredView(installedList);
				}

				LinearLayout.LayoutParams installGamesLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, getDimenPixel(R.dimen.gift_home_installed_game_height));
				contentLayout.addView(installedGamesLayout, installGamesLayoutParams);
				View chosenTopDivider = new View(GiftHomeActivity.this);
				chosenTopDivider.setBackgroundDrawable(getDrawableById(R.drawable.divider));
				LinearLayout.LayoutParams chosenTopDividerParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
				contentLayout.addView(chosenTopDivider, chosenTopDividerParams);

				TextView title = new TextView(GiftHomeActivity.this);
				title.setSingleLine();
				title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				title.setText(getStringById(R.string.gift_home_well_choosen_tittle));
				title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenPixelOffset(R.dimen.half_row_list_title_txt_size));
				LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
						getDimenPixel(R.dimen.gift_home_well_choosen_height) - 2);
				titleParams.leftMargin = rightMargin;
				contentLayout.addView(title, titleParams);

				View chosenTitleDivider = new View(GiftHomeActivity.this);
				chosenTitleDivider.setBackgroundDrawable(getDrawableById(R.drawable.divider));
				LinearLayout.LayoutParams chosenTitleDividerParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
				contentLayout.addView(chosenTitleDivider, chosenTitleDividerParams);

				// Grid cell 2 hosts contentLayout, so this grid scrolls the whole header together
				// with the featured rows.
				gridView = new OverlayGridView(GiftHomeActivity.this) {
					@Override
					public boolean dispatchTouchEvent(MotionEvent event) {
						// While the suggestion overlay shows, the first move event closes it and
						// is not passed to the grid, so that gesture does not scroll.
						if (searchResultContainer.getVisibility() == View.VISIBLE
								&& event.getAction() == MotionEvent.ACTION_MOVE) {
							searchResultContainer.setVisibility(View.GONE);
							return false;
						}

						// The copy is moved by the grid's on-screen origin so the ignored-view
						// test gets screen coordinates; the original event is what reaches super.
						MotionEvent tmpEv = MotionEvent.obtain(event);
						int[] loc = new int[2];
						this.getLocationOnScreen(loc);
						tmpEv.offsetLocation(loc[0], loc[1]);

						boolean ret = false;
						// A touch inside an ignored banner region is reported as handled without
						// going to the grid, so the grid does not scroll or click under it.
						if (installedGamesHelper != null && installedGamesHelper.getBannerView() != null
								&& installedGamesHelper.getBannerView().isTouchInIgnoredView(tmpEv)) {
							tmpEv.recycle();
							ret = true;
						} else {
							ret = super.dispatchTouchEvent(event);
						}
						return ret;
					}

					@Override
					public boolean onTouchEvent(MotionEvent event) {
						// Dragging the grid while the search field has focus drops focus and
						// closes the keyboard.
						if (searchInput.isFocused() && event.getAction() == MotionEvent.ACTION_MOVE) {
							hideSearchPanel();
						}
						return super.onTouchEvent(event);
					}

				};
				// GiftGridAdapter assumes two columns: four header cells fill two whole rows, and
				// the filler count and left/right backgrounds follow this value.
				int colNum = 2;
				gridView.setNumColumns(colNum);
				// contentLayout is passed as the adapter's footer view, and the adapter draws it
				// as grid cell 2 with the header height.
				gridAdapter = new GiftGridAdapter(GiftHomeActivity.this, featuredGifts, gridView, contentLayout);
				gridAdapter.setAutoLoad(true);
				gridView.setAdapter(gridAdapter);
				RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT);
				contentView.addView(gridView, gridParams);

				RelativeLayout.LayoutParams resultParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT);
				searchResultContainer = new RelativeLayout(GiftHomeActivity.this);
				contentView.addView(searchResultContainer, resultParams);
				// The overlay is added after the grid, so it draws above it; it starts hidden
				// until suggestions arrive.
				searchResultContainer.setVisibility(View.GONE);

				return contentView;
			}

			@Override
			public boolean isContentView() {
				// The loaded page is shown as content only when at least one featured gift
				// arrived.
				return featuredGifts.size() > 0;
			}
		};
		// Loading starts here, before the view is returned and attached.
		pageview.startLoad();
		return pageview;
	}

	@Override
	public ActionBarLayout createActionBar() {
		TitleActionBar titleActionBar = new TitleActionBar(this);
		// Hides two action bar actions picked by the ids passed here.
		titleActionBar.setActionVisibility(-4, View.GONE);
		titleActionBar.setActionVisibility(-1, View.GONE);
		titleActionBar.setTitle(getString(R.string.gift));
		titleActionBar.setOnNavigationListener(this);

		return titleActionBar;
	}

	@Override
	protected void onResume() {
		// Registers on every resume; onDestroy is where the listener is removed.
		SessionState.getInstance(this).addListener(this);
		super.onResume();
	}

	@Override
	public void onSessionChanged(final String pkgname) {
		if (!StringUtils2.isEmpty(pkgname)) {
			// Sorts the shared gifts list, then pushes a copy to the adapter; the list is only
			// touched once the adapter exists.
			if(installedGamesAdapter != null) {
				// move the gift of the given package to the front
				Collections.sort(gifts, new Comparator() {

					@Override
					public int compare(Object arg0, Object arg1) {
						return compareByKeyword((JsonRecordInfo) arg0, (JsonRecordInfo) arg1);
					}

					// Any entry whose package equals pkgname sorts before the rest;
					// Collections.sort is stable, so other gifts keep their order.
					public int compareByKeyword(JsonRecordInfo left, JsonRecordInfo right) {

						if (pkgname.equals(right.getPackageName())) {
							return 1;
						}

						if (pkgname.equals(left.getPackageName())) {
							return -1;
						}

						return 0;
					}
				});
				// The adapter replaces its copy and notifies on the UI thread, since this callback
				// may come from any thread.
				installedGamesAdapter.updateGifts(gifts);
			}
		}
	}

	@Override
	public void onSessionCleared() {
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
			if(searchButton != null) {
				// The hardware search key acts like the search button and is consumed even when
				// the button has not been built yet.
				searchButton.performClick();
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		// The search action is consumed for any view, but only the search field triggers a search.
		case EditorInfo.IME_ACTION_SEARCH: {
			switch (v.getId()) {
			case R.id.action_search_icon:
				searchButton.performClick();
				break;
			}
			return true;
		}
		default:
			return false;
		}

	}

	@Override
	public void onNavigate() {
		// Action bar navigation first closes an open overlay, clearing the field and the keyboard;
		// only with no overlay does it leave through exitOnBack.
		if (searchResultContainer != null && searchResultContainer.getVisibility() == View.VISIBLE) {
			searchResultContainer.setVisibility(View.GONE);
			setSearchText("");
			hideSearchPanel();
		} else {
			exitOnBack();
		}
	}

	/**
	 * Scrolls the grid so the search bar reaches the top. off is how far the header has scrolled
	 * up: with the bar at 300 px and off 100, the grid scrolls 200 px; if off already equals 300,
	 * nothing moves.
	 */
	private void initViews() {
		int off = Math.abs(contentLayout.getTop());
		if(off != searchBar.getTop()) {
			// Zero duration makes the scroll happen at once.
			gridView.smoothScrollBy(searchBar.getTop() - off, 0);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_search:
			OpPathLabels.appendId(44105730L);
			// Blank or whitespace-only text shows the hint as a toast instead of searching.
			String text = searchInput.getText().toString().trim();
			if (StringUtils2.isEmpty(text)) {
				showToastRes(R.string.gift_home_search_hint, Toast.LENGTH_SHORT);
			} else {
				Intent intent = new Intent(GiftHomeActivity.this, GiftsSearchResultActivity.class);
				intent.putExtra("EXTRA_SEARCH_TEXT", text);
				// Request code 1; onActivityResult drops focus and closes the keyboard whatever
				// the code.
				startActivityForResult(intent, 1);
				// One second after the results screen starts, the field is cleared without firing
				// the watcher and any open overlay is hidden.
				postDelayed(new Runnable() {

					@Override
					public void run() {
						setSearchText("");
						if (searchResultContainer != null && searchResultContainer.getVisibility() == View.VISIBLE) {
							searchResultContainer.setVisibility(View.GONE);
						}
					}
				}, 1000);
			}
			break;
		case R.id.action_search_icon:
			// Tapping the field scrolls the search bar to the top, like gaining focus.
			initViews();
			break;
		case R.id.txt_game_gift_new_cnt: {
			OpPathLabels.appendId(44105733L);
			// getHeaderHeight counts this row only while it is visible, so the grid adapter is
			// notified after hiding it.
			newGiftsLayout.setVisibility(View.GONE);
			notifyAdapter(gridAdapter);
			Intent intent = new Intent(GiftHomeActivity.this, GiftNewByPkgDateActivity.class);
			startActivity(intent);
		}
		break;
		}
	}

	@Override
	protected boolean exitOnBack() {
		// Back first closes an open overlay and clears the field, returning true to stay on this
		// screen.
		if (searchResultContainer != null && searchResultContainer.getVisibility() == View.VISIBLE) {
			searchResultContainer.setVisibility(View.GONE);
			setSearchText("");
			return true;
		}
		return super.exitOnBack();
	}

	/** Drops the search field's focus and closes the keyboard. */
	private void hideSearchPanel() {
		if (searchInput != null) {
			searchInput.clearFocus();
		}
		hideSoftInput();
	}

	/**
	 * Suggestion panel made anew for each non-empty edit. It shares the activity's result list,
	 * adapter and header, and keeps its own keys and suggested gift.
	 */
	class GiftSearchPanel extends StatefulContentView {
		public GiftSearchPanel(Context context) {
			super(context);
		}
		/**
		 * Suggestion keys filled by GiftSuggestRequest; the shared adapter is pointed at this list
		 * in createContentView.
		 */
		private List<String> historyKeys = new ArrayList<String>();
		private GiftInfo gift;

		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			// Any touch-down inside the panel closes the keyboard before the touch is dispatched.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				hideSearchPanel();
			}
			return super.dispatchTouchEvent(event);
		}

		@Override
		public boolean bindContent(View view) {
			// A new empty GiftInfo each load, so an empty input leaves no name and the overlay
			// stays hidden.
			gift = new GiftInfo();
			String text = searchInput.getText().toString().trim();
			// The trimmed text is read when loading runs, not when the panel was created; blank
			// text sends no request but still reports success.
			if (text.length() != 0) {
				GiftSuggestRequest request = new GiftSuggestRequest(GiftHomeActivity.this);
				request.setPath(OpPathLabels.getPath());
				request.setInput(text)
						.setOutput(historyKeys, gift)
						.send();
			}
			return true;
		}

		@Override
		public View createContentView() {
			// The list, header and adapter are built once and reused by every later panel; the
			// adapter is first built on the first panel's key list.
			if (searchResultList == null) {
				searchResultList = new MarketListView(GiftHomeActivity.this);
				searchHeaderContainer = new RelativeLayout(GiftHomeActivity.this);
				searchResultList.addHeaderView(searchHeaderContainer);
				searchResultAdapter = new SearchHistoryAdapter(GiftHomeActivity.this, historyKeys, searchResultList, 0);
				searchResultAdapter.setListener(GiftHomeActivity.this);
				searchResultList.setAdapter(searchResultAdapter);
			}

			if (searchHeaderContainer.getTag() != null && searchHeaderContainer.getTag() instanceof GiftListItem) {
				((GiftListItem) searchHeaderContainer.getTag()).unregisterListeners();
			}
			// The previous suggestion item's listeners are unregistered before its view is
			// removed, so a discarded item no longer receives updates.
			searchHeaderContainer.removeAllViews();
			if (!StringUtils2.isEmpty(gift.getName())) {
				GiftListItem item = new GiftListItem(GiftHomeActivity.this, null, gift, 0);
				item.initViews();
				item.bindView();
				searchHeaderContainer.addView(item.getRootView());
				searchHeaderContainer.setTag(item);
			}
			// Rebinds the shared adapter to this panel's keys, since it may still hold an earlier
			// panel's list.
			searchResultAdapter.setItems(historyKeys);
			// The overlay shows when a gift was suggested, or when keys exist and the field is
			// still non-blank; e.g. 3 keys but a field cleared meanwhile keeps it hidden.
			if (StringUtils2.isEmpty(gift.getName())
					&& (historyKeys.size() <= 0 || StringUtils2.isEmpty(searchInput.getText().toString().trim()))) {
				searchResultContainer.setVisibility(View.GONE);
			} else {
				searchResultContainer.setVisibility(View.VISIBLE);
			}

			return searchResultList;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(final Editable s) {
		// Only non-empty trimmed text loads suggestions; blank text cancels any pending load and
		// hides the overlay.
		if (s.toString().trim().length() > 0 && searchResultContainer != null) {
			initViews();
			View childView = searchResultContainer.getChildAt(0);
			if(childView != null) {
				((StatefulContentView) childView).cancelPendingLoad();
			}

			// Posted so the panel is swapped after the current edit; any load the old panel has
			// pending was cancelled above.
			postRunnable(new Runnable() {

				@Override
				public void run() {
					GiftSearchPanel searchContentView = new GiftSearchPanel(GiftHomeActivity.this);
					searchContentView.startLoad();
					searchResultContainer.removeAllViews();
					searchResultContainer.addView(searchContentView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT));
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) searchResultContainer.getLayoutParams();
					// Places the overlay just below the search bar as it now sits on screen: bar
					// top 300, height 120 and header scrolled 300 give a 120 px top margin.
					params.topMargin = searchBar.getTop() + searchBar.getHeight() - Math.abs(contentLayout.getTop());
					searchResultContainer.setLayoutParams(params);
				}
			});
		} else {
			if(searchResultContainer != null) {
				View childView = searchResultContainer.getChildAt(0);
				if(childView != null) {
					((StatefulContentView) childView).cancelPendingLoad();
				}
				
				searchResultContainer.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onHistoryClick(final String key) {
		// Same flow as the search button: open results for the tapped key, then clear the field
		// and hide the overlay after one second.
		postDelayed(new Runnable() {

			@Override
			public void run() {
				setSearchText("");
				if (searchResultContainer != null && searchResultContainer.getVisibility() == View.VISIBLE) {
					searchResultContainer.setVisibility(View.GONE);
				}
			}
		}, 1000);
		Intent intent = new Intent(GiftHomeActivity.this, GiftsSearchResultActivity.class);
		intent.putExtra("EXTRA_SEARCH_TEXT", key);
		startActivityForResult(intent, 1);
	}

	@Override
	public void onHistoryRemove(String key) {
		// Puts the key into the field with the watcher attached, so afterTextChanged runs and
		// loads suggestions for it.
		searchInput.setText(key);
		searchInput.setSelection(key.length());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the path label added in onCreate.
		OpPathLabels.removeBackward(44105728L, true);
		OpPathLabels.removeToLastUiNode();
		OpPathLabels.beginBackward();
		SessionState.getInstance(this).removeListener(this);
		if(searchHeaderContainer != null) {
			Object object = searchHeaderContainer.getTag();
			// The suggestion item stored in the header tag is unregistered, since it otherwise
			// keeps its listeners after the screen is gone.
			if(object != null && object instanceof GiftListItem) {
				((GiftListItem) object).unregisterListeners();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		hideSearchPanel();
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Horizontal list adapter for the installed gifts: position 0 is an invisible spacer and each
	 * later position shows gifts.get(position - 1). It also loads a background image for the list
	 * from a stored URL.
	 */
	class InstalledGiftAdapter extends RecyclerView.Adapter implements ImageLoader3.ImageTarget {
		@Override
		public GiftItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createItemHolder(parent, viewType);
		}

		public InstalledGiftAdapter(MarketBaseActivity act, RecyclerView view, List<JsonRecordInfo> gifts) {

			activity = act;
			recyclerView = view;
			imageloader = ImageLoader3.getInstance(act);
			// The field has no initializer, so it is null at this point and the constructor always
			// makes its own copy of the passed list.
			if (this.gifts == null) {
				this.gifts = new ArrayList<JsonRecordInfo>(gifts.size());
				this.gifts.addAll(gifts);

			}
			
			// Requests the background; this adapter is the image target, so setDrawable later puts
			// the image behind the list.
			imageloader.requestImage(AppPreferenceStore.getInstance(act).getGiftHomeInstalledBgUrl(), this);
		}

		private RecyclerView recyclerView;

		private List<JsonRecordInfo> gifts;

		private ImageLoader3 imageloader;

		public void updateGifts(List<JsonRecordInfo> gifts) {
			if (gifts != null) {
				this.gifts.clear();
				this.gifts.addAll(gifts);
				// Posted to the UI thread so notifyDataSetChanged runs there whichever thread
				// calls updateGifts.
				activity.runOnUi(new Runnable() {
					@Override
					public void run() {
						notifyDataSetChanged();
					}
				});

			}
		}

		@Override
		public int getItemCount() {
			// One extra slot for the leading spacer: 3 gifts give 4 items.
			return gifts.size() + 1;
		}

		private MarketBaseActivity activity;

		public GiftItemHolder createItemHolder(ViewGroup parent, int viewType) {
			GiftItemHolder holder = null;
			// Type 2 items start on gifts.get(0) and are rebound per position; an empty list gives
			// only the spacer slot, so this branch never runs then.
			if (viewType == 2) {
				RelativeLayout layout = new RelativeLayout(activity);
				int dip9 = activity.dipToPx(9);
				GiftItemView item = null;
				int itemWidth = 0;
				if (gifts.size() == 1) {
					item = new GiftItemView(activity, gifts.get(0),0, false, null);
					View itemView = item.getRootView();
					itemView.setBackgroundResource(R.drawable.bg_dialog_body);
					itemView.setPadding(0, dip9, 0, dip9);
					// A single gift gets a 180 dp card; with more, each card is 184 dp wide and
					// the wrapper adds 14 dp on the right to space the cards.
					itemWidth = activity.dipToPx(180);
				} else {
					layout.setPadding(0, 0, activity.dipToPx(14), 0);
					item = new GiftItemView(activity, gifts.get(0),0, false, null);

					View itemView = item.getRootView();
					itemView.setBackgroundResource(R.drawable.bg_dialog_body);
					itemView.setPadding(0, dip9, 0, dip9);
					itemWidth = activity.dipToPx(184);
				}
				RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
				itemParams.addRule(RelativeLayout.CENTER_VERTICAL);
				layout.addView(item.getRootView(), itemParams);
				// GiftItemHolder reads the GiftItemView from this tag to wire clicks and binding.
				layout.setTag(item);
				layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
				holder = new GiftItemHolder(layout);
			} else {
				// leading spacer before the first gift
				View view = new View(activity);
				// Spacer width depends on the count: a dimen with one gift, 100 dp otherwise.
				view.setVisibility(View.INVISIBLE);
				int itemWidth = 0;
				if (gifts.size() == 1) {
					itemWidth = activity.getDimenPixel(R.dimen.gift_home_installed_game_item_one_left_width);
				} else {
					itemWidth = activity.dipToPx(100);
				}
				view.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, LayoutParams.FILL_PARENT));
				holder = new GiftItemHolder(view);
			}
			return holder;
		}

		@Override
		public int getItemViewType(int position) {
			// Position 0 is the spacer (type 1); all later positions are gift cards (type 2).
			if (position > 0) {
				return 2;
			}
			return 1;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindItemHolder((GiftItemHolder) holder, position);
		}

		public void bindItemHolder(GiftItemHolder holder, int position) {
			int type = getItemViewType(position);
			// Spacer holders have no item, so only gift positions bind, each shifted by one for
			// the spacer.
			if (type == 2) {
				JsonRecordInfo gift = gifts.get(position - 1);
				holder.bindGift(gift);
				holder.bindGiftAt(gift, position);
			}
		}

		@Override
		public Drawable getDefaultDrawable(Object object) {
			return object == null ? null : DrawableCache.getSmallDrawable(object);
		}

		@Override
		public Drawable getErrorDrawable(Object object) {
			// The object is the URL passed to requestImage, so the cast to String holds; its hash
			// code is the cache key for both lookups.
			String key = String.valueOf(object.hashCode());
			Drawable drawable = ImageLoader3.loadDrawableWithSize(activity, key, false,
					ImageLoader3.ImageSize.ICON_BANNER_SINGLE_IMAGELOAD);
			if (drawable == null) {
				drawable = ImageLoader3.fetchDrawableCached(activity, key, (String) object, false,
						ImageLoader3.ImageSize.ICON_BANNER_SINGLE_IMAGELOAD);
			}
			return drawable;
		}

		@Override
		public boolean needsLoad(Object object) {
			return true;
		}

		@Override
		public void setDrawable(Object object, Drawable drawable) {
			if (recyclerView != null) {
				// The loaded image replaces the list background set in createContentView, and it
				// is also kept in the small drawable cache.
				recyclerView.setBackgroundDrawable(drawable);
			}
			DrawableCache.putSmallDrawable(object, drawable);
			DrawableCache.retainSmallDrawable(drawable);
		}
	}

	/**
	 * Holder for both view types; only holders whose view carries a GiftItemView tag get an item
	 * and a click listener.
	 */
	class GiftItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		GiftItemView item = null;

		public GiftItemHolder(View itemView) {
			super(itemView);
			if (itemView.getTag() instanceof GiftItemView) {
				item = (GiftItemView) itemView.getTag();
				item.getRootView().setOnClickListener(this);
			}
		}

		public void bindGift(JsonRecordInfo gift) {
			if (item != null) {
				item.setData(gift);
			}
		}

		public void bindGiftAt(JsonRecordInfo gift, int position) {
			if (item != null) {
				// Sets the item's position, title, score and count from the record, then refreshes
				// its views.
				item.setPosition(position);
				item.setTitleText(gift.getName());
				item.setDelta(gift.getScore());
				item.setTotal(gift.getCount());
				item.bindView();
			}
		}

		@Override
		public void onClick(View arg0) {
			OpPathLabels.appendId(44105731L);
			// Opens the gift detail screen with a GiftInfo that carries only the record's name and
			// package.
			JsonRecordInfo data = item.getData();
			MarketBaseActivity activity = item.getActivity();
			GiftInfo gift = new GiftInfo();
			gift.setTitle(data.getName());
			gift.setPackageName(data.getPackageName());
			Intent intent = new Intent(activity, GiftMoreActivity.class);
			intent.putExtra("EXTRA_DATA", gift);
			activity.startActivity(intent);
		}
	}

	/**
	 * Grid adapter for featured gifts. Grid positions 0 to 3 are header cells, data starts at
	 * position 4, and filler cells pad the last row to the column count.
	 */
	class GiftGridAdapter extends PagedGridAdapter<JsonRecordInfo> {
		private View footerView = null;

		public GiftGridAdapter(MarketBaseActivity activity, List<JsonRecordInfo> items, GridView gridView,
				View footerView) {
			super(activity, items, gridView);
			this.footerView = footerView;
		}

		@Override
		public Object getItem(int position) {
			// the first four grid cells are header placeholders
			if (position < 4) {
				// Header positions have no data, so onItemClick ignores them.
				return null;
			}
			return super.getItem(position - 4);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * The argument is a grid position. Positions 0 and 1 map to hidden zero-size cells (4),
		 * position 2 to the header view (5) and position 3 to an invisible cell of header height
		 * (6). Positions in the trailing pad map to a filler (7); the rest keep the base type.
		 */
		@Override
		protected int getDataViewType(int viewType) {
			int ret = super.getDataViewType(viewType);
			// With 5 items, 2 columns and a base count of 5, getDataCount is 10; position 9 gives
			// diff 1 within delta 1, so it becomes the filler.
			if (items != null && viewType >= items.size()) {
				int remainder = items.size() % GiftHomeActivity.this.gridView.getNumColumns();
				if (remainder != 0) {
					int diff = getDataCount() - viewType;
					int delta = GiftHomeActivity.this.gridView.getNumColumns() - remainder;
					if (diff > 0 && diff <= delta) {
						return 7;
					}
				}
			}
			switch (viewType) {
			case 0:
			case 1:
				ret = 4;
				break;
			case 2:
				ret = 5;
				break;
			case 3:
				ret = 6;
				break;
			}
			return ret;
		}

		@Override
		protected int getExtraViewTypes() {
			// Reserves four more view types for header, placeholder and filler cells (4 to 7).
			return super.getExtraViewTypes() + 4;
		}

		/**
		 * Adds the heights of the visible header sections plus the title block. It must match what
		 * createContentView builds, or the header cell and the rows below will not line up.
		 */
		public int getHeaderHeight() {
			int height = 0;
			if (installedGamesView != null && installedGamesView.getVisibility() == View.VISIBLE) {
				height += installedGamesHelper.getBannerStyle().getHeight(getActivity().getScreenWidth());
			}
			if (searchBar != null && searchBar.getVisibility() == View.VISIBLE) {
				height += getActivity().getDimenPixel(R.dimen.gift_home_search_height);
			}
			if (newGiftsLayout != null && newGiftsLayout.getVisibility() == View.VISIBLE) {
				height += getActivity().getDimenPixel(R.dimen.gift_home_new_gift_cnt_height);
			}
			if (installedGamesLayout != null && installedGamesLayout.getVisibility() == View.VISIBLE) {
				height += getActivity().getDimenPixel(R.dimen.gift_home_installed_game_height);
			}
			// The title block is always counted, as it has no visibility switch.
			height += getActivity().getDimenPixel(R.dimen.gift_home_well_choosen_height) + 2;
			return height;
		}

		@Override
		protected View getDataView(int position, View convertView, ViewGroup parent) {
			View itemView = convertView;
			AbsListView.LayoutParams itemParams = null;
			switch (getDataViewType(position)) {
			case 4: // hidden placeholder
				if (convertView == null) {
					itemView = new View(getActivity());
					itemView.setVisibility(View.GONE);
					itemParams = new AbsListView.LayoutParams(0, 0);
					itemView.setLayoutParams(itemParams);
				}
				break;
			case 5: // header content
				// Without a footer view the header cell collapses to a hidden zero-size view.
				if (footerView == null) {
					if (convertView == null) {
						itemView = new View(getActivity());
						itemView.setVisibility(View.GONE);
					}
					itemParams = new AbsListView.LayoutParams(0, 0);
				} else {
					if (convertView == null) {
						itemView = footerView;
					}
					// The header view is given the grid's full measured width, wider than a single
					// column, and the height of the visible header sections.
					itemParams = new AbsListView.LayoutParams(
							parent.getMeasuredWidth(), getHeaderHeight());
				}
				itemView.setLayoutParams(itemParams);
				break;
			case 6: // placeholder next to the header content
				if (convertView == null) {
					itemView = new View(getActivity());
					itemView.setVisibility(View.GONE);
				}
				// Matching the header's height keeps the second cell of that row as tall as the
				// header.
				itemParams = new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, getHeaderHeight());
				itemView.setLayoutParams(itemParams);
				break;
			case 7: // filler for the last incomplete row
				if (convertView == null) {
					itemView = new View(getContext());
					itemView.setBackgroundResource(R.drawable.bg_feature_list_right_normal);
				}
				// Fillers use the featured row height and the right-column background, so a short
				// last row looks complete.
				itemParams = new AbsListView.LayoutParams(
						LayoutParams.FILL_PARENT, getActivity().getDimenPixel(R.dimen.gift_home_footer_empty_height));
				itemView.setLayoutParams(itemParams);
				break;
			default:
				itemView = super.getDataView(position, convertView, parent);
				itemParams = new AbsListView.LayoutParams(
						LayoutParams.FILL_PARENT, getActivity().getDimenPixel(R.dimen.gift_home_footer_empty_height));
				itemView.setLayoutParams(itemParams);
				break;
			}
			return itemView;
		}

		@Override
		protected ItemView createItem(int position, ItemView convertView) {
			JsonRecordInfo info = (JsonRecordInfo) getItem(position);
			ItemView ret = null;

			GiftItemView item = null;
			if (convertView == null) {
				item = new GiftItemView(getActivity(), info, 0, false, GiftGridAdapter.this);
				item.setIconSize(getActivity().getDimenPixel(R.dimen.gift_home_list_icon_side));
			} else {
				item = (GiftItemView) convertView;
				item.setData(info);
			}
			item.setPosition(position);
			item.setTitleText(info.getName());
			item.setDelta(info.getScore());
			item.setTotal(info.getCount());

			int background = 0;
			// Header cells are four, an even count, so even positions fall in the left column and
			// odd ones in the right, each with its own background.
			if (position % 2 == 0) {
				background = R.drawable.bg_feature_list_left_item;
			} else {
				background = R.drawable.bg_feature_list_right_item;
			}
			item.getRootView().setBackgroundResource(background);
			item.getRootView().setPadding(0, 0, getActivity().dipToPx(12), 0);
			ret = item;
			return ret;
		}

		@Override
		public int getDataCount() {
			// Adds four header cells and enough fillers to complete the last row: 5 items in 2
			// columns add 4 + 1 to the base count.
			int remainder = items.size() % GiftHomeActivity.this.gridView.getNumColumns();
			if( remainder == 0 ) {
				return super.getDataCount() + 4;
			}
			
			return super.getDataCount() + 4 + (GiftHomeActivity.this.gridView.getNumColumns() -remainder);
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
			Object item = getItem(position);
			// Only data cells resolve to a record; header and filler cells are ignored.
			if (item instanceof JsonRecordInfo) {
				JsonRecordInfo data = (JsonRecordInfo) item;
				OpPathLabels.appendId(44105732L);
				// Logs the click for analytics before opening the same detail screen the
				// horizontal list uses.
				AdAnalyticsManager.getInstance().recordClicked(data);
				GiftInfo gift = new GiftInfo();
				gift.setTitle(data.getName());
				gift.setPackageName(data.getPackageName());
				Intent intent = new Intent(getActivity(), GiftMoreActivity.class);
				intent.putExtra("EXTRA_DATA", gift);
				getActivity().startActivity(intent);
			}
		}

		@Override
		protected int requestPage(List<JsonRecordInfo> pageFrees, List<BannerInfo> pageBanners, int start, int count) {
			// Loads one page from start with up to count records into pageFrees and returns the
			// request's status code.
			GiftPageRequest request = new GiftPageRequest(getActivity());
			int ret = request.setInput(start, count)
					.setOutput(pageFrees)
					.send();
			return ret;
		}
	}
}
