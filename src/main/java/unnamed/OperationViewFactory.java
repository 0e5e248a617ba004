/*
 * Turns a JSON operation-slot descriptor into a View and wires its click to an action. createView
 * reads DISPLAY_TYPE to pick one of four layouts built from SMALL_ICON, BIG_ICON and TEXT, then
 * attaches an OperationClickListener holding the DATA object; on tap it runs the caller's listener
 * first and then opens a channel tab, a web page, an external link or a post, or shows a toast.
 * Any failure while building yields an empty View. reportOperationClick and IndexClickListener
 * record a position click against the current page path.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.azyx.play.R;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运营位View生成工厂
 */
public class OperationViewFactory {

    private static OperationViewFactory instance;

    private LayoutInflater inflater;

    private OperationViewFactory() {
        // Taken from the application object, so the inflater is not tied to any activity.
        inflater = (LayoutInflater) MarketApplication.getInstance()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static synchronized OperationViewFactory getInstance() {
        if (instance == null) {
            instance = new OperationViewFactory();
        }
        return instance;
    }

    /**
     * 生成运营位view
     *
     * @param desc       运营位信息
     * @param parent     parentView
     * @param customClickListener 运营位点击事件回调
     */
    public View createView(Context context, String desc, ViewGroup parent,
                           View.OnClickListener customClickListener) {
        // Logs the raw descriptor before parsing it.
        Logger.debug("\u751f\u6210\u8fd0\u8425\u4f4dView:" + desc);
        View view = null;
        try {
            JSONObject json = new JSONObject(desc);
            // optInt yields 0 when DISPLAY_TYPE is missing or not numeric, which reaches the
            // default branch. Types 3 and 5 share the big-icon layout.
            int type = json.optInt("DISPLAY_TYPE");
            switch (type) {
                case 1:
                    view = createImageTextView(context, json, parent);
                    break;
                case 2:
                    view = createTextOnlyView(context, json, parent);
                    break;
                case 3:
                case 5:
                    view = createBigIconView(context, json, parent);
                    break;
                case 4:
                    view = createTextIconView(context, json, parent);
                    break;
                default:
                    // Caught below, so an unknown type ends as an empty placeholder instead of
                    // propagating.
                    throw new IllegalArgumentException("\u672a\u8bc6\u522b\u7684\u5c55\u793a\u7c7b\u578b:" + type);

            }

            // 设置点击事件
            view.setOnClickListener(new OperationClickListener(json.optJSONObject("DATA"),
                    customClickListener));

        } catch (Exception e) {
            // 若有异常，给运营位添加一个空的占位视图
            view = new View(context);
            // Any exception, including a JSON parse error, is logged at info level; the
            // placeholder has no click listener because the exception skipped that call.
            Logger.info(e);
        }
        return view;
    }

    /**
     * 生成ICON+文字的view
     */
    private View createImageTextView(Context context, JSONObject json, ViewGroup parent) {
        // Horizontal row: a fixed-size small icon with left and right margins, then a marquee text
        // that fills the remaining width.
        LinearLayout layout = new LinearLayout(context);
        Resources resource = context.getResources();
        View iconView = createIconView(context, json.optString("SMALL_ICON"));
        int width = resource.getDimensionPixelSize(R.dimen.operation_small_icon_width);
        int height = resource.getDimensionPixelSize(R.dimen.operation_small_icon_height);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.leftMargin = resource.getDimensionPixelSize(R.dimen.recommend_margin_left);
        params.rightMargin = resource.getDimensionPixelSize(R.dimen.recommend_time_margin_left);
        layout.addView(iconView, params);

        TextView textView = createMarqueeTextView(context);
        // TEXT falls back to an empty string when absent.
        textView.setText(json.optString("TEXT", ""));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resource.getDimensionPixelSize(R.dimen.text_size_16_pt));
        textView.setTextColor(resource.getColor(R.color.item_content));
        LinearLayout.LayoutParams paramText = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramText.gravity = Gravity.CENTER_VERTICAL;
        layout.addView(textView, paramText);
        layout.setBackgroundResource(R.drawable.bg_sel_list_item);
        return layout;
    }

