/*
 * Detects shaking from accelerometer readings and, on each shake, gives beep and vibration
 * feedback and then calls a named JavaScript function in the app's WebView. The constructor
 * registers the listener right away at game rate. onSensorChanged accepts at most one sample per
 * 70 ms and compares it with the previous accepted sample. callback must hold a
 * WebAppBridge.ShakeCallback before the first shake.
 */
package app.device;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.telvinex.kfwtapp.MainActivity;
import com.telvinex.kfwtapp.MainApplication;

/**
 * 加速度传感器 - 摇一摇触发JS回调
 */
public final class ShakeListener implements SensorEventListener {

    public SensorManager sensorManager;
    public Sensor accelerometer;

    //用于记录上次读取加速度时间
    public long lastTime;
    //摇晃末次x/y/z轴的坐标
    public float lastX, lastY, lastZ;
    /**
     * 注册加速度传感器监听
     */
    public ShakeListener(Context context) {
        //获取传感器管理器
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        if (sensorManager != null) {
            //获得加速度的传感器
            accelerometer = sensorManager.getDefaultSensor(
                    Sensor.TYPE_ACCELEROMETER);
        }
        //注册"加速度传感器"
        if (accelerometer != null) {
            // Registration happens only when both the sensor service and an accelerometer exist;
            // otherwise no events ever arrive.
            sensorManager.registerListener(this, accelerometer,
                    SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * 传感器精度发生变化时
     *
     * @param sensor   传感器
     * @param accuracy 精度值
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * 传感器数值变化时检测摇晃
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // 当前的时间
        long currentTime = System.currentTimeMillis();
        // 每隔70毫秒获取一次
        long diffTime = currentTime - lastTime;
        // Readings closer than 70 ms to the last accepted one are dropped, so they neither trigger
        // a shake nor become the new baseline.
        if (diffTime < 70) {
            return;
        }

        //记录本次读取时间
        lastTime = currentTime;
        //获取 x y z 坐标
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        //计算三个方向的变化量
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;

        // The baseline is updated before the speed test, so each accepted sample is compared only
        // with the one just before it.
        lastX = x;
        lastY = y;
        lastZ = z;
        //将手机的移动距离近似当做速度
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ)
                / diffTime * 10000;
        // 当"摇晃速度"达到阈值时触发
        if (speed >= 4000) {
            // Speed is the change magnitude per millisecond times 10000: a change of 30 over 70 ms
            // gives 30 / 70 × 10000 ≈ 4286 and triggers, while 5 over 100 ms gives 500. On the
            // first event lastTime is 0, so diffTime is the whole epoch time, the speed is near
            // zero, and that event only sets the baseline.
            handleData();
        }
    }

    /**
     * 摇一摇中
     */
    private void handleData() {

        // callback must be a WebAppBridge.ShakeCallback that carries the JS function name.
        final String functionName = ((app.jsbridge.WebAppBridge.ShakeCallback) callback).callback;

        // 蜂鸣+震动
        Feedback.getInstance(true, true, MainApplication.instance.activityContext).beepAndVibrate();

        // 调用JS脚本
        StringBuilder jsCode = new StringBuilder();
        // A function name onShake produces javascript:onShake(), which is passed with the app's
        // webView to MainActivity.loadUrl.
        jsCode.append("javascript:").append(functionName).append("()");
        MainActivity.loadUrl(MainActivity.webView, jsCode.toString());
    }

    // 回调函数
    public ShakeCallback callback;
    public static interface ShakeCallback {

    }
}
