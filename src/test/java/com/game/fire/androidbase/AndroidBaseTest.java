/*
 * Checks the static AndroidBase plug-in calls against the Android services Robolectric records:
 * store intents, alarms for scheduled notifications, the notification the alarm's receiver posts,
 * the clipboard and the vibrator. Each test first builds a UnityPlayerActivity, whose onCreate
 * makes it UnityPlayer.currentActivity, and later reads that activity's shadowed services.
 * Time-based tests pin the local hour by swapping the JVM default time zone; the zone is put back
 * after each test so the change does not leak into later ones.
 */
package com.game.fire.androidbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AndroidBaseTest {
    /**
     * Milliseconds in an hour, 3,600,000; the product fits in an int before it widens to long.
     */
    private static final long HOUR = 60 * 60 * 1000;
    /**
     * Captured when JUnit creates the instance for a test, before any setHour call, so restoreZone
     * can undo the zone change.
     */
    private final TimeZone savedZone = TimeZone.getDefault();
    private Activity activity;

    @Before
    public void startGame() {
        // setup() runs the activity through creation, which makes it UnityPlayer.currentActivity.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    /** Picks a time zone in which the clock now reads the given hour. */
    private static void setHour(int hour) {
        // Only the hour is moved; the minutes past the hour stay as they are.
        long now = System.currentTimeMillis();
        // Milliseconds since the epoch, divided into whole hours and taken modulo 24, give the
        // current UTC hour.
        int utcHour = (int) (now / HOUR % 24);
        // Example: at 14:xx UTC with hour 10, the raw offset is (10 - 14) hours = -4 h, so local
        // time reads 10:xx.
        TimeZone.setDefault(new SimpleTimeZone((int) ((hour - utcHour) * HOUR), "test"));
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Activity.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** Asserts that the alarm fires at the 19th hour, the given number of days after today. */
    private static void assertAt19After(int days, ScheduledAlarm alarm) {
        // Both calendars use the default zone, so setHour must run before the alarm is scheduled
        // and checked.
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DAY_OF_YEAR, days);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(19, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(expected.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
    }

    private Intent broadcastOf(ScheduledAlarm alarm) {
        // The PendingIntent's saved intent is the broadcast the alarm will send, carrying the
        // notification extras.
        return shadowOf(alarm.operation).getSavedIntent();
    }

    private NotificationManager notifications() {
        return (NotificationManager) activity.getSystemService(Activity.NOTIFICATION_SERVICE);
    }

    @Test
    public void jumpToMarketOpensOwnStorePage() {
        AndroidBase.JumpToMarket();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The id in the store link is this package's own name, not a passed-in one.
        assertEquals("market://details?id=com.game.fire.androidbase", started.getDataString());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void jumpToMarketByPackageNameLimitsToPlayStoreOnlyWithCheck() {
        AndroidBase.JumpToMarketByPackageName("com.other.game", true);
        Intent checked = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.other.game", checked.getDataString());
        // With the check on, the intent is pinned to the Play Store package; with it off (below)
        // any app may handle the link.
        assertEquals("com.android.vending", checked.getPackage());
        assertTrue((checked.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        AndroidBase.JumpToMarketByPackageName("com.other.game", false);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertNull(open.getPackage());
    }

    @Test
    public void repeatNotificationRepeatsDailyFromNext19PlusDays() {
        // At 10:xx, today's 19:00 is still ahead, so a days value of 2 lands on 19:00 two days
        // from today.
        setHour(10);
        AndroidBase.SetRepeatNotification("tick", "title", "text", 5, 2);
        ScheduledAlarm alarm = alarms().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // A 24-hour interval makes the alarm repeat daily at the same hour.
        assertEquals(24 * HOUR, alarm.getIntervalMs());
        assertAt19After(2, alarm);
        Intent broadcast = broadcastOf(alarm);
        assertEquals(UnityNotification.class.getName(), broadcast.getComponent().getClassName());
        assertEquals("tick", broadcast.getStringExtra("Ticker"));
        assertEquals("title", broadcast.getStringExtra("Title"));
        assertEquals("text", broadcast.getStringExtra("Text"));
        assertEquals(5, broadcast.getIntExtra("nid", 0));
    }

    @Test
    public void notificationFrom19OnTakesOneDayOffNotBelowZero() {
        // At 20:xx today's 19:00 has passed: days 2 is expected two days on and days 0 one day on,
        // matching a one-day delay to tomorrow's 19:00 plus days minus one clamped at zero.
        setHour(20);
        AndroidBase.SetNotification("tick", "title", "text", 1, 2);
        AndroidBase.SetNotification("tick", "title", "text", 2, 0);
        List<ScheduledAlarm> alarms = alarms();
        assertEquals(2, alarms.size());
        for (ScheduledAlarm alarm : alarms) {
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            // An interval of 0 marks a one-shot alarm, unlike the repeating one.
            assertEquals(0, alarm.getIntervalMs());
            assertAt19After(broadcastOf(alarm).getIntExtra("nid", 0) == 1 ? 2 : 1, alarm);
        }
    }

    @Test
    public void hourNotificationFiresAfterHours() {
        long before = System.currentTimeMillis();
        AndroidBase.SetHourNotification("tick", "title", "text", 3, 3);
        long after = System.currentTimeMillis();
        ScheduledAlarm alarm = alarms().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(0, alarm.getIntervalMs());
        // The trigger is bounded by the clock read before and after the call, since the exact
        // instant is not observable.
        assertTrue(alarm.getTriggerAtMs() >= before + 3 * HOUR && alarm.getTriggerAtMs() <= after + 3 * HOUR);
    }

    @Test
    public void sameIdReplacesAndCancelRemovesOnlyThatId() {
        AndroidBase.SetHourNotification("tick", "first", "text", 7, 1);
        AndroidBase.SetHourNotification("tick", "second", "text", 7, 2);
        AndroidBase.SetRepeatNotification("tick", "other", "text", 8, 1);
        // Two alarms, not three: the second id-7 call replaces the first.
        assertEquals(2, alarms().size());

        AndroidBase.CancelPendingNotification(7);
        List<ScheduledAlarm> left = alarms();
        assertEquals(1, left.size());
        assertEquals(8, broadcastOf(left.get(0)).getIntExtra("nid", 0));
    }

    @Test
    public void alarmShowsNotificationThatOpensTheGame() throws Exception {
        AndroidBase.SetHourNotification("tick", "title", "text", 42, 0);
        ScheduledAlarm alarm = alarms().get(0);
        // Sending the alarm's PendingIntent queues the broadcast; idling the main looper delivers
        // it to UnityNotification, which posts the notification.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        // The notification is posted under the id passed as nid.
        Notification shown = shadowOf(notifications()).getNotification(42);
        assertEquals("tick", shown.tickerText.toString());
        assertEquals("title", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("text", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("1001", shown.getChannelId());
        assertEquals("GameChannel", notifications().getNotificationChannel("1001").getName().toString());
        // A 0 from getIdentifier means no app_icon mipmap exists, so checking it first keeps the
        // icon comparison meaningful.
        int icon = activity.getResources().getIdentifier("app_icon", "mipmap", activity.getPackageName());
        assertNotEquals(0, icon);
        assertEquals(icon, shown.getSmallIcon().getResId());
        // Auto-cancel removes the notification once it is tapped.
        assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerActivity.class.getName(), tap.getComponent().getClassName());

        AndroidBase.ClearShowingNotification();
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void notificationWithoutIdIsPostedUnder1001() {
        // The receiver is called directly with no nid extra, so the fallback id applies.
        new UnityNotification().onReceive(activity, new Intent(activity, UnityNotification.class).putExtra("Title", "t"));
        assertEquals("t", shadowOf(notifications()).getNotification(1001).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void copyStringFillsClipboard() {
        AndroidBase.CopyString("code 123");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
        assertEquals("code 123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void setVibratorVibratesTheIndexedTime() {
        // The argument is an index, not a duration; index 11 is expected to give 200 ms.
        AndroidBase.setVibrator(11);
        assertEquals(200, shadowOf((Vibrator) activity.getSystemService(Activity.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void timeRulesCountHoursTo19() {
        setHour(15);
        // Whole hours are expected even though the minutes past the hour are kept.
        assertEquals(4 * HOUR, AndroidBase.DelayTime());
        setHour(18);
        assertFalse(AndroidBase.IsLaterTo19());
        setHour(19);
        // Exactly 19 already counts as later, so the delay jumps to a full day (24 h) to the next
        // 19:00.
        assertTrue(AndroidBase.IsLaterTo19());
        assertEquals(24 * HOUR, AndroidBase.DelayTime());
        setHour(20);
        assertEquals(23 * HOUR, AndroidBase.DelayTime());
        // Negative counts clamp to 0; others pass through unchanged.
        assertEquals(0, AndroidBase.IsLessThanZero(-1));
        assertEquals(2, AndroidBase.IsLessThanZero(2));
    }
}
