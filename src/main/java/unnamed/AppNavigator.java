/*
 * Static helpers for an Android app. They open the post detail, web page and phone-binding
 * screens, run an action only once a phone number is bound, load a remote image into a target,
 * draw a drawable into bounds, fade a view in and out, and compare two lists. checkBindTel runs
 * the callback at once or shows a dialog whose button calls bindTel. bindTel registers a result
 * listener and then starts the bind screen with request code 1201, so the callback can run when
 * that result comes back. loadDrawable answers from caches on the calling thread and otherwise
 * loads on a TaskRunner task, posting the drawable back through the main handler.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.WapBindActivity;
import com.priravan.market.ui.WebPageActivity;
import com.priravan.market.ui.zhiyoo.PostDetailsActivity;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppNavigator {

    /**
     * Orders elements by hashCode alone, so that isSameListOrdered can put two lists holding the
     * same elements into one order before calling equals; Collections.sort is stable, so elements
     * with equal hashes keep their relative order.
     */
    static class ObjectHashComparator<T> implements Comparator<T> {

        private ObjectHashComparator() {
        }

        @Override
        public int compare(T lhs, T rhs) {
            // Integer.compare is used rather than subtracting the hashes, which would overflow for
            // a pair such as Integer.MAX_VALUE and -1 and give the wrong sign.
            return Integer.compare(lhs.hashCode(), rhs.hashCode());
        }

    }


    /**
     * The intent carries a CommonInfo with only the post id set, under "POST_INFO". The action is
     * applied only when non-empty and the flags only when positive. A positive reqCode selects
     * startActivityForResult. The two-argument overload passes null, -1 and -1, so it just starts
     * the activity.
     */
    public static void startPostDetails(final MarketBaseActivity src, final String id,
                                        String action, int reqCode, int flags) {
        Intent intent = new Intent(src, PostDetailsActivity.class);
        if (!StringUtils2.isEmpty(action)) {
            intent.setAction(action);
        }
        if (flags > 0) {
            intent.addFlags(flags);
        }
        CommonInfo post = new CommonInfo();
        post.setPostId(id);
        intent.putExtra("POST_INFO", post);
        if (reqCode > 0) {
            src.startActivityForResult(intent, reqCode);
        } else {
            src.startActivity(intent);
        }
    }

    public static void startPostDetails(final MarketBaseActivity src, final String id) {
        startPostDetails(src, id, null, -1, -1);
    }

    /**
     * When DeviceUtils2.supportsDrawableBounds() is true, every drawable gets the bounds.
     * Otherwise a ColorDrawable keeps its own bounds and is limited by clipping the canvas
     * instead, while other drawables get setBounds as usual.
     */
    public static void drawDrawable(Rect bounds, Canvas canvas, Drawable drawable) {
        boolean needsClip = drawable instanceof ColorDrawable;
        if (DeviceUtils2.supportsDrawableBounds()) {
            drawable.setBounds(bounds);
            drawable.draw(canvas);
        } else {
            if (!needsClip) {
                drawable.setBounds(bounds);
            } else {
                // save and restore are paired, so the clip applies only to this draw call and does
                // not narrow later drawing on the same canvas.
                canvas.save();
                canvas.clipRect(bounds);
            }
            drawable.draw(canvas);
            if (needsClip) {
                canvas.restore();
            }
        }
    }

    public static <T> boolean isSameList(List<T> list1, List<T> list2) {
        return isSameListOrdered(list1, list2, true);
    }

    /**
     * Both null, or both empty, gives true. Only one null, or different sizes, gives false.
     * Otherwise List.equals decides element by element. Example: [a, b] against [b, a] is false
     * with ordered set to true; with ordered set to false both are sorted by hash into the same
     * order, so the result is true.
     */
    public static <T> boolean isSameListOrdered(List<T> list1, List<T> list2, boolean ordered) {
        boolean same;
        if (list1 == null && list2 == null) {
            same = true;
        } else if (list1 == null) {
            same = false;
        } else if (list2 == null) {
            same = false;
        } else if (list1.isEmpty() && list2.isEmpty()) {
            same = true;
        } else if (list1.size() != list2.size()) {
            same = false;
        } else {
            // Only these copies are sorted, so the caller's lists keep their order.
            list1 = new ArrayList<T>(list1);
            list2 = new ArrayList<T>(list2);
            if (!ordered) {
                Collections.sort(list1, new ObjectHashComparator<T>());
                Collections.sort(list2, new ObjectHashComparator<T>());
            }
            same = list1.equals(list2);
        }
        return same;
    }

    /**
     * Plays three alpha animations in sequence, 2.5 s in all: 0.1 to 1 over 1000 ms, a hold at 1
     * for 500 ms, then 1 back to 0.1 over 1000 ms. The listener is attached to the whole set, not
     * to a single step.
     */
    public static void fadeInView(final View panel) {
        panel.setVisibility(View.VISIBLE);
        PropertyAnimator hide = PropertyAnimator.ofFloat(panel, "alpha", 0.1f, 1.0f);
        hide.setDuration(1000);
        PropertyAnimator stay = PropertyAnimator.ofFloat(panel, "alpha", 1.0f, 1f);
        stay.setDuration(500);
        PropertyAnimator fade = PropertyAnimator.ofFloat(panel, "alpha", 1.0f, 0.1f);
        fade.setDuration(1000);
        PropertyAnimatorSet set = new PropertyAnimatorSet();
        set.playSequentially(hide, stay, fade);
        set.addListener(new RecommendChannelPage.AnimHideListener(panel));
        set.start();
    }

    /**
     * An empty url does nothing. A GIF whose movie is already cached gets ImageUtils.defaultIcon
     * at once. A url found in the weak drawable cache is set synchronously on the calling thread.
     * Anything else loads on a TaskRunner task.
     */
    public static void loadDrawable(final Context context, final String url,
                                    final ImageLoader3.ImageTarget target) {
        if (!StringUtils2.isEmpty(url)) {
            if (ImageUtils.isGifFile(url) && DrawableCache.getMovie(url) != null) {
                target.setDrawable(url, ImageUtils.defaultIcon);
            } else {
                if (DrawableCache.containsWeakDrawable(url)) {
                    target.setDrawable(url, DrawableCache.getWeakDrawable(url));
                } else {
                    TaskRunner.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The disk key is the decimal form of url.hashCode(), and both
                            // ImageLoader3 calls below build the same key.
                            String key = String.valueOf(url.hashCode());
                            if (ImageUtils.isGifFile(url)) {
                                // A GIF result is posted to the target even when it is null, and
                                // it is not put into the weak cache.
                                final Drawable drawable = ImageUtils.loadDrawable(context, url, url, key);
                                MarketApplication.getInstance().getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        target.setDrawable(url, drawable);
                                    }
                                });
                            } else {
                                // The locally stored copy is tried first; fetchDrawable with the
                                // url is the fallback under the same key.
                                Drawable drawable = ImageLoader3.loadDrawable(context,
                                        String.valueOf(url.hashCode()), true);
                                if (drawable == null) {
                                    drawable = ImageLoader3.fetchDrawable(context,
                                            String.valueOf(url.hashCode()), url, true);
                                }
                                // Only a loaded drawable is cached, retained and posted, so a
                                // failed load leaves the target as it was.
                                if (drawable != null) {
                                    DrawableCache.putWeakDrawable(url, drawable);
                                    DrawableCache.retainWeakDrawable(drawable);
                                    final Drawable d = drawable;
                                    MarketApplication.getInstance().getMainHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            target.setDrawable(url, d);
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * cbSwitch is the negation of getBindTelSwitch(). With the switch off, or a number already
     * stored, onBound runs at once and the method returns true. Otherwise a dialog is shown whose
     * positive button starts bindTel, and the method returns false, so onBound may still run
     * later, after binding.
     */
    public static boolean checkBindTel(final MarketBaseActivity activity,
                                       final Runnable onBound) {
        boolean bound;
        boolean cbSwitch = !PrefsCache.getInstance(activity).getBindTelSwitch();
        boolean hasTel = !StringUtils2.isEmpty(AppPreferenceStore.getInstance(activity).getBindTel());
        Logger.log("checkBindTel:" + cbSwitch + "," + hasTel);
        if (cbSwitch || hasTel) {
            onBound.run();
            bound = true;
        } else {
            activity.showMarketDialog(new BaseMarketDialog.Builder(activity)
                    .setContentText(R.string.bind_tel_dialog_desc)
                    .setPositiveButtonText(R.string.bind_tel_dialog_ok)
                    .setPositiveButtonListener(new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            bindTel(activity, onBound);
                        }
                    }).create());
            bound = false;
        }
        return bound;
    }

    /**
     * Starts WapBindActivity with "next" set to "tel" for request code 1201. When onBound is
     * given, the listener is registered before the activity starts, so it is in place when the
     * result arrives.
     */
    public static void bindTel(final MarketBaseActivity activity,
                               final Runnable onBound) {
        Intent bindTel = new Intent(activity, WapBindActivity.class);
        bindTel.putExtra("next", "tel");
        if (onBound != null) {
            activity.addActivityResultListener(new PreferenceManager.OnActivityResultListener() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    boolean ret = false;
                    Logger.log("bindTel requestCode=" + requestCode);
                    switch (requestCode) {
                        case 1201: {
                            // Both values are read again here, because binding happens in the
                            // other activity. onBound runs 500 ms later, and only if the switch is
                            // on and a number is now stored.
                            if (PrefsCache.getInstance(activity).getBindTelSwitch() && !StringUtils2.isEmpty(AppPreferenceStore.getInstance(activity).getBindTel())) {
                                Logger.log("bindTel 绑定成功，继续后面的操作");
                                activity.runDelayed(onBound, 500);
                            }
                            // Any 1201 result counts as handled, whether or not binding succeeded;
                            // other request codes return false.
                            ret = true;
                            break;
                        }
                        default:
                            break;
                    }
                    return ret;
                }
            });
        }
        activity.startActivityForResult(bindTel, 1201);
    }

    /**
     * The url and title travel as the EXTRA_URL and EXTRA_TITLE extras of an intent for
     * WebPageActivity.
     */
    public static void openWebPage(final Context context, final String url, final String title) {
        Intent intent = new Intent(context, WebPageActivity.class);
        intent.putExtra("EXTRA_URL", url);
        intent.putExtra("EXTRA_TITLE", title);
        context.startActivity(intent);
    }

}
