/*
 * Builds one DeviceInfo per call by reading platform sources in turn: secure settings, the package
 * manager, the default locale, Build constants, the network interfaces, connectivity and telephony
 * services, and display metrics. The package and network-interface reads each sit in their own try
 * block, so a failure there only leaves those fields unset or empty. The SHA-1 helper turns the
 * first signing certificate into lowercase hex.
 */
package systemsupport;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.pridedor.system.DeviceInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

/**
 * Fills DeviceInfo from the platform. Values the platform does not give (OAID without a vendor
 * SDK, a hidden MAC address) stay empty.
 */
public class DeviceInfoProvider {

    /**
     * HardwareIds is suppressed because ANDROID_ID and a hardware MAC address are read.
     */
    @SuppressLint("HardwareIds")
    public static DeviceInfo getDeviceInfo(Context context) {
        DeviceInfo info = new DeviceInfo();
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        info.setAndroidId(androidId == null ? "" : androidId);
        // Name-based UUID of the ANDROID_ID text; a null id becomes the string "null", so every
        // such device gets the same UUID.
        info.setDeviceId(UUID.nameUUIDFromBytes(String.valueOf(androidId).getBytes(StandardCharsets.UTF_8)).toString());
        try {
            // GET_SIGNATURES is what fills pi.signatures; if the lookup throws, version and
            // signature stay unset.
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            info.setAppVersion(pi.versionName);
            info.setAppVersionCode(pi.versionCode);
            if (pi.signatures != null && pi.signatures.length > 0) {
                // Only the first certificate is hashed.
                info.setAppSignature(sha1(pi.signatures[0]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Locale locale = Locale.getDefault();
        info.setCountryCode(locale.getCountry());
        info.setSystemLanguage(locale.getLanguage());
        // First supported ABI, or Build.HARDWARE when the list is empty.
        info.setCpuInfo(Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : Build.HARDWARE);
        info.setDeviceBrand(Build.BRAND);
        info.setDeviceModel(Build.MODEL);
        info.setDeviceName(Build.DEVICE);
        info.setOSVersion(Build.VERSION.RELEASE);
        info.setSystemVersion(String.valueOf(Build.VERSION.SDK_INT));
        // Set to empty first so these are never null and the loop's isEmpty test can tell whether
        // an address was found.
        info.setOAID("");
        info.setIpAddress("");
        info.setMacAddress("");
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    // The first non-loopback IPv4 address in enumeration order is kept; later ones
                    // are skipped.
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address && info.getIpAddress().isEmpty()) {
                        info.setIpAddress(addr.getHostAddress());
                    }
                }
                byte[] mac = ni.getHardwareAddress();
                // Only the interface named wlan0 supplies the MAC address.
                if ("wlan0".equals(ni.getName()) && mac != null) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        // %02x prints a byte as two lowercase hex digits, negatives as unsigned:
                        // bytes 0x0a, -1 give "0a:ff".
                        sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
                    }
                    info.setMacAddress(sb.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
        // "NONE" when there is no manager, no active network or it is not connected.
        info.setNetworkType(ni != null && ni.isConnected() ? ni.getTypeName() : "NONE");
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        info.setOperatorName(tm == null ? "" : tm.getNetworkOperatorName());
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        info.setResolution(dm.widthPixels + "x" + dm.heightPixels);
        return info;
    }

    private static String sha1(Signature signature) throws Exception {
        // "SHA" is SHA-1, so the 20-byte digest becomes 40 hex characters.
        byte[] digest = MessageDigest.getInstance("SHA").digest(signature.toByteArray());
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
