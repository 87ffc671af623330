package ru.telnemex.followers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import ru.telnemex.followers.activity.ActivityLogin;
import ru.telnemex.followers.activity.ActivityMain;
import stub.InstagramStub;

/**
 * Runs the app in Robolectric against the Instagram stand-in.
 */
public class TestSupport {

    /** Starts the stand-in on a copy of the shipped data and points the app at it. */
    public static InstagramStub startStub(File data) throws IOException {
        Files.copy(new File("stubs/server/instagram.json").toPath(), data.toPath());
        InstagramStub stub = new InstagramStub(data, 0);
        System.setProperty("api.host", stub.getUrl());
        return stub;
    }

    public static JSONObject readData(File data) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(data.toPath()), "UTF-8"));
    }

    public static void writeData(File data, JSONObject json) throws IOException {
        Files.write(data.toPath(), json.toString().getBytes("UTF-8"));
    }

    private static final AtomicInteger running = new AtomicInteger();
    private static final ExecutorService pool = Executors.newCachedThreadPool();

    /** Runs the app's AsyncTasks on threads that idle() can wait for. */
    private static void trackBackgroundWork() {
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(final Runnable task) {
                running.incrementAndGet();
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            task.run();
                        } finally {
                            running.decrementAndGet();
                        }
                    }
                });
            }
        });
    }

    /** Lets the background tasks finish and delivers their results on the main looper. */
    public static void idle() throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (running.get() == 0) {
                shadowOf(Looper.getMainLooper()).idle();
                if (running.get() == 0) {
                    return;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("background work did not finish");
    }

    public static ActivityLogin openSignIn() {
        trackBackgroundWork();
        return Robolectric.buildActivity(ActivityLogin.class).setup().get();
    }

    /** Opens the sign-in page and sends the redirect that the page gives, as the WebView would. */
    public static ActivityLogin signIn() throws Exception {
        ActivityLogin login = openSignIn();
        WebView page = (WebView) login.findViewById(R.id.wvLogin);
        HttpURLConnection authorize = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        authorize.setInstanceFollowRedirects(false);
        String redirect = authorize.getHeaderField("Location");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect);
        idle();
        return login;
    }

    public static ActivityMain startMain() throws Exception {
        trackBackgroundWork();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        idle();
        return main;
    }

    public static String text(ActivityMain activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString();
    }
}
