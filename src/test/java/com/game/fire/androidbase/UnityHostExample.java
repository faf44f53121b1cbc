/*
 * Walks through a sample game session against AndroidBase and prints what the shadowed services
 * recorded instead of asserting it. The store calls come first, then four notifications are
 * scheduled and id 4 is cancelled, leaving three alarms to list. After the clipboard and vibrator
 * calls, the soonest alarm is fired and the main looper idled so its receiver posts a
 * notification, which is printed before ClearShowingNotification empties the tray.
 */
package com.game.fire.androidbase;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Date;

/**
 * Plays the game's part: starts the game's activity, calls AndroidBase as its scripts would and
 * prints what Android recorded. Run it with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    /**
     * Flags print in hex so bits such as FLAG_ACTIVITY_NEW_TASK can be read off directly.
     */
    private static void print(String call, Intent started) {
        System.out.println(call + ": started " + started.getAction() + " " + started.getDataString()
                + " flags 0x" + Integer.toHexString(started.getFlags()) + " package " + started.getPackage());
    }

    @Test
    public void playTheGame() throws Exception {
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

        AndroidBase.JumpToMarket();
        // getNextStartedActivity removes the intent it returns, so each call prints the intent
        // just started.
        print("JumpToMarket", shadowOf(game).getNextStartedActivity());
        AndroidBase.JumpToMarketByPackageName("com.other.game", true);
        print("JumpToMarketByPackageName", shadowOf(game).getNextStartedActivity());

        AndroidBase.SetRepeatNotification("Daily", "Daily reward", "Come back for your reward", 1, 1);
        AndroidBase.SetNotification("Event", "Event", "The event starts", 2, 3);
        // An hour count of 0 makes this alarm due at once, ahead of the others, which wait for a
        // later 19:00 or several hours.
        AndroidBase.SetHourNotification("Energy", "Energy full", "Your energy is full", 3, 0);
        AndroidBase.SetHourNotification("Chest", "Chest", "Your chest is open", 4, 5);
        // Cancelling id 4 drops its alarm, so only ids 1, 2 and 3 are listed below.
        AndroidBase.CancelPendingNotification(4);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Activity.ALARM_SERVICE));
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            System.out.println("alarm id " + shadowOf(alarm.operation).getSavedIntent().getIntExtra("nid", 0)
                    + " at " + new Date(alarm.getTriggerAtMs()) + ", repeating every " + alarm.getIntervalMs() + " ms");
        }

        AndroidBase.CopyString("FRIEND-CODE-42");
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Activity.CLIPBOARD_SERVICE);
        System.out.println("clipboard: " + clipboard.getPrimaryClip().getItemAt(0).getText());
        AndroidBase.setVibrator(12);
        System.out.println("vibrated: " + shadowOf((Vibrator) game.getSystemService(Activity.VIBRATOR_SERVICE)).getMilliseconds() + " ms");

        alarms.peekNextScheduledAlarm().operation.send(); // the due one, id 3

        // The broadcast is only delivered when the main looper runs, so notifications are read
        // after idling it.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) game.getSystemService(Activity.NOTIFICATION_SERVICE);
        for (Notification shown : shadowOf(notifications).getAllNotifications()) {
            System.out.println("shown: " + shown.extras.getCharSequence(Notification.EXTRA_TITLE) + " - " + shown.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        AndroidBase.ClearShowingNotification();
        System.out.println("after ClearShowingNotification: " + shadowOf(notifications).size() + " shown");
    }
}