    /**
     * 生成ICON在上、文字在下的view
     */
    private View createTextIconView(Context context, JSONObject json, ViewGroup parent) {
        // Vertical column: a square icon sized by operation_recommend_image_width, then a label
        // below it with a top margin.
        LinearLayout layout = new LinearLayout(context);

        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        Resources resource = context.getResources();

        // 添加Icon View
        View iconView = createIconView(context, json.optString("SMALL_ICON"));
        int resId = resource.getDimensionPixelSize(R.dimen.operation_recommend_image_width);
        LinearLayout.LayoutParams paramIcon = new LinearLayout.LayoutParams(resId,
                resId);
        paramIcon.gravity = Gravity.CENTER_HORIZONTAL;
        layout.addView(iconView, paramIcon);

        // 添加文字描述
        TextView textView = createMarqueeTextView(context);

        // setEllipsize END replaces the MARQUEE mode set by createMarqueeTextView, so this label
        // truncates with an ellipsis instead of scrolling.
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        String text = json.optString("TEXT");
        int length = text.length();
        // Keeps at most the first 6 characters: a TEXT of ABCDEFGH becomes ABCDEF, and text of 6
        // characters or fewer is unchanged.
        if (!StringUtils2.isEmpty(text) && length > 6) {
            text = text.substring(0, 6);
        }
        textView.setText(text);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                resource.getDimensionPixelSize(R.dimen.text_size_16_pt));
        textView.setTextColor(resource.getColor(R.color.forum_text_color_gray));
        LinearLayout.LayoutParams paramText = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramText.gravity = Gravity.CENTER_HORIZONTAL;
        paramText.topMargin = resource
                .getDimensionPixelOffset(R.dimen.operation_recommend_margin_top);
        layout.addView(textView, paramText);

