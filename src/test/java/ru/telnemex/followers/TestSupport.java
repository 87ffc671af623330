package ru.telnemex.followers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CursorAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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

    /** The Instagram stand-in on a copy of the shipped data, with the app pointed at it. */
    public static class Stub extends TemporaryFolder {
        /**
         * Each test gets its own copy of the data in a temporary folder, so set() never changes
         * the shipped file.
         */
        public InstagramStub server;
        private File data;

        @Override
        protected void before() throws Throwable {
            super.before();
            data = new File(getRoot(), "instagram.json");
            // Relative to the working directory of the test run.
            Files.copy(new File("stubs/server/instagram.json").toPath(), data.toPath());
            server = new InstagramStub(data, 0);
            System.setProperty("api.host", server.getUrl());
        }

        @Override
        protected void after() {
            server.stop();
            super.after();
        }

        /** Gives the account these followers from now on. */
        public void setFollowers(String... ids) throws Exception {
            set("followed_by", new JSONArray(Arrays.asList(ids)));
        }

        /** Replaces one part of the account's data from now on. */
        public void set(String key, Object value) throws Exception {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(data.toPath()), "UTF-8"));
            json.put(key, value);
            Files.write(data.toPath(), json.toString().getBytes("UTF-8"));
        }
    }

    /**
     * Tasks handed to the pool and not yet finished.
     */
    private static final AtomicInteger running = new AtomicInteger();
    private static final ExecutorService pool = Executors.newCachedThreadPool();

    /** Runs the app's AsyncTasks on threads that idle() can wait for. */
    private static void trackBackgroundWork() {
        // Replaced again on every openSignIn() and startMain(), before the activity starts its
        // tasks.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(final Runnable task) {
                // Counted before the pool takes the task, so idle() can't see 0 between handing it
                // over and its start.
                running.incrementAndGet();
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            task.run();
                        } finally {
                            // In finally, so a task that throws still counts down and idle()
                            // doesn't wait out its 30 seconds.
                            running.decrementAndGet();
                        }
                    }
                });
            }
        });
    }

    /** Lets the background tasks finish and delivers their results on the main looper. */
    public static void idle() throws InterruptedException {
        // Fails the test after 30 seconds rather than hanging.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (running.get() == 0) {
                // Results delivered by the first idle can start new tasks, so the count is checked
                // again after a second idle.
                shadowOf(Looper.getMainLooper()).idle();
                if (running.get() == 0) {
                    return;
                }
            }
            // Gives the pool threads time to progress.
            Thread.sleep(10);
        }
        throw new AssertionError("background work did not finish");
    }

    /** Lets the background tasks finish and leaves their results waiting on the main looper. */
    public static void finishBackground() throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        // The main looper is not run, so the tasks' results stay queued until the next idle().
        while (running.get() > 0) {
            if (System.currentTimeMillis() >= end) {
                throw new AssertionError("background work did not finish");
            }
            Thread.sleep(10);
        }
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
        // The server's redirect holds the code; following it would lose the Location header.
        authorize.setInstanceFollowRedirects(false);
        String redirect = authorize.getHeaderField("Location");
        // The redirect goes to the page's WebViewClient, as a loaded page would send it.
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

    public static Fragment screen(ActivityMain main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.flContainer);
    }

    /** Taps the block on the shown screen and goes back from the list that it opens; the list. */
    public static CursorAdapter openList(ActivityMain main, int block_id) throws Exception {
        // The list is taken while it is shown, then back leaves the screen as it was.
        screen(main).getView().findViewById(block_id).findViewById(R.id.rlRoot).performClick();
        idle();
        CursorAdapter list = (CursorAdapter) ((ListFragment) screen(main)).getListAdapter();
        main.onBackPressed();
        idle();
        return list;
    }

    /** What each row of the list shows in the view. */
    public static List<String> texts(CursorAdapter list, int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            // A null convertView makes the adapter build a new row each time.
            texts.add(text(list.getView(i, null, null), id));
        }
        return texts;
    }

    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown yet.
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString();
    }
}
