/*
 * Runs a phone-cleaning screen with two scan phases and a clean phase, all driven through one
 * main-thread Handler. It first scans running processes for memory junk, which is skipped when
 * memory scanning is off. It then scans storage for trash, fills five category rows in a
 * selectable list, and lets the user clean the selected items or stop midway. Background callbacks
 * never touch views: they post messages, and handleMessage moves the flow on by testing a set of
 * shared boolean flags. Opening the screen again within 30 seconds of a completed clean shows only
 * the "already clean" view.
 */
package com.priravan.market.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils.TruncateAt;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.ui.widget.MarketProgressBar;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActionBarLayout;
import unnamed.InterceptListView;
import unnamed.ParticleView;
import unnamed.StickyNavLayout;
import unnamed.WaveView;
import unnamed.FormatUtils;
import unnamed.AzplayStorage;
import unnamed.ItemCallback;
import unnamed.ScanCallback;
import unnamed.TrashItem;
import unnamed.TrashManager;
import unnamed.TrashScanHandler;
import unnamed.TrashType;
import unnamed.Logger;
import unnamed.StringUtils2;
import unnamed.DeviceUtils2;
import unnamed.TaskRunner;
import unnamed.TaskRunner;
import unnamed.TrashScanManager;
import unnamed.CleanEntryManager;
import unnamed.JunkScanner;
import unnamed.AppDownloadManager;
import unnamed.CleanSummary;
import unnamed.CleanPhoneInfo;
import unnamed.CleanPhoneItem;
import unnamed.AppPreferenceStore;
import unnamed.SelectableGroupAdapter;

/**
 * Shares its state between the scanner callbacks on background threads and uiHandler on the main
 * thread. The flags scanFinished, scanDone, resultPosted, stopped, canClean, scanComplete,
 * cleanFinished and cleanCancelled decide which message handler branch runs next.
 */
