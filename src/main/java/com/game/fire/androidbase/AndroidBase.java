/*
 * Static helpers that the Unity side calls, all working through UnityPlayer.currentActivity:
 * opening a store page, scheduling local notifications, clearing or cancelling them, copying text
 * and vibrating. Each scheduler puts ticker, title, text and nid extras into a broadcast Intent
 * aimed at UnityNotification and hands it to AlarmManager, using the id as the PendingIntent
 * request code. A later call with the same id therefore replaces the earlier alarm's extras, and
 * CancelPendingNotification with that id removes it. The day-based schedulers use DelayTime and
 * IsLaterTo19 to land on the 19:00 hour.
 */
package com.game.fire.androidbase;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class AndroidBase {
    /**
     * Vibration lengths in milliseconds, picked by setVibrator's type; type must be 0 to 14 or the
     * lookup throws ArrayIndexOutOfBoundsException.
     */
    private static int[] VibratorTimes = {5, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 200, 300, 400, 500};
    //跳转到系统市场打星
    public static void JumpToMarket() {
        try {
            final String packageName = UnityPlayer.currentActivity.getPackageName(); //获取当前程序的包名
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets the store activity start in its own task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            UnityPlayer.currentActivity.startActivity(i);
        } catch (Exception e) {
            // A missing store app shows up here as an exception and is only logged, so the Unity
            // caller gets no failure signal.
            e.printStackTrace();
        }
    }

    //跳转到系统市场打星
    public static void JumpToMarketByPackageName(String packageName, boolean check) {
        try {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            if (check) {
                // Restricts the intent to the Play Store package; with check false any app that
                // handles market links may open it.
                i.setPackage("com.android.vending");
            }
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            UnityPlayer.currentActivity.startActivity(i);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One hour in milliseconds; being long, it turns the int arithmetic in the time sums below
     * into long arithmetic.
     */
    private static long OneHour = 1000 * 60 * 60;

    //按天重复 通知
    public static void SetRepeatNotification(String ticker, String title, String text, int id, int DayInterval) {
        int days = DayInterval;
        // After 19:00, DelayTime already reaches into tomorrow, so one day is taken off; at 21:00
        // with DayInterval 1, days becomes 0 and the alarm lands at 19:00 tomorrow rather than the
        // day after.
        if (IsLaterTo19()) {
            // The clamp keeps DayInterval 0 at 20:00 from going to -1; the alarm then fires at
            // 19:00 tomorrow.
            days = IsLessThanZero(--days);
        }
        Activity activity = UnityPlayer.currentActivity;

        AlarmManager am = (AlarmManager) activity.getSystemService(Activity.ALARM_SERVICE);
        Intent intent = new Intent(activity, UnityNotification.class);
        intent.putExtra("Ticker", ticker);
        intent.putExtra("Title", title);
        intent.putExtra("Text", text);
        intent.putExtra("nid", id);

        // Example at 10:00 with DayInterval 2: 9 hours to 19:00 plus 48 hours, so the first alarm
        // fires at 19:00 two days later and then every 24 hours.
        long time = System.currentTimeMillis() + DelayTime() + 1L * days * 24 * OneHour;

        am.setRepeating(AlarmManager.RTC_WAKEUP, time, OneHour * 24, PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }


    //单次 通知
    public static void SetNotification(String ticker, String title, String text, int id, int DayInterval) {
        int days = DayInterval;
        if (IsLaterTo19()) {
            days = IsLessThanZero(--days);
        }

        Activity activity = UnityPlayer.currentActivity;

        AlarmManager am = (AlarmManager) activity.getSystemService(Activity.ALARM_SERVICE);
        Intent intent = new Intent(activity, UnityNotification.class);
        intent.putExtra("Ticker", ticker);
        intent.putExtra("Title", title);
        intent.putExtra("Text", text);
        intent.putExtra("nid", id);

        // Minutes and seconds are kept, so a call at 10:30 with days 0 fires at 19:30 the same
        // day.
        long time = System.currentTimeMillis() + DelayTime() + days * OneHour * 24;

        // On API 23 and up the alarm is exact; below that set() is used, which the system may
        // defer or batch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            am.setExact(AlarmManager.RTC_WAKEUP, //type
                    time, //triggerAtMillis
                    PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT)); //operation
        } else {
            am.set(AlarmManager.RTC_WAKEUP, time, PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    //按照小时
    public static void SetHourNotification(String ticker, String title, String text, int id, int HourInterval) {
        Activity activity = UnityPlayer.currentActivity;

        AlarmManager am = (AlarmManager) activity.getSystemService(Activity.ALARM_SERVICE);
        Intent intent = new Intent(activity, UnityNotification.class);
        intent.putExtra("Ticker", ticker);
        intent.putExtra("Title", title);
        intent.putExtra("Text", text);
        intent.putExtra("nid", id);

        // HourInterval counts from now, with no 19:00 anchoring; 3 at 14:20 fires at 17:20.
        long time = System.currentTimeMillis() + HourInterval * OneHour;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            am.setExact(AlarmManager.RTC_WAKEUP, //type
                    time, //triggerAtMillis
                    PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT)); //operation
        } else {
            am.set(AlarmManager.RTC_WAKEUP, time, PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }


    //移除未读信息
    public static void ClearShowingNotification() {
        Activity activity = UnityPlayer.currentActivity;

        NotificationManager nm = (NotificationManager) activity.getSystemService(Activity.NOTIFICATION_SERVICE);
        // Clears notifications already shown by this app; scheduled alarms stay, so those still
        // post later.
        nm.cancelAll();
    }


    //获取当前时刻到下一个19:00的延迟时间
    public static long DelayTime() {
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        // Whole hours only; at 21:xx this gives (24 - 21 + 19) = 22 hours, reaching 19:xx the next
        // day.
        return (hour < 19) ? (19 - hour) * OneHour : (24 - hour + 19) * OneHour;
    }

    public static boolean IsLaterTo19() {
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        return hour >= 19;
    }

    //取消某id的所有通知
    public static void CancelPendingNotification(int id) {
        Activity activity = UnityPlayer.currentActivity;

        AlarmManager am = (AlarmManager) activity.getSystemService(Activity.ALARM_SERVICE);
        Intent intent = new Intent(activity, UnityNotification.class);
        // Extras are not part of PendingIntent matching, so this bare intent with the same
        // component and request code finds the alarm set for this id.
        am.cancel(PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static void CopyString(String content) {
        ClipboardManager myClipboard = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Activity.CLIPBOARD_SERVICE);
        ClipData myClip = ClipData.newPlainText("Label", content);
        myClipboard.setPrimaryClip(myClip);
    }

    public static void setVibrator(int type) {
        Activity activity = UnityPlayer.currentActivity;
        Vibrator vibrator = (Vibrator) activity.getSystemService(Activity.VIBRATOR_SERVICE);
        vibrator.vibrate(VibratorTimes[type]);
    }

    /**
     * Clamps negative day counts to zero and leaves other values unchanged.
     */
    public static int IsLessThanZero(int days) {
        return days < 0 ? 0 : days;
    }
}
