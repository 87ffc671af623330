/*
 * Follows sign-in and the follower update from end to end against the local server. The tests
 * cover a bad authorization code, a good one that stores the user and opens the main screen, and
 * updates that count followers who came and left. They also cover rate-limit and offline errors,
 * and results that arrive after the activity is recreated. TestSupport waits on the background
 * tasks with idle() or finishBackground(), so what is read afterwards is what the delivered
 * results left.
 */
package ru.telnemex.followers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.telnemex.followers.TestSupport.dialogMessage;
import static ru.telnemex.followers.TestSupport.idle;
import static ru.telnemex.followers.TestSupport.text;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ru.telnemex.followers.activity.ActivityLogin;
import ru.telnemex.followers.activity.ActivityMain;
import ru.telnemex.followers.auth.Constants;
import ru.telnemex.followers.fragment.ScreenMain;
import ru.telnemex.followers.parts.utils.User;

@RunWith(RobolectricTestRunner.class)
public class SignInUpdateTest {
    @Rule
    public TestSupport.Stub stub = new TestSupport.Stub();
    private Context app = RuntimeEnvironment.getApplication();

    @Test
    public void signInStoresTheUserAndOpensTheMainScreenAfterItsFirstUpdate_badCodeShowsTheError() throws Exception {
        // With no user stored, the main activity finishes at once and starts the sign-in activity
        // instead.
        ActivityMain nobody = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertTrue(nobody.isFinishing());
        assertEquals(ActivityLogin.class.getName(), shadowOf(nobody).getNextStartedActivity().getComponent().getClassName());

        ActivityLogin bad = TestSupport.openSignIn();
        WebView page = (WebView) bad.findViewById(R.id.wvLogin);
        // Feeds the WebView client a redirect carrying a code the server does not accept.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, Constants.REDIRECT_URI + "?code=wrong");
        idle();
        assertFalse(new User(app).isValid());
        assertEquals(app.getString(R.string.login_fail), dialogMessage());
        assertFalse(bad.isFinishing());
        // turned, the page shows the same message with its button
        bad.recreate();
        idle();
        assertEquals(app.getString(R.string.login_fail), dialogMessage());
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).getVisibility());

        ActivityLogin login = TestSupport.signIn();
        User user = new User(app);
        assertTrue(user.isValid());
        // The username and id come from the server's data for the signed-in account.
        assertEquals("telnemex", user.getUsername());
        assertEquals("100", user.getId());
        assertTrue(login.isFinishing());
        assertEquals(ActivityMain.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        ActivityMain main = TestSupport.startMain();
        assertTrue(TestSupport.screen(main) instanceof ScreenMain);
        assertEquals("telnemex", text(main, R.id.tvUsername));
        // The first update has no earlier followers to compare with, so the state reads
        // changed_null.
        assertEquals(app.getString(R.string.changed_null), text(main, R.id.tvState));
    }

    @Test
    public void updatesShowWhoCameAndWhoLeft() throws Exception {
        TestSupport.signIn();
        ActivityMain main = TestSupport.startMain();
        assertEquals("4\nfollowers", text(main, R.id.tvFollowersTotal));
        assertEquals("4\nfollows", text(main, R.id.tvFollowTotal));
        assertEquals("4\nposts", text(main, R.id.tvMediaTotal));
        assertEquals(app.getString(R.string.changed_null), text(main, R.id.tvState));

        // frank (6) leaves, grace (7) and bob (2) come
        stub.setFollowers("1", "3", "4", "7", "2");
        main.findViewById(R.id.btnUpdate).performClick();
        idle();
        // From followers 1, 3, 4, 6 to 1, 3, 4, 7, 2: ids 7 and 2 are new (+2), id 6 is gone (-1),
        // and the total is 4 - 1 + 2 = 5.
        assertEquals("+2 new", text(main.findViewById(R.id.cbFollowersPlus), R.id.tvValue));
        assertEquals("2 total", text(main.findViewById(R.id.cbFollowersPlus), R.id.tvValueTotal));
        assertEquals("-1 new", text(main.findViewById(R.id.cbFollowersMinus), R.id.tvValue));
        assertEquals("1 total", text(main.findViewById(R.id.cbFollowersMinus), R.id.tvValueTotal));
        assertEquals("5\nfollowers", text(main, R.id.tvFollowersTotal));

        // A second update on unchanged data finds no change, and the total stays at 5.
        main.findViewById(R.id.btnUpdate).performClick();
        idle();
        assertEquals(app.getString(R.string.changed_null), text(main, R.id.tvState));
        assertEquals("5\nfollowers", text(main, R.id.tvFollowersTotal));
    }

    @Test
    public void rateLimitAndNoConnectionShowTheirErrorsAndLeaveUpdateUsable() throws Exception {
        TestSupport.signIn();
        // With the limit at 2, the first update on start fails with the rate-limit message, the
        // state shows the general error, and the button stays clickable for a retry.
        stub.server.setRequestLimit(2);
        ActivityMain main = TestSupport.startMain();
        assertEquals(app.getString(R.string.error_limit), dialogMessage());
        assertEquals(app.getString(R.string.error), text(main, R.id.tvState));
        assertTrue(main.findViewById(R.id.btnUpdate).isClickable());

        stub.server.setRequestLimit(0);
        // No active network makes the update stop at the connection check.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.findViewById(R.id.btnUpdate).performClick();
        idle();
        // a request would have been answered with the limit error
        assertEquals(app.getString(R.string.connection_fail), dialogMessage());
        assertTrue(main.findViewById(R.id.btnUpdate).isClickable());
    }

    @Test
    public void updatesEndingAfterTheScreenIsRecreatedLeaveTheNewOneWorking() throws Exception {
        TestSupport.signIn();
        // The controller is kept so the same activity can be recreated while its update is still
        // pending.
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
        idle();
        stub.setFollowers("1", "3", "4", "7", "2");
        main.get().findViewById(R.id.btnUpdate).performClick();
        // Waits only for the background thread; the task's result stays queued on the main looper,
        // so it is delivered after recreate() to the new activity.
        TestSupport.finishBackground();
        main.recreate();
        idle();
        assertEquals("5\nfollowers", text(main.get(), R.id.tvFollowersTotal));

        // Same check with a failing update: the error dialog must show on the recreated activity,
        // and its update button must stay usable.
        stub.server.setRequestLimit(0);
        main.get().findViewById(R.id.btnUpdate).performClick();
        TestSupport.finishBackground();
        main.recreate();
        idle();
        assertEquals(app.getString(R.string.error_limit), dialogMessage());
        assertTrue(main.get().findViewById(R.id.btnUpdate).isClickable());
    }
}
