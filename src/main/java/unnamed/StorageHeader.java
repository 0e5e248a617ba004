/*
 * Shows how full the storage holding an installed app is: internal data storage, or the SD card
 * when the app's flags mark it as installed externally. bindStorage fills the location icon, a
 * used/total text and a percentage progress bar. The constructor inflates the layout and adds a
 * progress bar built in code. A tap on the row is forwarded to the section click listener when one
 * is set. bindView and unbindView do nothing, so the display changes only through the setters.
 */
package unnamed;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.azyx.play.R;

/**
 * 存储空间头部.
 */
public class StorageHeader<Data> extends BaseCardItem<Data> implements
        ItemView {

    protected View root;

    protected ImageView locationIcon;

    protected TextView locationText;

    protected MarketProgressBar progressBar;

    protected TextView spaceText;

    private OnSectionClickListener clickListener;

    public StorageHeader(MarketBaseActivity activity,Data data) {
        super(activity, data);
        initHeader();
    }

    public void setSpaceText(CharSequence text) {
        if (null != spaceText) {
            spaceText.setText(text);
        }
    }

    /**
     * A null name keeps the old text; the view itself is not checked.
     */
    public void setLocationText(CharSequence name) {
        if (null != name) {
            locationText.setText(name);
        }
    }

    public void setLocationIcon(Drawable icon) {
        if (null != locationIcon) {
            locationIcon.setImageDrawable(icon);
        }
    }

    /**
     * A null app leaves the header untouched.
     */
    public void bindStorage(InstalledAppInfo installedAppInfo) {
        if (null != installedAppInfo) {
            long dataAvailableSize = FileUtils.getDataAvailableSize();
            long dataTotalSize = FileUtils.getDataTotalSize();
            long sdCardAvailableSize = FileUtils.getSdcardAvailableSize();
            long sdCardTotalSize = FileUtils.getSdcardTotalSize();
            ApplicationInfo applicationInfo = installedAppInfo
                    .getApplicationInfo();
            // A null ApplicationInfo falls through to the internal storage figures.
            if (applicationInfo != null
                    && (applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
                // The text is used space, a slash, then total space, both in the compact size
                // format.
                setSpaceText(FormatUtils.formatSizeCompact(
                                sdCardTotalSize - sdCardAvailableSize, true)
                                + "/"
                                + FormatUtils.formatSizeCompact(sdCardTotalSize,
                                        true));
                setLocationIcon(getActivity().getResDrawable(R.drawable.ic_sdcard));
                // Used bytes times 100 is computed in long before the int cast, so large byte
                // counts do not overflow, and a total of zero gives 0 instead of a division error.
                // Example: 32 GB total and 8 GB free give 24 * 100 / 32 = 75. Integer division
                // drops any fraction.
                setProgress((int) (sdCardTotalSize == 0 ? 0
                                : (sdCardTotalSize - sdCardAvailableSize) * 100
                                        / sdCardTotalSize));
            } else {
                setSpaceText(FormatUtils.formatSizeCompact(
                                dataTotalSize - dataAvailableSize, true) + "/"
                                + FormatUtils.formatSizeCompact(dataTotalSize,
                                        true));
                setLocationIcon(getActivity().getResDrawable(R.drawable.ic_phone));
                setProgress((int) (dataTotalSize == 0 ? 0
                                : (dataTotalSize - dataAvailableSize) * 100
                                        / dataTotalSize));
            }
        }
    }

    public void setProgress(int progress) {
        if (null != progressBar) {
            progressBar.setProgress(progress);
        }
    }

    protected View initHeader() {
        root = inflateLayout(R.layout.section_header_softmove_item);
        locationText = (TextView) root.findViewById(R.id.txt_section_location);
        spaceText = (TextView) root.findViewById(R.id.txt_section_space);
        locationIcon = (ImageView) root.findViewById(R.id.iv_location);
        LinearLayout pLayout = (LinearLayout) root.findViewById(R.id.ll_space);

        // The bar starts at 0, fills the ll_space row's width at the download progress height, and
        // copies the row's pressed state.
        progressBar = new MarketProgressBar(getActivity());
        progressBar.setProgressBackgroundResource(R.drawable.bg_progress_bottom);
        progressBar.setInitialProgress(0);
        progressBar.setProgressResource(R.drawable.bg_progress_blue);
        progressBar.setDuplicateParentStateEnabled(true);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getActivity().getResDimension(
                        R.dimen.download_progress_height));
		pLayout.addView(progressBar, params);

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != clickListener) {
                    clickListener.onSectionClick();
                }
            }
        });
        return root;
    }

    @Override
    public void bindView() {
    }

    @Override
    public void unbindView() {
    }

    @Override
    public View getRootView() {
        return root;
    }

    public interface OnSectionClickListener {
        public abstract void onSectionClick();
    }

}
