/*
 * Checks which push messages become notifications, going by the phone's language: a message tagged
 * "[ru]" is shown, without its tag, only on a Russian phone, and an untagged one only on an
 * English phone. Each push() call switches the locale, broadcasts the message as a GCM receive
 * intent and lets the receiver start the notification service. It then runs that service's handler
 * directly and returns the text posted under its notification id, or null. All five calls share
 * one notification manager.
 */
package ru.telnemex.followers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** Broadcasts the push message, runs the service that the receiver started and reads what it posted. */
    private static String push(String language, String message) {
        RuntimeEnvironment.setQualifiers(language);
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without this, a push that posts nothing would still find the previous call's
        // notification, e.g. the English "[ru]" push would return "Hello".
        manager.cancelAll();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra(GCMConstants.MSG_KEY, message));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GCMNotificationIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(GCMNotificationIntentService.class, started).create().get().onHandleIntent(started);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        Notification posted = shadowOf(manager).getNotification(GCMNotificationIntentService.notifyID);
        return posted == null ? null : posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void messagesShowByThePhonesLanguage() {
        assertEquals("Hello", push("en", "Hello"));
        assertNull(push("en", "[ru]Привет"));
        assertEquals("Hi", push("en", "Hi"));
        assertEquals("Привет", push("ru", "[ru]Привет"));
        assertNull(push("ru", "Hello"));
    }
}
