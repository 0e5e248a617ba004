/*
 * Shows the APK files that a shared ApkFiles scanner finds on storage, grouped into sections, and
 * lets the user sort, select and delete them. onCreate builds the list area, registers this
 * activity as the scanner's listener and starts a scan on a TaskRunner worker. The scanner reports
 * back through the listener methods, and each one posts to the UI thread through runOnUi, reaching
 * setScanMode, setScanningState, showScanPath or updateApkList. The fields groups, apks and
 * selectedApks carry the state: updateApkList flattens groups into apks, and updateSelection
 * rebuilds selectedApks from each item's checked flag. Deleting runs from a confirm dialog through
 * UninstallClickListener, which works on a worker thread and then reloads the scanner.
 */
package com.priravan.market.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.model.LocalApkInfo;
import com.priravan.market.ui.widget.MarketListView;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBarLayout;
import unnamed.AppGroupBuilder;
import unnamed.ApkFiles;
import unnamed.AppPreferenceStore;
import unnamed.BaseItemList;
import unnamed.FormatUtils;
import unnamed.Logger;
import unnamed.LoadingDialog;
import unnamed.LocalApkAdapter;
import unnamed.MemoryCache;
import unnamed.MenuItem;
import unnamed.NoContentImageCache;
import unnamed.TaskRunner;
import unnamed.TitleActionBar;

public class LocalPackageActivity extends ActionBarActivity implements View.OnClickListener, ActionBarActivity.MenuItemListener, ApkFiles.ApkListener, TitleActionBar.OnNavigationListener {
    private View noContentView;
    private Button stopButton;
    private LinearLayout scanLayout;
    private LinearLayout stopLayout;
    private CheckBox selectAllCheck;
    private FrameLayout checkLayout;
    private View checkShade;
    private FrameLayout headerLayout;
    private MarketProgressBar progressBar;
    private ApkFiles scanner;
    /**
     * The items whose checked flag is set, rebuilt in place by updateSelection and
     * toggleSelectAll. The same list object is handed to UninstallClickListener, so the dialog
     * acts on whatever it holds when OK is tapped.
     */
    private List<LocalApkInfo> selectedApks;
    private MarketListView listView;
    private LocalApkAdapter adapter;
    /**
     * Sections as last delivered by the scanner. This is still null when initListView builds the
     * adapter, so the adapter gets its data later through setSections in updateApkList.
     */
    private List<BaseItemList<LocalApkInfo>> groups;
    /**
     * The non-null items of groups, flattened. onCreate and updateApkList always assign a non-null
     * list, which setScanMode relies on when it calls apks.size() directly.
     */
    private List<LocalApkInfo> apks;
    private AppPreferenceStore settings;
    private String[] sortItems;
    private TextView scanText;
    private TextView sizeText;
    private TextView countText;
    private RelativeLayout infoLayout;
    private RelativeLayout operationLayout;
    private RelativeLayout rootLayout;
    private Button deleteButton;
    private Button scanButton;
    /**
     * Written only by setScanMode. While it is true, updateSelection and updateApkList keep the
     * delete button, the select-all controls and the sort item disabled.
     */
    private boolean scanning;
    /**
     * Stays -1 until onCreate copies the stored preference; onMenuItemSelected updates it together
     * with the preference.
     */
    private int sortMode;
    /**
     * Reassigned for each child that initListView adds, because RelativeLayout rules live on the
     * params object and one object cannot serve two views.
     */
    RelativeLayout.LayoutParams layoutParams;
    /**
     * Set with scanStartTime in onScanStateChanged on the calling thread, before the UI update is
     * posted.
     */
    long scanEndTime;
    long scanStartTime;

    public LocalPackageActivity() {
        this.layoutParams = null;
        this.scanning = false;
        this.sortMode = -1;
        this.scanEndTime = 0L;
        this.scanStartTime = 0L;
    }

