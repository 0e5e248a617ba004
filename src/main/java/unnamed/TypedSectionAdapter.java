/*
 * Pages single video items and picks one of three row layouts for each item from its position
 * value, and defines the card view used for one of them. The row type is the position value plus
 * 2. A value of 2 gives the card, 3 gives the three-image row, and anything else gives the
 * single-app row. The card builds its own layout in code: a title, a wide banner image, and an
 * info line with a browse count. It loads the banner through an image loader and a small drawable
 * cache. On a tap it goes by the item's type: 1 opens a web page, 2 opens the cooperate web page,
 * and 3 opens the installed partner app or falls back to that web page or to a download dialog.
 */
package unnamed;

import android.widget.ListView;

import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.ui.CooperateSubChannelActivity;
import com.priravan.market.ui.CooperateWebPageActivity;
import com.priravan.market.ui.DownloadActivity;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.WebPageActivity;
import com.priravan.market.ui.widget.ImageFrame;
import com.azyx.play.R;

public class TypedSectionAdapter extends BaseSectionAdapter<CooperateVideoInfo> {

    public TypedSectionAdapter(MarketBaseActivity activity, List<CooperateVideoInfo> data, List<LaunchItemInfo> launchInfos, ListView listView, BaseRequest dataLoader, int categoryId, int sourceId) {
        super(activity, data, launchInfos, listView, dataLoader, categoryId, sourceId);
    }

    @Override
    protected ItemView createContentView(int position, ItemView convertView) {
        SingleAppItemView item = null;
        Object o = getItem(position);

        // Any item that is not a CooperateVideoInfo gets no view.
        if (!(o instanceof CooperateVideoInfo)) return item;

        CooperateVideoInfo i = (CooperateVideoInfo) o;

        if (convertView instanceof SingleAppItemView) {
            item = (SingleAppItemView) convertView;
            // A recycled row takes the new data through setData; a new row takes it through its
            // constructor. Both then refresh and get their position.
            item.setData(i, getSourceId());
        } else {
            item = new SingleAppItemView(getActivity(), i, this, getSourceId());
        }

        item.refresh();
        item.setPosition(position);

        return item;
    }

    @Override
    protected int getExtraViewTypes() {
        // Adds one more type on top of BaseSectionAdapter's own extra one, so this adapter
        // reserves two types beyond BaseDataListAdapter.
        return super.getExtraViewTypes() + 1;
    }

    @Override
    protected int getContentViewType(int position) {
        // For example, a position value of 2 gives type 4, the card; 3 gives type 5, the
        // three-image row; and 0 gives type 2, the single-app row.
        return (getItems().get(position).getPosition() + 3 - 1);
    }

    @Override
    protected ItemView createSpecialView(int position, ItemView convertView) {
        AppCardHolder item;
        Object o = getItem(position);

        if (!(o instanceof CooperateVideoInfo)) return null;

        CooperateVideoInfo i = (CooperateVideoInfo) o;

        if (convertView instanceof AppCardHolder) {
            item = (AppCardHolder) convertView;
            // bindWithPosition swaps only the data and the ID, so bindData must follow to redraw
            // the texts.
            item.bindWithPosition(i, getSourceId());
        } else {
            item = new AppCardHolder(getActivity(), i, this, getSourceId());
        }
        item.bindData();
        item.setPosition(position);
        return item;
    }


    @Override
    protected ItemView createFooterView(int position, ItemView convertView) {
        ThreeImageItemView item = null;
        Object o = getItem(position);

        if (!(o instanceof CooperateVideoInfo)) return item;

        CooperateVideoInfo i = (CooperateVideoInfo) o;

        if (convertView instanceof ThreeImageItemView) {
            item = (ThreeImageItemView) convertView;
            item.setData(i, getSourceId());
        } else {
            item = new ThreeImageItemView(getActivity(), i, this, getSourceId());
        }

        item.bind();
        item.setPosition(position);

        return item;
    }

/**
 * A card row drawn entirely in code for one video item, which opens a page, an app or a download
 * dialog when tapped, and which loads its banner from the item's first tag URL.
 */
public static class AppCardHolder extends BaseCardItem<CooperateVideoInfo> implements ItemView, View.OnClickListener, ImageLoader3.ImageTarget {

