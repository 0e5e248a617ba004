/*
 * Contract that tests a PackageInfo, reports whether it is enabled and gives a package name.
 */
package unnamed;

import android.content.pm.PackageInfo;

public interface PackageChecker {
	boolean isValidPackage(PackageInfo packageinfo);

	boolean isEnabled();

	String getPackageName();
}
