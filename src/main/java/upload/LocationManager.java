/*
 * Wraps the location SDK to get one position fix per call. requestLocation registers a listener
 * that unregisters itself on the first fix and passes the caller's LocationCallback either the
 * location or the SDK error code. A status update of 5 from the "wifi" provider is handled as a
 * disabled permission: updates stop, an app-settings dialog opens and the callback gets error -1.
 * That path casts context to Activity, so the manager needs an Activity context there.
 */
package upload;

import android.app.Activity;
import android.content.Context;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import pub.devrel.easypermissions.AppSettingsDialog;

public final class LocationManager {
    public static LocationManager instance;
    public TencentLocationManager locationManager;
    public Context context;

    // 实现一个简单的回调接口，用于处理定位结果
    public interface LocationCallback {
        void onLocationSuccess(TencentLocation location);
        void onLocationError(int errorCode, String errorMsg);
    }

    public LocationManager(Context context) {
        this.context = context;
        this.locationManager = TencentLocationManager.getInstance(context);
    }

    // 主方法：发起单次定位请求
    public final int requestLocation(final LocationCallback callback) {
        TencentLocationRequest request = TencentLocationRequest.create();
        request.setRequestLevel(3);
        request.setInterval(1000L);

        TencentLocationListener listener = new TencentLocationListener() {
            @Override
            public void onLocationChanged(TencentLocation tencentLocation, int errorCode, String reason) {
                // Removing the listener first makes this a single-shot request, even though
                // updates were asked for every 1000 ms.
                locationManager.removeUpdates(this);
                if (errorCode == 0) {
                    callback.onLocationSuccess(tencentLocation);
                }
                else {
                    callback.onLocationError(errorCode, reason);
                }
            }
            @Override
            public void onStatusUpdate(String name, int status, String desc) {
                if ("wifi".equals(name) && status == 5) {
                    locationManager.removeUpdates(this);
                    new AppSettingsDialog.Builder((Activity) context)
                            .setTitle("定位权限未开启")
                            .setRationale("如果不打开权限则无法使用定位功能,点击确定去打开权限")
                            .build().show();
                    callback.onLocationError(-1, "定位权限为开启");
                }
            }
        };

        // Returns the SDK's result code for registering the request; the fix itself arrives later
        // on the listener.
        return locationManager.requestLocationUpdates(request, listener);
    }
}
