/*
 * Reacts to a broadcast by fetching a JSON object from the notification server on a background
 * thread and posting a notification for its newest entry. The object's keys are sorted as strings,
 * and the greatest is taken as the newest timestamp. That key is compared with the timestamp
 * stored in the "notif_prefs" preferences. A different key produces a notification with a fixed id
 * and is then stored, so each entry is shown once. This class keeps its own preferences file and
 * key, separate from the worker's cache.
 */
package com.fenbedex.botgameind;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.TreeSet;

import org.json.JSONObject;

public class NotificationReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "channel_test";
    private static final String PREFS_NAME = "notif_prefs";
    private static final String PREF_LAST_TIMESTAMP = "last_timestamp";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("NotificationReceiver", "onReceive triggered");

        // Network access is not allowed on the main thread, so the fetch and everything after it
        // run on a new thread.
        new Thread(() -> {
            try {
                URL url = new URL("https://notif-server.example/management/notif.json");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);

                StringBuilder sb = new StringBuilder();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                } finally {
                    conn.disconnect();
                }

                // This expects a top-level object keyed by timestamp, with each value an object
                // that may hold "pesan" and "link".
                JSONObject json = new JSONObject(sb.toString());

                Iterator<String> keys = json.keys();
                // TreeSet orders keys lexicographically, so the last key is the newest only when
                // timestamps sort chronologically as text, such as fixed-width digits.
                TreeSet<String> sortedTimestamps = new TreeSet<>();
                while (keys.hasNext()) {
                    String key = keys.next();
                    sortedTimestamps.add(key);
                }

                // An empty object leaves nothing to show, and nothing is stored.
                if (sortedTimestamps.isEmpty()) {
                    Log.d("NotificationReceiver", "JSON kosong");
                    return;
                }

                String latestTimestamp = sortedTimestamps.last(); // timestamp terbaru
                // This throws if the value under that key is not an object, and the outer catch
                // logs the error.
                JSONObject latestNotif = json.getJSONObject(latestTimestamp);

                SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                String lastTimestamp = prefs.getString(PREF_LAST_TIMESTAMP, "");

                // Inequality rather than ordering decides, so any key that differs from the stored
                // one counts as new, even one that sorts lower.
                if (!latestTimestamp.equals(lastTimestamp)) {
                    String pesan = latestNotif.optString("pesan", "Notifikasi Baru");
                    String link = latestNotif.optString("link", "");

                    // Buat notifikasi
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Notification channels exist only from Android O onward; repeated calls with
                    // the same channel id do not reset its importance once created.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Test Channel", NotificationManager.IMPORTANCE_HIGH);
                        channel.setDescription("Channel untuk notifikasi test");
                        channel.enableLights(true);
                        channel.setLightColor(Color.RED);
                        channel.enableVibration(true);
                        notificationManager.createNotificationChannel(channel);
                    }

                    Intent notificationIntent;
                    if (!link.isEmpty()) {
                        notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    } else {
                        notificationIntent = new Intent(context, MainActivity.class);
                    }

                    // Request code 0 with FLAG_UPDATE_CURRENT refreshes an existing matching
                    // PendingIntent instead of creating another, and FLAG_IMMUTABLE keeps it from
                    // being altered by the receiving app.
                    PendingIntent pendingIntent = PendingIntent.getActivity(
                            context,
                            0,
                            notificationIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                    );

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                            .setSmallIcon(android.R.drawable.ic_dialog_info)
                            .setContentTitle("Pesan Baru")
                            .setContentText(pesan)
                            .setContentIntent(pendingIntent)
                            .setAutoCancel(true)
                            .setPriority(NotificationCompat.PRIORITY_HIGH);

                    // The fixed id 1001 makes each new message replace the previous one posted by
                    // this receiver.
                    notificationManager.notify(1001, builder.build());


                    // The timestamp is stored only after notify returns, so an exception earlier
                    // keeps the entry eligible on the next broadcast.
                    prefs.edit().putString(PREF_LAST_TIMESTAMP, latestTimestamp).apply();

                    Log.d("NotificationReceiver", "Notifikasi muncul dengan pesan: " + pesan);
                } else {
                    Log.d("NotificationReceiver", "Tidak ada notif baru");
                }

            } catch (Exception e) {
                // Failures are only logged; the sender of the broadcast gets no result either way.
                Log.e("NotificationReceiver", "Error saat fetch notif: " + e.getMessage());
                e.printStackTrace();
            }
        }).start();
    }
}
