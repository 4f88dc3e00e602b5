/*
 * Posts app notifications and passes each one on to the launcher badge and to a lock-screen
 * message receiver. showNotification first checks that notifications are allowed and, if they are
 * not, shows a dialog that leads to system settings, but it posts the notification either way.
 * buildNotification supplies the builder and, from API 26, the high-importance channel it needs.
 * The lazily fetched NotificationManager and the running badge count are static and shared by
 * every call.
 */
package app.device;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.telvinex.kfwtapp.R;
import com.telvinex.network.NotificationBroadcastReceiver;

import androidx.core.app.NotificationManagerCompat;
import json.JsonObject;

import java.util.Random;

public final class NotificationHelper {
   /**
    * Goes up by one on each showNotification call and is passed whole to BadgeManager; nothing
    * here lowers it.
    */
   public static int badgeCount;
   public static NotificationManager notificationManager;

   public static void showNotification(final String title, final String message, final Context context, final String targetUrl) {
      if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
         AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
      
         dialogBuilder.setTitle("提示：");
         dialogBuilder.setMessage("检测到您没有打开通知权限，是否去打开");
         dialogBuilder.setIcon(R.mipmap.ic_launcher);
         dialogBuilder.setCancelable(false);
         dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               dialog.dismiss();
               Intent localIntent = new Intent();
               // NEW_TASK lets the settings screen start from a context that is not an activity.
               localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               // From Lollipop it opens the app's notification settings, passing the package and
               // uid under both the standard extras and "app_package"/"app_uid"; older versions
               // open the app details page.
               if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) { // 直接跳转到应用通知设置的代码：
                  localIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                  localIntent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                  localIntent.putExtra(Settings.EXTRA_CHANNEL_ID, context.getApplicationInfo().uid);
                  localIntent.putExtra("app_package", context.getPackageName());
                  localIntent.putExtra("app_uid", context.getApplicationInfo().uid);
               } else {
                  localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                  localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
               }
               context.startActivity(localIntent);
            }
         });
         dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               dialog.dismiss();
            }
         });
         dialogBuilder.show();
      }
      badgeCount++;
      // A random ID from 0 to 49999, used as both the notification ID and the PendingIntent
      // request code.
      int messageID = new Random().nextInt(50000);
   
   // 点击的意图ACTION是跳转到Intent
      Intent clickIntent = new Intent(context, NotificationBroadcastReceiver.class);
      clickIntent.setAction("notification_clicked");
      clickIntent.putExtra("TARGETURL", targetUrl);
      // The notification's ID is the request code, so each notification keeps its own one-shot
      // PendingIntent with its own TARGETURL.
      PendingIntent clickPendingIntent = PendingIntent.getBroadcast(context, messageID, clickIntent, PendingIntent.FLAG_ONE_SHOT);
      // 删除通知的意图ACTION
      Intent cancelIntent = new Intent(context, NotificationBroadcastReceiver.class);
      cancelIntent.setAction("notification_cancelled");
      // It shares the click intent's request code, but the action differs, so the two
      // PendingIntents stay distinct.
      PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(context, messageID, cancelIntent, PendingIntent.FLAG_ONE_SHOT);
   
   
      if (notificationManager == null) {
         notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      }
   
      Notification.Builder builder = buildNotification(title, message, context);
      // DEFAULT_ALL applies the default sound, vibration and lights on versions that take them
      // from the notification rather than the channel.
      builder.setContentIntent(clickPendingIntent).setDeleteIntent(cancelPendingIntent).setNumber(1)
            .setTicker(title + ":" + message).setWhen(System.currentTimeMillis()).setDefaults(Notification.DEFAULT_ALL);
   
      Notification notification = builder.build();
      notification.flags |= Notification.FLAG_AUTO_CANCEL;
   
      notificationManager.notify(messageID, notification);
      // A badge failure is only logged; the notification has already been posted.
      try {
         BadgeManager.setBadgeCount(context, badgeCount);
      } catch (Exception e){
         Log.e("PushNotifyUtil", "设置桌面角标失败", e);
      }
      // 发广播通知锁屏消息
      new Thread(new Runnable() {
         @Override
         public void run() {
            // The explicit component addresses the lock-screen receiver directly, and the "msg"
            // extra carries JSON with "title" and "msg" fields.
            Intent intent = new Intent();
            intent.setAction("com.telvinex.lockscreenmsg.LockScreenMsgReceiver");
            intent.setComponent(new ComponentName("com.telvinex.kfwtapp", "com.telvinex.lockscreenmsg.LockScreenMsgReceiver"));
            JsonObject jsonObject = new JsonObject();
            jsonObject.put("title", title);
            jsonObject.put("msg", message);
            intent.putExtra("msg", jsonObject.toJson());
            context.sendBroadcast(intent);
         }
      }).start();
   
   }

   /**
    * Returns a builder with title, text, icon and auto-cancel set. On API 26 and later it also
    * registers the high-importance channel "channel_id" and attaches it, because notifications
    * without a channel are not shown there; registering an existing ID again keeps the settings
    * the user changed.
    */
   public static Notification.Builder buildNotification(final String title, final String message, Context context) {
      String channelId = "channel_id";
      String channelName = "app_msg";
      Notification.Builder builder = new Notification.Builder(context).setAutoCancel(true).setContentTitle(title)
            .setContentText(message).setSmallIcon(R.mipmap.ic_launcher);
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
         int importance = NotificationManager.IMPORTANCE_HIGH;
         NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
         channel.canBypassDnd();//can Bypass Dnd 绕过 不打扰模式
         channel.canShowBadge();//canShowBadge 是否显示角标
         channel.enableLights(true);//enableLights or shouldShowLights 应该显示灯光吧
         channel.enableVibration(true);//enableVibration or shouldVibrate 应该振动吧？
         channel.setBypassDnd(true);//Dnd = Do Not Disturb 不要打扰模式
         channel.setLockscreenVisibility(NotificationManager.VISIBILITY_NO_OVERRIDE);//不覆盖锁屏可见性
         channel.setLightColor(Color.RED);  //灯光颜色
         channel.getAudioAttributes();
         channel.setVibrationPattern(new long[]{100, 200, 100});
         channel.shouldShowLights();
         // Fetched here too, because buildNotification can be called without showNotification.
         if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
         }
         notificationManager.createNotificationChannel(channel);
         builder.setChannelId(channelId);
      }
      return builder;
   }
}
