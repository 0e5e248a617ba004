/*
 * Puts launcher shortcuts on the home screen for quick-icon entries that have not been installed
 * before, each opening CooperateQuickIconActivity with the entry's banner id and launch info.
 * installShortcuts filters the entries and builds a launch intent. It then sends a legacy
 * INSTALL_SHORTCUT broadcast with an icon scaled by createIconScaleMatrix and records each
 * installed entry so it is not offered again. That record lives in two places: a mark-separated id
 * string in AppPreferenceStore and a per-name boolean in PrefsCache.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.ui.CooperateQuickIconActivity;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;

public class ShortcutInstaller {
	/**
	 * Holds the context from the first getInstance call; the contexts of later calls are ignored.
	 */
	private static ShortcutInstaller instance;
	private Context context;

	private ShortcutInstaller(Context context) {
		this.context = context;
	}

	public static ShortcutInstaller getInstance(Context context) {
		if (instance == null) {
			synchronized (ShortcutInstaller.class) {
				if (instance == null) {
					instance = new ShortcutInstaller(context);
				}
			}
		}
		return instance;
	}

	public void installShortcuts(MarketBaseActivity context) {
		List<AppInfo2> installBanners = AppManager.getInstance(this.context).getQuickIcons();
		String cooperateIconsIds = AppPreferenceStore.getInstance(this.context).getCooperateIconIds();
		if (installBanners.size() != 0) {
			MarketApplication app = MarketApplication.getInstance();
			for (AppInfo2 appInfo2 : installBanners) {
				// An entry is skipped if the app reports a shortcut with that name, if its banner
				// id wrapped in marks on both sides is already in the stored id string, or if the
				// per-name flag is set.
				if ((app == null ? true : !app.hasShortcut(appInfo2.getName())) && !cooperateIconsIds.contains(FormatUtils.HIDDEN_MARK + appInfo2.getBannerId() + FormatUtils.HIDDEN_MARK) && !PrefsCache.getInstance(this.context.getApplicationContext()).getBoolean(appInfo2.getName())) {
					Intent actionIntent = new Intent("android.intent.action.MAIN");
					ComponentName componentName = new ComponentName(context.getPackageName(), "com.priravan.market.ui." + CooperateQuickIconActivity.class.getSimpleName());
					actionIntent.setComponent(componentName);
					actionIntent.setClass(context, CooperateQuickIconActivity.class);
					actionIntent.putExtra("KEY_LAUNCH_FROM", 23);
					actionIntent.putExtra("KEY_ICON_BANNERID", appInfo2.getBannerId());
					actionIntent.putExtra("KEY_ICON_LAUNCHINFO", appInfo2.getLaunchInfo());
					Intent createShortCutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
					Bitmap icon = BitmapFactory.decodeByteArray(appInfo2.getImageData(), 0, appInfo2.getImageData().length);
					// Entries whose image bytes do not decode get no shortcut and are not
					// recorded, so they are tried again on the next call.
					if (icon == null) {
						continue;
					}
					Matrix iconMatrix = createIconScaleMatrix(icon);
					Bitmap scaledIcon = Bitmap.createBitmap(icon, 0, 0, icon.getWidth(), icon.getHeight(), iconMatrix, true);
					createShortCutIntent.putExtra("android.intent.extra.shortcut.ICON", scaledIcon);
					createShortCutIntent.putExtra("android.intent.extra.shortcut.INTENT", actionIntent);
					createShortCutIntent.putExtra("android.intent.extra.shortcut.NAME", appInfo2.getName());
					// Setting duplicate to false asks the launcher not to add a second shortcut
					// with the same name.
					createShortCutIntent.putExtra("duplicate", false);
					this.context.sendBroadcast(createShortCutIntent);
					// Each id is stored followed by a mark, which lets the contains check above
					// find it between two marks.
					cooperateIconsIds += appInfo2.getBannerId() + FormatUtils.HIDDEN_MARK;
					AppPreferenceStore.getInstance(this.context).setCooperateIconIds(cooperateIconsIds);
					PrefsCache.getInstance(this.context.getApplicationContext()).setBoolean(appInfo2.getName(), true);
				}
			}
			String[] ids = FormatUtils.splitSafe(cooperateIconsIds, FormatUtils.HIDDEN_MARK);
			// once more than 200 ids are stored, keep only the last 100
			if (ids != null && ids.length > 200) {
				// The kept ids are rebuilt with a leading mark so the first one can still be
				// matched with marks on both sides.
				String tmpStr = FormatUtils.HIDDEN_MARK + FormatUtils.joinRange(ids, FormatUtils.HIDDEN_MARK, ids.length - 100, ids.length);
				AppPreferenceStore.getInstance(this.context).setCooperateIconIds(tmpStr);
			}
		}
	}

	/**
	 * Builds a scale that turns the bitmap into a 48 dp square; at density 2, a 192 by 192 image
	 * gets a factor of 0.5 both ways. A zero width or height divides by 1 instead, and any
	 * exception falls back to no scaling.
	 */
	public static Matrix createIconScaleMatrix(Bitmap source) {

		float density = AppStateManager.density;

		Matrix matrix = new Matrix();

		try {
			matrix.setScale((48.0F * density) / (source.getWidth() == 0 ? 1 : source.getWidth()), (48.0F * density) / (source.getHeight() == 0 ? 1 : source.getHeight()));

		} catch (Exception e) {
			Logger.logException(e);
			matrix.setScale(1.0F, 1.0F);
		}

		return matrix;

	}
}
