/*
 * Base class for one tab on an app-details page: it holds the host page and the AppInfo, and
 * leaves view creation, menu, actions and lifecycle handling to subclasses.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.AppDetailsActivity;

public abstract class AppDetailsTab {

	protected boolean isDestroyed = false;
	private AppIntroductionPage2 host;
	private AppInfo appInfo;

	public AppDetailsTab(AppIntroductionPage2 host, AppInfo appInfo) {
		this.host = host;
		this.appInfo = appInfo;
		// init runs before any subclass field initializer or constructor body, so overrides see
		// those fields at their default values.
		init();
	}

	public AppIntroductionPage2 getHost() {
		return host;
	}

	public AppDetailsActivity getHostActivity() {
		return host == null ? null : host.getActivity();
	}

	public AppInfo getAppInfo() {
		return appInfo;
	}

	public void markDestroyed() {
		// Clearing host makes getHostActivity return null from now on.
		isDestroyed = true;
		host = null;
	}

	public boolean canClose() {
		return true;
	}

	public abstract View createView();

	public abstract int getTitleRes();

	public abstract int getMenuRes();

	public abstract void onRefresh();

	public abstract boolean onAction(String actionName);

	public abstract void onDestroyTab();

	public abstract void onResume();

	public abstract void onPause();

	public abstract void onStop();

	/**
	 * Called from the constructor.
	 */
	public abstract void init();

	public abstract void onActivityResult(int requestCode, int resultCode, Intent data) ;

}
