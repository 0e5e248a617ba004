/*
 * Feeds a gallery carousel of AppSearchInfo entries and routes a tap to the screen the entry's
 * type calls for. getView binds each entry to an AppIconItem stored as the view's tag, and
 * onCarouselItemClick reads that tag back to find the tapped entry. The carousel type given at
 * construction selects the op path id, any MemoryCache flag and the operation type passed to
 * LaunchManager. The entry's own type then selects the destination.
 */
package unnamed;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.ActionWebPageActivity;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SpecialSubDetailNewActivity;

import java.util.ArrayList;
import java.util.List;

public class CarouselAdapter extends BaseAdapter implements
        AbstractGallery.ItemTouchListener {
    private MarketBaseActivity activity;
    private List<AppSearchInfo> items;
    private AdGallery listView;
    private int carouselType;

    public CarouselAdapter(MarketBaseActivity activity,
                           List<AppSearchInfo> items, AdGallery listView, int type) {
        this.activity = activity;
        // The adapter keeps its own copy, so later changes to the caller's list do not reach the
        // carousel until setItems refills it.
        this.items = new ArrayList<AppSearchInfo>(items);
        this.listView = listView;
        // Registering itself as the gallery's listener is what makes onCarouselItemClick run on
        // taps.
        listView.setOnItemClickListener(this);
        carouselType = type;
    }

    public List<AppSearchInfo> getItems() {
        return items;
    }

    public void setItems(List<AppSearchInfo> items) {
        // If given its own list, clearing first would empty the source before addAll. So the
        // refill is skipped and only the redraw happens.
        if (this.items != items) {
            this.items.clear();
            this.items.addAll(items);
        }
        activity.notifyAdapter(this);
    }

    /**
     * Whether or not a given position is selected.
     */
    public boolean isPositionSelected(int position) {
        return listView.isShown() && listView.getSelection() == position;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A position past the end gives null, and getView then returns convertView unchanged.
        return (items != null && position < items.size()) ? items.get(position)
                : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        AppIconItem appIconItem;
        AppSearchInfo data = (AppSearchInfo) getItem(position);
        if (data != null) {
            if (convertView == null
                    || !(convertView.getTag() instanceof AppIconItem)) {
                appIconItem = new AppIconItem(activity, data, this,
                        carouselType);
                view = appIconItem.getRootView();
                view.setTag(appIconItem);
            } else {
                appIconItem = (AppIconItem) convertView.getTag();
                // If the recycled item already shows this position and the identical data object,
                // it is returned without rebinding.
                if (appIconItem.getPosition() == position
                        && appIconItem.getData() == data) {
                    view = appIconItem.getRootView();
                    return view;
                }
                appIconItem.setData(data);
            }
            appIconItem.updatePosition(position, false);
            appIconItem.bindView();
            view = appIconItem.getRootView();
        }
        return view;
    }

    @Override
    public void onCarouselItemClick(int postion, View view, MotionEvent ev) {
        if (view.getTag() instanceof AppIconItem) {
            AppIconItem appIcon = (AppIconItem) view.getTag();
            AppSearchInfo info = appIcon.getData();
            int opType;
            // Carousel types 1 to 7 each append a fixed op path id, and types 2 and 3 also set a
            // flag in MemoryCache. The opType chosen here is used only when the entry's type is
            // 10.
            switch (carouselType) {
                case 1:
                    OpPathLabels.appendId(1114118L);
                    opType = 9;
                    break;
                case 2:
                    OpPathLabels.appendId(3211276L);
                    MemoryCache.getInstance(activity).putInt(
                            "APP_CAROUSE", 1);
                    opType = 9;
                    break;
                case 3:
                    OpPathLabels.appendId(4259853L);
                    MemoryCache.getInstance(activity).putInt(
                            "GAME_CAROUSE", 1);
                    opType = 17;
                    break;
                case 4:
                    OpPathLabels.appendId(44105729L);
                    opType = 18;
                    break;
                case 5:
                    OpPathLabels.appendId(46137345L);
                    opType = 19;
                    break;
                case 6:
                    OpPathLabels.appendId(54788097L);
                    opType = 20;
                    break;
                case 7:
                    OpPathLabels.appendId(55705601L);
                    opType = 21;
                    break;
                case 8:
                    OpPathLabels.reportOpPath(activity,
                            1342767105, info, postion);
                    // falls through to the default op type
                default:
                    opType = 9;
                    break;
            }
            // Every tapped entry's click is recorded before dispatch, even when the subject id
            // fails to parse or the entry type has no handler.
            AdAnalyticsManager.getInstance().recordClicked(info);
            switch (info.getType()) {
                case 1:
                    // For type 1 entries, getTitle supplies the package name and getPackageName
                    // supplies the display name. copyTo runs after these setters, so any field it
                    // writes replaces them.
                    Intent intent = new Intent(activity,
                            AppDetailsActivity.class);
                    AppInfo data = new AppInfo();
                    data.setPackageName(info.getTitle());
                    if (info.getAppInfo() != null
                            && info.getAppInfo().getExtraData() != null) {
                        data.setExtraData(info.getAppInfo().getExtraData());
                    }
                    data.setName(info.getPackageName());
                    data.setListPosition(postion);
                    data.setPushInfo(info.getExtraInfo());
                    info.copyTo(data);
                    intent.putExtra("EXTRA_DATA", data);
                    intent.putExtra("EXTRA_DATA_TYPE", 2);
                    activity.startActivity(intent);
                    break;
                case 2:
                    long subjectId;
                    // For subject entries the subject id arrives as text in the title. If it does
                    // not parse, the error is logged and the tap ends without opening anything.
                    try {
                        subjectId = Long.parseLong(info.getTitle());
                    } catch (NumberFormatException e) {
                        Logger.error(e);
                        return;
                    }
                    intent = new Intent(activity,
                            SpecialSubDetailNewActivity.class);
                    intent.putExtra("SUBJECT_ID", subjectId);
                    intent.putExtra("EXTRA_SUBJECT_TYPE", 1);
                    intent.putExtra("title",
                            info.getPackageName());
                    intent.putExtra("EXTRA_PUSHINFO",
                            pushInfoText(info));
                    intent.putExtra("SUBJECT_LIST_POSITION",
                            postion);
                    activity.startActivity(intent);
                    break;
                case 3:
                    AdsActionHandler.getInstance(activity).openWebPage(
                            info.getTitle(), info.getPackageName(),
                            info.getCount(), 2, pushInfoText(info));
                    break;
                case 4:
                    // ACTION_FROM 2 marks the carousel as the origin. The entry's start time is
                    // sent as the action id.
                    intent = new Intent(activity, ActionWebPageActivity.class);
                    intent.putExtra("ACTION_URL", info.getTitle());
                    intent.putExtra("ACTION_NAME", info.getPackageName());
                    intent.putExtra("ACTION_FROM", 2);
                    intent.putExtra("ACTION_ID", info.getStartTime());
                    intent.putExtra("EXTRA_PUSH_INFO", pushInfoText(info));
                    activity.startActivity(intent);
                    break;
                case 6:
                    AppNavigator.startPostDetails(activity, info.getTitle());
                    break;
                case 10:

                    info.setLaunchInfo(info.getLaunchInfo());
                    // The start time is turned into text and passed as the last launch argument,
                    // together with the position and opType chosen above.
                    LaunchManager.getInstance().launch(info.getLaunchInfo(),
                            postion,
                            activity, opType,
                            info.getStartTime() + "");
                    break;
            }

        }
    }

    /** The push info as the JSON text the screens read from their extras; null without one. */
    private static String pushInfoText(AppSearchInfo info) {
        return info.getExtraInfo() == null ? null : info.getExtraInfo().toString();
    }

}
