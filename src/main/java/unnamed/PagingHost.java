package unnamed;

import com.priravan.market.ui.MarketBaseActivity;

/**
 * The title action bar of the paged screens. Its back icon reports to whichever of the
 * navigation listeners below the screen implements.
 */
public class PagingHost extends TitleActionBar implements AccountManager.AccountErrorListener {

    /** Told when the back icon is tapped. */
    public interface OnNavigationListener {
        void onNavigationBack();
    }

    /** Told when the back icon is tapped. */
    public interface NavigationListener {
        void onNavigateBack();
    }

    /** Told through onNavigate when the back icon is tapped. */
    public interface Listener extends TitleActionBar.OnNavigationListener {
    }

    /** Registers with the account manager; the screen unregisters the bar when it closes. */
    public PagingHost(MarketBaseActivity activity) {
        super(activity);
        AccountManager.getInstance(activity).register(this);
    }

    /** The manager itself shows the message and opens the login page; the bar keeps its items. */
    @Override
    public void onAccountError(boolean status, String errorMsg) {
    }

    public void setOnNavigationListener(final OnNavigationListener listener) {
        setOnNavigationListener(listener == null ? null : new TitleActionBar.OnNavigationListener() {
            @Override
            public void onNavigate() {
                listener.onNavigationBack();
            }
        });
    }

    public void setOnNavigationListener(final NavigationListener listener) {
        setOnNavigationListener(listener == null ? null : new TitleActionBar.OnNavigationListener() {
            @Override
            public void onNavigate() {
                listener.onNavigateBack();
            }
        });
    }

    public void setItemVisibility(int actionId, int visibility) {
        setActionVisibility(actionId, visibility);
    }

    public void setOptionVisibility(int actionId, int visibility) {
        setActionVisibility(actionId, visibility);
    }

    public void setMenuVisibility(int actionId, int visibility) {
        setActionVisibility(actionId, visibility);
    }
}
