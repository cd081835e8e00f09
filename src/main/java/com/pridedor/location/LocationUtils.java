/*
 * Gives the web page the device position and a reverse-geocoded address through two JavaScript
 * bridge methods, both backed by one shared instance built on the application context. locate
 * first checks LocationCheck. It then waits up to one second for the last known fix and, only if
 * that yields nothing, asks for a single fresh high-accuracy update bounded by the caller's
 * timeout. Each wait turns an asynchronous location task into a blocking call by completing a
 * TaskCompletionSource from listeners and awaiting it. getAddressString turns the fix into a
 * slash-joined country, province, city and district string.
 */
package com.pridedor.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;

import com.blankj.utilcode.util.GsonUtils;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.location.FusedLocationProviderClient;
import com.huawei.hms.location.LocationCallback;
import com.huawei.hms.location.LocationRequest;
import com.huawei.hms.location.LocationResult;
import com.huawei.hms.location.LocationServices;
import com.kongzue.dialogx.interfaces.BaseDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

import check.LocationCheck;
import config.SharedPrefsUtils;

public class LocationUtils {
    public final static String TAG = "LocationUtils";
    public final Context context;
    public final FusedLocationProviderClient locationClient;
    public static LocationUtils instance;

    /**
     * Set while requestLocationUpdate is waiting, so that an overlapping call returns null at once
     * instead of registering a second update request.
     */
    public boolean isLocating;

    public LocationUtils() {
        context = BaseDialog.getApplicationContext();
        locationClient = LocationServices.getFusedLocationProviderClient(context);
    }

    synchronized public static LocationUtils getInstance() {
        if (instance == null) {
            instance = new LocationUtils();
        }
        return instance;
    }

    /**
     * Returns an empty string when no fix is obtained or geocoding throws. Otherwise it joins the
     * non-null parts in order, so an address with country, province and city but no district gives
     * country/province/city.
     */
    public String getAddressString(int timeout) {
        // 获取经纬度
        Location location = locate(timeout);
        if (location == null) {
            return "";
        } else {
            try {
                // 根据经纬度获取地址
                Map address = reverseGeocode(location);
                StringJoiner joiner = new StringJoiner("/");
                if (address.get("country") != null) {
                    joiner.add((CharSequence) address.get("country"));
                }
                if (address.get("province") != null) {
                    joiner.add((CharSequence) address.get("province"));
                }
                if (address.get("city") != null) {
                    joiner.add((CharSequence) address.get("city"));
                }
                if (address.get("district") != null) {
                    joiner.add((CharSequence) address.get("district"));
                }
                String addr = joiner.toString();
                // Only a successful lookup stores false under key ret in the location_address
                // preferences; the empty-string paths leave that value untouched.
                SharedPrefsUtils.putBoolean(BaseDialog.getApplicationContext(), "location_address", "ret", false);
                return addr;
            } catch (Exception error) {
                return "";
            }
        }

    }

    /**
     * Asks Geocoder for at most one address at the fix's coordinates. A null or empty list throws,
     * which getAddressString turns into an empty string. Any of the four map values may be null
     * when the address lacks that level.
     */
    public final Map reverseGeocode(Location location) throws Exception {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

        if (addresses == null || addresses.isEmpty()) {
            throw new Exception("地址获取失败");
        } else {
            Address address = addresses.get(0);

            String country = address.getCountryName();
            String province = address.getAdminArea();
            String city = address.getLocality();
            String district = address.getSubLocality();

            Map map = new HashMap<>();
            map.put("country", country);
            map.put("province", province);
            map.put("city", city);
            map.put("district", district);
            return map;
        }
    }

