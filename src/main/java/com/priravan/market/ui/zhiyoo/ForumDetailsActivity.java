/*
 * Shows a forum's page. It reads FORUM_ID and FORUM_TITLE from the intent, loads the forum's theme
 * categories through a stateful loading view, and once categories exist builds a tabbed column
 * pager under a header with a blurred background. The action bar offers sending a post, plus a
 * menu for my posts and favorites. Each of these needs login: without it, a login screen starts
 * for result with code 1000, 1001 or 1002, and onActivityResult continues the action. Sending a
 * post first asks the server for permission, then checks phone binding. Each successful load is
 * saved to forum history, and OpPathLabels ids are appended on create and on actions and unwound
 * in onDestroy.
 */
package com.priravan.market.ui.zhiyoo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.priravan.market.model.zhiyoo.ForumInfo;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.ActionBarActivity;
import com.azyx.play.R;

import java.util.List;

import unnamed.AppNavigator;
import unnamed.AppPreferenceStore;
import unnamed.AppStateManager;
import unnamed.TaskRunner;
import unnamed.CheckPermissionRequest;
import unnamed.ClickThrottle;
import unnamed.ForumColumnPager;
import unnamed.ForumDetail;
import unnamed.ForumViewHolder;
import unnamed.HistoryForumDao;
import unnamed.ImageUtils;
import unnamed.ItemActionCallback;
import unnamed.Logger;
import unnamed.MarketRequest;
import unnamed.MenuItem;
import unnamed.ActionBarLayout;
import unnamed.OpPathLabels;
import unnamed.StatefulContentView;
import unnamed.StringUtils2;
import unnamed.ThemeCategory;
import unnamed.ThemeCategoryListRequest;
import unnamed.TitleActionBar;