	private LinearLayout cardLayout;
	private TextView titleView;
	private ImageFrame iconFrame;
	private TextView infoView;
	private TextView browseView;

	/**
	 * Sent with every page the card opens and with the click record that reportClick sends.
	 */
	private int cooperateId = 0;

	/**
	 * With 0, a click appends the last UI node's ID plus 2 to the operation path; with 1, it
	 * appends a fixed ID; any other value appends nothing.
	 */
	private int fromType = 0;

	private ImageLoader3 imageLoader;

	public AppCardHolder(MarketBaseActivity activity, CooperateVideoInfo data, ListAdapterBase callback, int cooperateId) {
		// Cards built through this constructor use fromType 0.
		this(activity, data, callback, cooperateId, 0);
	}

	public AppCardHolder(MarketBaseActivity activity, CooperateVideoInfo data, ListAdapterBase callback, int cooperateId, int fromType) {
		super(activity, data, callback);
		this.cooperateId = cooperateId;
		this.fromType = fromType;
		imageLoader = ImageLoader3.getInstance(activity);
		// The views are built during construction, so getRootView and all the setters work as soon
		// as the constructor returns.
		buildView();
	}

	@Override
	public View getRootView() {
		return cardLayout;
	}

	public String getFirstImageUrl() {
		CooperateVideoInfo data = getData();
		// The first tag serves as the banner URL; with no data or no tags, the card has no image
		// URL.
		if (data != null && data.getTags().size() > 0) {
			return data.getTags().get(0);

		}
		return null;
	}

	public void setIconDrawable(Drawable drawable) {
		if (iconFrame != null) {
			iconFrame.setForegroundDrawable(drawable);
		}
	}

	public void setTitle(String title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	public void setBrowseCount(String text) {
		if (browseView != null) {
			browseView.setText(text);
		}
	}

	public void setInfoText(String text) {
		if (infoView != null) {
			infoView.setText(text);
		}
	}

	public void bindData() {
		CooperateVideoInfo data = getData();
		if (data != null) {
			setTitle(data.getTitle());
			setInfoText(data.getCaption());
			setBrowseCount(data.getTag());
		}
	}

	public void bindWithPosition(CooperateVideoInfo videoInfo, int cooperateId) {
		// Only the data and ID change here; the texts stay the same until bindData runs.
		super.setData(videoInfo);
		this.cooperateId = cooperateId;
	}

	public void buildView() {

		cardLayout = new LinearLayout(activity);
		cardLayout.setOrientation(LinearLayout.VERTICAL);
		cardLayout.setBackgroundDrawable(activity.getDrawableById(R.drawable.bg_list_item));

		// 12dp serves as the side padding for the title and info lines, and as the banner's side
		// margin.
		int padding = activity.dipToPx(12);

		titleView = new TextView(activity);
		titleView.setPadding(padding, 0, padding, 0);
		titleView.setSingleLine(true);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getDimenFloat(R.dimen.general_rule_f_6));
		titleView.setTextColor(activity.getColorById(R.color.general_rule_c_5));

		// The title row is a fixed 40dp tall across the full card width.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, activity.dipToPx(40));

		cardLayout.addView(titleView, params);

		iconFrame = new ImageFrame(activity);

		// Called before addView so the frame already has LinearLayout params with the computed
		// size, rather than default params.
		updateIconSize();

		cardLayout.addView(iconFrame);

		RelativeLayout menuLayout = new RelativeLayout(activity);
		menuLayout.setPadding(padding, activity.dipToPx(6), padding, activity.dipToPx(7));

		params = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		cardLayout.addView(menuLayout, params);

		RelativeLayout.LayoutParams infoLayoutParams;
		infoView = new TextView(activity);
		infoView.setId(3);
		infoView.setSingleLine(true);
		infoView.setEllipsize(TextUtils.TruncateAt.END);
		infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getDimenFloat(R.dimen.list_item_info_text_size));
		infoView.setTextColor(activity.getColorById(R.color.general_rule_c_3));

		infoLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		infoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		menuLayout.addView(infoView, infoLayoutParams);

		browseView = new TextView(activity);
		browseView.setSingleLine(true);
		browseView.setEllipsize(TextUtils.TruncateAt.END);
		browseView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getDimenFloat(R.dimen.list_item_info_text_size));
		browseView.setTextColor(activity.getColorById(R.color.general_rule_c_3));

		Drawable browseIcon = activity.getDrawableById(R.drawable.ic_browse);
		browseView.setCompoundDrawablePadding(activity.dipToPx(3));
		browseView.setCompoundDrawablesWithIntrinsicBounds(browseIcon, null, null, null);

		infoLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The browse count sits at the right of the info line, opposite the info text on the left.
		infoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		menuLayout.addView(browseView, infoLayoutParams);

		// The whole card handles the click, so tapping anywhere on it runs onClick.
		cardLayout.setOnClickListener(this);
	}

	public void updateIconSize() {

		int sideMargin = activity.dipToPx(12);
		// The banner spans the screen width minus both side margins. Example: a 1080px screen at 3
		// pixels per dp gives 1080 − 72 = 1008px wide and 220px tall.
		float iconWidthF = AppStateManager.screenWidth - sideMargin * 2;
		int iconHeight = (int) (iconWidthF * 0.21875f);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iconFrame.getLayoutParams();
		// Params that already exist get only their height updated. Params are created, with width,
		// height and margins, only when none are set.
		if (params != null && params.height != iconHeight) {
			params.height = iconHeight;
			iconFrame.setLayoutParams(params);
		} else if (params == null) {
			params = new LinearLayout.LayoutParams((int) iconWidthF, iconHeight);
			params.rightMargin = sideMargin;
			params.leftMargin = sideMargin;
			iconFrame.setLayoutParams(params);
		}
	}

	@Override
	public void onClick(View v) {
		CooperateVideoInfo data = getData();
		if (data != null) {
			int type = data.getType();

			if (fromType == 0) {
				LeafNode node = OpPathLabels.getLastUiNode();
				if (node != null) {
					OpPathLabels.appendId(node.getId() + 2);

				}
			} else if (fromType == 1) {
				// 频道精品项点击
				OpPathLabels.appendId(55705604L);

			}
			// The click is recorded before any screen opens, for every item type.
			AdAnalyticsManager.getInstance().recordClicked(data);

			if (type == 1) {
				// Type 1 opens WebPageActivity in a new task with the item's URL, title, ID, share
				// data, tag ID and cooperate ID.
				Intent intent = new Intent(activity, WebPageActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("EXTRA_URL", getData().getUrl());
				intent.putExtra("EXTRA_TITLE", getData().getTitle());
				intent.putExtra("EXTRA_ID", "" + getData().getId());
				intent.putExtra("EXTRA_SHARE", getData().getShare());
				intent.putExtra("EXTRA_TAG_ID", getData().getTagId());
				intent.putExtra("EXTRA_COOPERATE_ID", cooperateId);
				intent.putExtra("EXTRA_FROM", 7);
				activity.startActivity(intent);
			} else if (type == 3) {
				AppInfo appInfo = data.getAppInfo();

				int versionCode = data.getMinVersion();

				// 是否安装
				InstalledAppInfo installed = AppManager.getInstance((Context)activity).getInstalled(appInfo.getPackageName());
				// Example: with a minimum version of 20, an installed version of 20 or more opens
				// the app through the item's URI, 18 opens the web page, and no installed app
				// shows the download dialog.
				if (installed != null) {
					if (installed.getVersionCode() >= versionCode) {

						openInstalledApp(appInfo, data.getUri());
					} else {
						openWebPage();
					}

				} else {
					// The dialog shows the item's data URI string as its text.
					showDownloadDialog(appInfo, data.getDataUri());
				}
			} else if (type == 2) {
				openWebPage();
			}
		}
	}

	public void openWebPage() {
		Intent intent = new Intent();
		// The first Intent is replaced right away; only this one is used.
		intent = new Intent(activity, CooperateWebPageActivity.class);
		intent.putExtra("EXTRA_APPINFO", getData().getAppInfo());
		intent.putExtra("EXTRA_TITLE", getData().getSubTitle());
		intent.putExtra("EXTRA_RELATIVE_WAP_ID", getData().getRelativeWapId());
		intent.putExtra("EXTRA_URL", getData().getUrl());
		intent.putExtra("EXTRA_ID", getData().getId());
		intent.putExtra("EXTRA_SHARE", getData().getShare());
		intent.putExtra("EXTRA_TAG_ID", getData().getTagId());
		intent.putExtra("EXTRA_COOPERATE_ID", cooperateId);
		intent.putExtra("EXTRA_FROM", 1);
		// reportClick uses the same request code when it hands a result to the page or the tab
		// view.
		activity.startActivityForResult(intent, 19079474);
	}

	public void openInstalledApp(AppInfo appInfo, String data) {
		Intent intent = new Intent();
		String packageName = appInfo.getPackageName();
		intent.setPackage(packageName);
		intent.setData(Uri.parse(data));
		// When no activity can handle the intent, the method returns before reportClick, so a
		// click is reported only after the app has actually opened.
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			return;
		}

		// 将合作的点击上报
		reportClick();
	}

	public void reportClick() {
		final CooperateVideoInfo data = getData();
		if (data != null) {

			// The click record is sent inside the submitted task, and only then is the UI refresh
			// posted through runOnUiThread.
			TaskRunner.submit(new Runnable() {

				@Override
				public void run() {
					CooperateScanRecord scanRecord = new CooperateScanRecord(activity);

					scanRecord.setPath(OpPathLabels.getPath());

					scanRecord.setInput(data.getTagId(), data.getId(), cooperateId).send();
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
					// 刷新UI
					if (getActivity() instanceof MainActivity) {
						// The refresh uses the same request code as openWebPage, with a success
						// result and the item's ID. The main activity hands it to its discover
						// page when that page exists; a sub-channel activity hands it to its tab
						// view.
						DiscoverTabPage page = MainActivity.getInstance().getManagePage();
						Intent intent = new Intent();
						intent.putExtra("EXTRA_ID", data.getId());
						if (page != null) {
							page.handleActivityResult(19079474, Activity.RESULT_OK, intent);
						}
					} else if (getActivity() instanceof CooperateSubChannelActivity) {

						CooperateTabView tabview = ((CooperateSubChannelActivity) getActivity()).getTabView();
						Intent intent = new Intent();
						intent.putExtra("EXTRA_ID", data.getId());
						tabview.handleActivityResult(19079474, Activity.RESULT_OK, intent);

					}
						}
					});
				}
			});

		}

	}

	public void showDownloadDialog(final AppInfo appInfo, String name) {

		final BaseMarketDialog.Builder builder = new BaseMarketDialog.Builder(getActivity());
		final BaseMarketDialog dialog = builder.create();
		AlertDialogView view = dialog.getContentView();
		view.setLogoVisible(true);
		view.setBtnCloseVisible(true);
		view.setTitle(getActivity().getString(R.string.dlg_watch_app_title));
		view.setTextContent(name);
		// The positive button reads as install when the download is already complete, and as
		// download otherwise.
		view.setPositiveButtonText(getActionText(appInfo));
		view.setNegativeButtonText(getActivity().getString(R.string.cancel));

		builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface di, int which) {
				// isInstalled is true when the download is complete, not when the package is
				// installed; in that case confirming installs the finished download instead of
				// downloading again.
				if (isInstalled(appInfo)) {
					AppDownloadManager manager = AppDownloadManager.getInstance(activity);
					manager.installDownload(manager.getDownloadInfo(appInfo.getAppId()));
				} else {
					// The card's list position is stored on the app before the download starts,
					// and the path gets the last UI node's ID plus 3.
					appInfo.setPosition(getPosition());

					LeafNode node = OpPathLabels.getLastUiNode();
					if (node != null) {
						// 下载按钮
						OpPathLabels.appendId(node.getId() + 3);

					}

					// Once the download manager reports the app ID, the download screen opens.
					AppDownloadManager.getInstance(activity).downloadAppWithListener(activity, appInfo, new AppDownloadManager.AppIdCallback() {

						@Override
						public void onCallback(long appId) {
							Intent downloadIntent = new Intent(getActivity(), DownloadActivity.class);
							getActivity().startActivity(downloadIntent);
						}
					});
				}
			}
		});

		view.setCloseButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The close button only dismisses the dialog; nothing is downloaded or installed.
				dialog.dismiss();

			}
		});

		dialog.showDialog();

	}

	public boolean isInstalled(AppInfo appInfo) {
		return AppDownloadManager.getInstance(activity).isDownloadComplete(appInfo.getAppId());
	}

	public String getActionText(AppInfo appInfo) {
		String action;
		if (isInstalled(appInfo)) {
			action = getActivity().getString(R.string.install_right_now);
		} else {
			action = getActivity().getString(R.string.download_right_now);
		}
		return action;
	}

	@Override
	public void bindView() {
		// The image is requested, the old icon is cleared so a recycled card does not show the
		// previous banner, and then the image is displayed for the current URL.
		imageLoader.requestImage(getFirstImageUrl(), AppCardHolder.this);
		setIconDrawable(null);
		imageLoader.displayImage(getFirstImageUrl(), this);
	}

	@Override
	public void unbindView() {
		imageLoader.requestImage(getFirstImageUrl(), this);
	}

	@Override
	public Drawable getDefaultDrawable(Object url) {
		// Gives the cached small drawable for the URL only while image loading is enabled in
		// settings; otherwise no placeholder.
		return isImageEnabled() ? DrawableCache.getSmallDrawable(url) : null;
	}

	@Override
	public Drawable getErrorDrawable(Object obj) {

		// The key is the string form of the URL's hash code, and the URL is cast to String, so obj
		// must be a String.
		String key = String.valueOf(obj.hashCode());
		Drawable dr = ImageLoader3.loadDrawable(activity, key, false);
		if (dr == null) {

			dr = ImageLoader3.fetchDrawable(activity, key, (String) obj, false);
		}
		return dr;
	}

	@Override
	public boolean needsLoad(Object url) {
		// Only the card's current banner URL is loaded, and only while image loading is enabled.
		if (url != null && url.equals(getFirstImageUrl())) {
			return isImageEnabled();
		}
		return false;
	}

	@Override
	protected boolean isCompact() {
		// Counts as compact once a small drawable for the banner URL is in the cache.
		return DrawableCache.getSmallDrawable(getFirstImageUrl()) != null;
	}

	@Override
	public void setDrawable(Object id, Drawable d) {
		// The drawable is cached and retained in both branches; loadData also runs when the card
		// was not yet compact and is in the visible list.
		if (!isCompact() && isInVisibleList()) {
			DrawableCache.putSmallDrawable(id, d); // 缓存这个drawable
			DrawableCache.retainSmallDrawable(d);
			loadData();
		} else {
			DrawableCache.putSmallDrawable(id, d); // 缓存这个drawable
			DrawableCache.retainSmallDrawable(d);
		}
		// The icon is set only when the drawable belongs to the current banner URL, so a late
		// image for a card's old data is cached but not shown.
		if (id != null && id.equals(getFirstImageUrl())) {
			setIconDrawable(d);
		}
	}

	public boolean isImageEnabled() {
		// Reads the setting on every call, so a change takes effect on the next image request.
		return SettingsManager.getInstance(activity).isImageLoadEnabled();
	}
}
}
