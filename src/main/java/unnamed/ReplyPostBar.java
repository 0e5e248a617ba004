/*
 * Bottom bar on a post details screen where the user writes a reply with text, emoji and gallery
 * images, then hands it off as a draft. bind supplies the forum and thread ids and the posting
 * permissions. setReplyTarget opens the input area, optionally addressed to one comment, and
 * sendReply checks the input, builds a DraftInfo, resets the bar and passes the draft to
 * DraftSender. Picked images live in a static attachments list shared with the thumbnail adapter
 * callbacks and the gallery round trip. Back-key handling and handleExit choose between collapsing
 * the input, confirming a discard, or finishing the activity.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.zhiyoo.AttachmentInfo;
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.model.zhiyoo.DraftInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.zhiyoo.EmojiView;
import com.priravan.market.ui.zhiyoo.CustomGalleryActivity;
import com.priravan.market.ui.zhiyoo.EmojiDownloadDialog;
import com.priravan.market.ui.zhiyoo.PostDetailsActivity;
import com.priravan.market.ui.zhiyoo.PostImagePreviewActivity;
import com.priravan.market.ui.zhiyoo.WebPagePagingActivity;
import com.azyx.play.R;

import java.io.File;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回帖栏
 */
public class ReplyPostBar extends RelativeLayout implements EmojiManager.EmojiListener, View.OnClickListener, View.OnTouchListener, AttachmentAdapter.AttachmentListener {

    /**
     * Host screen; initView also keeps it cast to PostDetailsActivity, so any other activity type
     * makes construction throw ClassCastException.
     */
    private MarketBaseActivity activity;

    private ImageView emojiButton;
    public RelativeLayout showChoosePart;
    public LinearLayout inputPart;
    public LinearLayout bottomPart;
    public EditText replyInput;

    private InputMethodManager inputMethod;
    private LinearLayoutManager layoutManager;
    private AttachmentAdapter picAdapter;
    private RecyclerView picView;
    private BaseMarketDialog dialog;
    private PostDetailsActivity postActivity;

    private int touchCount = 0;
    private EmojiView emojiView;
    /**
     * Static, so every bar shares one list; the constructor clears it, which drops images picked
     * through any earlier bar.
     */
    public static List<AttachmentInfo> attachments = new ArrayList<>();

    private int draftFlag;
    /**
     * Parsed from the bind JSON; they stay 0 if bind never receives a non-null object.
     */
    private long fid, tid;
    private String postTitle;
    private CommonInfo commonInfo;
    private String extraData;
    /** The reply target that the post's own reply button passes on; none replies to the post. */
    public String replyTarget;
    private long commentId;
    private String userName;


    /**
     * Only the value 1 lets the add button pick images; bind leaves it 0 when the key is absent.
     */
    private int allowPostImage;
    /**
     * 0 replies to the post itself, 1 replies to the comment decoded in setReplyTarget; resetHint
     * returns it to 0.
     */
    private int replyMode = 0;

    /**
     * Set by showEmojiPanel; onLoaded opens the emoji panel only when this is true.
     */
    private boolean emojiRequested = false;

    public ReplyPostBar(MarketBaseActivity activity) {
        this(activity, null, 0);
    }

    public ReplyPostBar(MarketBaseActivity activity, AttributeSet attrs, int defStyle) {
        super(activity, attrs, defStyle);
        // Clears leftovers before the adapter created in initView first shows the list.
        attachments.clear();
        initView(activity);
    }