public class ForumDetailsActivity extends VoteRefreshActivity implements
        View.OnClickListener, ActionBarActivity.MenuItemListener, TitleActionBar.OnNavigationListener {

    /**
     * Created from the intent in createContentView, then filled by fetchForum's response through
     * setOutput. The pager, the header and the permission request all read it.
     */
    private ForumDetail forumData;
    private PostListView postListView;
    private String forumId;

    /**
     * initViews calls super.getTitleBar, so this override does not recurse.
     */
    @Override
    public ActionBarLayout getTitleBar() {
        return initViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The id is appended before super.onCreate, and onDestroy removes back to the same id.
        OpPathLabels.appendId(1342373888L);
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public ActionBarLayout createActionBar() {
        setMenuListener(this);
        TitleActionBar title = new TitleActionBar(this);
        title.setActionVisibility(-4, View.GONE);
        title.setActionVisibility(-1, View.GONE);
        title.addActionItem(R.id.send_post,
                R.drawable.btn_edit_selector, null);// send post
        title.setActionVisibility(R.id.send_post, View.INVISIBLE);
        title.addActionItem(R.id.action_more, R.drawable.actionbar_pop_down,
                null);
        title.addSubItem(R.id.action_more, 0, loadString(R.string.menu_my_post));
        title.addSubItem(R.id.action_more, 1, loadString(R.string.menu_favorites));
        title.setOnNavigationListener(this);
        title.setTitle(loadString(R.string.title_game_forum));
        return title;
    }

    /**
     * Null until createPagerView runs after a successful load, which is why onResume,
     * isContentAtTop and onActionItemClick test it.
     */
    private ForumColumnPager forumPager;

    @Override
    protected void onResume() {
        super.onResume();
        if (forumPager != null) {
            forumPager.onResume();
        }
    }

    /**
     * The order matters. addHeaderView inserts into forumPager, so the pager must exist first, and
     * the tab bar is registered as an ignored view before the view pager is attached.
     */
    private View createPagerView() {
        if (forumData.getCategoryCount() >= 1) {
            initViews().getActionView(R.id.send_post).setVisibility(View.VISIBLE);
        }
        forumPager = new ForumColumnPager(this, forumData);
        addIgnoredView(forumPager.getTabBar());
        addHeaderView();
        forumPager.setViewPager(forumPager.getMarketViewPager());
        return forumPager;

    }
    private void addHeaderView() {
        
        // Inflated against forumPager without attaching, then added at index 0 with explicit
        // params of the header height.
        View headerView = inflate(R.layout.item_game_forum, forumPager, false);
        LinearLayout.LayoutParams lp = 
              (LinearLayout.LayoutParams) headerView.findViewById(R.id.post_count).getLayoutParams();
        lp.leftMargin = getDimensionPixelSize(R.dimen.game_forum_item_margin_left2);
        headerView.setBackgroundColor(loadColor(R.color.action_bar_background));
        final int headerHeight = getDimensionPixelSize(R.dimen.forum_detail_header_height);
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, headerHeight);
        // When the holder receives the forum icon drawable, the same drawable is also blurred into
        // the header background.
        ForumViewHolder holder = new ForumViewHolder(headerView, this) {
            @Override
            public void setDrawable(Object tag, final Drawable drawable) {
                super.setDrawable(tag, drawable);
                setHeaderBackground(headerView, drawable);
            }
        };
        holder.bind(toForumInfo(forumData));
        holder.setTitleColor(Color.WHITE);
        holder.bindView();
        forumPager.addView(headerView, 0, params);
        // The top view height is the header plus the action bar height, in pixels.
        forumPager.setTopViewHeight(headerHeight
                + getDimensionPixelSize(R.dimen.action_bar_height));
        forumPager.setTopView(headerView);
    }
    
    /**
     * Works off the UI thread through TaskRunner. The bitmap goes through scaleAndBlur(bitmap, 3,
     * 8f), is scaled to screen width by header height, and is set back on the UI thread. An
     * OutOfMemoryError or other exception is logged, and the header keeps its plain color.
     */
    private void setHeaderBackground(final View header, final Drawable drawable) {
        if (header != null && drawable != null) {
            final int headerHeight = getDimensionPixelSize(R.dimen.forum_detail_header_height);
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    BitmapDrawable bitmap = (BitmapDrawable) drawable;
                    try {
                        Bitmap blurBitmap = ImageUtils.scaleAndBlur(bitmap.getBitmap(), 3, 8f);
                        if (blurBitmap != null) {
                            final Bitmap scaleBitmap = Bitmap.createScaledBitmap(blurBitmap, AppStateManager
                                    .getInstance().screenWidth, headerHeight, true);
                            runOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    header.setBackgroundDrawable(new BitmapDrawable(scaleBitmap));
                                }});
                        }
                    } catch (OutOfMemoryError e) {
                        Logger.logException(e);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
        }
    }

    @Override
    public View createContentView() {
        forumData = new ForumDetail();
        Intent intent = getIntent();
        forumId = intent.getStringExtra("FORUM_ID");
        try {
            // Integer.valueOf throws on a missing or non-numeric id, such as "abc". The catch then
            // toasts, finishes and returns an empty View, so no load starts.
            forumData.setId(Integer.valueOf(forumId));
            String title = intent.getStringExtra("FORUM_TITLE");
            setArgs(new Object[] { forumId, title });
            forumData.setTitle(title);
        } catch (Exception e) {
            showToastRes(R.string.error_forum_id, Toast.LENGTH_SHORT);
            finish();
            return new View(ForumDetailsActivity.this);
        }
        initViews().setTitle(forumData.getTitle());
        postListView = new PostListView(this);
        postListView.startLoad();
        return postListView;
    }

    /**
     * bindContent returns true unless fetchForum's code is retryable. isContentView then decides
     * between the pager and the no-content view, based on whether any categories were parsed.
     */
    class PostListView extends StatefulContentView {

        public PostListView(Context context) {
            super(context);
        }

        @Override
        public boolean bindContent(View contentView) {
            return !MarketRequest.isRetryable(fetchForum(forumData.getId(),
                    forumData));
        }

        @Override
        public boolean isContentView() {
            List<ThemeCategory> categories = forumData.getCategories();
            return categories != null && categories.size() > 0;
        }

        @Override
        public View createContentView() {
            return createPagerView();
        }

        @Override
        protected String getNoContentTxtString() {
            String txt = forumData.getNoContentText();
            // Uses the server-provided no-content text when it is non-empty, otherwise the
            // default.
            return StringUtils2.isEmpty(txt) ? super
                    .getNoContentTxtString() : txt;
        }

        @Override
        protected boolean isButtonHidden() {
            return true;
        }
    }

    @Override
    public boolean isContentAtTop() {
        // True before the pager exists or while its first tab is selected.
        return forumPager == null || forumPager.getSelection() == 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 1000–1002 come from the login screens started in onClick, onActionItemClick and
        // onMenuItemSelected. Each continues only if hasNoLandToken is false on return.
        switch (requestCode) {
            case 1000:
                if (!AppPreferenceStore.getInstance(this).hasNoLandToken()) {
                    // Only a RESULT_OK login continues. It runs the permission check and reloads
                    // the forum: resetToUnloaded must come before startLoad for the load to run
                    // again.
                    if (resultCode == RESULT_OK) {
                        checkPostPrivilegeAndSend(true);
                        if (postListView != null) {
                            postListView.resetToUnloaded();
                            postListView.startLoad();
                        }
                    }
                }
                break;
            case 1001:
                // Codes 1001 and 1002 open their screen when a token is present, whatever
                // resultCode was.
                if (!AppPreferenceStore.getInstance(this).hasNoLandToken()) {
                    startActivity(new Intent(this, MyPostActivity.class));
                }
                break;
            case 1002:
                if (!AppPreferenceStore.getInstance(this).hasNoLandToken()) {
                    startActivity(new Intent(this, MyFavoritePost.class));
                }
                break;
        }
    }
    
    /**
     * true runs the server permission check on a background thread, then calls back with false
     * when params[0] is 1. false goes straight to the phone-binding check and opens
     * SendPostActivity with the forum id under "FID". onActionItemClick passes true and so runs
     * the server check.
     */
    private void checkPostPrivilegeAndSend(final boolean checked) {
        if (!checked) {
            AppNavigator.checkBindTel(this, new Runnable() {
                public void run() {
                    OpPathLabels.appendId(1342373889L);
                    Intent intent = new Intent(ForumDetailsActivity.this,
                            SendPostActivity.class);
                    intent.putExtra("FID", forumData.getId());
                    startActivity(intent);
                }
            });
        } else {
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    // Filled by the request. params[0] is the permission flag and params[1] the
                    // server message for a refusal.
                    final Object[] params = new Object[2];
                    final String uid = AppPreferenceStore
                            .getInstance(ForumDetailsActivity.this).getUID();
                    new CheckPermissionRequest(ForumDetailsActivity.this)
                            .setInput(uid, 1, forumData.getId())
                            .setOutput(params).send();
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            if (params[0] != null
                                    && (Integer) params[0] == 1) {
                                checkPostPrivilegeAndSend(false);
                            } else {
                                // A null message falls back to the no-privilege string. Appending
                                // "" turns either value into the toast text.
                                showToast(
                                        new StringBuilder()
                                                .append(params[1] == null ?
                                                        (Object) loadString(R.string.no_privilege_sp) : params[1])
                                                .append("").toString(),
                                        Toast.LENGTH_SHORT);
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onNavigate() {
        exitOnBack();
    }

    @Override
    public void onClick(View v) {
        Logger.logDebug("onActionItemClick_onClick:" + v.getId());
        switch (v.getId()) {
            case R.id.send_post:
                // 发帖子
                if (AppPreferenceStore.getInstance(this).getLoginState() == 1) {
                    checkPostPrivilegeAndSend(true);
                } else {
                    Intent intent = new Intent(this,
                            AccountTransactionsActivity.class);
                    startActivityForResult(intent, 1000);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Removes back to this activity's path id, then to the last UI node, then begins backward
        // tracking before the superclass is destroyed.
        OpPathLabels.removeBackward(1342373888L, true);
        OpPathLabels.removeToLastUiNode();
        OpPathLabels.beginBackward();
        super.onDestroy();
    }

    @Override
    public void onMenuItemSelected(MenuItem actionItem) {
        if (actionItem.getSortOrder() == 0) {
            if (AppPreferenceStore.getInstance(this).hasNoLandToken()) {
                Intent i = new Intent(ForumDetailsActivity.this,
                        AccountTransactionsActivity.class);
                startActivityForResult(i, 1001);
            } else {
                OpPathLabels.appendId(1342373890L);
                Intent intent = new Intent(ForumDetailsActivity.this,
                        MyPostActivity.class);
                startActivity(intent);
            }
        } else if (actionItem.getSortOrder() == 1) {
            if (AppPreferenceStore.getInstance(this).hasNoLandToken()) {
                Intent i = new Intent(ForumDetailsActivity.this,
                        AccountTransactionsActivity.class);
                startActivityForResult(i, 1002);
            } else {
                OpPathLabels.appendId(1342373891L);
                Intent intent = new Intent(ForumDetailsActivity.this,
                        MyFavoritePost.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public ItemActionCallback obtainVoteAdapter() {
        return forumPager.getVoteAdapter();
    }

    @Override
    public void onActionItemClick(View v) {
        if (forumPager != null) {
            // The channel list is collapsed before any action is handled.
            forumPager.collapseChannelList();
        }
        MenuItem action = (MenuItem) v.getTag();
        Logger.logDebug("onActionItemClick:" + action.getSortOrder());
        // The tag's sort order is compared with R.id.send_post because that id was passed to
        // addActionItem. Clicks that ClickThrottle.isThrottled(1000) reports are dropped, and
        // other actions go to the superclass.
        switch (action.getSortOrder()) {
            case R.id.send_post:
                if (ClickThrottle.isThrottled(1000)) {
                    return;
                }
                if (!AppPreferenceStore.getInstance(this).hasNoLandToken()) {
                    checkPostPrivilegeAndSend(true);
                } else {
                    Intent intent = new Intent(this,
                            AccountTransactionsActivity.class);
                    startActivityForResult(intent, 1000);
                }
                break;
            default:
                super.onActionItemClick(v);
        }
    }

    public TitleActionBar initViews() {
        // The cast holds because createActionBar returns a TitleActionBar.
        return (TitleActionBar) super.getTitleBar();
    }

    public void hideMenuIfShowing() {
        if (isMenuShowing()) {
            hideMenu();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with the menu showing only hides it and consumes the key. Otherwise back finishes,
        // and the key is still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && isMenuShowing()) {
            hideMenu();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private ForumInfo toForumInfo(ForumDetail forum) {
        ForumInfo info = new ForumInfo();
        // The numeric forum id is stored as its decimal string.
        info.setId(String.valueOf(forum.getId()));
        info.setTitle(forum.getTitle());
        info.setDescription(forum.getDescription());
        info.setIcon(forum.getIcon());
        info.setType(forum.getType());
        info.setThemeCount(forum.getThemeCount());
        info.setPostCount(forum.getPostCount());
        return info;
    }

    /**
     * Sends the request with the current OpPathLabels path and the id as input, filling forum in
     * place. Only a 200 code saves the forum to history, and the code is returned so the caller
     * can test whether it is retryable.
     */
    private int fetchForum(int id, ForumDetail forum) {
        ThemeCategoryListRequest request = new ThemeCategoryListRequest(this);
        request.setPath(OpPathLabels.getPath());
        int code = request.setInput(new Object[] { id }).setOutput(forum)
                .send();
        if (code == 200) {
            ForumInfo info = toForumInfo(forum);
            HistoryForumDao.getInstance(this).saveForum(info);
        }
        return code;
    }
}