    public void onCreate(final Bundle savedInstanceState) {
        // settings is assigned before super.onCreate because createActionBar reads it through
        // getMenuItemTypeId to label the sort item.
        this.settings = AppPreferenceStore.getInstance(this);
        super.onCreate(savedInstanceState);
        // Both lists must exist before initListView, which calls updateSelection and iterates them.
        this.selectedApks = new ArrayList<LocalApkInfo>();
        this.apks = new ArrayList<LocalApkInfo>();
        this.sortMode = this.settings.getApkSortBy();
        // Relies on rootLayout, headerLayout and operationLayout having been set by
        // createContentView.
        initListView();
        this.scanner = ApkFiles.getInstance(this);
        this.scanner.addListener(this);
        // These are the flags for the first automatic scan; the scan button in onClick passes
        // (true, true, false) instead. All three flags go to scanner.scan unchanged.
        this.startScan(true, false, true);
    }
    
    /**
     * Item 1 is the sort dropdown, and its four sub-items 11 to 14 are handled in
     * onMenuItemSelected. Item 2 is a copy with the same label that setScanMode shows in place of
     * item 1 while a scan runs; choosing it only shows the scanning toast. Item 1 starts disabled,
     * and updateApkList enables it once a non-empty result arrives while not scanning.
     */
    @Override
    public ActionBarLayout createActionBar() {
        final TitleActionBar titleActionBar = new TitleActionBar(this);
        titleActionBar.setOnNavigationListener(this);
        titleActionBar.setTitle(this.getResString(R.string.local_package_title));
        this.sortItems = this.getResources().getStringArray(R.array.menu_sort_localapk);
        titleActionBar.setItemVisibility(-4, View.GONE);
        titleActionBar.setItemVisibility(-1, View.GONE);
        this.setMenuListener(this);
        // The label comes from the stored sort mode. For example, mode 0 maps to index 1, which is
        // sortItems[1], and that is the same entry as sub-item 12, which selects mode 0.
        titleActionBar.addActionItem(new MenuItem(1, 1, null, R.drawable.ic_ab_pulldown_normal, this.sortItems[this.getMenuItemTypeId(1)]));
        titleActionBar.addSubItem(1, 11, this.sortItems[0]);
        titleActionBar.addSubItem(1, 12, this.sortItems[1]);
        titleActionBar.addSubItem(1, 13, this.sortItems[2]);
        titleActionBar.addSubItem(1, 14, this.sortItems[3]);

        final MenuItem item = new MenuItem(2, 2, null, R.drawable.ic_ab_pulldown_normal, this.sortItems[this.getMenuItemTypeId(1)]);
        titleActionBar.addActionItem(item);
        titleActionBar.setItemVisibility(2, View.GONE);
        titleActionBar.setItemEnabled(1, false);
        return titleActionBar;
    }

    protected void onDestroy() {
        // The scanner comes from getInstance and is shared, so the listener is removed here to
        // keep callbacks from reaching a destroyed activity.
        this.scanner.release();
        this.scanner.removeListener(this);
        super.onDestroy();
    }

    /**
     * Every clickable view uses this activity as its listener, and onClick tells them apart by id.
     */
    public View createContentView() {
        this.rootLayout = (RelativeLayout) this.inflateLayout(R.layout.local_package_layout);
        this.infoLayout = (RelativeLayout) this.rootLayout.findViewById(R.id.local_pg_info_layout);
        this.headerLayout = (FrameLayout)this.rootLayout.findViewById(R.id.local_pg_header_layout);
        this.operationLayout = (RelativeLayout)this.rootLayout.findViewById(R.id.local_pg_operation_layout);
        this.scanText = (TextView)this.rootLayout.findViewById(R.id.local_pg_scan_tx);
        this.sizeText = (TextView)this.rootLayout.findViewById(R.id.local_pg_size_tx);
        this.countText = (TextView)this.rootLayout.findViewById(R.id.local_pg_count_tx);
        this.scanButton = (Button)this.rootLayout.findViewById(R.id.local_scan_bt);
        this.scanLayout = (LinearLayout)this.rootLayout.findViewById(R.id.local_scan_ll);
        this.stopLayout = (LinearLayout)this.rootLayout.findViewById(R.id.local_stop_ll);
        this.stopButton = (Button)this.rootLayout.findViewById(R.id.local_stop_bt);
        // On large screens both buttons also get an icon to the left of their text, 4dp away from
        // it.
        if (this.isLargeScreen()) {
            this.scanButton.setCompoundDrawablePadding(this.dipToPx(4.0f));
            this.scanButton.setCompoundDrawablesWithIntrinsicBounds(this.getResDrawable(R.drawable.ic_install_package_scan), null, null, null);
            this.stopButton.setCompoundDrawablePadding(this.dipToPx(4.0f));
            this.stopButton.setCompoundDrawablesWithIntrinsicBounds(this.getResDrawable(R.drawable.ic_install_package_stop_normal), null, null, null);
        }
        this.deleteButton = (Button)this.rootLayout.findViewById(R.id.local_pg_delete_bt);
        this.selectAllCheck = (CheckBox)this.rootLayout.findViewById(R.id.local_pg_check);
        this.selectAllCheck.setButtonDrawable(this.getResDrawable(R.drawable.bg_package_scan_check));
        this.checkShade = this.rootLayout.findViewById(R.id.local_check_shade);
        this.checkLayout = (FrameLayout)this.rootLayout.findViewById(R.id.local_check_layout);
        this.scanLayout.setOnClickListener(this);
        this.selectAllCheck.setOnClickListener(this);
        this.checkLayout.setOnClickListener(this);
        this.scanButton.setOnClickListener(this);
        this.stopLayout.setOnClickListener(this);
        this.stopButton.setOnClickListener(this);
        this.deleteButton.setOnClickListener(this);
        this.checkShade.setOnClickListener(this);
        return this.rootLayout;
    }
    
