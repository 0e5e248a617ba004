/*
 * Composes a new forum post and hands it to DraftSender for sending. createContentView wraps the
 * editor in a StatefulContentView whose load step, sendPost, requests the forum's sort categories
 * into sortMap, plus picture privilege and the no-content text. buildContentView reads sortMap and
 * picPrivilege, which sendPost fills in. Publishing checks network, sort, title, content length
 * and image count, then builds a DraftInfo and finishes. The emoji panel is driven by EmojiManager
 * callbacks: onLoaded enables the icon and opens the panel if the user asked for it, and
 * onUnloaded opens a download screen. The back key and title navigation both go through initViews,
 * which asks before discarding typed text.
 */
package com.priravan.market.ui.zhiyoo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.zhiyoo.DraftInfo;
import com.priravan.market.ui.ActionBarActivity;
import com.priravan.market.ui.widget.MarketListView;
import com.priravan.market.ui.widget.zhiyoo.EmojiView;
import com.priravan.market.ui.widget.zhiyoo.ImageEditText;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.TaskRunner;
import unnamed.BaseMarketDialog;
import unnamed.DraftSender;
import unnamed.EmojiManager;
import unnamed.ForumSettings;
import unnamed.ImageUtils;
import unnamed.ActionBarLayout;
import unnamed.LoadingDialog;
import unnamed.MarketRequest;
import unnamed.MenuItem;
import unnamed.NewThreadViewRequest;
import unnamed.OpPathLabels;
import unnamed.PrefsCache;
import unnamed.StatefulContentView;
import unnamed.TitleActionBar;
import unnamed.WebViewKeyboardFix;

