package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.azyx.play.R;

/**
 * Holder of one app in a horizontal "maybe like" row: icon, name and a download button that shows
 * the app's download state. A tap on the button acts on that state (download, pause, resume,
 * install, open); a tap elsewhere goes to the item listener, or opens the app's details when there
 * is none.
 */
public class DownloadItemView extends BaseAdView<AppInfo> implements View.OnClickListener {

    /** Button states: 0 download, 1 downloading, 2 install, 3 installing, 4 open, 5 update, 6 paused, 7 waiting, 8 retry. */
    private int state = -1;
    private final View.OnClickListener itemListener;
    private final IconView iconView;
    private final GifImageView gifIconView;
    private final TextView titleView;
    private final MarketProgressBar progressBar;

    public DownloadItemView(View itemView, View.OnClickListener itemListener) {
        super(itemView, (MarketBaseActivity) itemView.getContext());
        this.itemListener = itemListener;
        iconView = (IconView) itemView.findViewById(R.id.maybelike_icon);
        gifIconView = (GifImageView) itemView.findViewById(R.id.maybelike_icon_gif);
        titleView = (TextView) itemView.findViewById(R.id.maybelike_text);
        progressBar = (MarketProgressBar) itemView.findViewById(R.id.user_other_down_opt_bar);
        itemView.setOnClickListener(this);
        if (progressBar != null) {
            progressBar.setOnClickListener(this);
        }
    }

    public void bind(AppInfo info) {
        super.bind(info);
        state = -1;
        if (titleView != null) {
            titleView.setText(info.getName());
        }
        loadIcon(iconView, gifIconView, info.getIconUrl());
    }

    /** Shows the state the download manager has now. */
    public void refresh() {
        updateState(null);
    }

    /**
     * A null status is read from the download manager; with no task the state follows the
     * installed version.
     */
    public void updateState(Integer status) {
        AppInfo info = getData();
        if (info == null || progressBar == null) {
            return;
        }
        AppDownloadManager manager = AppDownloadManager.getInstance(activity);
        if (status == null) {
            status = manager.getTaskState(info.getId());
        }
        Integer versionCode = AppManager.getInstance(activity).getVersionCode(info.getPackageName());
        boolean installed = versionCode != null;
        boolean outdated = installed && versionCode < info.getVersionCode();
        int newState;
        if (status == null) {
            newState = !installed ? 0 : outdated ? 5 : 4;
        } else if (status == 1) {
            newState = 1;
        } else if (status == 3) {
            newState = 6;
        } else if (status == 2) {
            newState = 7;
        } else if (status == 5) {
            newState = manager.isInstalling(info.getId()) ? 3 : 2;
        } else if (status == 6) {
            newState = installed ? 4 : 2;
        } else if (status == 4 || status == 10) {
            newState = installed && !outdated ? 4 : 8;
        } else {
            newState = 7;
        }
        state = newState;
        int[] texts = {R.string.download, R.string.pause, R.string.install, R.string.installing,
                R.string.open, R.string.update, R.string.resume, R.string.feature_waiting, R.string.retry};
        progressBar.setEnabled(newState != 3);
        progressBar.setCenterText(activity.getString(texts[newState]));
    }

    @Override
    public void onClick(View view) {
        AppInfo info = getData();
        if (info == null) {
            return;
        }
        if (view != progressBar) {
            if (itemListener != null) {
                itemListener.onClick(view);
            } else {
                Intent intent = new Intent(activity, AppDetailsActivity.class);
                intent.putExtra("EXTRA_DATA_TYPE", 1);
                intent.putExtra("EXTRA_DATA", info);
                activity.startActivity(intent);
            }
            return;
        }
        AppDownloadManager manager = AppDownloadManager.getInstance(activity);
        switch (state) {
            case 0:
            case 5:
                manager.downloadApp(activity, info);
                break;
            case 1:
            case 7:
                manager.pauseTaskById(info.getId());
                break;
            case 2:
                manager.startAppDownload(info, false, false);
                break;
            case 4:
                activity.launchApp(info.getPackageName(), info.getId());
                break;
            case 6:
                manager.startTaskById(activity, info.getId());
                break;
            case 8:
                manager.startDownload(activity, info.getId());
                break;
            default:
                break;
        }
        updateState(null);
    }
}
