/*
 * Sends forum posts and replies from drafts in the background. sendDraft wraps a draft in a
 * SendTask and hands it to TaskRunner. The task uploads each attachment, puts the returned URLs
 * and emoji codes into the content, then sends a new-thread or reply request. Meanwhile a
 * ProgressTimer thread shows a smoothed percentage over one step per attachment plus one for the
 * final request, and UploadProgressHandler pushes it to a notification. Each outcome reaches the
 * registered StatusListeners as status 200 or -1, and the single instance keeps the first Context
 * passed to getInstance.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.zhiyoo.AttachmentInfo;
import com.priravan.market.model.zhiyoo.DraftInfo;
import com.priravan.market.ui.widget.zhiyoo.ImageEditText;
import com.azyx.play.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 草稿发送类。论坛帖子和评论的发送管理类。
 */
public class DraftSender {

    /**
     * Records where one matched emoji placeholder sits in the content, as the range from start up
     * to end, and the code text that replaces it.
     */
    class EmojiSpan {
        String text;
        int start, end;

        private EmojiSpan() {
        }
    }

    private Context context = null;

    /**
     * Created lazily by getInstance, which is synchronized, so concurrent first calls still
     * produce a single instance.
     */
    private static DraftSender instance = null;

    /**
     * Guarded by synchronizing on the list itself in addListener, removeListener and
     * notifyListeners.
     */
    private List<StatusListener> listeners;

    // 进度监听器
    interface ProgressListener {
        void onProgress(int percent);
    }

    // 模拟进度器
    static class ProgressTimer extends Thread {

        // 总步骤数
        private int totalSteps;
        // 当前步骤
        private int currentStep;
        // 实际进度
        private float progress;
        // 显示的进度
        private int shownProgress;
        // 最后一次标记的时间
        private long lastMarkTime;
        // 取消标记
        private boolean cancelled = false;
        // 进度回调
        private ProgressListener listener;
        // 每1秒的刷新率
        private int tickRate = 5;

        /**
         * The thread starts inside the constructor, so progress callbacks can begin before the
         * caller has even stored the returned timer.
         */
        public ProgressTimer(int totalSteps, ProgressListener listener) {
            this.totalSteps = totalSteps;
            this.listener = listener;
            this.start();
        }

