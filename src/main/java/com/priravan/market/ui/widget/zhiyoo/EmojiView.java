package com.priravan.market.ui.widget.zhiyoo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.azyx.play.R;

import unnamed.EmojiManager;
import unnamed.EmojiPagerAdapter;

/**
 * The emoji panel under a post or reply input: the pages of one emoji group (emoji_a, emoji_t or
 * emoji_e of EmojiManager) in a pager, and a row of tabs, one per group, to switch between them.
 * A tapped emoji goes into the bound input at its cursor, in place of any selection.
 */
public class EmojiView extends LinearLayout implements AdapterView.OnItemClickListener, View.OnClickListener {

    /** The groups in tab order. */
    private static final int[] TYPES = {EmojiManager.TEXT_TYPE, EmojiManager.ASSET_TYPE, EmojiManager.EXTRA_TYPE};

    private final ViewPager pager;

    private final LinearLayout tabs;

    private EditText editText;

    private int selectedType = TYPES[0];

    public EmojiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tabs = new LinearLayout(context);
        tabs.setOrientation(HORIZONTAL);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The input the tapped emojis go into. */
    public void bindEditText(EditText editText) {
        this.editText = editText;
    }

    /** Shows the panel with the emojis loaded now. */
    public void show() {
        setVisibility(VISIBLE);
        refresh();
    }

    /** Rebuilds the tabs and the pages of the selected group from EmojiManager. */
    public void refresh() {
        tabs.removeAllViews();
        int tabSize = getResources().getDimensionPixelSize(R.dimen.emoji_view_gridview_a_height);
        for (int type : TYPES) {
            Drawable[] drawables = loadDrawables(type);
            if (drawables.length == 0) {
                continue;
            }
            ImageView tab = new ImageView(getContext());
            tab.setImageDrawable(drawables[0]);
            tab.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            tab.setTag(type);
            tab.setSelected(type == selectedType);
            tab.setBackgroundResource(R.drawable.bg_sel_list_item);
            tab.setOnClickListener(this);
            tabs.addView(tab, new LayoutParams(tabSize, tabSize, 0));
        }
        tabs.setGravity(Gravity.CENTER_VERTICAL);
        showGroup(selectedType);
    }

    private Drawable[] loadDrawables(int type) {
        EmojiManager manager = EmojiManager.getInstance(getContext());
        switch (type) {
            case EmojiManager.ASSET_TYPE:
                return manager.loadAssetDrawables();
            case EmojiManager.EXTRA_TYPE:
                return manager.loadExtraDrawables();
            default:
                return manager.loadTextDrawables();
        }
    }

    /** Group emoji_e shows 4 x 2 larger cells a page, the others 7 x 3. */
    private void showGroup(int type) {
        selectedType = type;
        Resources res = getResources();
        int columns, rows, cellHeight, spacing, top;
        if (type == EmojiManager.EXTRA_TYPE) {
            columns = 4;
            rows = 2;
            cellHeight = res.getDimensionPixelSize(R.dimen.emoji_view_gridview_e_height);
            spacing = res.getDimensionPixelSize(R.dimen.emoji_view_gridview_e_v_space);
            top = res.getDimensionPixelSize(R.dimen.emoji_view_gridview_e_top_padding);
        } else {
            columns = 7;
            rows = 3;
            cellHeight = res.getDimensionPixelSize(R.dimen.emoji_view_gridview_a_height);
            spacing = res.getDimensionPixelSize(R.dimen.emoji_view_gridview_a_v_space);
            top = res.getDimensionPixelSize(R.dimen.emoji_view_gridview_a_top_padding);
        }
        // The pager does not wrap its pages, so it gets the height of a full page.
        pager.getLayoutParams().height = top + rows * (cellHeight + spacing);
        EmojiPagerAdapter adapter = new EmojiPagerAdapter(getContext(), loadDrawables(type), columns, rows, 0, 0, type);
        adapter.setOnItemClickListener(this);
        pager.setAdapter(adapter);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            tab.setSelected(Integer.valueOf(type).equals(tab.getTag()));
        }
        pager.requestLayout();
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof Integer) {
            showGroup((Integer) v.getTag());
        }
    }

    /** position is the emoji's index in its group and id the group's type (see EmojiPagerAdapter). */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (editText == null) {
            return;
        }
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        SpannableStringBuilder builder = new SpannableStringBuilder(editText.getText());
        int after = builder.length() - Math.max(start, end);
        EmojiManager.getInstance(getContext()).insertEmoji(position, (int) id, builder, Math.min(start, end), Math.max(start, end));
        editText.setText(builder);
        editText.setSelection(builder.length() - after);
    }
}
