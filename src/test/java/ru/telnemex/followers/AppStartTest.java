/*
 * Seeds a signed-in user and a successful followers update with two rows, cuts the network, then
 * starts ActivityMain and checks how it starts. Crash reporting and the analytics tracker exist,
 * and the header shows the stored username and the totals counted from the database. The two
 * extension buttons each open their own screen.
 */
package ru.telnemex.followers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.telnemex.followers.TestSupport.idle;
import static ru.telnemex.followers.TestSupport.text;

import android.content.Context;
import android.net.ConnectivityManager;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.telnemex.followers.activity.ActivityMain;
import ru.telnemex.followers.fragment.ScreenExt1;
import ru.telnemex.followers.fragment.ScreenExt2;
import ru.telnemex.followers.parts.Mode;
import ru.telnemex.followers.parts.utils.User;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void storedUserStartsOnMainScreenWithItsCounters() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        User user = new User(app);
        assertTrue(user.parseJSON("{\"access_token\": \"token\", \"user\": {\"id\": \"100\", \"username\": \"telnemex\","
                + " \"full_name\": \"\", \"profile_picture\": \"\", \"bio\": \"\", \"website\": \"\"}}"));
        // Saving makes the user valid for ActivityMain's check, so the activity does not redirect
        // to sign-in.
        user.save(app);
        DBFollowHelper db = new DBFollowHelper(app, user);
        db.open();
        db.startUpdate(Mode.FOLLOWERS);
        db.addFollow("1", "alice", "Alice A", "", Mode.FOLLOWERS);
        db.addFollow("3", "carol", "Carol C", "", Mode.FOLLOWERS);
        // stopUpdate(true) commits both rows, and the followers total then counts 2.
        db.stopUpdate(true);
        db.close();
        // offline, so the first update stops before any request
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        ActivityMain main = TestSupport.startMain();

        assertNotNull(ACRA.getErrorReporter());
        assertNotNull(((FoolowerApplication) main.getApplication()).getDefaultTracker());
        assertEquals("telnemex", text(main, R.id.tvUsername));
        assertEquals("2\nfollowers", text(main, R.id.tvFollowersTotal));
        // No follows were loaded, so the follows total is 0.
        assertEquals("0\nfollows", text(main, R.id.tvFollowTotal));

        main.findViewById(R.id.vExt1).performClick();
        idle();
        assertTrue(TestSupport.screen(main) instanceof ScreenExt1);
        // Back pops ScreenExt1 off the back stack before the second screen is opened.
        main.onBackPressed();
        main.findViewById(R.id.vExt2).performClick();
        idle();
        assertTrue(TestSupport.screen(main) instanceof ScreenExt2);
    }
}