        @Override
        public void run() {
            // 开始时间记录上
            markTime();
            // The loop ends only after advanceStep has been called totalSteps times or after
            // cancel; each pass is one tick.
            while (currentStep < totalSteps && !cancelled) {
                // 计算增长进度
                progress += computeIncrement();
                // 如果落后当前步骤百分比超过1，就多加1
                if (currentPercent() - progress > 1.0f) {
                    // Catch-up rule, for example with 3 steps and one done currentPercent is 33.3,
                    // so a progress of 20 gains an extra 1 per tick until it is within one point.
                    progress += 1.0f;
                }
                // 大于 99就保持99吧
                if (progress > 99.0f) {
                    // Capping at 99 means 100 is reported only from the line after the loop, that
                    // is, only once every step has really finished.
                    progress = 99.0f;
                }
                // 递进上报进度
                if ((int) progress > shownProgress) {
                    // shownProgress only ever rises, so the listener gets each whole percent at
                    // most once and never sees the value drop.
                    shownProgress = (int) progress;
                    reportProgress(shownProgress);
                }
                // 等待1/tickRate秒再刷
                try {
                    // With tickRate 5 each tick sleeps 200 ms; an interrupt is only printed and
                    // the loop carries on.
                    Thread.sleep(1000 / tickRate);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // A cancelled timer never reports 100, so UploadProgressHandler does not close the
            // notification; onSendFailed cancels it directly instead.
            if (!cancelled) {
                reportProgress(100);
            }
        }

        public void cancel() {
            // Only sets the flag; the run loop notices it at its next check, after the current
            // sleep.
            cancelled = true;
        }

        public void advanceStep() {
            // Extra calls cannot push currentStep past totalSteps; resetting the mark restarts the
            // 15-second budget for the steps still left.
            currentStep = Math.min(currentStep + 1, totalSteps);
            markTime();
        }

        private void reportProgress(int progress) {
            if (listener != null) {
                listener.onProgress(progress);
            }
        }

        // 平滑逼近方法
        private float computeIncrement() {
            // 上次到今的时间间隔
            long timeDiff = System.currentTimeMillis() - lastMarkTime;
            // 每个剩余步骤按15秒算，计算剩余时间
            long timeLeft = (totalSteps - currentStep) * 15000 - timeDiff;
            // Once the budget for the remaining steps is spent, progress stops growing by itself
            // and only the catch-up in run moves it. Example: with 2 steps left and 5 s elapsed,
            // timeLeft is 25000 ms, so at progress 40 the increment is 60 / 25000 * 1000 / 5 =
            // 0.48 per tick.
            if (timeLeft <= 0) {
                return 0;
            }
            // 计算平滑系数
            return (100.0f - progress) / timeLeft * 1000 / tickRate;
        }

        // 设置一下最后一次修改时间
        private void markTime() {
            this.lastMarkTime = System.currentTimeMillis();
        }

        // 当期步骤百分比
        private float currentPercent() {
            // Share of finished steps as a percentage, for example 1 of 4 steps gives 25.
            return ((float) currentStep) * 100f / totalSteps;
        }
    }

    private DraftSender(Context context) {
        this.context = context;
        // 20 is only the starting capacity; the list grows as listeners are added.
        listeners = new ArrayList<StatusListener>(20);
    }

    /**
     * Every call returns the same object, so any Context passed after the first call is ignored.
     */
    public static synchronized DraftSender getInstance(Context context) {
        if (instance == null) {
            instance = new DraftSender(context);
        }
        return instance;
    }

    /**
     * 发送指定草稿。此方法会立即返回，因为会通过异步任务执行。
     *
     * @param draft 待发送草稿
     */
    public void sendDraft(DraftInfo draft) {
        // The SendTask constructor overwrites the draft's id, which then serves as the
        // notification id for this send.
        SendTask task = new SendTask(draft);
        // Maximum image size is read from preferences now and later used to scale the attachments
        // that get compressed.
        task.setSize(
                PrefsCache.getInstance(this.context).getImgMaxWidth(),
                PrefsCache.getInstance(this.context).getImgMaxHeight());
        // Runs on TaskRunner, so this method returns before anything is uploaded.
        TaskRunner.execute(task);
    }

    /**
     * 发送任务。异步上传附件并发送草稿内容。
     */
    class SendTask implements Runnable {

        private NotificationDispatcher draftDao = NotificationDispatcher.getInstance(context);
        private DraftInfo draft;
        private int width;
        private int height;

        public SendTask(DraftInfo draftInfo) {
            super();
            this.draft = draftInfo;
            // The cast keeps only the low 32 bits of the millisecond clock.
            draft.setId((int) System.currentTimeMillis());
        }

        /**
         * Steps run in a fixed order: upload attachments, substitute image URLs, replace emoji
         * placeholders, append file URLs, then send the request; any upload failure ends the
         * method through onSendFailed.
         */
        public void run() {
            if (draft == null) {
                throw new IllegalArgumentException("the draftInfo can't be null");
            }
            DownloadProgress progress = new DownloadProgress(draft.getId());
            // Type 1 gets the posting title; every other type gets the replying title.
            progress.setTitle(draft.getType() == 1 ? "正在发帖" : "正在回帖");
            // Attachments are appended to the list returned by getUploadItems, after any items it
            // already holds, and all of them are uploaded in that order.
            List<DraftInfo.UploadItem> images = draft.getUploadItems();
            for (AttachmentInfo info : draft.getAttachments()) {
                DraftInfo.UploadItem imgData = new DraftInfo.UploadItem();
                imgData.setDraftId(draft.getId());
                imgData.setPath(info.getPath());
                imgData.setType(info.getType());
                imgData.setUrl(info.getUrl());
                images.add(imgData);
            }
            // 模拟进度器
            ProgressListener listener = new UploadProgressHandler(draftDao, progress);
            ProgressTimer timer;
            if (images != null && images.size() > 0) {
                Logger.info("一共有" + images.size() + "个附件，开始上传... ...");
                // 模拟进度，除了附件数量，还有+1个就是发帖结果的回传
                timer = new ProgressTimer(images.size() + 1, listener);
                // 发送附件的地址
                String sendUrl = PrefsCache.getInstance(context).getZhiyooUploadImageUrl();
                // When no upload URL is configured, a config request is sent and the preference is
                // read again; if it is still empty the send fails before any file is uploaded.
                if (TextUtils.isEmpty(sendUrl)) {
                    // 如果未配置，就发送一个命令获取配置
                    new ConfigRequest2(context).send();
                    // 再取一次
                    sendUrl = PrefsCache.getInstance(context).getZhiyooUploadImageUrl();
                    if (TextUtils.isEmpty(sendUrl)) {
                        Logger.info("配置协议怎么会一直失败呢？");
                        MarketApplication.getInstance().showMsgSafe(R.string.sending_post_failed, 0);
                        onSendFailed(draft, timer);
                        return;
                    }
                }

                // 上传流程，需要压缩的先压缩，其余直接用原文件上传
                for (int i = 0; i < images.size(); i++) {
                    DraftInfo.UploadItem image = images.get(i);
                    // Compression applies to type 241 always, to type 242, and to type 243 only
                    // when the path is an image file; every other type, 244 included, is uploaded
                    // as the original file.
                    int needUpload = 0 | (image.getType() == 242 ? 1 : 0);
                    // 类型243且是图片文件时也压缩
                    needUpload |= (image.getType() == 243
                            && ImageUtils.isImageFile(image.getPath()) ? 1 : 0);
                    File imgFile;
                    if (image.getType() == 241 || needUpload != 0) {
                        Bitmap bitmap = null;
                        int no = 0;
                        try {
                            // width and height come from setSize, which sendDraft calls before the
                            // task is run.
                            bitmap = ImageUtils.decodeScaledFile(image.getPath(), width, height);
                            if (bitmap == null) {
                                Logger.debug("图片压缩失败了：" + image.getPath());
                                // The flag no only decides whether a log line is written below;
                                // the upload still goes ahead.
                                no = 1;
                                throw new IOException("图片压缩失败");
                            }
                            // The scaled bitmap is written to a new file, and that file, not the
                            // original, is uploaded.
                            imgFile = ImageUtils.saveBitmap(bitmap);
                            if (Logger.isDebug()) {
                                StringBuilder builder = new StringBuilder("图片压缩结果对比：");
                                builder.append(width).append(",").append(height);
                                int[] imageSize = ImageUtils.getImageSize(image.getPath());
                                builder.append("[压缩前 ").append(image.getPath()).append(",w ").append(imageSize[0]);
                                builder.append(",h ").append(imageSize[1]).append(",size ")
                                        .append(new File(image.getPath()).length()).append("],");
                                builder.append("[压缩后 ").append(imgFile.getAbsolutePath()).append(",w ").append(bitmap.getWidth());
                                builder.append(",h ").append(bitmap.getHeight()).append(",size ").append(imgFile == null ? "null" : imgFile.length()).append("]");
                                Logger.debug(builder.toString());
                            }
                        } catch (StackOverflowError error) {
                            // Any of these failures falls back to the original file, so the upload
                            // continues uncompressed instead of aborting.
                            imgFile = new File(image.getPath());
                            no = 1;
                            error.printStackTrace();
                        } catch (IOException e) {
                            // 保存文件失败，选择使用原文件
                            imgFile = new File(image.getPath());
                            e.printStackTrace();
                            no = 1;
                        } catch (IllegalAccessError error) {
                            imgFile = new File(image.getPath());
                            no = 1;
                            error.printStackTrace();
                        } finally {
                            // 回收bitmap，避免几张大图就oom
                            if (bitmap != null && !bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                        }
                        if (no > 0) {
                            Logger.info("压缩出现问题了:" + no);
                        }
                    } else {
                        imgFile = new File(image.getPath());
                    }
                    String result;
                    // For APKs the upload name carries the version, for example name Foo with
                    // versionName 1.2 becomes Foov_1.2.apk, or Foo.apk when the archive cannot be
                    // read.
                    if (image.getType() == 244) {
                        // 如果是上传apk，在文件名里把版本号加上
                        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(imgFile.getAbsolutePath(),
                                PackageManager.GET_ACTIVITIES);
                        String appName = image.getName();
                        if (packageInfo != null) {
                            appName = appName + "v_" + packageInfo.versionName;
                        }
                        appName += ".apk";
                        result = ResponseParser.getInstance(context).uploadNamedFile(sendUrl, imgFile, appName, null, true);
                    } else {
                        result = ResponseParser.getInstance(context).uploadFile(sendUrl, imgFile, null, true);
                    }
                    JSONObject obj = null;
                    String flag;
                    try {
                        Logger.debug(image.getPath() + "的上传结果：" + result);
                        obj = new JSONObject(result);
                        // The MARK field holds the uploaded URL; when it is missing, opt returns
                        // null and toString throws the NullPointerException handled below.
                        flag = obj.opt("MARK").toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MarketApplication.getInstance().showMsgSafe(R.string.sending_post_failed, 0);
                        onSendFailed(draft, timer);
                        return;
                    } catch (NullPointerException e) {
                        // 上传结果没有MARK时，显示服务端返回的MSG
                        try {
                            // If obj itself is null here, the inner catch swallows the error, and
                            // the send fails either way.
                            String msg = obj.optString("MSG", "");
                            if (!TextUtils.isEmpty(msg)) {
                                MarketApplication.getInstance().showToastSafe(msg, Toast.LENGTH_SHORT);
                            }
                        } catch (Exception e2) {
                            // nothing to do.
                        }
                        onSendFailed(draft, timer);
                        return;
                    }
                    // Each finished upload moves the timer one step, so the bar catches up to that
                    // step's share.
                    timer.advanceStep();
                    // An empty MARK leaves the item's URL as it was; if that is empty too, the
                    // check after the loop fails the whole send.
                    if (!TextUtils.isEmpty(flag)) {
                        image.setUrl(flag);
                    }
                }
            } else {
                Logger.info("没有附件");
                // With no attachments the only step is the final request.
                timer = new ProgressTimer(1, listener);
            }

            // Matches #( followed by 3 to 10 non-whitespace characters, taken lazily, and then ).
            String pattern = "#\\(\\S{3,10}?\\)";
            String content;
            if (images != null && images.size() > 0) {
                // 替换图片占位符的值
                Map<String, List<String>> uploadUrls = new HashMap<String, List<String>>(images.size());
                for (DraftInfo.UploadItem image : images) {
                    // Every item needs an uploaded URL; otherwise the failure is reported and the
                    // exception is thrown out of run.
                    if (StringUtils2.isNullOrEmpty((CharSequence) image.getUrl())) {
                        onSendFailed(draft, timer);
                        throw new IllegalArgumentException("the local image " + image.getPath() + " upload faild:" + image.getUrl());
                    }
                    DraftInfo.UploadItem img = image;
                    // 仅文本型图片才有占位符
                    if (img.getType() == 241) {
                        List<String> urls;
                        // Type 241 items are grouped by local path, so the same picture used twice
                        // yields two URLs in list order for replaceImageUrls.
                        if (uploadUrls.get(image.getPath()) == null) {
                            urls = new ArrayList<String>(3);
                            uploadUrls.put(image.getPath(), urls);
                        } else {
                            urls = uploadUrls.get(image.getPath());
                        }
                        urls.add(img.getUrl());
                    }
                }
                // 把图片占位符替换成上传后的地址
                content = ImageEditText.replaceImageUrls(draft.getContent(), uploadUrls);
            } else {
                content = draft.getContent();
            }
            Pattern p = Pattern.compile(pattern);
            Matcher matcher = p.matcher(content);
            // 表情map
            EmojiManager emoManager = EmojiManager.getInstance(context);
            List<EmojiSpan> spanLoc = new ArrayList<EmojiSpan>();
            // 循环表情串找出所有的表情字符串 start
            while (matcher.find()) {
                String group = matcher.group();
                // 查询表情对应的文本
                String emoStr = emoManager.findCodeByText(group);
                // 如果居然没有查询到
                if (TextUtils.isEmpty(emoStr)) {
                    Logger.debug("表情替换异常：" + group + "==>" + emoStr);
                    continue;
                }
                EmojiSpan span = new EmojiSpan();
                span.end = matcher.end();
                span.start = matcher.start();
                span.text = emoStr;
                spanLoc.add(span);
            }
            // 找到的表情数不为0，才需要处理
            if (spanLoc.size() > 0) {
                StringBuilder builder = new StringBuilder(content.length() + 20);
                builder.append(content);
                // 从尾开始循环替换，便不用管前面的变化。
                for (int i = spanLoc.size() - 1; i >= 0; i--) {
                    EmojiSpan span = spanLoc.get(i);
                    builder.replace(span.start, span.end, span.text);
                }
                content = builder.toString();
            }
            // 类型242、243、244的附件，要在尾部加上上传后的地址
            if (images != null && images.size() > 0) {
                StringBuilder builder = new StringBuilder(content);
                for (DraftInfo.UploadItem img : images) {
                    // All type 242 URLs are appended first, then the 243 and 244 URLs, each group
                    // in list order, with no separator between them.
                    if (img.getType() == 242) {
                        builder.append(img.getUrl());
                    }
                }
                for (DraftInfo.UploadItem img : images) {
                    if (img.getType() == 243 || img.getType() == 244) {
                        builder.append(img.getUrl());
                    }
                }
                content = builder.toString();
            }
            // 发贴请求
            Object[] data = new Object[4];
            BaseRequest request;
            // Types 1 and 3 start a thread with the subject in data[2]; type 2 replies with the
            // reply id there; any other type throws after the uploads are already done.
            if (draft.getType() == 1 || draft.getType() == 3) {
                request = new NewThreadRequest(DraftSender.this.context);
                data[0] = draft.getForumId();
                data[1] = draft.getThreadId();
                data[2] = draft.getSubject();
            } else if (draft.getType() == 2) {
                request = new ReplyPostRequest(DraftSender.this.context);
                data[0] = draft.getForumId();
                data[1] = draft.getThreadId();
                data[2] = draft.getReplyId();
            } else {
                throw new IllegalArgumentException("type = " + draft.getType());
            }
            data[3] = content;
            // Filled with the request's output message, which is shown as a toast after both
            // success and failure.
            final StringBuilder errorMsg = new StringBuilder();
            request.setPath(OpPathLabels.getPath());
            // Only a result of 200 counts as success; any other value takes the failure path.
            if (request.setInput(data)
                    .setOutput(errorMsg).send() == 200) {
                // The toast is delayed 500 ms for replies (type 2) and shown at once for other
                // types.
                MarketApplication.getInstance().postDelayed(new Runnable() {
                    public void run() {
                        MarketApplication.getInstance().showToastSafe(errorMsg, Toast.LENGTH_SHORT);
                    }
                }, draft.getType() == 2 ? 500 : 0);
                // This last step lets the timer leave its loop and report 100, which closes the
                // notification.
                timer.advanceStep();
                notifyListeners(200, draft.getType(), draft.getTargetId());
            } else {
                try {
                    if (!StringUtils2.isEmpty(errorMsg, true)) {
                        MarketApplication.getInstance().showToastSafe(errorMsg, Toast.LENGTH_SHORT);
                    }
                    // The throw is caught right away; it only routes the failure into
                    // onSendFailed.
                    throw new IllegalArgumentException("发送失败了");
                } catch (Exception e) {
                    // 如果没发成功，就处理错误
                    onSendFailed(draft, timer);
                }
            }
        }

        private void setSize(int maxWidth, int maxHeight) {
            this.height = maxHeight;
            this.width = maxWidth;
        }
    }

    /**
     * Called once per failed send: type 1 shows the post message and other types the comment
     * message, then the notification is cancelled, the timer is stopped and listeners get -1;
     * timer must not be null.
     */
    private void onSendFailed(DraftInfo draft, ProgressTimer timer) {
        int msgId = draft.getType() == 1 ? R.string.sending_post_failed : R.string.sending_comment_failed;
        MarketApplication.getInstance().showMsgSafe(msgId, 0);
        NotificationDispatcher.getInstance(context).cancelNotification(draft.getId());
        timer.cancel();
        notifyListeners(-1, draft.getType(), draft.getTargetId());
    }

    /**
     * 进度显示器
     */
    class UploadProgressHandler implements ProgressListener {

        private NotificationDispatcher draftDao;
        private DownloadProgress uploadState;

        public UploadProgressHandler(NotificationDispatcher draftDao, DownloadProgress percent) {
            this.draftDao = draftDao;
            this.uploadState = percent;
        }

        /**
         * The notification is updated on every call and removed once 100 is reached, which the
         * timer reports only after an uncancelled run.
         */
        public void onProgress(int percent) {
            uploadState.setPercent(percent);
            draftDao.notifyDownloadProgress(uploadState);
            if (percent >= 100) {
                draftDao.cancelNotification(uploadState.getId());
            }
        }
    }

    public interface StatusListener {
        /**
         * 当发送发贴或回帖的状态变更的时候。
         *
         * @param status   -1失败。200成功
         * @param sendType 发送类型
         * @param targetId 草稿对应的id
         */
        void onStatusChanged(int status, int sendType, String targetId);
    }

    /**
     * Null listeners and listeners already in the list are ignored, so each one is called at most
     * once per event.
     */
    public void addListener(StatusListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(StatusListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * 通知发布的监听器
     *
     * @param status   200成功，-1失败
     * @param sendType 发送类型
     * @param targetId 草稿对应的id
     */
    private void notifyListeners(int status, int sendType, String targetId) {
        // Callbacks run on a copy outside the lock, so a listener may add or remove listeners
        // without breaking the loop; they run on the thread that sent the draft.
        List<StatusListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<StatusListener>(listeners);
        }
        for (int i = 0; i < copy.size(); i++) {
            copy.get(i).onStatusChanged(status, sendType, targetId);
        }
    }
}
