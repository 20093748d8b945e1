/*
 * Polls a remote JSON array and turns its first entry into a system notification, at most once per
 * entry. doWork fetches the list and keeps the entry only if its "tanggal" falls on the current
 * local day. It builds a key from "judul" and "tanggal" and compares it with the key stored in the
 * "notif_cache" preferences. When the key is new, it optionally downloads the "gambar" image,
 * posts the notification and only then stores the key, so a failure before posting leaves the
 * entry eligible for the next run.
 */
package com.fenbedex.botgameind;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotifWorker extends Worker {

    private static final String JSON_URL = "https://notif-server.example/management/notif.json";
    private static final String CACHE_KEY = "last_id";

    public NotifWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            String lastId = getCachedNotifId();

            // Any network, HTTP or JSON parse error thrown here or further down reaches the catch
            // and ends the run as a failure without touching the stored key.
            String jsonStr = fetch(JSON_URL);
            JSONArray arr = new JSONArray(jsonStr);

            if (arr.length() == 0) return Result.success();

            // Only index 0 is read; later entries in the array are never shown.
            JSONObject obj = arr.getJSONObject(0);
            String judul = obj.optString("judul", "").trim();
            String deskripsi = obj.optString("deskripsi", "").trim();
            String link = obj.optString("link", "").trim();
            String gambar = obj.optString("gambar", "").trim();
            String tanggal = obj.optString("tanggal", "").trim();

            // An empty or unparsable "tanggal" also fails this check, so such entries are skipped
            // while the run still reports success.
            if (!isToday(tanggal)) return Result.success();

            // Lower-casing makes entries that differ only in letter case count as the same
            // notification.
            String currentId = (judul + "_" + tanggal).trim().toLowerCase();
            if (currentId.equals(lastId)) return Result.success();

            // A missing or undecodable image leaves bmp null, which makes sendNotification use a
            // text style instead of failing the run.
            Bitmap bmp = null;
            if (!gambar.isEmpty()) {
                bmp = getBitmapFromURL(gambar);
            }

            sendNotification(judul, deskripsi, link, bmp);
            // The key is saved after posting, so if sendNotification throws, the key is not stored
            // and the same entry is tried again on a later run.
            saveNotifId(currentId);

        } catch (Exception e) {
            e.printStackTrace();
            return Result.failure();
        }

        return Result.success();
    }

    private String fetch(String urlStr) throws Exception {
        // The millisecond query parameter makes each request URL unique, so intermediate caches
        // cannot serve a stale copy of the file.
        URL url = new URL(urlStr + "?t=" + System.currentTimeMillis());
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);

        try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
            StringBuilder sb = new StringBuilder();
            // Lines are joined without separators, which is harmless for JSON because line breaks
            // there are only whitespace.
            String line;
            while ((line = br.readLine()) != null) sb.append(line);
            return sb.toString();
        } finally {
            conn.disconnect();
        }
    }

    private boolean isToday(String dateStr) {
        try {
            // Both formats use the device's default time zone, so "today" means the device's local
            // calendar day, compared as yyyyMMdd strings.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = sdf.parse(dateStr);
            SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            return day.format(date).equals(day.format(new Date()));
        } catch (Exception e) {
            return false;
        }
    }

    private Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(5000);
            connection.connect();
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // Every error is swallowed here, and the caller treats null as "no image".
            return null;
        }
    }

    private void sendNotification(String title, String text, String link, Bitmap image) {
        String channelId = "botgameind_notif";
        NotificationManager manager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "BOTGAMEIND",
                    NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }

        // With no link, a tap opens the app's MainActivity; otherwise the link opens in whatever
        // app handles it.
        Intent intent = link.isEmpty() ? new Intent(getApplicationContext(), MainActivity.class)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title.isEmpty() ? "BOTGAMEIND" : title)
                .setContentText(text)
                .setContentIntent(pIntent)
                .setAutoCancel(true);

        if (image != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(image)
                    .setSummaryText(text));
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
        }

        // Casting the current time to int gives each post a fresh id in practice, so successive
        // notifications stack instead of replacing one another.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }

    private void saveNotifId(String id) {
        getApplicationContext().getSharedPreferences("notif_cache", Context.MODE_PRIVATE)
                .edit().putString(CACHE_KEY, id).apply();
    }

    private String getCachedNotifId() {
        // Reads the same preferences file and key that saveNotifId writes.
        return getApplicationContext().getSharedPreferences("notif_cache", Context.MODE_PRIVATE)
                .getString(CACHE_KEY, "");
    }
}