    /**
     * The listeners complete a TaskCompletionSource, and this thread waits up to timeout
     * milliseconds on it. A timeout, interruption or task failure is printed and returns null. A
     * task that succeeds with a null location also returns null, which locate treats as no fix.
     */
    public final Location getLastLocation(long timeout) {
        final TaskCompletionSource completion = new TaskCompletionSource();
        Task task = locationClient.getLastLocation();
        task.addOnSuccessListener(new OnSuccessListener() {
            @Override
            public void onSuccess(Object result) {
                handleLocation((Location) result);
            }

            private void handleLocation(Location result) {
                completion.setResult(result);
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                completion.setException(e);

            }
        });
        try {
            Tasks.await(completion.getTask(), timeout, TimeUnit.MILLISECONDS);
            return (Location) completion.getTask().getResult();
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null without waiting when LocationCheck reports location unavailable. The
     * last-location wait is fixed at 1000 ms and timeout bounds only the fresh request, so the
     * worst case is about timeout plus one second.
     */
    public Location locate(int timeout) {
        // 确认当前可以定位
        if (!LocationCheck.isAvailable(context)) {
            return null;
        }
        // 获取最近一次的地址数据，最多等待1s
        Location location = getLastLocation(1000);
        if (location == null) {
            //如果没有最近一次的数据，则请求位置更新
            location = requestLocationUpdate(timeout);
        }
        return location;
    }

    /**
     * Requests exactly one high-accuracy update that expires after timeout milliseconds and is
     * delivered on the main looper. It then blocks for the same timeout on a completion that the
     * callback fills.
     */
    public final Location requestLocationUpdate(final long timeout) {
        // 防止重复请求定位服务
        if (isLocating) {
            return null;
        }

        final TaskCompletionSource completion = new TaskCompletionSource();

        final LocationCallback callback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // A null result leaves the completion pending, so the wait ends only by timeout or
                // a later result.
                if (locationResult != null) {
                    Log.i(getTag(), "onLocationResult===>");
                    Location location = locationResult.getLastLocation();
                    completion.setResult(location);
                }
            }
        };

        LocationRequest request = new LocationRequest();
        // 优先级配置可根据实际情况调整，如需周期定位，可设置LocationRequest.setInterval。
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        request.setNumUpdates(1);
        request.setExpirationDuration(timeout);
        request.setNeedAddress(true);

        Task task = locationClient.requestLocationUpdates(request, callback, Looper.getMainLooper());
        // The finally block below clears this flag and removes the callback on every exit path,
        // including timeout, so no update stays registered after the method returns.
        isLocating = true;
        task.addOnSuccessListener(new OnSuccessListener() {
            @Override
            public void onSuccess(Object result) {
                Log.i(getTag(), "addOnSuccessListener.onSuccess===>");
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // A failed registration completes with a generic exception, which makes the await
                // throw ExecutionException, so the method returns null.
                completion.setException(new Exception("位置信息获取异常"));
                Log.i(getTag(), "addOnSuccessListener.onFailure===>");
            }
        });
        try {
            Tasks.await(completion.getTask(), timeout, TimeUnit.MILLISECONDS);
            return (Location) completion.getTask().getResult();
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            e.printStackTrace();
        } finally {
            locationClient.removeLocationUpdates(callback);
            isLocating = false;
        }
        return null;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Reads an optional integer timeout and defaults to 1000 ms; a value that cannot be read as an
     * int is logged and the default is kept.
     */
    @Keep
    @JavascriptInterface
    public String getLocation(Object args) {
        JSONObject param = (JSONObject) args;

        int timeout = 1000;


        if (param.has("timeout")) {
            try {
                timeout = param.getInt("timeout");
            } catch (Exception e) {
                Log.i(TAG, "getLocation: " + e);
            }
            ;
        }


        // 获取经纬度
        Location location = locate(timeout);
        Map map = new HashMap<>();
        // -360 lies outside both valid coordinate ranges, so the page can tell a missing fix from
        // a real one; no fix gives longitude and latitude both -360.0.
        if (location == null) {
            map.put("longitude", -360.0);
            map.put("latitude", -360.0);
        } else {
            map.put("longitude", location.getLongitude());
            map.put("latitude", location.getLatitude());
        }
        return GsonUtils.toJson(map);

    }

    /**
     * Parses the timeout the same way as getLocation and returns the address string, which is
     * empty when there is no fix or no address.
     */
    @Keep
    @JavascriptInterface
    public String getAddress(Object args) {
        JSONObject param = (JSONObject) args;

        int timeout = 1000;


        if (param.has("timeout")) {
            try {
                timeout = param.getInt("timeout");
            } catch (Exception e) {
                Log.i(TAG, "getLocation: " + e);
            }
            ;
        }

        return getAddressString(timeout);

    }
}