public class SendPostActivity extends ActionBarActivity implements ActionBarLayout.OnActionItemClickListener,
        EmojiManager.EmojiListener, View.OnClickListener, View.OnKeyListener, TitleActionBar.OnNavigationListener {
    private TextView sortText;
    private RelativeLayout sortButton;
    private ImageView sortArrowImage;
    private EditText titleEdit;
    private ImageEditText imageEdit;
    private BaseMarketDialog alertDialog;

    private MarketListView sortList;
    private PopupWindow sortPopup;

    /**
     * Maps sort id (key) to display name (value), filled as an output of the load request; the
     * display name chosen in the popup is matched back to its key when the draft is built.
     */
    private HashMap<String, String> sortMap = new HashMap<String, String>();
    /**
     * Display names in sortMap's iteration order; SortListAdapter positions index into this list,
     * so row i shows and selects sortNames.get(i).
     */
    private ArrayList<String> sortNames = new ArrayList<String>();
    private ForumSettings postInfo = new ForumSettings();
    private int forumId;
    /**
     * Set once publishing has started so further taps on the publish action do nothing; it is not
     * reset because the activity finishes right after.
     */
    private boolean submitting = false;

    private RelativeLayout subjectSortContainer;

    /**
     * Snapshots of the three fields, taken by initViews and onActionItemClick before they check or
     * send them.
     */
    private String sortName = null;
    private String titleText = null;
    private String contentText = null;

    private ImageView expressionIcon;
    private InputMethodManager inputMethodManager;
    /**
     * Copied from the load result: 1 enables the gallery, 0 greys out its icon and shows a toast
     * on tap, and any other value makes a tap do nothing.
     */
    private int picPrivilege;
    private long postId;
    private String postUserName;
    private RelativeLayout contentContainer;
    private EmojiView emojiView;
    /**
     * When 1, buildContentView puts titleText back in the title field and preselects a sort.
     */
    private int openMode;

    /**
     * Each row's tag holds its adapter position, set in getView, so the name is read from
     * sortNames; dismiss runs first so the popup's dismiss override also resets the arrow.
     */
    private View.OnClickListener sortItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Integer position = (Integer) view.getTag();
            sortPopup.dismiss();
            sortText.setText(sortNames.get(position.intValue()));
        }
    };

    /**
     * One-element array so the request can write the no-content message into slot 0 as an output,
     * which getNoContentTxtString later returns.
     */
    private String[] noContentTexts = new String[1];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that hideKeyboard already has the manager if base-class
        // setup reaches it.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        super.onCreate(savedInstanceState);

        // Adds this screen's id to the operation path; onDestroy removes the path back to the same
        // id.
        OpPathLabels.appendId(0x50050000L);

        if (isStatusBarTranslucent()) {
            WebViewKeyboardFix.attach(this);
        }
    }

    @Override
    public void onNavigate() {
        initViews();
    }

    /**
     * Exit check rather than view setup: if the fields were never built (content not loaded yet)
     * it finishes at once. Otherwise it asks for confirmation only when the title or the trimmed
     * content is non-empty; a chosen sort alone does not count. Example: title "" and content "  "
     * finishes without asking. OK finishes, and Cancel just closes the dialog.
     */
    public void initViews() {
        if (null == sortText || null == titleEdit || null == imageEdit) {
            finish();
            return;
        }

        sortName = sortText.getText().toString().trim();
        titleText = titleEdit.getText().toString().trim();
        contentText = imageEdit.getText().toString();

        if (titleText.length() != 0 || contentText.trim().length() != 0) {
            alertDialog = new BaseMarketDialog.Builder(this).setTitle(
                    getStringById(R.string.tips)).setContentText(
                    getStringById(R.string.cancel_text)).setPositiveButtonText(
                    getStringById(R.string.ok)).setNegativeButtonText(
                    getStringById(R.string.cancel)).setPositiveButtonListener(
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create();
            alertDialog.show();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back first closes an open sort popup, and only otherwise runs the discard check; either
        // way the key is consumed.
        if (KeyEvent.KEYCODE_BACK == keyCode) {

            if (null != sortPopup) {
                if (sortPopup.isShowing()) {
                    sortPopup.dismiss();
                    return true;
                }
            }
            initViews();
            return true;
        }
        // Other keys reach the superclass.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public View createContentView() {
        Intent intent = getIntent();
        // Forum id from the "FID" extra, 0 if absent; it is sent with the load request and stored
        // in the draft as a string.
        forumId = intent.getIntExtra("FID", 0);
        StatefulContentView cv = new StatefulContentView(this) {

            @Override
            public View createContentView() {
                return buildContentView();
            }

            @Override
            public boolean bindContent(View contentView) {
                // The load step is sendPost, which returns false for retryable result codes.
                return sendPost();
            }

            @Override
            public boolean isContentView() {
                // Reveals the publish action (id 10), which createActionBar leaves INVISIBLE until
                // the content is shown.
                SendPostActivity.this.actionBar.setActionVisibility(10, View.VISIBLE);
                return true;
            }

            @Override
            protected String getNoContentTxtString() {
                return noContentTexts[0];
            }
        };

        // Starts the load at once so the forum data arrives while the screen is opening.
        cv.startLoad();

        return cv;
    }

    protected View buildContentView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.send_post_layout, null);

        // 初始化表情功能模块
        expressionIcon = (ImageView) contentView.findViewById(R.id.expression_part);
        // The icon starts with the disabled drawable; onLoaded swaps in the enabled one once
        // EmojiManager reports the emoji set is loaded.
        expressionIcon.setOnClickListener(this);
        expressionIcon.setImageResource(R.drawable.bn_brow_disable);
        // Registers before starting the load so onLoaded or onUnloaded from this load reach the
        // activity; onDestroy unregisters.
        EmojiManager.getInstance(this).addListener(this);
        EmojiManager.getInstance(this).loadAsync(false, false);


        ImageView galleryPart = (ImageView) contentView.findViewById(R.id.gallery_part);
        galleryPart.setOnClickListener(this);

        // Only privilege 0 greys the gallery icon here; onClick decides what a tap does.
        if (picPrivilege == 0) {
            galleryPart.setImageResource(R.drawable.bn_picture_disable);
        }

        contentContainer = (RelativeLayout) contentView.findViewById(R.id.container_part);
        emojiView = (EmojiView) contentView.findViewById(R.id.emoji_view);
        addIgnoredView(emojiView);

        // 分类子项视图
        subjectSortContainer = (RelativeLayout) contentView.findViewById(R.id.subject_sort);
        // With no categories the sort row is hidden, and onActionItemClick then skips the sort
        // check because it tests this row's visibility.
        if (sortMap.size() == 0) {
            subjectSortContainer.setVisibility(View.GONE);
        }

        sortText = (TextView) contentView.findViewById(R.id.sort_et);
        sortText.setOnClickListener(this);
        sortButton = (RelativeLayout) contentView.findViewById(R.id.sort_btn);
        sortButton.setOnClickListener(this);
        sortArrowImage = (ImageView) contentView.findViewById(R.id.sort_image);

        titleEdit = (EditText) contentView.findViewById(R.id.title_et);
        titleEdit.requestFocus();
        titleEdit.setOnClickListener(this);
        // ACTION_UP closes the emoji container when the user taps into the title; returning false
        // lets the EditText still handle focus and cursor placement.
        titleEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    hideChildViews(contentContainer);
                }
                return false;
            }
        });


        imageEdit = (ImageEditText) contentView.findViewById(R.id.image_et);
        imageEdit.setOnClickListener(this);
        // Same as the title field: tapping into the body closes the emoji container without
        // consuming the touch.
        imageEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    hideChildViews(contentContainer);
                }
                return false;
            }
        });

        // 继续编辑
        if (openMode == 1) {
            titleEdit.setText(titleText);
            Iterator<Map.Entry<String, String>> iter = sortMap.entrySet().iterator();
            if (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                sortText.setText(entry.getValue());
            }
        }

        // Lets the emoji panel insert into the body editor.
        emojiView.bindEditText(imageEdit);

        // Appended on every call in HashMap iteration order, which is the order the popup lists
        // them.
        for (HashMap.Entry<String, String> entry : sortMap.entrySet()) {
            sortNames.add(entry.getValue());
        }


        // Toggle the cursors so they are redrawn, then focus the title
        postOnUiDelayed(new Runnable() {
            @Override
            public void run() {
                imageEdit.setCursorVisible(false);
                imageEdit.setCursorVisible(true);

                titleEdit.setCursorVisible(false);
                titleEdit.setCursorVisible(true);

                titleEdit.requestFocus();
                setSoftInputVisible(titleEdit, true);
            }
        }, 300);

        return contentView;
    }

    /**
     * Loads the forum's posting data rather than posting: it sends NewThreadViewRequest with the
     * forum id and the current operation path, writing sort categories into sortMap, posting
     * settings into postInfo and the empty-state text into noContentTexts. It then copies
     * privilege, user name and post id out of postInfo and returns true unless MarketRequest
     * treats the result code as retryable. It also starts another emoji load.
     */
    protected boolean sendPost() {
        EmojiManager.getInstance(this).loadAsync(false, false);

        NewThreadViewRequest request = new NewThreadViewRequest(this);
        request.setPath(OpPathLabels.getPath());
        int rt = request.setInput(new Object[]{Integer.valueOf(forumId)}).setOutput(sortMap, postInfo, noContentTexts).send();
        picPrivilege = postInfo.getPicPrivilege();
        postUserName = postInfo.getUserName();
        postId = postInfo.getPostId();
        return !MarketRequest.isRetryable(rt);
    }

    @Override
    public ActionBarLayout createActionBar() {
        // Hides the built-in actions -4 and -1 and adds the publish item with id 10, kept
        // INVISIBLE until isContentView shows it.
        TitleActionBar actionBar = new TitleActionBar(this);
        actionBar.setActionVisibility(-4,
                View.GONE);
        actionBar.setActionVisibility(-1,
                View.GONE);
        actionBar.setTitle(R.string.send_post);
        actionBar.addActionItem(new MenuItem(
                10, 10,
                null, null, getStringById(R.string.post_publish)));
        actionBar.setOnNavigationListener(this);
        actionBar.setActionVisibility(10, View.INVISIBLE);
        return actionBar;
    }

    @Override
    public void onActionItemClick(View action) {
        // Checks in order, stopping at the first failure with a toast: network, sort (only when
        // the sort row is visible), title, empty content, then content length. Length uses the
        // trimmed body and allows 5 to 100000 characters, so "abcd" (4) fails and "abcde" passes.
        // The draft still stores the untrimmed contentText.
        if (!submitting) {
            if (MarketApplication.isNetworkDisabled()) {
                showToastById(R.string.update_net_error_txt,
                        Toast.LENGTH_SHORT);
                return;
            } else {
                sortName = sortText.getText().toString().trim();
                titleText = titleEdit.getText().toString().trim();
                contentText = imageEdit.getText().toString();
                String content = contentText.trim();

                if (sortName.length() <= 0 && subjectSortContainer.getVisibility() != View.GONE) {
                    showToastById(R.string.choose_sort,
                            Toast.LENGTH_SHORT);
                    return;

                } else if (titleText.length() <= 0) {
                    showToastById(R.string.title_cannot_null,
                            Toast.LENGTH_SHORT);
                    return;
                } else if (content.length() <= 0) {
                    showToastById(R.string.content_cannot_null,
                            Toast.LENGTH_SHORT);
                    return;
                } else if (content.length() < 5 || content.length() > 100000) {
                    showToastById(
                            R.string.content_words_limit,
                            Toast.LENGTH_SHORT);
                    return;
                }

                // The image limit comes from PrefsCache; for example with a limit of 9, ten images
                // in the body show the limit toast and nothing is sent.
                List<String> imgFileList = imageEdit.getAllImagePath();
                int maxImgCount = PrefsCache.getInstance(this).getMaxImgCount();
                if (imgFileList.size() > maxImgCount) {
                    showToast(getFormattedString(R.string.image_count_out_of_limit, new Object[]{Integer.valueOf(maxImgCount)}), Toast.LENGTH_SHORT);
                    return;
                }

                OpPathLabels.appendId(0x50050001L);

                submitting = true;

                // 设置草稿信息
                DraftInfo draftInfo = new DraftInfo();
                draftInfo.setForumId(forumId + "");
                // Looks up the sort id by matching the chosen display name against the values; the
                // first match wins, and with no match (empty sort or no categories) no sort id is
                // set.
                for (HashMap.Entry<String, String> entry : sortMap.entrySet()) {
                    if (entry.getValue().equals(sortName)) {
                        draftInfo.setSortId(entry.getKey());
                        break;
                    }
                }

                draftInfo.setTitle(titleText);
                draftInfo.setStatus(1);
                draftInfo.setContent(contentText);


                // Sends through DraftSender with the application context, because this activity
                // finishes straight after.
                DraftSender.getInstance(getApplicationContext()).sendDraft(draftInfo);
                finish();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sort_et:
            case R.id.sort_btn:
                // Hides the keyboard and builds the popup lazily on first use; a second tap while
                // it is open only closes it.
                hideKeyboard();
                if (sortPopup == null) {
                    initSortPopup();
                }

                if (sortPopup.isShowing()) {
                    sortPopup.dismiss();
                    break;
                }

                // Without a network the popup stays closed and a toast is shown.
                if (MarketApplication.isNetworkDisabled()) {
                    showToastById(R.string.connect_internet_error,
                            Toast.LENGTH_SHORT);
                    return;
                }

                // Focus is cleared from all fields before the popup shows.
                imageEdit.clearFocus();
                titleEdit.clearFocus();
                sortText.clearFocus();

                sortPopup.showAsDropDown(subjectSortContainer);
                // Arrow points down while the list is open; the popup's dismiss override points it
                // back up.
                sortArrowImage.setImageResource(R.drawable.arrow_down01);
                break;
            case R.id.title_et:
                hideChildViews(contentContainer);
                break;
            case R.id.image_et:
                hideChildViews(contentContainer);
                break;
            case R.id.expression_part:
                // The emoji button toggles: it closes the container if the panel is visible,
                // otherwise it requests the panel, which opens later through onLoaded.
                if (emojiView.getVisibility() == View.VISIBLE) {
                    hideChildViews(contentContainer);
                } else {
                    showEmojiPanel();
                }

                break;

            // 从相册中选择图片
            case R.id.gallery_part:
                // Privilege 1 opens the picker and 0 explains why it is unavailable; other values
                // ignore the tap.
                if (picPrivilege == 1)
                    openGallery();
                else if (picPrivilege == 0) {
                    showToastById(R.string.no_pic_privilege, Toast.LENGTH_SHORT);
                }
                break;
            default:
                break;
        }
    }


    private void openGallery() {
        // Request code 2 matches the branch in onActivityResult that inserts the returned images.
        Intent intent = new Intent(this, CustomGalleryActivity.class);
        startActivityForResult(intent, 2);
    }

    /**
     * Hides each visible child and then the container itself; it is used to close the emoji panel
     * area.
     */
    private void hideChildViews(ViewGroup viewGroup) {
        if (null != viewGroup) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View view = viewGroup.getChildAt(i);
                if (view.getVisibility() == View.VISIBLE) {
                    view.setVisibility(View.GONE);
                }
            }
            viewGroup.setVisibility(View.GONE);
        }
    }

    private void initSortPopup() {
        if (null == sortList) {
            // Height is capped at four rows of 58 dp each, the row height set in getView; at a
            // density where dpToPx(58) is 116 px the list stops at 464 px and scrolls beyond that.
            sortList = new MarketListView(this) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    int maxHeight = dpToPx(58.0F) * 4;
                    if (getMeasuredHeight() > maxHeight) {
                        setMeasuredDimension(getMeasuredWidth(), maxHeight);
                    }
                }
            };
            sortList.setDivider(null);
            sortList.setFadingEdgeLength(0);
            sortList.setVerticalScrollBarEnabled(true);
            sortList.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            SortListAdapter adapter = new SortListAdapter(this, sortNames);
            sortList.setAdapter(adapter);
        }

        if (null == sortPopup) {
            // Popup width is the sort row's current width, read once when the popup is first
            // built.
            sortPopup = new PopupWindow(sortList,
                    subjectSortContainer.getWidth(),
                    ViewGroup.LayoutParams.WRAP_CONTENT, false) {
                // Restoring the arrow here covers every way the popup closes: item tap, toggle and
                // back.
                @Override
                public void dismiss() {
                    super.dismiss();
                    sortArrowImage.setImageResource(R.drawable.arrow_up01);
                }
            };
            // Focusable so the popup takes key input, letting back reach it before the activity.
            sortPopup.setFocusable(true);
            sortPopup.setBackgroundDrawable(getDrawableById(R.drawable.bg_post_dropdown));
        }
    }

    /**
     * Serves sortNames to the popup list; each row carries its position as its tag for
     * sortItemClickListener.
     */
    class SortListAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<String> items;

        public SortListAdapter(Context context, ArrayList<String> data) {
            this.context = context;
            this.items = data;
        }

        @Override
        public int getCount() {
            // Returns 0 for a null or empty list so the popup shows no rows.
            if (this.items != null && this.items.size() > 0) {
                return this.items.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            if (this.items != null && this.items.size() > 0) {
                return this.items.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private TextView textView;
        private RelativeLayout.LayoutParams textParams, dividerParams;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Builds a fresh 58 dp row on every call without reusing convertView; the textView and
            // params fields are simply overwritten each time.
            RelativeLayout layout = new RelativeLayout(context);
            layout.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, dpToPx(58.0F)));
            layout.setGravity(RelativeLayout.CENTER_VERTICAL);
            layout.setBackgroundDrawable(getDrawableById(R.drawable.ab_menu_item));
            layout.setPadding(dpToPx(10.0F), 0, dpToPx(10.0F), 0);

            textView = new TextView(context);
            textView.setTextColor(0xff1d1d1d);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionById(R.dimen.text_size_18_pt));
            textParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            textParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layout.addView(textView, textParams);


            View divider = new View(context);
            divider.setBackgroundDrawable(getDrawableById(R.drawable.divider));
            // Divider is 1 px tall and spans the row width.
            dividerParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, 1);
            layout.addView(divider, dividerParams);

            textView.setText(items.get(position));
            layout.setTag(Integer.valueOf(position));
            layout.setOnClickListener(sortItemClickListener);
            return layout;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; other results leave the editor unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    // "CAMERA" returns one path under "PICPATH" and "GALLERY" a list under
                    // "AFTERCHOOSE"; any other action leaves the list empty, so addImages shows
                    // and closes its dialog without inserting anything.
                    String action = data.getAction();
                    ArrayList<String> pathList = new ArrayList<String>();
                    if ("CAMERA".equals(action)) {
                        pathList.add(0, data.getStringExtra("PICPATH"));
                    } else if ("GALLERY".equals(action)) {
                        pathList = data.getStringArrayListExtra("AFTERCHOOSE");
                    }
                    addImages(pathList);
                    break;
                case 83748:
                    // Request 83748 returns a path under "SRCPATH" that replaces an image already
                    // in the body.
                    String srcPath = data.getStringExtra("SRCPATH");
                    imageEdit.replaceImage(srcPath);
                    break;
            }
        }
    }

    /**
     * Shows the non-cancelable loading dialog and decodes each path, scaled to the span size
     * limits, inside a TaskRunner task. Each span insertion is posted to the UI thread, since views
     * may only be changed there.
     */
    private void addImages(final ArrayList<String> paths) {
        showDialogById(100);
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < paths.size(); i++) {
                    final String path = paths.get(i);
                    final Bitmap bitmap = ImageUtils.decodeScaledFile(path,
                            imageEdit.getImageSpanMaxWidth(),
                            imageEdit.getImageSpanMaxHeight());
                    postOnUi(new Runnable() {
                        @Override
                        public void run() {
                            imageEdit.addImageSpan(path, bitmap);
                            imageEdit.commitImage(path);
                        }
                    });
                }
                // Runs on the worker once every insertion has been posted; posted insertions may
                // still be waiting on the UI thread at this point.
                dismissDialogById(100);
            }
        });
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
        switch (id) {
            // Id 100 is the loading dialog that addImages shows; it cannot be cancelled, so it
            // stays up until addImages dismisses it.
            case 100:
                // 加载对话框
                LoadingDialog ld = new LoadingDialog(this);
                dialog = ld;
                ld.setCancelable(false);
                ld.setDialogTitleResource(R.string.inner_embed_browse_loading_title);
                break;

            default:
                dialog = super.onCreateDialog(id, args);
                break;
        }
        return dialog;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returns false so key events always pass through unconsumed.
        return false;
    }

    /**
     * onLoaded opens the panel only when this is set, so loads started by buildContentView or
     * sendPost before any tap only enable the icon.
     */
    private boolean emojiRequested;

    private void showEmojiPanel() {
        // Hides the keyboard, then starts a load whose onLoaded callback opens the panel, instead
        // of showing it directly.
        hideKeyboard();
        EmojiManager.getInstance(this).loadAsync(true, false);
        emojiRequested = true;
    }

    @Override
    public boolean hideKeyboard() {
        // Uses the focused view's window token; returns false when nothing has focus.
        if (null != this.getCurrentFocus()) {
            return inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return false;
    }

    @Override
    protected void onPause() {
        // The emoji panel is closed whenever the screen is paused.
        if (emojiView != null && contentContainer != null) {
            emojiView.setVisibility(View.GONE);
            contentContainer.setVisibility(View.GONE);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        // The keyboard is hidden only when getTopActivity still reports this screen.
        if (getTopActivity() instanceof SendPostActivity) {
            hideKeyboard();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the shared EmojiManager so its callbacks no longer reach this activity,
        // then unwinds the path labels using the id appended in onCreate.
        EmojiManager.getInstance(this).removeListener(this);
        OpPathLabels.removeBackward(0x50050000L, true);
        OpPathLabels.removeToLastUiNode();
        OpPathLabels.beginBackward();
        super.onDestroy();
    }

    @Override
    public void onLoaded() {
        // Work is posted to the UI thread before touching views; it enables the icon and, if the
        // user asked, opens the container and panel 200 ms later.
        postOnUi(new Runnable() {
            @Override
            public void run() {
                if (expressionIcon != null) {
                    expressionIcon.setImageResource(R.drawable.expression_btn);
                }
                if (emojiRequested) {
                    postOnUiDelayed(new Runnable() {
                        @Override
                        public void run() {
                            contentContainer.setVisibility(View.VISIBLE);
                            emojiView.setVisibility(View.VISIBLE);
                            emojiView.show();
                        }
                    }, 200);

                }
            }
        });
    }

    @Override
    public void onUnloaded() {
        // When the emoji set is not available, it opens EmojiDownloadDialog on the UI thread.
        postOnUi(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SendPostActivity.this,
                        EmojiDownloadDialog.class);
                startActivity(intent);
            }
        });
    }
}
