package unnamed;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.market.model.LocalApkInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

/**
 * Row of an apk file found on storage: its icon, name, version, size and date text, a check box,
 * and a body that opens with two options, delete (0) and install (1).
 */
public class LocalApkItem extends SelectableItem<LocalApkInfo> {

    /** Told when an option of the body is tapped, and when the check box is. */
    public interface OptionListener extends SelectableItem.OnSelectListener {
        void onItemAction(int action, LocalApkItem item);
    }

    private static final int[] OPTION_TEXTS = {R.string.delete, R.string.install};

    private TextView titleView;
    private TextView versionView;
    private TextView sizeView;
    private TextView deltaView;
    private TextView[] optionViews;
    private OptionListener optionListener;
    private int sectionIndex;

    public LocalApkItem(MarketBaseActivity activity, ListContext listContext, LocalApkInfo info) {
        super(activity, listContext, info);
    }

    @Override
    public View createContentView() {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        titleView = createText(R.dimen.list_item_title_text_size, R.color.item_title);
        content.addView(titleView);
        LinearLayout infoRow = new LinearLayout(activity);
        versionView = createText(R.dimen.text_size_12_pt, R.color.item_content);
        sizeView = createText(R.dimen.text_size_12_pt, R.color.item_content);
        sizeView.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.list_item_padding_left_right),
                0, 0, 0);
        infoRow.addView(versionView);
        infoRow.addView(sizeView);
        content.addView(infoRow);
        deltaView = createText(R.dimen.text_size_12_pt, R.color.item_content);
        content.addView(deltaView);
        return content;
    }

    private TextView createText(int sizeId, int colorId) {
        TextView text = new TextView(activity);
        text.setSingleLine();
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(sizeId));
        text.setTextColor(activity.getResources().getColor(colorId));
        return text;
    }

    @Override
    public View createBottomView() {
        LinearLayout options = new LinearLayout(activity);
        optionViews = new TextView[OPTION_TEXTS.length];
        for (int i = 0; i < OPTION_TEXTS.length; i++) {
            final int action = i;
            TextView option = createText(R.dimen.text_size_14_pt, R.color.item_title);
            option.setText(OPTION_TEXTS[i]);
            option.setGravity(Gravity.CENTER);
            int padding = activity.getResources().getDimensionPixelSize(R.dimen.list_item_padding_top);
            option.setPadding(0, padding, 0, padding);
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (optionListener != null) {
                        optionListener.onItemAction(action, LocalApkItem.this);
                    }
                }
            });
            optionViews[i] = option;
            options.addView(option, new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        return options;
    }

    /** Shows another file in this row. */
    public void bindData(LocalApkInfo info) {
        setData(info);
    }

    /** The section of the list the row stands in. */
    public void setSectionIndex(int sectionIndex) {
        this.sectionIndex = sectionIndex;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setVersionText(CharSequence text) {
        versionView.setText(text);
    }

    public void setSizeText(CharSequence text) {
        sizeView.setText(text);
    }

    public void setDeltaText(CharSequence text) {
        deltaView.setText(text);
    }

    public void setDeltaVisibility(int visibility) {
        deltaView.setVisibility(visibility);
    }

    public void setOptionListener(OptionListener listener) {
        optionListener = listener;
    }

    /** Enables or disables the option at index (0 delete, 1 install). */
    public void setOptionEnabled(int option, boolean enabled) {
        optionViews[option].setEnabled(enabled);
        optionViews[option].setTextColor(activity.getResources().getColor(
                enabled ? R.color.item_title : R.color.item_content));
    }

    /** Shows the icon of the file, read from the apk off the UI thread the first time. */
    public void refreshState() {
        final String path = getData().getFilePath();
        Drawable icon = path != null ? DrawableCache.getDrawable(path) : null;
        setIconDrawable(icon, false);
        if (icon != null || path == null) {
            return;
        }
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                final Drawable loaded = (Drawable) ApkFiles.loadApkIcon(activity, path, true);
                if (loaded == null) {
                    return;
                }
                activity.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        // The row may show another file by now.
                        if (path.equals(getData().getFilePath())) {
                            setIconDrawable(loaded, true);
                        }
                    }
                });
            }
        });
    }
}
