package com.fenbedex.botgameind;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import java.io.File;
import java.util.List;
import java.util.Set;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, with Robolectric standing in for the device: serves the folder named by -Dnotif.dir
 * (default stubs/sample) through NotifServer, does the device's part (WorkManager's start-up, the
 * launch of MainActivity, the due alarm) and prints each notification the app posts.
 * Run: mvn -q test -Dtest=StartApp -Dnotif.dir=folder
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MockWebServer server = NotifServer.start(new File(System.getProperty("notif.dir", "stubs/sample")));
        try {
            launch();
            fireAlarm();
            List<Notification> posted = posted();
            System.out.println(posted.size() + " notification(s) posted");
            for (Notification notification : posted) System.out.println(describe(notification));
        } finally {
            server.shutdown();
        }
    }

    /** Initialises WorkManager as the device's start-up would, then launches MainActivity. */
    static void launch() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app(),
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Fires the due alarm and waits for the thread that NotificationReceiver starts. */
    static void fireAlarm() throws Exception {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        shadowOf(app().getSystemService(AlarmManager.class)).peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) thread.join(10000);
        }
    }

    static List<Notification> posted() {
        return shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** Title | text | style | what a tap opens. */
    static String describe(Notification notification) {
        String style = notification.extras.getString(Notification.EXTRA_TEMPLATE);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                + " | " + notification.extras.getCharSequence(Notification.EXTRA_TEXT)
                + " | " + (style == null ? "plain" : style.substring(style.indexOf('$') + 1))
                + " | tap opens " + (tap.getData() != null ? tap.getData() : tap.getComponent().getShortClassName());
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
