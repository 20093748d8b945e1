package com.fenbedex.botgameind;

import static com.fenbedex.botgameind.StartApp.app;
import static com.fenbedex.botgameind.StartApp.fireAlarm;
import static com.fenbedex.botgameind.StartApp.launch;
import static com.fenbedex.botgameind.StartApp.posted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;

import androidx.work.ListenableWorker.Result;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.TestListenableWorkerBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private MockWebServer server;

    @Before
    public void startServer() throws IOException {
        server = NotifServer.start(dir.getRoot());
    }

    @After
    public void stopServer() throws IOException {
        server.shutdown();
    }

    @Test
    public void openingTheAppKeepsOnePeriodicWorkAndSetsTheReceiverAlarm() throws Exception {
        serve("[]");
        launch();
        List<WorkInfo> first = WorkManager.getInstance(app()).getWorkInfosForUniqueWork(MainActivity.WORK_NAME).get();
        Robolectric.buildActivity(MainActivity.class).setup();
        List<WorkInfo> again = WorkManager.getInstance(app()).getWorkInfosForUniqueWork(MainActivity.WORK_NAME).get();

        assertEquals(1, again.size());
        assertEquals(first.get(0).getId(), again.get(0).getId());
        assertEquals(WorkInfo.State.ENQUEUED, again.get(0).getState());
        PendingIntent alarm = shadowOf(app().getSystemService(AlarmManager.class)).peekNextScheduledAlarm().operation;
        assertTrue(shadowOf(alarm).isBroadcastIntent());
        assertEquals(NotificationReceiver.class.getName(), shadowOf(alarm).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void workerPostsTodaysFirstEntry() throws Exception {
        serve("[" + item("Info", TODAY) + "," + item("Kedua", TODAY) + "]");
        launch();
        assertEquals(List.of("Info | Isi Info | BigTextStyle | tap opens https://notif-server.example/Info"), described());
    }

    @Test
    public void alarmMakesReceiverPostTheNewestMessage() throws Exception {
        serve("{\"20261216090000\":{\"pesan\":\"Baru\",\"link\":\"https://notif-server.example/baru\"},"
                + "\"20261215080000\":{\"pesan\":\"Lama\"}}");
        launch();
        fireAlarm();
        assertEquals(List.of("Pesan Baru | Baru | plain | tap opens https://notif-server.example/baru"), described());
    }

    @Test
    public void workerSkipsTheSameItemInOtherCaseAndOtherDays() throws Exception {
        serve("[" + item("Info", TODAY) + "]");
        assertEquals(Result.success(), runWorker());
        serve("[" + item("INFO", TODAY) + "]");
        assertEquals(Result.success(), runWorker());
        serve("[" + item("Kemarin", "2020-01-01 08:00:00") + "]");
        assertEquals(Result.success(), runWorker());
        assertEquals(1, posted().size());
    }

    @Test
    public void workerFallsBackToItsTitleShowsAPictureAndFailsOnANonArray() throws Exception {
        Files.copy(Paths.get("src/main/res/mipmap/ic_launcher.png"), dir.getRoot().toPath().resolve("promo.png"));
        serve("[{\"judul\":\"\",\"deskripsi\":\"Isi\",\"link\":\"https://notif-server.example/promo\","
                + "\"gambar\":\"https://notif-server.example/promo.png\",\"tanggal\":\"" + TODAY + "\"}]");
        assertEquals(Result.success(), runWorker());
        assertEquals(List.of("BOTGAMEIND | Isi | BigPictureStyle | tap opens https://notif-server.example/promo"), described());

        serve("{}");
        assertEquals(Result.failure(), runWorker());
    }

    @Test
    public void receiverOpensTheAppWithoutLinkAndSkipsTheSameKeyAndAnEmptyObject() throws Exception {
        serve("{\"20261216090000\":{\"pesan\":\"Tanpa link\"}}");
        launch();
        fireAlarm();
        assertEquals(List.of("Pesan Baru | Tanpa link | plain | tap opens .MainActivity"), described());

        app().getSystemService(NotificationManager.class).cancelAll();
        fireAlarm();
        serve("{}");
        fireAlarm();
        assertEquals(0, posted().size());
    }

    private static String item(String judul, String tanggal) {
        return "{\"judul\":\"" + judul + "\",\"deskripsi\":\"Isi " + judul + "\",\"link\":\"https://notif-server.example/"
                + judul + "\",\"tanggal\":\"" + tanggal + "\"}";
    }

    private void serve(String json) throws IOException {
        File file = new File(dir.getRoot(), "management/notif.json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private static Result runWorker() {
        return TestListenableWorkerBuilder.from(app(), NotifWorker.class).build().doWork();
    }

    private static List<String> described() {
        return posted().stream().map(StartApp::describe).collect(Collectors.toList());
    }
}