        return layout;
    }

    /**
     * 生成文字的view
     */
    private View createTextOnlyView(Context context, JSONObject json, ViewGroup parent) {
        // Only the marquee text; no size, color or background is set here, unlike the other
        // layouts.
        TextView textView = createMarqueeTextView(context);
        textView.setText(json.optString("TEXT", ""));
        return textView;
    }

    /**
     * 生成Icon的view
     */
    private View createBigIconView(Context context, JSONObject json, ViewGroup parent) {
        // A missing BIG_ICON gives an empty URL, which is passed on as is.
        String url = json.optString("BIG_ICON");
        return createIconView(context, url);
    }

    /**
     * 通过图片地址生成view
     */
    private View createIconView(Context context, final String url) {
        // Stacks an IconView and a GifImageView, both filling the frame, over a pressed-color
        // background. The icon is bound once with no drawable, then bound again from setDrawable
        // when AppNavigator.loadDrawable delivers the image for url.
        FrameLayout layout = new FrameLayout(context);
        layout.setBackgroundColor(context.getResources().getColor(R.color.icon_item_press));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        final IconView iconView = new IconView(context);
        iconView.setDefaultResource(R.drawable.ic_app_default);
        iconView.setDisplayMode(16, false);
        layout.addView(iconView, params);
        final GifImageView gifImageView = new GifImageView(context);
        layout.addView(gifImageView, params);
        BaseAdView.bindIcon(iconView, gifImageView, null, false, url, null, true);

        AppNavigator.loadDrawable(context, url, new ImageLoader3.ImageTarget() {
            @Override
            public boolean needsLoad(Object key) {
                return false;
            }

            @Override
            public void setDrawable(Object key, Drawable d) {
                BaseAdView.bindIcon(iconView, gifImageView, d, false, url, null, true);
            }

            @Override
            public Drawable getDefaultDrawable(Object key) {
                return null;
            }

            @Override
            public Drawable getErrorDrawable(Object key) {
                return null;
            }
        });

        return layout;
    }

    private MarqueeTextView createMarqueeTextView(Context context) {
        MarqueeTextView textView = new MarqueeTextView(context);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 makes the marquee repeat indefinitely.
        textView.setMarqueeRepeatLimit(-1);
        return textView;
    }

    /**
     * 运营位点击统计
     *
     * @param pos 运营位位置
     */
    public static void reportOperationClick(int id, int pos, Context context) {
        // The id is appended to the page path first, so the record below is stored under a path
        // that ends with this id.
        OpPathLabels.appendId(id);

        JSONObject json = new JSONObject();
        try {
            // The payload carries only the position: pos 2 gives {"INDEX":2}.
            json.put("INDEX", pos);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TableAnalysisDao.getInstance().record(OpPathLabels.getPath(), json.toString());
    }

    /**
     * Only records the click through reportOperationClick; it opens nothing.
     */
    public static class IndexClickListener implements View.OnClickListener {

        private int id;
        private int index;
        private Context context;

        public IndexClickListener(int id, int index, Context context) {
            this.id = id;
            this.index = index;
            this.context = context;
        }

        @Override
        public void onClick(View view) {
            OperationViewFactory.reportOperationClick(id, index, context);
        }
    }

    /**
     * Holds the DATA object from the descriptor and an optional caller listener.
     */
    public static class OperationClickListener implements View.OnClickListener, Serializable {

        private JSONObject data;
        private View.OnClickListener listener;

        /**
         * @param data     运营位信息
         */
        public OperationClickListener(JSONObject data, View.OnClickListener listener) {
            this.data = data;
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            // The caller's listener runs before the action below, outside the try, so an exception
            // it throws is not caught here.
            if (listener != null) {
                listener.onClick(view);
            }

            try {
                Context context = view.getContext();
                int operationType = data.optInt("OPERATION_TYPE");
                // Channel jumps need the feature flag on and a MainActivity host; otherwise type 1
                // becomes 0 and falls through to the toast. This check is what keeps the
                // MainActivity cast in case 1 valid.
                if (operationType == 1
                        && (!AppPreferenceStore.getInstance(context).isFeatureFlagAlwaysOn() || !(context instanceof MainActivity))) {
                    // 不支持频道操作时按未知类型处理
                    operationType = 0;
                }
                switch (operationType) {
                    case 1:
                        //操作类型为跳转频道
                        RecommendChannelPage recommendChannelPage = (RecommendChannelPage) ((MainActivity) context).selectTab(3);
                        // An ID missing from DATA becomes -1. When the column is among the page's
                        // tabs it is selected now; otherwise it is passed to setExpectColumnId
                        // instead.
                        int columnId = data.optInt("ID", -1);
                        int index = recommendChannelPage.indexOfSelectedId(columnId);
                        if (index >= 0) {
                            recommendChannelPage.selectTab(index);
                        } else {
                            recommendChannelPage.setExpectColumnId(columnId);
                        }
                        break;
                    case 10:
                        //操作类型为打开网页
                        AppNavigator.openWebPage(context, data.optString("URL"), "");
                        break;
                    case 11:
                        //操作类型为打开外部链接
                        Uri uri = Uri.parse(data.optString("URL"));
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                        break;
                    case 9:
                    case 18:
                        //操作类型为打开帖子详情
                        AppNavigator.startPostDetails((MarketBaseActivity) context, data.optString("URL"));
                        break;
                    default:
                        // Type 0, unrecognised types and a downgraded type 1 all show the
                        // operation_forbid toast.
                        MarketApplication.getInstance().showToast(
                                R.string.operation_forbid, Toast.LENGTH_LONG);
                        break;
                }
            } catch (Exception e) {
                // Every failure in the action, such as a bad cast or a missing handler activity,
                // is logged and swallowed, so it does not propagate out of onClick.
                Logger.error(e);
            }
        }
    }

}