    /**
     * Inflates the bar into itself, wires the click and touch listeners, and starts emoji loading;
     * the emoji button keeps the disabled icon until onLoaded swaps it.
     */
    private void initView(MarketBaseActivity activity) {
        this.activity = activity;
        this.postActivity = (PostDetailsActivity) activity;
        inputMethod = (InputMethodManager) activity.getSystemService(Context
                .INPUT_METHOD_SERVICE);

        RelativeLayout v = (RelativeLayout) activity.inflate(R.layout.reply_post_bottom_layout, this,
                true);
        inputPart = (LinearLayout) v.findViewById(R.id.input_part);
        RelativeLayout addPic = (RelativeLayout) v.findViewById(R.id.add_btn);
        replyInput = (EditText) v.findViewById(R.id.reply_input);
        emojiButton = (ImageView) v.findViewById(R.id.click_to_biaoqing);
        TextView replyPost = (TextView) v.findViewById(R.id.click_reply_post);
        addBubble = (ImageView) v.findViewById(R.id.add_bubble);

        addPic.setOnClickListener(this);
        emojiButton.setOnClickListener(this);
        replyPost.setOnClickListener(this);
        replyInput.setOnTouchListener(this);
        emojiButton.setImageResource(R.drawable.bn_brow_disable);
        EmojiManager.getInstance(activity).addListener(this);
        EmojiManager.getInstance(activity).loadAsync(false, true);
        emojiView = (EmojiView) v.findViewById(R.id.emoji_view);
        emojiView.bindEditText(replyInput);

        showChoosePart = (RelativeLayout) v.findViewById(R.id.show_choose_part);
        picView = (RecyclerView) v.findViewById(R.id.pic_view);
        // Thumbnails scroll horizontally; the adapter reports taps back through onItemSelected and
        // deletions through onDeleteClick.
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        picView.setLayoutManager(layoutManager);
        picAdapter = new AttachmentAdapter(activity, 1);
        picAdapter.setListener(this);
        picView.setAdapter(picAdapter);
    }

    /**
     * Must be called before sendReply or the back handling that touches bottomPart. FID and TID
     * must be present and numeric, since optString yields "" for a missing key and Long.parseLong
     * then throws NumberFormatException. A missing ALLOWPOST defaults to allowed, while a missing
     * ALLOWPOSTIMAGE leaves images denied.
     */
    public void bind(LinearLayout bottomPart, CommonInfo commonInfo, JSONObject jsonObject, String
            extraData) {
        this.commonInfo = commonInfo;
        this.bottomPart = bottomPart;
        this.extraData = extraData;

        if (jsonObject != null) {
            fid = Long.parseLong(jsonObject.optString("FID"));
            tid = Long.parseLong(jsonObject.optString("TID"));
            postTitle = jsonObject.optString("POST_TITLE");
            boolean allowpost = jsonObject.optInt("ALLOWPOST", 1) != 0;
            if (!allowpost) {
                replyInput.setEnabled(false);
            }
            allowPostImage = jsonObject.optInt("ALLOWPOSTIMAGE");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_btn:
                onAddPicClicked();
                break;
            // The emoji button toggles: a visible panel is hidden, otherwise loading is requested
            // and onLoaded opens it.
            case R.id.click_to_biaoqing:
                if (emojiView.getVisibility() == View.VISIBLE) {
                    hideChildren(showChoosePart);
                } else {
                    showEmojiPanel();
                }
                break;
            case R.id.click_reply_post:
                // With the network off the reply is never built, and the typed text stays in the
                // box.
                if (MarketApplication.isNetworkDisabled()) {
                    activity.showToast(R.string.update_net_error_txt, 0);
                    break;
                }
                sendReply();
                break;
            default:
                break;
        }
    }

    public EditText getEditText() {
        return replyInput != null ? replyInput : null;
    }

    //刷新图片列表，移除已不存在的图片
    public void refreshPics(RecyclerView rv, AttachmentAdapter adapter, boolean show) {
        if (attachments.size() > 0) {
            List<AttachmentInfo> temp = new ArrayList<>();
            for (AttachmentInfo ai : attachments) {
                File f = new File(ai.getPath());
                if (!f.exists()) {
                    temp.add(ai);
                }
            }

            if (temp.size() > 0) {
                for (AttachmentInfo ai : temp) {
                    attachments.remove(ai);
                }
            }
        }

        if (show) {
            rv.setVisibility(VISIBLE);
            showChoosePart.setVisibility(VISIBLE);
        }
        adapter.notifyDataSetChanged();
        updateBubble();
    }