public class CleanPhoneActivity extends ActionBarActivity implements View.OnClickListener,
        TrashScanManager.SizeListener, SelectableGroupAdapter.SelectionListener {

    private View topBgView;
    private View cleanedTopView;
    private StickyNavLayout scrollHeader;
    private RelativeLayout rootLayout;
    private RelativeLayout bottomButtonLayout;
    private RelativeLayout actionBarLayout;
    private RelativeLayout backLayout;
    private RelativeLayout comprehensiveLayout;
    private MarketProgressBar progressBar;
    private FrameLayout progressContainer;
    private InterceptListView listView;
    private TextView progressText;
    private TextView cleanButton;
    private TextView jumpView;
    private TextView totalityText;
    private TextView unitText;
    private TextView suggestText;
    private ParticleView cleaningView;
    private WaveView scanDoneView;

    /**
     * The progress bar ratio is p / progressMax. The memory scan reports raw values, and
     * trash-scan and clean values are shifted by progressOffset, so the trash phase fills the
     * range from 100 to 200. startJunkScan sets these to 100 and 0 when there is no memory phase.
     */
    private float progressMax = 200;
    private int progressOffset = 100;

    /**
     * Read from the launch intent. It decides whether goBackToMain brings the main screen forward
     * or starts it again.
     */
    private boolean lazyLoadHome = false;
    private boolean quickScan = false;
    /**
     * True when the last completed clean happened less than 30 seconds ago. In that case the
     * activity builds only the finished view and starts no scan.
     */
    private boolean cleanedRecently;

    private int cleanFrom;

    /**
     * Set when the user presses the button during scanning and again in onDestroy. Every
     * background callback checks it before it posts UI work or adds sizes.
     */
    public boolean stopped = false;
    /**
     * Becomes true once MSG_CLEANED has shown the results. From then on the bottom button starts
     * or stops cleaning instead of stopping the scan.
     */
    private boolean canClean = false;
    private boolean comprehensiveEnabled;
    /**
     * Counts clean presses. The first press starts cleaning and a later press cancels a running
     * clean.
     */
    private int cleanClickCount = 0;
    /**
     * Guards the stop-scan branch in onClick so that only the first press before results can post
     * the stop message.
     */
    private int scanStartCount = 0;

    /**
     * Sum of the item sizes reported by the clean callback. It is shown instead of selectedSize
     * when the user cancels cleaning.
     */
    private long cleanedSize = 0;
    private boolean initialSizeSet = false;

    /**
     * True once the memory-clean step is finished or not needed. MSG_SCAN_FINISHED starts or
     * finishes cleaning only while this is true.
     */
    private boolean scanComplete = false;
    private boolean cleanFinished = false;
    private boolean cleanCancelled = false;

    /**
     * categoryMap always holds the five category models under keys 0 to 4. categoryList holds the
     * rows the adapter shows, and it leaves out key 0 (memory) in quick-scan mode.
     */
    private List<CleanSummary> categoryList = new ArrayList<>(5);
    private SparseArray<CleanSummary> categoryMap = new SparseArray<>(5);

    /**
     * totalSize is shown in the big header number. maxSize is the total junk found across both
     * scans. selectedSize is the size of what is currently ticked.
     */
    private long totalSize = 0;
    private long selectedSize = 0;
    private long maxSize = 0;
    /**
     * junkGroups is filled by the memory scanner. memoryItems is the copy shown in category 0; it
     * is taken only while empty, so it is never filled twice.
     */
    private List<CleanPhoneInfo> junkGroups = new ArrayList<>();
    private List<CleanPhoneInfo> memoryItems = new ArrayList<>();

    private SelectableGroupAdapter adapter;

    /**
     * When true, the next press of the bottom button just closes the activity.
     */
    private boolean finished = false;
    /**
     * scanFinished marks the end of the memory phase and scanDone marks the end of the trash
     * phase. resultPosted makes sure the trash-scan message sends only one show-result message.
     */
    private boolean scanFinished;
    private boolean scanDone;
    private boolean resultPosted;

    /**
     * The storage scanner created in startTrashScan. It is reused to clean, and it is cancelled by
     * stop, finish and onDestroy.
     */
    private TrashScanHandler scanTask;

    private TrashScanManager junkCleaner;
    private JunkScanner junkScanner;
    /**
     * The selected trash items grouped by type, built on a background thread after the first clean
     * press and passed to startClean.
     */
    private HashMap<TrashType, List<TrashItem>> cleanMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The preference store is read before buildRootLayout because the layout choice depends on
        // these values. For example, a last scan 10000 ms ago gives 10000 < 30000, so
        // cleanedRecently is true.
        quickScan = !AppPreferenceStore.getInstance(this).isCleanMemScan();
        comprehensiveEnabled = AppPreferenceStore.getInstance(this).isCleanGeneralClean();
        cleanedRecently = System.currentTimeMillis()
                - AppPreferenceStore.getInstance(this).getCleanLastScanTms() < 30000;
        lazyLoadHome = getIntent().getBooleanExtra("EXTRA_LAZY_LOAD_HOME", false);
        cleanFrom = getIntent().getIntExtra("EXTRA_CLEAN_FROM", 1);

        // Removed after it is read, so later reads of this intent see the default of false.
        getIntent().removeExtra("EXTRA_LAZY_LOAD_HOME");

        buildRootLayout();
        // buildRootLayout runs before super.onCreate so that rootLayout, which createContentView
        // returns, is already built. It reads comprehensiveEnabled and cleanedRecently, so those
        // must be set above it.
        super.onCreate(savedInstanceState);

        // With a recent clean, buildRootLayout has already built the finished view. Setting
        // finished makes the button only close the screen, and no scanner, adapter or list is
        // created.
        if (cleanedRecently) {
            finished = true;
        } else {
            junkCleaner = TrashScanManager.getInstance(this);
            junkCleaner.setSizeListener(this);

            initViews();

            adapter = new SelectableGroupAdapter(this, categoryList, listView);
            adapter.setSelectionListener(this);
            // Every row starts selected. showScanResult later turns this off and applies the
            // per-group selection computed by updateCategory.
            adapter.setAllSelected(true);
            listView.setAdapter(adapter);

            if (junkCleaner != null) {
                junkCleaner.initGroups();
            }

            startJunkScan();
        }

        // Reports the screen entry together with the launch source from the intent, off the main
        // thread.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                CleanEntryManager.getInstance(getApplicationContext())
                        .postCleanOperationWithExtra(1, 2, cleanFrom);
            }
        });
    }

    /**
     * Returns no standard action bar because buildRootLayout adds its own action bar layout to
     * rootLayout.
     */
    @Override
    public ActionBarLayout createActionBar() {
        return null;
    }

    /**
     * Starts the memory phase. When memory scanning is off, the phase is marked finished at once
     * and message 1 goes out with the empty junkGroups. Otherwise the process scan runs in the
     * background, and message 1 is posted with the groups it found once it returns.
     */
    private void startJunkScan() {
        junkScanner = new JunkScanner(this);
        if (quickScan) {
            scanFinished = true;
            scanComplete = true;
            progressMax = 100;
            progressOffset = 0;

            // MSG_SCAN_JUNK_FILE has the same value, 1, as MSG_SHOW_RESULT, so this message is
            // handled by the show-result case. That case then starts the trash scan.
            Message msg = new Message();
            msg.what = MSG_SCAN_JUNK_FILE;
            msg.obj = junkGroups;
            uiHandler.sendMessage(msg);
        } else {
            junkScanner.setScanListener(new JunkScanner.JunkScanListener() {
                @Override
                public void onProgress(int p, String msg) {
                    // Progress from the memory scan is dropped after a stop, unless cleaning has
                    // already been enabled.
                    if (!stopped || canClean)
                        sendProgress(MSG_CLEAN, p, msg);
                }

                @Override
                public void onGroupsFound(List<CleanPhoneInfo> groups) {
                    junkGroups = groups;
                }

                @Override
                public void onSizeFound(long size) {
                    if (!stopped) {
                        maxSize += size;
                        totalSize = maxSize;
                        sendSize(MSG_SIZE, size);
                    }
                }
            });

            TaskRunner.runInBackground(new Runnable() {
                @Override
                public void run() {
                    junkScanner.scanProcesses();
                    // The result is not posted when the user stopped the scan or the activity is
                    // closing. In the stop case, onClick has already sent the stop message
                    // carrying junkGroups.
                    if (!stopped && !isFinishing()) {
                        scanFinished = true;

                        Message msg = new Message();
                        msg.what = MSG_SCAN_JUNK_FILE;
                        msg.obj = junkGroups;
                        uiHandler.sendMessage(msg);
                    }
                }
            });

        }
    }

    /**
     * Starts the storage trash scan. Its callbacks add item sizes to maxSize, report progress
     * shifted by progressOffset, and post MSG_BAIDU_SCAN when the scan ends. If TrashManager
     * cannot be obtained, the bar is filled and the phase is marked done, so the flow moves on to
     * showing results with only the memory data.
     */
    private void startTrashScan() {
        if (stopped || isFinishing()) {
            Logger.log("baiduCleanData isStop " + stopped + ",isFinishing " + isFinishing());
            return;
        }

        TrashManager manager;
        try {
            manager = TrashManager.getInstance(this);
        } catch (Throwable t) {
            progressBar.setProgressRatio(1.0F, true);
            scanDone = true;

            Message msg = new Message();
            msg.what = MSG_BAIDU_SCAN;
            uiHandler.sendMessage(msg);
            return;
        }

        // The kinds of trash requested from the scanner. classifyItem and collectSelectedItems
        // sort the found items into the category groups.
        TrashType[] kinds = new TrashType[]{TrashType.THUMBNAIL, TrashType.EMPTY_FOLDER, TrashType.LOG_FILE,
                TrashType.TEMP_FILE, TrashType.UNINSTALLED_APP, TrashType.APK_FILE, TrashType.APP_TRASH_FILE,
                TrashType.INVALID_TYPE, TrashType.APP_CACHE};
        String[] paths = AzplayStorage.getStoragePaths(getSystemService(Context.STORAGE_SERVICE), false);

        // AzplayStorage returns at least two entries here. Null entries are dropped: one valid
        // path gives a one-element array, and none gives null.
        if (paths[0] != null && DeviceUtils2.shouldSkipFirstPath()) {
            paths[0] = null;
        }

        Logger.log("paths " + paths[0] + "," + paths[1]);
        // When both paths are present, the array is passed unchanged. When only one is present, it
        // is passed alone. When neither is present, null is passed.
        if (paths[0] == null || paths[1] == null) {
            if (paths[0] != null) {
                paths = new String[]{paths[0]};
            } else if (paths[1] != null) {
                paths = new String[]{paths[1]};
            } else {
                paths = null;
            }
        }

        scanTask = manager.createScanner(kinds, new ScanCallback() {

            // The last progress percent that was forwarded, so repeated reports of the same
            // percent post no extra messages.
            int lastPercent = 0;

            @Override
            public void onScanStart() {
                if (!stopped) {

                }
            }

            @Override
            public void onScanResult(List<TrashItem> res) {

                // Marks the trash phase done even after a stop. The handler then decides whether
                // to show results.
                scanDone = true;

                Message msg = new Message();
                msg.what = MSG_BAIDU_SCAN;
                uiHandler.sendMessage(msg);

            }

            @Override
            public void onScanError(int percent, String path) {
                // This callback carries scan progress. Only a change in percent is forwarded,
                // shifted by progressOffset. For example, a percent of 50 with offset 100 and max
                // 200 draws the bar at 0.75.
                if (lastPercent != percent) {
                    lastPercent = percent;
                    if (!stopped) {
                        sendProgress(MSG_CLEAN, lastPercent + progressOffset, path);
                    }
                }
            }

            @Override
            public void onItemFound(TrashItem item) {
                if (!stopped) {
                    // Only items that classifyItem accepts count toward maxSize. When there is no
                    // junkCleaner, every item counts.
                    boolean common = junkCleaner != null ? junkCleaner.classifyItem(item) : true;
                    if (common) {
                        maxSize += item.size;
                        Logger.log("onTrashFound maxSize " + maxSize);
                    }
                }
            }
        }, paths);

        // A stop or finish can happen while the scanner is being created. Cancelling here keeps a
        // scan from running for a screen that is gone or stopped.
        if (stopped || isFinishing())
            scanTask.cancel();
    }

    /**
     * Cleans the selected trash through the same scanner that found it. Each cleaned item adds to
     * cleanedSize and moves the bar by progressOffset plus the entry value. At the end, onScanEnd
     * sends MSG_SCAN_FINISHED, which shows the finished view.
     */
    private void startClean(Map<TrashType, List<TrashItem>> cleanMap) {

        scanTask.startClean(cleanMap, new ItemCallback() {
            @Override
            public void onScanStart() {
            }

            @Override
            public void onKindChanged(TrashType kind) {
            }

            @Override
            public void onKindRemoved(TrashType kind) {
            }

            @Override
            public void onScanEnd() {
                uiHandler.sendEmptyMessage(MSG_SCAN_FINISHED);
                cleanFinished = true;
                Logger.log("mScanHandler.clean onFinish !");
            }

            @Override
            public void onItemFound(int entry, TrashItem item) {
                cleanedSize += item.size;
                int progress = progressOffset + entry;
                // After a cancel, sizes are still counted but progress is no longer drawn.
                if (!cleanCancelled) {
                    sendProgress(MSG_CLEAN, progress, item.path);
                }
                Logger.debug("onCleaned " + item.getPath() + "," + item.type + "," + item.size);

            }
        }, false);
    }

    /**
     * Message codes for uiHandler. MSG_SHOW_RESULT and MSG_SCAN_JUNK_FILE share the value 1, so
     * they go through the same switch case.
     */
    private static final int MSG_BAIDU_SCAN = 6;
    private static final int MSG_CLEAN = 4;
    private static final int MSG_SIZE = 5;
    private static final int MSG_SHOW_RESULT = 1;
    private static final int MSG_CLEANING = 2;
    private static final int MSG_CLEANED = 3;
    private static final int MSG_SCAN_FINISHED = 7;
    private static final int MSG_SCAN_JUNK_FILE = 1;

    /**
     * Created on the activity's thread, so background callbacks reach the views only through this
     * handler. No message is handled once the activity is finishing.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }

            switch (msg.what) {
                // Posted when the trash scan ends, when the trash manager fails, or when the user
                // stops the scan. If the memory phase is finished, it sends a single show-result
                // message once the trash phase is done or stopped. If the user stops during the
                // memory phase, it copies the carried groups into memoryItems and shows results at
                // once.
                case MSG_BAIDU_SCAN:

                    Logger.log("MSG_BAIDU_SCAN mMemoryFinished " + scanFinished + ", item_Memory " + memoryItems.size());
                    if (scanFinished && !resultPosted) {
                        if (scanDone || stopped) {
                            resultPosted = true;

                            msg = new Message();
                            msg.what = MSG_SHOW_RESULT;
                            uiHandler.sendMessage(msg);
                        }

                    } else if (!scanFinished && stopped) {
                        if (msg.obj != null && memoryItems.size() == 0) {
                            memoryItems.addAll((List<CleanPhoneInfo>) msg.obj);
                            Logger.log("MSG_BAIDU_SCAN item_Memory " + memoryItems.size());
                        }

                        uiHandler.sendEmptyMessage(MSG_SHOW_RESULT);
                    }

                    break;

                // Handles both the end of the memory phase and the show-result request. After the
                // memory phase it either starts the trash scan or, after a stop, builds the groups
                // and shows what was found. Once both phases are done and resultPosted is set, it
                // builds the groups and shows the results.
                case MSG_SHOW_RESULT:

                    // Takes the memory groups carried by the memory-phase message. The empty check
                    // and the scanDone check keep a later show-result message from adding them
                    // again.
                    if (msg.obj != null && scanFinished && memoryItems.size() == 0 && !scanDone) {
                        memoryItems.addAll((List<CleanPhoneInfo>) msg.obj);
                    }

                    if (scanFinished && !scanDone) {
                        if (stopped) {
                            if (junkCleaner != null) {
                                junkCleaner.buildGroups();
                            }

                            showScanResult();
                            // The break skips re-enabling the button here. The MSG_CLEANED message
                            // that showScanResult posts enables it instead.
                            break;
                        } else {
                            startTrashScan();
                        }
                    } else if (scanFinished && scanDone) {

                        if (resultPosted) {
                            if (junkCleaner != null) {
                                junkCleaner.buildGroups();
                            }
                            showScanResult();
                        }

                    } else if (!scanFinished && stopped) {

                        showScanResult();

                    }

                    cleanButton.setEnabled(true);
                    break;
                // Sent on the first clean press. It turns the button into a stop button and puts
                // the particle animation over the progress area. The animation is created only
                // once.
                case MSG_CLEANING:
                    if (canClean) {
                        cleanButton.setText("停止");
                        cleanButton.setBackgroundResource(R.drawable.btn_blue);
                        cleanButton.setTextColor(loadColorStateList(R.color.bt_text));
                        progressText.setTextColor(Color.WHITE);
                        progressText.setEllipsize(TruncateAt.END);
                        progressText.setGravity(Gravity.CENTER_VERTICAL);
                        progressText.setText("正在清理: ");
                        if (cleaningView == null) {
                            cleaningView = new ParticleView(CleanPhoneActivity.this);
                            progressContainer.addView(cleaningView);
                        }
                        scanDoneView.setVisibility(View.GONE);
                    }
                    cleanButton.setEnabled(true);
                    break;
                // Sent after results are shown and on every selection change. It recounts
                // selectedSize from the ticked items and keeps maxSize at least that large. It
                // shows the found total and enables cleaning. totalSize is set to the selected
                // size only the first time, after which the header is refreshed.
                case MSG_CLEANED:

                    selectedSize = calcSelectedSize();
                    if (maxSize < selectedSize) {
                        maxSize = selectedSize;
                    }
                    progressBar.setProgress(0);
                    progressText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    progressText.setTextColor(loadColor(R.color.clear_txt_gold));
                    progressText.setText("共发现垃圾: " + FormatUtils.formatSizeBytes(maxSize));
                    progressBar.setVisibility(View.GONE);
                    if (scanDoneView == null) {
                        scanDoneView = new WaveView(CleanPhoneActivity.this);
                        progressContainer.addView(scanDoneView);
                    }

                    canClean = true;

                    // The button label shows the currently selected size, so it follows every
                    // selection change.
                    cleanButton.setText("一键清理 " + FormatUtils.formatSizeBytes(selectedSize));
                    cleanButton.setTextColor(Color.WHITE);
                    cleanButton.setBackgroundResource(R.drawable.clean_red_button);

                    if (!initialSizeSet) {
                        initialSizeSet = true;
                        totalSize = selectedSize;
                    }

                    suggestText.setVisibility(View.VISIBLE);

                    uiHandler.sendEmptyMessage(MSG_SIZE);

                    cleanButton.setEnabled(true);

                    break;
                // Reads the bundle keys "int" and "str" written by sendProgress. The text says
                // scanning before canClean is set and cleaning after. An empty path moves the bar
                // without changing the text.
                case MSG_CLEAN:
                    progressText.setTextColor(Color.WHITE);
                    progressText.setEllipsize(TruncateAt.END);
                    progressText.setGravity(Gravity.CENTER_VERTICAL);
                    int p = msg.getData().getInt("int");
                    String path = msg.getData().getString("str");
                    progressBar.setProgressRatio((p / progressMax), true);
                    if (!StringUtils2.isEmpty(path)) {
                        if (!canClean) {

                            progressText.setText("正在扫描: " + path);
                        } else {

                            progressText.setText("正在清理: " + path);
                        }

                    }
                    break;
                // Formats totalSize into the number and unit parts shown in the header. The value
                // bundled by sendSize is not read here.
                case MSG_SIZE:
                    String[] size = FormatUtils.splitSize(totalSize);
                    totalityText.setText(size[0]);
                    unitText.setText(size[1]);
                    break;
                // Once scanComplete is set, this either starts the trash clean or, once cleaning
                // is done or cancelled, swaps in the finished view. An empty cleanMap or a missing
                // scanner marks cleaning as finished and posts the message again, which reaches
                // the finished branch.
                case MSG_SCAN_FINISHED:
                    if (scanComplete) {
                        if (!cleanFinished && !cleanCancelled) {
                            if (cleanMap != null && cleanMap.size() > 0 && scanTask != null) {
                                startClean(cleanMap);
                            } else {
                                Logger.log("cleanMap or mScanHandler invalied !");
                                cleanFinished = true;

                                uiHandler.sendEmptyMessage(MSG_SCAN_FINISHED);
                            }
                        } else {
                            // Removes the scanning header and its background. The finished view is
                            // inserted at index 0 so that the action bar and bottom button, added
                            // later, stay on top.
                            scrollHeader.removeAllViews();
                            rootLayout.removeView(scrollHeader);
                            rootLayout.removeView(topBgView);

                            RelativeLayout cleanedRelativeLayout = new RelativeLayout(CleanPhoneActivity.this);
                            cleanedRelativeLayout.setBackgroundColor(Color.WHITE);
                            cleanedTopView = new View(CleanPhoneActivity.this);
                            cleanedTopView.setId(R.id.cleaned_top_view);
                            cleanedTopView.setBackgroundResource(R.drawable.bg_cleaned_top);
                            // The top image height is 330/480 of the shorter screen side. For
                            // example, 1080 px gives 1080 * 330 / 480 = 742 after integer
                            // division.
                            cleanedRelativeLayout.addView(cleanedTopView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                    getMinScreenSide() * 330 / 480));

                            RelativeLayout.LayoutParams cleanedParams = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                            rootLayout.addView(cleanedRelativeLayout, 0, cleanedParams);

                            if (cleanedTopView.getBackground() != null) {
                                BitmapDrawable d = (BitmapDrawable) cleanedTopView.getBackground();
                                setBackgroundBitmap(d.getBitmap());
                            }
                            View bottomTipsView = getLayoutInflater().inflate(R.layout.clean_end, null);
                            TextView textView = (TextView) bottomTipsView.findViewById(R.id.clean_size);

                            // After a cancel, the text shows the bytes actually cleaned plus the
                            // selected memory items. Otherwise it shows the full selected size.
                            if (cleanCancelled) {
                                cleanedSize += calcMemorySelectedSize();
                                textView.setText("成功清理垃圾" + FormatUtils.formatSizeBytes(cleanedSize));
                            } else {
                                textView.setText("成功清理垃圾" + FormatUtils.formatSizeBytes(selectedSize));
                            }
                            jumpView = (TextView) bottomTipsView.findViewById(R.id.clean_jump);
                            if (comprehensiveEnabled) {
                                jumpView.setOnClickListener(CleanPhoneActivity.this);
                            } else {
                                bottomTipsView.findViewById(R.id.text).setVisibility(View.GONE);
                            }
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            layoutParams.addRule(RelativeLayout.BELOW, cleanedTopView.getId());
                            cleanedRelativeLayout.addView(bottomTipsView, layoutParams);
                            if (junkCleaner != null) {
                                junkCleaner.reset();
                            }

                            cleanButton.setText("完成");
                            cleanButton.setBackgroundResource(R.drawable.btn_blue);
                            cleanButton.setTextColor(loadColorStateList(R.color.bt_text));

                            actionBarLayout.setBackgroundColor(loadColor(R.color.clear_actionbar_bg));
                            finished = true;
                            // The time is saved only for a clean that ran to the end, so only such
                            // a run turns on the 30-second "already clean" screen.
                            if (!stopped && !cleanCancelled) {
                                AppPreferenceStore.getInstance(getApplicationContext()).setCleanLastScanTms(System.currentTimeMillis());
                            }
                        }

                    }
                    cleanButton.setEnabled(true);
                    break;
            }
        }
    };

    /**
     * Packs a progress value and a path under the keys "int" and "str" that the MSG_CLEAN case
     * reads.
     */
    private void sendProgress(int what, int p, String path) {

        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("str", path);
        data.putInt("int", p);
        msg.setData(data);
        msg.what = what;
        uiHandler.sendMessage(msg);
    }

    /**
     * Stores the size under "long". The MSG_SIZE case shows totalSize, so callers must update that
     * field before calling.
     */
    private void sendSize(int what, long size) {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putLong("long", size);
        msg.setData(data);
        msg.what = what;
        uiHandler.sendMessage(msg);
    }

    /**
     * Returns the tree built by buildRootLayout, which onCreate calls before super.onCreate for
     * this reason.
     */
    @Override
    public View createContentView() {
        return rootLayout;
    }

    @Override
    public void onDestroy() {
        stopped = true;
        if (scanTask != null) {
            if (scanTask.isRunning()) {
                scanTask.cancel();
            }
        }
        if (junkCleaner != null) {
            junkCleaner.reset();
        }
        categoryMap.clear();
        junkGroups.clear();
        memoryItems.clear();
        canClean = false;
        initialSizeSet = false;
        scanComplete = false;
        cleanFinished = false;
        cleanCancelled = false;
        finished = false;
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Cancels a running scan whenever the activity closes, whether from the button, back
        // navigation or elsewhere.
        if (scanTask != null) {
            if (scanTask.isRunning()) {
                scanTask.cancel();
            }
        }
        super.finish();
    }

    /**
     * Builds the five category models under keys 0 to 4. Each starts as not loaded until
     * showScanResult fills it. The memory model is kept in categoryMap even in quick-scan mode,
     * but it is left out of the visible list.
     */
    public void initViews() {
        CleanSummary memoryModel = new CleanSummary();
        memoryModel.setTitle("内存垃圾");
        memoryModel.setLoaded(false);
        categoryMap.put(0, memoryModel);
        if (!quickScan) {
            categoryList.add(memoryModel);
        }

        CleanSummary systemModel = new CleanSummary();
        systemModel.setTitle("系统垃圾");
        systemModel.setLoaded(false);
        categoryMap.put(1, systemModel);
        categoryList.add(systemModel);

        CleanSummary cacheModel = new CleanSummary();
        cacheModel.setTitle("缓存垃圾");
        cacheModel.setLoaded(false);
        categoryMap.put(2, cacheModel);
        categoryList.add(cacheModel);

        CleanSummary apkModel = new CleanSummary();
        apkModel.setTitle("无用安装包");
        apkModel.setLoaded(false);
        categoryMap.put(3, apkModel);
        categoryList.add(apkModel);

        CleanSummary residueModel = new CleanSummary();
        residueModel.setTitle("卸载残留");
        residueModel.setLoaded(false);
        categoryMap.put(4, residueModel);
        categoryList.add(residueModel);

    }

    /**
     * Fills every category with its groups, sets checked and partial state through updateCategory,
     * and sums each category's size. It then hands the list to the adapter and posts MSG_CLEANED
     * to switch the screen into clean mode. The loop can use get(i) because the keys are exactly 0
     * to 4.
     */
    private void showScanResult() {
        if (categoryMap != null) {
            if (categoryMap.size() == 5) {
                if (junkCleaner != null) {
                    // Merges the app groups before they are read for key 3. Key 0 takes
                    // memoryItems and keys 1 to 4 take the manager's group lists.
                    junkCleaner.mergeAppGroups();

                    categoryMap.get(0).setLoaded(true);
                    categoryMap.get(1).setLoaded(true);
                    categoryMap.get(2).setLoaded(true);
                    categoryMap.get(3).setLoaded(true);
                    categoryMap.get(4).setLoaded(true);

                    categoryMap.get(0).setInfos(memoryItems);
                    categoryMap.get(1).setInfos(junkCleaner.getAdviceGroups());
                    categoryMap.get(2).setInfos(junkCleaner.getTrashGroups());
                    categoryMap.get(3).setInfos(junkCleaner.getAppGroups());
                    categoryMap.get(4).setInfos(junkCleaner.getResidualGroups());

                    updateCategory(categoryMap.get(0));
                    updateCategory(categoryMap.get(1));
                    updateCategory(categoryMap.get(2));
                    updateCategory(categoryMap.get(3));
                    updateCategory(categoryMap.get(4));
                }

                for (int i = 0; i < categoryMap.size(); i++) {
                    CleanSummary model = categoryMap.get(i);
                    Logger.log("setResultData size " + model.getTitle());
                    long size = sumGroupSize(model.getInfos());
                    model.setSize(size);
                    Logger.log("setResultData size " + model.getTitle() + ",size " + model.getSize());
                    if (model.isChecked()) {
                        selectedSize += model.getSize();
                    }
                }

                // Clears the select-all state set in onCreate, so each row shows the selection
                // worked out from its own groups.
                adapter.setAllSelected(false);
                adapter.setSections(categoryList);
            }

        }

        uiHandler.sendEmptyMessage(MSG_CLEANED);
    }

    /**
     * Counts groups that are fully selected, meaning every item is ticked or there are no items,
     * and that are also marked selected. It also updates tips: groups not counted lose the
     * suggested-clean tip, and any selected group with an empty tip gets it. The tip changes make
     * repeated calls give the same result.
     */
    private int countSelected(List<CleanPhoneInfo> infos) {
        int count = 0;
        for (CleanPhoneInfo info : infos) {
            if (isGroupSelected(info) && info.isSelected()) {
                count++;
            } else {
                if ("建议清理".equals(info.getTip())) {
                    info.setTip("");
                }
            }
            if (info.isSelected() && StringUtils2.isEmpty(info.getTip())) {
                info.setTip("建议清理");
            }

            Logger.log("getItemSelectSize " + info.getName() + "," + info.isSelected() + "," + info.getTip());
        }
        return count;
    }

    /**
     * Returns true when the group has no items or all of its items are selected. A group with none
     * of its items selected is also marked unselected. For example, 2 of 3 items gives false and
     * leaves the group flag as it was, while 0 of 3 gives false and clears the flag.
     */
    private boolean isGroupSelected(CleanPhoneInfo info) {
        boolean selected = false;
        if (info.getItems() != null && info.getItems().size() > 0) {
            int count = 0;
            for (CleanPhoneItem item : info.getItems()) {
                count = item.isSelect() ? count + 1 : count;
            }
            if (count == 0) {
                info.setSelected(false);
            }
            if (count == info.getItems().size()) {
                selected = true;
            }
        } else {
            selected = true;
        }
        return selected;
    }

    /**
     * Partial means at least one group is counted but not every group. For example, 2 of 4 gives
     * true.
     */
    private boolean hasPartialSelection(List<CleanPhoneInfo> infos) {
        return countSelected(infos) > 0 && countSelected(infos) < infos.size();
    }

    /**
     * No counted groups unticks the category. Some counted groups tick it as partial, and all
     * counted groups tick it fully.
     */
    private void updateCategory(CleanSummary model) {
        if (countSelected(model.getInfos()) <= 0) {
            model.setChecked(false);

        } else {
            if (hasPartialSelection(model.getInfos())) {
                model.setPartialSelected(true);
            } else {
                model.setPartialSelected(false);
            }
            model.setChecked(true);
        }
    }

    /**
     * Sums the group sizes, not the item sizes. A null list gives 0.
     */
    private long sumGroupSize(List<CleanPhoneInfo> infos) {
        long size = 0;
        if (infos != null) {
            for (int i = 0; i < infos.size(); i++) {
                size += infos.get(i).getSize();
                Logger.log("getCleanHeaderSize " + infos.get(i).getName() + "," + infos.get(i).getSize());
            }
        }
        return size;
    }

    /**
     * Copies the memory category's groups and drops those not selected. The i-- step keeps the
     * loop from skipping the element that moves into the removed slot.
     */
    private List<CleanPhoneInfo> collectSelectedGroups() {
        List<CleanPhoneInfo> infos;
        if (categoryMap.size() >= 1) {
            infos = new ArrayList<>(categoryMap.get(0).getInfos());
            for (int i = 0; i < infos.size(); i++) {
                CleanPhoneInfo info = infos.get(i);
                if (!info.isSelected()) {
                    infos.remove(info);
                    i--;
                }
            }
        } else {
            infos = new ArrayList<>();
        }
        return infos;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_rel:
                exitOnBack();
                break;
            // The bottom button does four jobs in turn. It closes the screen when finished, stops
            // the scan before results, starts cleaning on the first press after results, and
            // cancels a running clean on a later press.
            case R.id.clean_button:
                if (finished) {
                    finish();
                    return;
                }
                progressBar.setVisibility(View.VISIBLE);
                if (scanDoneView != null) {
                    scanDoneView.setVisibility(View.GONE);
                }

                if (canClean) {
                    // Refuses to clean when junk exists but nothing is ticked. Nothing found at
                    // all, with maxSize of 0, still goes on to the finished view.
                    if (selectedSize <= 0 && maxSize > 0) {
                        showToast("请选择要清理的项目", Toast.LENGTH_SHORT);
                    } else {
                        // With no memory groups there is nothing for the memory clean to do, so
                        // that step counts as complete.
                        if (memoryItems.size() == 0) {
                            scanComplete = true;
                        }

                        if (cleanClickCount == 0) {

                            AppDownloadManager.getInstance(this).handleRootNotice(this, false,
                                    "SHOW_ROOT_CLEAR_CACHE", false);

                            cleanClickCount++;
                            uiHandler.sendEmptyMessage(MSG_CLEANING);

                            cleanButton.setEnabled(false);

                            // Cleans the selected memory groups first. If the trash scan was
                            // stopped before it finished, there is nothing to clean on storage, so
                            // the run is marked done and goes straight to the finished view.
                            // Otherwise it collects the selected trash items and posts
                            // MSG_SCAN_FINISHED to start the storage clean.
                            TaskRunner.runInBackground(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing()) {
                                        if (!scanComplete) {
                                            List<CleanPhoneInfo> groups = collectSelectedGroups();
                                            junkScanner.cleanGroups(groups);
                                        }

                                        if (!scanDone && stopped) {
                                            scanDone = true;
                                            cleanFinished = true;
                                            scanComplete = true;
                                            uiHandler.sendEmptyMessage(MSG_SCAN_FINISHED);
                                            return;
                                        }

                                        if (junkCleaner != null) {
                                            cleanMap = junkCleaner.collectSelectedItems(categoryMap);
                                        }

                                        if (!isFinishing()) {
                                            scanComplete = true;
                                            uiHandler.sendEmptyMessage(MSG_SCAN_FINISHED);
                                        }
                                    }
                                }
                            });

                        } else {
                            // A second press cancels the running storage clean. The finished
                            // branch then reports the bytes cleaned so far. If the scanner is not
                            // running, nothing happens and the button stays disabled.
                            if (canClean && !cleanFinished) {
                                cleanButton.setEnabled(false);
                                if (scanTask != null) {
                                    if (scanTask.isRunning()) {
                                        scanTask.cancel();
                                        cleanCancelled = true;
                                        cleanFinished = true;
                                        uiHandler.sendEmptyMessage(MSG_SCAN_FINISHED);
                                    }
                                }
                            }
                        }

                        CleanEntryManager.getInstance(this).postCleanOperation(2, 2);
                    }
                }

                // Before results exist, the first press stops scanning. It cancels the storage
                // scan, sets stopped, and sends the memory groups so that results can be shown
                // from whatever was found.
                if (junkGroups != null && scanStartCount == 0 && !canClean) {
                    scanStartCount++;
                    cleanButton.setEnabled(false);
                    if (scanTask != null) {
                        if (scanTask.isRunning()) {
                            scanTask.cancel();
                        }
                    }
                    stopped = true;
                    Message msg = new Message();
                    msg.what = MSG_BAIDU_SCAN;
                    msg.obj = junkGroups;
                    uiHandler.sendMessage(msg);
                }
                break;
            // Both entries report which one was used, then open the package named in the
            // preferences or show the download dialog.
            case R.id.clean_jump:
                CleanEntryManager.getInstance(this).postCleanOperationForPkg("BK_CLEAN_BAIDU", 2);
                CleanEntryManager.getInstance(this).openAppOrDialog(
                        AppPreferenceStore.getInstance(this).getCleanBaiduPkg(),
                        R.string.dlg_msg_baidu_guide_download_tips,
                        2);
                break;

            case R.id.clean_comprehensive_rel:
                CleanEntryManager.getInstance(this).postCleanOperationForPkg("BK_CLEAN_BAIDU", 1);
                CleanEntryManager.getInstance(this).openAppOrDialog(
                        AppPreferenceStore.getInstance(this).getCleanBaiduPkg(),
                        R.string.dlg_msg_baidu_guide_download_tips,
                        2);
                break;
        }
    }

    /**
     * Builds the whole view tree before super.onCreate. For a recent clean it builds the finished
     * view. Otherwise it builds the scanning layout: a background image, and a sticky header
     * holding the total text, the progress area and the category list. The action bar and bottom
     * button are added last in both cases, so they draw on top.
     */
    private void buildRootLayout() {
        rootLayout = new RelativeLayout(this);

        bottomButtonLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.clean_bottom_button, null);
        bottomButtonLayout.setId(2);
        cleanButton = (TextView) bottomButtonLayout.findViewById(R.id.clean_button);

        actionBarLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.clean_actionbar, null);
        backLayout = (RelativeLayout) actionBarLayout.findViewById(R.id.back_rel);
        comprehensiveLayout = (RelativeLayout) actionBarLayout.findViewById(R.id.clean_comprehensive_rel);

        comprehensiveLayout.setVisibility(comprehensiveEnabled ? View.VISIBLE : View.GONE);

        if (cleanedRecently) {
            RelativeLayout cleanedRelativeLayout = new RelativeLayout(this);
            cleanedRelativeLayout.setBackgroundColor(Color.WHITE);
            cleanedTopView = new View(this);
            cleanedTopView.setId(R.id.cleaned_top_view);
            cleanedTopView.setBackgroundResource(R.drawable.bg_cleaned_top);
            cleanedRelativeLayout.addView(cleanedTopView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getMinScreenSide() * 330
                    / 480));

            RelativeLayout.LayoutParams cleanedParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rootLayout.addView(cleanedRelativeLayout, 0, cleanedParams);

            View bottomTipsView = getLayoutInflater().inflate(R.layout.clean_end, null);
            final TextView textView = (TextView) bottomTipsView.findViewById(R.id.clean_size);
            textView.setText("手机很干净~一会儿再试吧");
            jumpView = (TextView) bottomTipsView.findViewById(R.id.clean_jump);
            if (comprehensiveEnabled) {
                jumpView.setOnClickListener(this);
            } else {
                bottomTipsView.findViewById(R.id.text).setVisibility(View.GONE);
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.BELOW, cleanedTopView.getId());
            cleanedRelativeLayout.addView(bottomTipsView, layoutParams);

            cleanButton.setText("完成");
            cleanButton.setBackgroundResource(R.drawable.btn_blue);

            actionBarLayout.setBackgroundColor(loadColor(R.color.clear_actionbar_bg));
        } else {

            topBgView = new View(this);
            topBgView.setBackgroundResource(R.drawable.bg_cleaning_top);
            // The background covers both the total-size block and the progress strip that
            // scrollHeader places over it.
            RelativeLayout.LayoutParams topBgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getDimenPx(R.dimen.clear_top_total_trash_height)
                    + getDimenPx(R.dimen.clear_wave_height));
            topBgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rootLayout.addView(topBgView, topBgParams);

            listView = new InterceptListView(this) {
                public void onLoadMore() {
                }
            };
            scrollHeader = new StickyNavLayout(this);

            listView.setTouchInterceptionViewGroup(scrollHeader);

            // An empty footer as tall as the bottom button, so the last row can scroll clear of
            // the button that overlaps the list.
            View view = new View(this);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(0, getDimenPx(R.dimen.clear_bottom_txt_height));
            view.setLayoutParams(layoutParams);
            listView.addFooterView(view);

            RelativeLayout totalityLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.clean_totality, null);
            totalityText = (TextView) totalityLayout.findViewById(R.id.totality_text);
            unitText = (TextView) totalityLayout.findViewById(R.id.unit);
            suggestText = (TextView) totalityLayout.findViewById(R.id.suggest);
            suggestText.setVisibility(View.GONE);

            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/BebasNeue.otf");
            totalityText.setTypeface(font);
            unitText.setTypeface(font);

            progressContainer = new FrameLayout(this);
            progressBar = new MarketProgressBar(this);
            progressBar.setProgressBackgroundResource(R.drawable.bg_progress);
            progressBar.setProgressResource(R.drawable.bg_progress_green);
            progressBar.setAnimProgressDrawable(loadDrawable(R.drawable.bg_progress_scan));
            progressBar.setAnimProgressEnabled(true);
            progressBar.setInitialProgressEnabled(false);
            progressText = new TextView(this);
            progressText.setSingleLine();
            progressText.setTextColor(Color.WHITE);
            progressText.setEllipsize(TruncateAt.END);
            progressText.setGravity(Gravity.CENTER_VERTICAL);
            progressText.setPadding(dipToPx(5.0F), 0, dipToPx(5.0F), 0);
            int progressHeight = getDimenPx(R.dimen.clear_progress_txt_height);
            // The bar and the text share the same height and bottom gravity, so the path text is
            // drawn over the bar.
            progressContainer.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, progressHeight, Gravity.BOTTOM));
            progressContainer.addView(progressText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, progressHeight, Gravity.BOTTOM));

            LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getDimenPx(R.dimen.clear_top_total_trash_height));
            topParams.gravity = Gravity.CENTER;
            scrollHeader.addView(totalityLayout, topParams);

            LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getDimenPx(R.dimen.clear_wave_height));
            progressParams.gravity = Gravity.CENTER_VERTICAL;
            scrollHeader.addView(progressContainer, progressParams);

            LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            listView.setBackgroundColor(loadColor(R.color.clear_white));
            scrollHeader.addView(listView, listParams);

            scrollHeader.setTopView(totalityLayout);
            scrollHeader.setListView(listView);

            RelativeLayout.LayoutParams scrollHeaderParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rootLayout.addView(scrollHeader, scrollHeaderParams);

            // In the scanning layout the button first acts as the stop-scan control handled in
            // onClick.
            cleanButton.setText("停止");
        }

        RelativeLayout.LayoutParams actionBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getDimenPx(R.dimen.action_bar_phone_clean_height));
        actionBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rootLayout.addView(actionBarLayout, actionBarParams);

        RelativeLayout.LayoutParams bottomButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getDimenPx(R.dimen.clear_bottom_txt_height));
        bottomButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.addView(bottomButtonLayout, bottomButtonParams);

        cleanButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        comprehensiveLayout.setOnClickListener(this);

    }

    /**
     * Each selection change in the adapter posts MSG_CLEANED, which recounts the selected size and
     * updates the button label.
     */
    @Override
    public void onPriceAdded(long price) {
        uiHandler.sendEmptyMessage(MSG_CLEANED);
    }

    @Override
    public void onPriceRemoved(long price) {
        uiHandler.sendEmptyMessage(MSG_CLEANED);
    }

    @Override
    public void onPriceUpdated(long price) {
        uiHandler.sendEmptyMessage(MSG_CLEANED);
    }

    /**
     * Adds the size of each ticked item. A group with no items adds its own size if it is
     * selected. Only rows in categoryList count, so memory is left out in quick-scan mode.
     */
    public long calcSelectedSize() {
        long size = 0;
        for (CleanSummary categoryModel : categoryList) {
            if (categoryModel.getInfos() != null) {
                for (CleanPhoneInfo info : categoryModel.getInfos()) {
                    if (info.getItems() != null && info.getItems().size() > 0) {
                        for (CleanPhoneItem entity : info.getItems()) {
                            if (entity.isSelect()) {
                                size += entity.getSize();
                            }
                        }
                    } else {
                        if (info.isSelected()) {
                            size += info.getSize();
                        }
                    }
                }
            }
        }
        return size;
    }

    /**
     * Adds the sizes of the selected memory groups from key 0. It returns 0 before the adapter
     * exists.
     */
    public long calcMemorySelectedSize() {
        long size = 0;
        if (adapter != null) {
            List<CleanPhoneInfo> memoryInfoList = categoryMap.get(0).getInfos();
            if (memoryInfoList != null) {
                for (CleanPhoneInfo info : memoryInfoList) {
                    size = info.isSelected() ? info.getSize() + size : size;

                }
            }
        }

        return size;

    }

    public int getPageId() {
        return 1;
    }

    /**
     * Called as the shared manager finds sizes. It grows the header total and redraws it through
     * MSG_SIZE.
     */
    @Override
    public void onSizeAdded(long size) {
        totalSize += size;
        sendSize(MSG_SIZE, size);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the background from whichever top view exists. With a recent clean, the image is
        // decoded from resources when the view has no background.
        if (!cleanedRecently && topBgView != null) {
            BitmapDrawable d = (BitmapDrawable) topBgView.getBackground();
            setBackgroundBitmap(d.getBitmap());
        } else if (cleanedTopView != null) {

            if (cleanedTopView.getBackground() != null) {
                BitmapDrawable d = (BitmapDrawable) cleanedTopView.getBackground();
                setBackgroundBitmap(d.getBitmap());
            } else {
                setBackgroundBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.bg_cleaned_top));
            }
        }
    }

    @Override
    protected boolean exitOnBack() {
        goBackToMain();
        return super.exitOnBack();
    }

    /**
     * Only acts when the screen was opened with the lazy-load flag. If the main activity is
     * missing or finishing, it is started fresh on its first tab and page. Otherwise it is shown
     * again after a 200 ms delay.
     */
    private void goBackToMain() {
        if (lazyLoadHome) {
            final MainActivity mainActivity = MainActivity.getInstance();
            if (mainActivity == null || mainActivity.isFinishing()) {
                Intent intent = new Intent();
                intent.setClass(this, MainActivity.class);
                intent.putExtra("TAB_INDEX", 0);
                intent.putExtra("PAGE_INDEX", 0);
                intent.putExtra("EXTRA_FORCE_SWITCH", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                mainActivity.logState(false);

                runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MarketBaseActivity.showActivity(mainActivity);
                    }
                }, 200L);

            }
        }
    }
}
