package com.game.fire.androidbase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Receives the broadcasts from AndroidBase's alarms, turns their extras into a notification that
 * opens the app's launch activity, and posts it under the nid extra, so a notification with the
 * same nid replaces the previous one.
 */
public class UnityNotification extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ShowNotification(context, intent);
    }

    public void ShowNotification(Context context, Intent intent) {
        NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        NotificationChannel mChannel;
        //消息参数接收
        String ticker = intent.getStringExtra("Ticker");
        String title = intent.getStringExtra("Title");
        String text = intent.getStringExtra("Text");
        // 1001 is used when the alarm intent carried no nid.
        int nid = intent.getIntExtra("nid", 1001);
        //获取主class

        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        // Request code 0 is shared by all notifications, so every one opens the same launch
        // intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Looks up the mipmap named app_icon at runtime; getIdentifier returns 0 when the app has
        // no such resource.
        int iconid = context.getResources().getIdentifier("app_icon", "mipmap", context.getPackageName());
        builder.setContentIntent(pendingIntent).setSmallIcon(iconid) //Small icon in status bar
                .setTicker(ticker) //Message in status bar
                .setContentTitle(title)
                .setContentText(text) //Message in notify center
                .setWhen(System.currentTimeMillis()) //显示时间
                .setDefaults(Notification.DEFAULT_SOUND) //默认铃音
                .setAutoCancel(true); //点击时移除

        // From API 26 a notification must name a channel; creating channel 1001 on every receipt
        // is allowed, because creating one that already exists does not make a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            String NCID = "1001";
            mChannel = new NotificationChannel(NCID, "GameChannel", importance);
            mNotifyManager.createNotificationChannel(mChannel);
            builder.setChannelId(NCID); //如果设置了 就要添加这一行
        }
        mNotifyManager.notify(nid, builder.build());
    }
}