    /**
     * Without image permission only a toast appears. With no images yet, the gallery opens
     * directly; otherwise the button toggles the thumbnail row, and showing it is delayed 200 ms
     * after the keyboard hide request.
     */
    private void onAddPicClicked() {
        if (allowPostImage == 1) {
            hideKeyboard();
            if (attachments.size() > 0) {
                if (picView.getVisibility() == VISIBLE) {
                    hideChildren(showChoosePart);
                } else {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideChildren(showChoosePart);
                            picView.setVisibility(VISIBLE);
                        }
                    }, 200);
                }
            } else {
                openGallery();
            }
        } else {
            activity.showToast(R.string.no_pic_privilege, 0);
        }
    }

    /**
     * Does not show anything itself; the panel appears in onLoaded once EmojiManager reports the
     * emoji are loaded.
     */
    private void showEmojiPanel() {
        hideKeyboard();
        EmojiManager.getInstance(activity).loadAsync(true, false);
        emojiRequested = true;
    }

    /**
     * 隐藏点击加号和表情后出现的视图（如添加图片的view）
     */
    public void hideChildren(ViewGroup view) {
        if (view != null) {
            for (int i = 0; i < view.getChildCount(); i++) {
                View v = view.getChildAt(i);
                if (v.getVisibility() == View.VISIBLE) {
                    v.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard() {
        if (activity.getCurrentFocus() != null) {
            inputMethod.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }


    /**
     * Acts only in comment-reply mode, switching back to replying to the post with the default
     * hint.
     */
    private void resetHint() {
        if (replyMode == 1) {
            replyMode = 0;
            //恢复发表评论状态下的输入框显示
            replyInput.setHint(R.string.message_hint_reply);
        }
    }

    /**
     * Red dot on the add button, assigned in initView and shown whenever at least one image is
     * attached.
     */
    private ImageView addBubble;

    /**
     * 图片不为空且存在时显示加载出的红泡泡
     */
    public void updateBubble() {
        if (attachments.size() > 0) {
            addBubble.setVisibility(View.VISIBLE);
        } else {
            addBubble.setVisibility(View.GONE);
        }
    }

    /**
     * Input is rejected only when there are no images and the trimmed text is shorter than 5 or
     * longer than 1000 characters. For example, "hi" plus one image is accepted, while "hi" alone
     * shows the limit toast. On success the UI is reset before sending, and the shared list is
     * cleared only after the draft has been passed to DraftSender.
     */
    private void sendReply() {
        String input = replyInput.getText().toString().trim();
        if ((input.length() < 5 || input.length() > 1000) && attachments.size() < 1) {
            activity.showToast(R.string.reply_words_limit, 0);
        } else {
            OpPathLabels.appendId(1342439428L);
            DraftInfo draft = new DraftInfo();
            draft.setFid(fid + "");
            if (replyMode == 1) {
                // The commentId and userName decoded in setReplyTarget are attached only in
                // comment-reply mode.
                draft.setReplyTo(commentId + "", userName);
            }
            draft.setTid(tid + "");
            draft.setType(2);
            draft.setContent(input);
            if (postTitle != null) {
                draft.setTitle(postTitle);
            }
            if (draftFlag != 0) {
                draft.setDraftFlag(draftFlag);
            }

            //发表回贴后，重置前台UI
            hideChildren(showChoosePart);
            hideKeyboard();
            inputPart.setVisibility(GONE);
            replyInput.setText("");
            bottomPart.setVisibility(VISIBLE);
            // Must run after the input is cleared so that the bar returns to post-reply mode for
            // the next reply.
            resetHint();

            draft.setAttachments(attachments);
            draft.setExtra(draft.buildExtra(commonInfo, extraData));
            DraftSender.getInstance(activity.getApplicationContext()).sendDraft(draft);
            attachments.clear();
            addBubble.setVisibility(GONE);
        }
    }


    /**
     * Expects a URL-encoded JSON object carrying USER_NAME and COMMENT_ID. A null or empty target
     * leaves replyMode unchanged, and malformed JSON is only logged; in both cases the input area
     * still opens. The hint is set in a posted Runnable, so it runs on the UI thread after the
     * current message.
     */
    public void setReplyTarget(final String replyTarget) {
        try {
            if (replyTarget != null && replyTarget.length() > 0) {
                JSONObject json = new JSONObject(URLDecoder.decode(replyTarget));
                json.optLong("USER_ID");
                userName = json.optString("USER_NAME");
                commentId = json.optLong("COMMENT_ID");
                replyMode = 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(new Runnable() {
            @Override
            public void run() {
                showInputPart();
                if (replyMode == 1) {
                    replyInput.setHint("回复：" + userName);
                } else {
                    replyInput.setHint(R.string.message_hint_reply);
                }
            }
        });
    }

    /**
     * The input area is only revealed from inside the Runnable handed to
     * AppNavigator.checkBindTel, which swaps the collapsed bottomPart for the input, focuses it
     * and raises the keyboard.
     */
    private void showInputPart() {
        AppNavigator.checkBindTel(activity, new Runnable() {
            @Override
            public void run() {
                inputPart.setVisibility(View.VISIBLE);
                bottomPart.setVisibility(View.GONE);
                hideChildren(showChoosePart);
                replyInput.requestFocus();
                activity.setSoftInputVisible(replyInput, true);
            }
        });
    }

    /**
     * 从图库返回后的逻辑判断
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //打开图库回调
        if (requestCode == 1) {
            // Request code 1 matches openGallery; resultCode is not checked, so any return that
            // carries data is processed.
            ArrayList<String> imgs = new ArrayList<>();
            imgs.clear();
            if (data != null) {
                loadAttachments(data.getStringArrayListExtra("AFTERCHOOSE"));
                //如果表情展开，点击图库，进入图库去选择图片，会显示表情，需要隐藏
                if (emojiView.getVisibility() == View.VISIBLE) {
                    emojiView.setVisibility(View.GONE);
                    picView.setVisibility(VISIBLE);
                }
                // The emoji view is hidden before this point because refreshPics only makes the
                // thumbnail row and its container visible.
                refreshPics(picView, picAdapter, true);
                // onItemSelected treats position attachments.size() as the trailing add item, so
                // scrolling there brings the end of the row into view.
                layoutManager.scrollToPosition(attachments.size());
            }
        }
    }

    /**
     * A null or empty selection leaves the current attachments untouched, while a non-empty one
     * replaces them all. A path to a missing file gets length 0 and therefore size "0.0K";
     * refreshPics later removes it.
     */
    public void loadAttachments(ArrayList<String> paths) {
        if (paths != null && paths.size() > 0) {
            attachments.clear();
            AttachmentInfo ai;
            for (int i = 0; i < paths.size(); i++) {
                ai = new AttachmentInfo();
                File file = new File(paths.get(i));
                String fileName = file.getName();
                ai.setPath(paths.get(i));
                ai.setSize(formatSize(file.length()));
                ai.setName(fileName);
                ai.setType(242);
                attachments.add(ai);
            }
        }
    }


    /**
     * 打开图库
     */
    private void openGallery() {
        Intent intent = new Intent(activity, CustomGalleryActivity.class);
        intent.setAction("MULTIPLE");
        intent.putParcelableArrayListExtra("extra_selected_image", (ArrayList<
                AttachmentInfo>) attachments);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Sizes are shown in kilobytes with one decimal place, switching to megabytes from 1,048,576
     * bytes upward. For example, 1536 bytes becomes 1.5 and gives "1.5K", 512 bytes gives "0.5K",
     * and 2,097,152 bytes gives 2048 K, then 2.0, then "2.0M".
     */
    private String formatSize(long size) {
        DecimalFormat format = new DecimalFormat("0.0");
        double readableSize = size / 1024.0D;
        String unit = "K";
        if (readableSize / 1024.0D >= 1.0D) {
            readableSize = readableSize / 1024.0D;
            unit = "M";
        }
        return format.format(readableSize) + unit;
    }

    /**
     * 输入框有文字或图片时弹出确认退出对话框，否则直接退出
     */
    public boolean handleExit() {
        // Always returns true, so callers treat the back press as consumed.
        if (replyInput == null) {
            resetInputState();
            postActivity.finish();
        } else {
            String input = replyInput.getText().toString().trim();
            if ((input != null && input.length() > 0) || attachments.size() > 0) {
                // The dialog is built once and reused; later calls toggle it, dismissing it if
                // shown and showing it again otherwise. Only its positive button finishes the
                // activity.
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        activity.dismissDialog(dialog);
                    } else {
                        dialog.show();
                        hideKeyboard();
                    }
                } else {
                    dialog = new BaseMarketDialog.Builder(activity).setTitle(activity
                            .getResString(R.string.tips)).setContentText(activity.getResString(R.string.cancel_text))
                            .setPositiveButtonText(activity.getResString(R.string.ok))
                            .setNegativeButtonText(activity.getResString(R.string.cancel))
                            .setPositiveButtonListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    postActivity.finish();
                                }
                            }).create();
                    dialog.show();
                    hideKeyboard();
                }

            } else {
                // Nothing is pending, so the bar is collapsed before the activity finishes.
                resetInputState();
                postActivity.finish();
            }
        }

        return true;
    }

    /**
     * 回复栏恢复到没有点击回帖按钮之前的状态
     */
    public void resetInputState() {
        // Panels and the keyboard are always closed, but the input area collapses only when both
        // the text and the attachments are empty; otherwise it stays open so unsent content
        // remains visible.
        hideKeyboard();
        hideChildren(showChoosePart);
        if (replyInput != null && inputPart != null && bottomPart != null) {
            if (StringUtils2.isEmpty(replyInput.getText().toString().trim(), true) && attachments.size
                    () == 0) {
                inputPart.setVisibility(GONE);
                bottomPart.setVisibility(VISIBLE);
                resetHint();
            } else {
                inputPart.setVisibility(VISIBLE);
                bottomPart.setVisibility(GONE);
            }

        }
    }


    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Runs before the input method sees the key, so the bar can act on back while the keyboard
        // is up; when it returns false, normal dispatch continues.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (handleBackKey(event)) {
                return true;
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }

    /**
     * Down events with no repeat start tracking and are consumed, so the matching up event can be
     * recognised. On a tracked, non-canceled up, the checks run in order: an open menu is closed
     * first, then unsent content triggers handleExit unless paging is on, then an open input area
     * collapses. Returning false lets the activity handle back itself.
     */
    public boolean handleBackKey(KeyEvent keyEvent) {
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getRepeatCount() == 0) {
            KeyEvent.DispatcherState state = getKeyDispatcherState();
            if (state != null) {
                state.startTracking(keyEvent, this);
            }
            return true;
        } else if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
            KeyEvent.DispatcherState state = getKeyDispatcherState();
            if (state != null && state.isTracking(keyEvent) && !keyEvent.isCanceled()) {
                // 输入框不存在
                if (replyInput == null) {
                    resetInputState();
                    postActivity.finish();
                    return true;
                }
                if (getKeyDispatcherState() == null) {
                    return super.dispatchKeyEvent(keyEvent);
                }
                String content = replyInput.getText().toString().trim();
                if (postActivity.isMenuShowing()) {
                    postActivity.hideMenu();
                    return true;
                } else if ((content.length() > 0 || attachments.size() > 0) &&
                        !isPagingMode()) {
                    return handleExit();
                } else if (inputPart.getVisibility() == VISIBLE) {
                    resetInputState();
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Only WebPagePagingActivity can report paging; any other host counts as not paging.
     */
    private boolean isPagingMode() {
        if (activity instanceof WebPagePagingActivity) {
            return ((WebPagePagingActivity) activity).isPagingEnabled();
        }

        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Tapping the input closes the emoji and image panels. Returning false leaves the EditText
        // to handle the touch itself, placing the cursor and opening the keyboard.
        if (v == replyInput && event.getAction() == MotionEvent.ACTION_UP) {
            hideChildren(showChoosePart);
            touchCount = 0;
        }
        return false;
    }

    @Override
    public void onDeleteClick() {
        updateBubble();
    }

    @Override
    public void onItemSelected(int pos, int attachmentType) {
        // Only type 1 is handled. The position one past the last image is the add item and opens
        // the gallery; any other position previews that image among the full list of paths.
        if (attachmentType == 1) {
            if (pos == attachments.size()) {
                openGallery();
            } else {
                ArrayList<String> img = new ArrayList<>();
                img.clear();
                for (int i = 0; i < attachments.size(); i++) {
                    img.add(attachments.get(i).getPath());
                }
                Intent intent = new Intent(activity, PostImagePreviewActivity.class);
                intent.setAction("SENDPOST");
                intent.putExtra("CURRENT", attachments.get(pos).getPath());
                intent.putStringArrayListExtra("ALLIMG", img);
                activity.startActivity(intent);
            }
        }
    }

    @Override
    public void onLoaded() {
        activity.runOnUi(new Runnable() {
            @Override
            public void run() {
                if (emojiButton != null) {
                    emojiButton.setImageResource(R.drawable.expression_btn);
                }

                if (emojiRequested) {
                    hideChildren(showChoosePart);
                    emojiView.setVisibility(View.VISIBLE);
                    showChoosePart.setVisibility(View.VISIBLE);
                    emojiView.refresh();
                }
            }
        });
    }

    @Override
    public void onUnloaded() {
        activity.runOnUi(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, EmojiDownloadDialog.class);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Also removes the EmojiManager listener registered in initView, so it should be called when
     * the bar is discarded.
     */
    public void clearAttachments() {
        attachments.clear();
        EmojiManager.getInstance(activity).removeListener(this);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        Logger.debug("----------重写");
    }

}