    /**
     * Builds the view shown in the list area when no APKs are found. Both layouts are inflated,
     * but only the one chosen by canShowDialogs is returned, and the button on either one sends
     * the user home.
     */
    @SuppressLint("InlinedApi")
	public View initViews() {
        final View landNoContentLayout = this.inflateLayout(R.layout.landscape_btn_no_content_layout);
        final View noContentLayout = this.inflateLayout(R.layout.no_content_layout);
        final ImageView landIcon = (ImageView)landNoContentLayout.findViewById(R.id.img_icon);
        final ImageView icon = (ImageView)noContentLayout.findViewById(R.id.img_icon);
        Drawable noContentImgDrawable;
        if ((noContentImgDrawable = NoContentImageCache.getInstance(this).getNoContentImgDrawable(1, true)) != null) {
            if (noContentImgDrawable instanceof BitmapDrawable) {
                final float density = this.getResources().getDisplayMetrics().density;
                final ViewGroup.LayoutParams landParams = landIcon.getLayoutParams();
                final ViewGroup.LayoutParams iconParams = icon.getLayoutParams();
                final Bitmap bitmap;
                if ((bitmap = ((BitmapDrawable)noContentImgDrawable).getBitmap()) != null) {
                    // The cached bitmap is scaled by density / 1.5. For example, a 120px-high
                    // bitmap at density 2.0 gets a height of (int)(120 * 2.0 / 1.5) = 160px.
                    final int height = (int)(bitmap.getHeight() * density / 1.5f);
                    final int width = (int)(bitmap.getWidth() * density / 1.5f);
                    landParams.height = height;
                    iconParams.height = height;
                    landParams.width = width;
                    iconParams.width = width;
                    landIcon.setLayoutParams(landParams);
                    icon.setLayoutParams(iconParams);
                }
            }
            landIcon.setImageDrawable(noContentImgDrawable);
            icon.setImageDrawable(noContentImgDrawable);
        }
        View view;
        if (this.canShowDialogs()) {
            ((TextView)landNoContentLayout.findViewById(R.id.txt_no_content)).setText(this.getResString(R.string.local_nocontent_text));
            final TextView textView;
            (textView = (TextView)landNoContentLayout.findViewById(R.id.btn_no_content_refresh)).setText(R.string.no_content_goto_home);
            textView.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    MarketBaseActivity.goHome(LocalPackageActivity.this);
                }
            });
            view = landNoContentLayout;
        }
        else {
            ((TextView)noContentLayout.findViewById(R.id.txt_no_content)).setText(this.getResString(R.string.local_nocontent_text));
            ((TextView)noContentLayout.findViewById(R.id.btn_no_content_goto_home)).setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    MarketBaseActivity.goHome(LocalPackageActivity.this);
                }
            });
            view = noContentLayout;
        }
        return view;
    }

    /**
     * Places the list, the no-content view and the progress bar in rootLayout between the header
     * and the operation bar. The list and the no-content view fill the same area, and the code
     * switches their visibility so that only one shows.
     */
    private void initListView() {
        this.listView = new MarketListView(this);
        (this.adapter = new LocalApkAdapter(this, this.groups, this.listView)).setListView(this.listView);
        this.listView.setAdapter(this.adapter);
        this.adapter.registerListeners();
        // Each view gets a fresh LayoutParams because the rules are stored on the params object, so
        // sharing one would tie the views together.
        this.layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.layoutParams.addRule(RelativeLayout.BELOW, this.headerLayout.getId());
        this.layoutParams.addRule(RelativeLayout.ABOVE, this.operationLayout.getId());
        this.rootLayout.addView(this.listView, this.layoutParams);
        this.layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.layoutParams.addRule(RelativeLayout.BELOW, this.headerLayout.getId());
        this.layoutParams.addRule(RelativeLayout.ABOVE, this.operationLayout.getId());
        (this.noContentView = this.initViews()).setVisibility(View.GONE);
        this.rootLayout.addView(this.noContentView, this.layoutParams);
        this.layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.layoutParams.addRule(RelativeLayout.BELOW, this.headerLayout.getId());
        this.layoutParams.addRule(RelativeLayout.ABOVE, this.operationLayout.getId());
        // The progress bar sits just below the header with a fixed dimen height. It is not
        // constrained above the operation bar, so it only overlays the top of the list area.
        this.progressBar = new MarketProgressBar(this);
        this.progressBar.setProgressBackgroundResource(R.drawable.bg_progress_bottom);
        this.progressBar.setInitialProgress(0);
        this.progressBar.setProgressResource(R.drawable.bg_progress_blue);
        this.progressBar.setProgressTextVisible(false);
        final int l = this.getDimensionPx(R.dimen.download_progress_height);
        this.layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, l);
        this.layoutParams.addRule(RelativeLayout.BELOW, this.headerLayout.getId());
        this.rootLayout.addView(this.progressBar, this.layoutParams);
        // Starts from a summary of zero files and zero bytes. With apks still empty,
        // updateSelection disables delete and select-all and leaves the box unchecked.
        this.updateScanSummary(0L, 0);
        this.updateSelection();
    }

    public void onMenuItemSelected(final MenuItem menuItem) {
        // Sub-items 11 to 14 store sort modes 3, 0, 1 and 2, in that order. Choosing the mode that
        // is already stored returns early, so no reload takes place.
        switch (menuItem.getSortOrder()) {
            case 11: {
                if (this.settings.getApkSortBy() != 3) {
                    this.sortMode = 3;
                    this.settings.setApkSortBy(3);
                    break;
                }
                return;
            }
            case 12: {
                if (this.settings.getApkSortBy() != 0) {
                    this.sortMode = 0;
                    this.settings.setApkSortBy(0);
                    break;
                }
                return;
            }
            case 13: {
                if (this.settings.getApkSortBy() != 1) {
                    this.sortMode = 1;
                    this.settings.setApkSortBy(1);
                    break;
                }
                return;
            }
            case 14: {
                if (this.settings.getApkSortBy() != 2) {
                    this.sortMode = 2;
                    this.settings.setApkSortBy(2);
                    break;
                }
                return;
            }
            case 2: {
                this.showScanToast();
                return;
            }
            default: {
                break;
            }
        }
        // The sort item is disabled while the scanner reloads and regroups. updateApkList enables
        // it again when non-empty results arrive.
        this.getActionBarLayout().setItemEnabled(1, false);
        this.reloadScanner();
        this.updateSortTags();
        this.listView.setSelection(0);
    }

    private void updateSortTags() {
        this.getActionBarLayout().getItemView(1).setTagText(this.sortItems[this.getMenuItemTypeId(1)]);
        // Both items get the same label so that the copy shown during scans keeps the current sort
        // text.
        this.getActionBarLayout().getItemView(2).setTagText(this.sortItems[this.getMenuItemTypeId(1)]);
    }

    // Maps the stored sort mode to its index in the sort menu labels
    public int getMenuItemTypeId(final int n) {
        if (n == 1) {
            final int apkSortBy = this.settings.getApkSortBy();
            // Mode 3 is the first label and each other mode moves up by one, so mode 0 maps to 1,
            // mode 1 to 2 and mode 2 to 3.
            if (apkSortBy == 3) {
                return 0;
            }
            return apkSortBy + 1;
        }
        return -1;
    }

    /**
     * Returns the cached field, not the preference, so it reads -1 before onCreate has run.
     */
    public int getSortMode() {
        return this.sortMode;
    }

    private void showScanPath(int n, String path) {
        // Progress is kept at 1 or more so that the bar never shows as empty while a path is
        // reported.
        if (n <= 0) {
            n = 1;
        }
        // With no path given, the text falls back to the external storage root.
        if (TextUtils.isEmpty(path)) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        // Middle ellipsizing keeps both the start of a long path and its file name visible.
        this.scanText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        this.scanText.setText(this.getString(R.string.local_pg_scan_txt) + path);
        this.progressBar.updateProgress(n, false);
    }

    /**
     * Called from onScanningChanged and separate from setScanMode, which onScanStateChanged
     * drives. While true, the path text and progress bar replace the info line, and the stop
     * button replaces the scan button.
     */
    private void setScanningState(final boolean b) {
        if (b) {
            this.scanText.setVisibility(View.VISIBLE);
            this.infoLayout.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.VISIBLE);
            this.deleteButton.setEnabled(false);
            this.stopLayout.setVisibility(View.VISIBLE);
            this.scanLayout.setVisibility(View.GONE);
            // If no path has been reported yet, the storage root is shown so that the line is
            // never blank.
            if (TextUtils.isEmpty(this.scanText.getText())) {
                this.scanText.setText(this.getString(R.string.local_pg_scan_txt) + Environment.getExternalStorageDirectory().getAbsolutePath());
            }
        }
        else {
            this.scanText.setVisibility(View.GONE);
            this.infoLayout.setVisibility(View.VISIBLE);
            this.progressBar.setVisibility(View.GONE);
            if (this.selectedApks.size() > 0) {
                this.deleteButton.setEnabled(true);
            }
            else {
                this.deleteButton.setEnabled(false);
            }
            this.stopLayout.setVisibility(View.GONE);
            this.scanLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * selectedApks is rebuilt from scratch out of each item's checked flag. The select-all box
     * ends up checked only when the list is non-empty and every item is checked; for example,
     * three APKs with two checked give a selection of two and an unchecked box.
     */
    public void updateSelection() {
        this.selectedApks.clear();
        boolean checked = false;
        if (this.apks != null && this.apks.size() > 0) {
            checked = true;
            for (int i = 0; i < this.apks.size(); ++i) {
                final LocalApkInfo localApkInfo = this.apks.get(i);
                if (!localApkInfo.isChecked()) {
                    this.selectedApks.remove(localApkInfo);
                    checked = false;
                }
                else {
                    // This guard keeps an item out of the list twice if the same object appears
                    // more than once in apks.
                    if (this.selectedApks.contains(localApkInfo)) {
                        continue;
                    }
                    this.selectedApks.add(localApkInfo);
                }
            }
        }
        // Delete and select-all are enabled only when there is something to act on and no scan is
        // running.
        if (this.selectedApks.size() > 0 && !this.scanning) {
            this.deleteButton.setEnabled(true);
        }
        else {
            this.deleteButton.setEnabled(false);
        }
        if (this.apks != null && this.apks.size() > 0 && !this.scanning) {
            this.selectAllCheck.setEnabled(true);
            this.checkLayout.setEnabled(true);
        }
        else {
            this.selectAllCheck.setEnabled(false);
            this.checkLayout.setEnabled(false);
        }
        this.selectAllCheck.setChecked(checked);
    }

    private void updateScanSummary(long longValue, final int n) {
        String b;
        // -1 is the marker for a size that is still being calculated and shows the calculating
        // text instead of a byte count.
        if (longValue == -1L) {
            b = this.getString(R.string.calculating_size);
        }
        else {
            b = FormatUtils.formatSizeBytes(longValue);
        }
        this.countText.setText(this.getString(R.string.local_pg_count_txt) + n);
        this.sizeText.setText(this.getString(R.string.local_pg_size_txt) + b);
    }

    /**
     * Flattens the sections, counting only non-null items and summing their sizes. For example,
     * groups [10 MB, 5 MB] and [1 MB] give a count of 3 and a size of 16 MB. A null groups gives
     * an empty list and zeros. apks is replaced by a new list, and the selection is then taken
     * from the items' own flags.
     */
    private void updateApkList(final List<BaseItemList<LocalApkInfo>> groups) {
        long n = 0L;
        final ArrayList<LocalApkInfo> apks = new ArrayList<LocalApkInfo>();
        int n2;
        if (groups != null) {
            n2 = 0;
            for (int i = 0; i < groups.size(); ++i) {
                final List<LocalApkInfo> e = groups.get(i).getItems();
                for (int j = 0; j < e.size(); ++j) {
                    final LocalApkInfo localApkInfo = e.get(j);
                    if (localApkInfo != null) {
                        n += localApkInfo.getSize();
                        ++n2;
                        apks.add(localApkInfo);
                    }
                }
            }
        }
        else {
            n2 = 0;
        }
        this.groups = groups;
        this.apks = apks;
        this.adapter.setSections(this.groups);
        this.notifyAdapter(this.adapter);
        this.updateScanSummary(n, n2);
        this.updateSelection();
        // While scanning, list visibility is left as setScanMode set it, with the list shown and
        // the no-content view hidden, so partial results appear as they arrive.
        if (!this.scanning && this.groups != null && this.groups.size() > 0) {
            this.noContentView.setVisibility(View.GONE);
            this.listView.setVisibility(View.VISIBLE);
            this.getActionBarLayout().setItemEnabled(1, true);
            this.getActionBarLayout().getItemView(1).setTagTextColor(this.getResColor(R.color.txt_action_bar));
            this.getActionBarLayout().getItemView(2).setTagTextColor(this.getResColor(R.color.txt_action_bar));
        }
        else {
            this.getActionBarLayout().setItemEnabled(1, false);
            this.getActionBarLayout().getItemView(1).setTagTextColor(this.getResColor(R.color.txt_action_bar_unenable));
            this.getActionBarLayout().getItemView(2).setTagTextColor(this.getResColor(R.color.txt_action_bar_unenable));
        }
        // The no-content view appears only when no scan is running and there are no sections.
        if (!this.scanning && (this.groups == null || this.groups.size() == 0)) {
            this.noContentView.setVisibility(View.VISIBLE);
            this.listView.setVisibility(View.GONE);
        }
    }

    /**
     * The only writer of scanning. While a scan runs, the list is shown, the selection controls
     * are disabled, sort item 1 is swapped for its copy 2, and checkShade covers the select-all
     * area so that a tap there shows the scanning toast.
     */
    private void setScanMode(final boolean scanning) {
        this.scanning = scanning;
        this.getActionBarLayout().setItemEnabled(1, !scanning);
        if (!scanning) {
            // The progress bar is reset when a scan ends so that the next scan starts from zero.
            this.progressBar.updateProgress(0, false);
            if (this.selectedApks.size() > 0) {
                this.deleteButton.setEnabled(true);
            }
            // The list or the no-content view is chosen from the items already flattened into
            // apks.
            if (this.apks.size() > 0) {
                this.selectAllCheck.setEnabled(true);
                this.checkLayout.setEnabled(true);
                this.noContentView.setVisibility(View.GONE);
                this.listView.setVisibility(View.VISIBLE);
                this.getActionBarLayout().setItemEnabled(1, true);
                this.getActionBarLayout().getItemView(1).setTagTextColor(this.getResColor(R.color.txt_action_bar));
                this.getActionBarLayout().getItemView(2).setTagTextColor(this.getResColor(R.color.txt_action_bar));
            }
            else {
                this.noContentView.setVisibility(View.VISIBLE);
                this.listView.setVisibility(View.GONE);
                this.getActionBarLayout().getItemView(1).setTagTextColor(this.getResColor(R.color.txt_action_bar_unenable));
                this.getActionBarLayout().getItemView(2).setTagTextColor(this.getResColor(R.color.txt_action_bar_unenable));
                this.getActionBarLayout().setItemEnabled(1, false);
            }
            this.getActionBarLayout().setItemVisibility(1, View.VISIBLE);
            this.getActionBarLayout().setItemVisibility(2, View.GONE);
            this.checkShade.setVisibility(View.GONE);
        }
        else {
            this.noContentView.setVisibility(View.GONE);
            this.listView.setVisibility(View.VISIBLE);
            this.deleteButton.setEnabled(false);
            this.selectAllCheck.setEnabled(false);
            this.checkLayout.setEnabled(false);
            this.getActionBarLayout().getItemView(1).setTagTextColor(this.getResColor(R.color.txt_action_bar_unenable));
            this.getActionBarLayout().getItemView(2).setTagTextColor(this.getResColor(R.color.txt_action_bar_unenable));
            this.getActionBarLayout().setItemVisibility(1, View.GONE);
            this.getActionBarLayout().setItemVisibility(2, View.VISIBLE);
            this.checkShade.setVisibility(View.VISIBLE);
        }
        // The delete button is decided again after both branches from the final scanning flag and
        // the current selection.
        if (this.selectedApks.size() > 0 && !this.scanning) {
            this.deleteButton.setEnabled(true);
        }
        else {
            this.deleteButton.setEnabled(false);
        }
    }

    public void onNavigate() {
        this.finish();
    }

    public void onClick(final View view) {
        switch (view.getId()) {
            // A CheckBox flips its own checked state before calling onClick, so toggleSelectAll
            // reads the new state. The surrounding layout has to flip the box itself first.
            case R.id.local_pg_check: {
                this.toggleSelectAll();
                break;
            }
            case R.id.local_check_layout: {
                this.selectAllCheck.setChecked(!this.selectAllCheck.isChecked());
                this.toggleSelectAll();
                break;
            }
            case R.id.local_check_shade: {
                this.showScanToast();
                break;
            }
            case R.id.local_pg_delete_bt: {
                this.confirmUninstall();
                break;
            }
            case R.id.local_scan_ll:
            case R.id.local_scan_bt: {
                // The manual rescan passes flags that differ from the initial scan in onCreate.
                this.startScan(true, true, false);
                break;
            }
            case R.id.local_stop_ll:
            case R.id.local_stop_bt: {
                this.stopScan();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * The scan runs on a TaskRunner worker. Progress and results come back through the listener
     * methods below.
     */
    private void startScan(final boolean b, final boolean b2, final boolean b3) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                LocalPackageActivity.this.scanner.scan(b, b2, b3);
            }
        });
    }

    private void reloadScanner() {
        // The shared static flag on AppGroupBuilder is cleared before the reload starts on the
        // worker. The regrouped results come back through the listener callbacks.
        AppGroupBuilder.markEnabled = false;
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                LocalPackageActivity.this.scanner.reload();
            }
        });
    }

    private void stopScan() {
        // This is called on the UI thread. The UI changes come later through onScanStateChanged
        // and onScanningChanged.
        this.scanner.stop();
    }

    /**
     * Applies the box's state to every item's flag and to selectedApks, then tells the adapter to
     * redraw the rows' checkboxes.
     */
    private void toggleSelectAll() {
        final boolean checked = this.selectAllCheck.isChecked();
        if (this.apks != null && this.apks.size() > 0) {
            for (int i = 0; i < this.apks.size(); ++i) {
                final LocalApkInfo localApkInfo = this.apks.get(i);
                localApkInfo.setChecked(checked);
                if (checked) {
                    if (!this.selectedApks.contains(localApkInfo)) {
                        this.selectedApks.add(localApkInfo);
                    }
                }
                else {
                    this.selectedApks.remove(localApkInfo);
                }
            }
        }
        if (this.selectedApks.size() > 0) {
            this.deleteButton.setEnabled(true);
        }
        else {
            this.deleteButton.setEnabled(false);
        }
        this.notifyAdapter(this.adapter);
    }

    private void confirmUninstall() {
        // The count in the message is taken when the dialog opens. The listener gets selectedApks
        // itself, and true selects the batch delete path.
        this.showConfirmDialog(6, null, this.formatResString(R.string.local_uninstall_all, new Object[] { this.selectedApks.size() }), this.getResString(R.string.ok), new UninstallClickListener(this.selectedApks, this, true), null, null);
    }

    /**
     * Like onApkListLoaded, this sends the sections to updateApkList on the UI thread.
     */
    public void onApkListUpdated(final List<BaseItemList<LocalApkInfo>> list) {
        this.runOnUi(new Runnable() {
            @Override
            public void run() {
                LocalPackageActivity.this.updateApkList(list);
            }
        });
    }

    public void onSelectedChanged(final List<LocalApkInfo> list) {
    }

    /**
     * The timestamps are taken on the calling thread, and only the UI change is posted.
     */
    public void onScanStateChanged(final boolean b) {
        if (b) {
            this.scanStartTime = System.currentTimeMillis();
        }
        else {
            this.scanEndTime = System.currentTimeMillis();
        }
        this.runOnUi(new Runnable() {
            @Override
            public void run() {
                LocalPackageActivity.this.setScanMode(b);
            }
        });
    }

    public void onApkListLoaded(final List<BaseItemList<LocalApkInfo>> list) {
        this.runOnUi(new Runnable() {
            @Override
            public void run() {
                LocalPackageActivity.this.updateApkList(list);
            }
        });
    }

    @Override
    public void onScanPath(final int n, final String s) {
        this.runOnUi(new Runnable() {
            @Override
            public void run() {
                LocalPackageActivity.this.showScanPath(n, s);
            }
        });
    }

    @Override
    public void onUnmounted() {
        this.runOnUi(new Runnable() {
            public void run() {
                LocalPackageActivity.this.showToast(LocalPackageActivity.this.getString(R.string.apk_unmount), Toast.LENGTH_SHORT);
                // When storage is unmounted, sorting is disabled and both sort labels are greyed
                // out.
                LocalPackageActivity.this.getActionBarLayout().setItemEnabled(1, false);
                LocalPackageActivity.this.getActionBarLayout().getItemView(1).setTagTextColor(LocalPackageActivity.this.getResColor(R.color.txt_action_bar_unenable));
                LocalPackageActivity.this.getActionBarLayout().getItemView(2).setTagTextColor(LocalPackageActivity.this.getResColor(R.color.txt_action_bar_unenable));
            }
        });
    }

    @Override
    public void onScanningChanged(final boolean b) {
        this.runOnUi(new Runnable() {
            public void run() {
                LocalPackageActivity.this.setScanningState(b);
            }
        });
    }

    private void showScanToast() {
        this.showToast(this.getString(R.string.local_toast_scanning), Toast.LENGTH_SHORT);
    }

    /**
     * Performs the delete after the confirm dialog, on a TaskRunner worker while a non-cancelable
     * loading dialog is shown.
     */
    class UninstallClickListener implements DialogInterface.OnClickListener
    {
        private MarketBaseActivity activity;
        public List<LocalApkInfo> selectedApkList;
        private boolean useBatchDelete;

        public UninstallClickListener(final List<LocalApkInfo> selectedApkList, final MarketBaseActivity activity, final boolean useBatchDelete) {
            this.selectedApkList = selectedApkList;
            this.activity = activity;
            this.useBatchDelete = useBatchDelete;
        }

        public void onClick(final DialogInterface dialogInterface, final int n) {
            final LoadingDialog loadingDialog = new LoadingDialog(this.activity);
            loadingDialog.setCancelable(false);
            loadingDialog.setMessageRes(R.string.waiting);
            loadingDialog.show();
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    // Number of files that could not be deleted
                    int b = 0;
                    // The count is taken before any deletion or reload, because selectedApkList is
                    // the activity's live list, which updateSelection clears and refills once new
                    // results arrive.
                    final int size = UninstallClickListener.this.selectedApkList.size();
                    // The per-path branch never sets b, so it never shows the failure toast. The
                    // batch branch gets the failure count back; for example, if 2 of 5 fail, the
                    // toast reports 2.
                    if (!UninstallClickListener.this.useBatchDelete) {
                        Logger.debug("onClick remove apk");
                        for (int i = 0; i < UninstallClickListener.this.selectedApkList.size(); ++i) {
                            LocalPackageActivity.this.scanner.removeApk(UninstallClickListener.this.selectedApkList.get(i).getFilePath());
                        }
                    }
                    else {
                        b = LocalPackageActivity.this.scanner.deleteApks(UninstallClickListener.this.selectedApkList);
                    }
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (b > 0) {
                        LocalPackageActivity.this.showToast(LocalPackageActivity.this.formatResString(R.string.local_deleteapk_fail, new Object[]{b}), Toast.LENGTH_SHORT);
                    }
                    // Reloading rescans the scanner's data, and the list and summary update
                    // through the listener callbacks.
                    LocalPackageActivity.this.reloadScanner();
                    for (int j = 0; j < size; ++j) {
                        MemoryCache.getInstance(LocalPackageActivity.this).putInt("LOCAL_APK", 2);
                    }
                }
            });
        }
    }
}
