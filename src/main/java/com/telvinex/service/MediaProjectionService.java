package com.telvinex.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.IBinder;
import android.util.Log;

import com.telvinex.network.NotificationBroadcastReceiver;

import app.device.ScreenCaptureHelper;
import app.device.NotificationHelper;
import app.device.ScreenRecorder;

import java.util.Random;

public class MediaProjectionService extends Service {
    @Override
    public final IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * The click and delete PendingIntents share request code 0 but differ in action, so they stay
     * distinct. TARGETURL is null, so a click only adjusts the badge.
     */
    public final void showNotification(Context context, String title, String content) {
        Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
        intent.setAction("notification_clicked");
        intent.putExtra("TARGETURL", (String) null);
        PendingIntent clickPendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        Intent cancelIntent = new Intent(context, NotificationBroadcastReceiver.class);
        cancelIntent.setAction("notification_cancelled");
        PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(context, 0, cancelIntent, PendingIntent.FLAG_ONE_SHOT);
        Notification.Builder builder = NotificationHelper.buildNotification(title, content, context);
        builder.setContentIntent(clickPendingIntent).setDeleteIntent(cancelPendingIntent).setNumber(1).setTicker(title + ":" + content).setWhen(System.currentTimeMillis()).setDefaults(Notification.DEFAULT_ALL);
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // startForeground must run before getMediaProjection is called. Recent Android versions
        // refuse to give a projection to a service that is not yet in the foreground.
        startForeground(new Random().nextInt(50000), notification);
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // restarted by the system after it was killed: the projection it was given is gone
            stopSelf();
            return START_NOT_STICKY;
        }
        // resultCode and data are the result of the projection permission request. requestCode 2
        // takes a screenshot and 3 starts recording. Any other value, including a missing one
        // (-1), does nothing.
        int requestCode = intent.getIntExtra("requestCode", -1);
        int resultCode = intent.getIntExtra("resultCode", -1);
        Intent data = intent.getParcelableExtra("data");
        String filePath = intent.getStringExtra("filePath");
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (requestCode == 2) {
            showNotification(this, "截屏通知", "应用正在完成截屏");
            try {
                ////截屏函数
                ScreenCaptureHelper.captureScreen(this, mediaProjectionManager.getMediaProjection(resultCode, data), filePath);
            } catch (Exception e) {
                Log.e("媒体服务", "截屏失败", e);
            }
        } else if (requestCode == 3) {
            showNotification(this, "录屏通知", "应用正在录屏");
            try {
                MediaProjection mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, data);
                ScreenRecorder.getInstance().start(this, mediaProjection, filePath);
            } catch (Exception e) {
                Log.e("媒体服务", "录屏失败", e);
            }
        }
        // The Service default is START_STICKY, so a restart after a kill arrives with a null
        // intent and is stopped at the top.
        return super.onStartCommand(intent, flags, startId);
    }
}
