/*
 * Tells whether a package is installed by looking up its PackageManager info; null or empty input
 * gives false.
 */
package util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInstallChecker {

    public static boolean isInstalled(Context context, String packageName) {
        if (context == null || packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            // Only whether this lookup throws matters; flags 0 asks for nothing extra.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
