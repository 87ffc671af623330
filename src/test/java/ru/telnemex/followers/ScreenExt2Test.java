/*
 * Drives ScreenExt2 against the local server data. setUp places the phone in Moscow, signs in,
 * runs the main screen's first update and opens ScreenExt2, whose own update then runs. The tests
 * check the totals that update shows and that the lists stay locked until the store helper answers
 * bought. They also check the order of the top and distance lists once bought, that this screen's
 * update leaves the main screen's follower changes as they were, and that leaving the screen
 * removes its location listener. Each test gets a fresh copy of the server data through the stub
 * rule.
 */
package ru.telnemex.followers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.telnemex.followers.TestSupport.idle;
import static ru.telnemex.followers.TestSupport.openList;
import static ru.telnemex.followers.TestSupport.screen;
import static ru.telnemex.followers.TestSupport.text;
import static ru.telnemex.followers.TestSupport.texts;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.CursorAdapter;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.telnemex.followers.activity.ActivityMain;
import ru.telnemex.followers.fragment.ScreenExt2;
import ru.telnemex.followers.fragment.ScreenMain;
import ru.telnemex.followers.parts.Mode;
import ru.telnemex.followers.parts.utils.PreferenceAdapter;
import ru.telnemex.followers.util.IabHelper;

@RunWith(RobolectricTestRunner.class)
public class ScreenExt2Test {
    @Rule
    public TestSupport.Stub stub = new TestSupport.Stub();
    private ActivityMain main;

    /** Signs in, updates, and opens ScreenExt2 in Moscow, where its first update runs. */
    @Before
    public void setUp() throws Exception {
        // Distances in the lists are measured from this network fix, so it must be set before the
        // screen opens.
        Location moscow = new Location(LocationManager.NETWORK_PROVIDER);
        moscow.setLatitude(55.7558);
        moscow.setLongitude(37.6173);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, moscow);
        TestSupport.signIn();
        main = TestSupport.startMain();
        main.findViewById(R.id.vExt2).performClick();
        idle();
    }

    @After
    public void tearDown() {
        // The purchase answer is a static flag of IabHelper, so without this reset a bought answer
        // would carry into the next test.
        IabHelper.setAnswerBoughtForTest(false);
    }

    /**
     * Reads one integer column from every row of the adapter's cursor, in cursor order; the cursor
     * is left after its last row, and a missing column throws.
     */
    private static List<Integer> column(CursorAdapter list, String column) {
        Cursor cursor = list.getCursor();
        List<Integer> values = new ArrayList<Integer>();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            values.add(cursor.getInt(cursor.getColumnIndexOrThrow(column)));
        }
        return values;
    }

    @Test
    public void updateGivesTheTotalsOfTheData_unboughtListsStayClosed() throws Exception {
        View ext2 = screen(main).getView();
        assertEquals("3 total", text(ext2.findViewById(R.id.cbTopLikers), R.id.tvTotal));
        assertEquals("3 total", text(ext2.findViewById(R.id.cbTopCommenters), R.id.tvTotal));
        assertEquals("1 total", text(ext2.findViewById(R.id.cbSecretAdmirers), R.id.tvTotal));
        assertEquals("3 total", text(ext2.findViewById(R.id.cbPublishAfar), R.id.tvTotal));
        assertEquals("3 total", text(ext2.findViewById(R.id.cbPublishProximity), R.id.tvTotal));
        assertEquals(main.getString(R.string.update_success), text(ext2, R.id.tvState));

        // The store answers not bought here, so tapping a locked list leaves ScreenExt2 shown and
        // the access flag unset.
        ext2.findViewById(R.id.cbTopLikers).findViewById(R.id.rlRoot).performClick();
        idle();
        assertTrue(screen(main) instanceof ScreenExt2);
        assertFalse(PreferenceAdapter.isBoolean(main, PreferenceAdapter.FLAG_EXT2_ACCESS, false));
    }

    @Test
    public void boughtListsShowTopsAndDistances() throws Exception {
        IabHelper.setAnswerBoughtForTest(true);
        screen(main).getView().findViewById(R.id.cbTopLikers).findViewById(R.id.rlRoot).performClick();
        idle();
        assertEquals("Оплачено", ShadowToast.getTextOfLatestToast());
        assertTrue(PreferenceAdapter.isBoolean(main, PreferenceAdapter.FLAG_EXT2_ACCESS, false));

        CursorAdapter likers = openList(main, R.id.cbTopLikers);
        assertEquals(Arrays.asList("alice", "grace", "carol"), texts(likers, R.id.tvUsername));
        assertEquals(Arrays.asList(3, 2, 1), column(likers, DBFollowHelper.COLUMN_LIKES));
        CursorAdapter commenters = openList(main, R.id.cbTopCommenters);
        // Only the first name is checked, as the two commenters with one comment each tie and
        // their order is not asserted.
        assertEquals("carol", texts(commenters, R.id.tvUsername).get(0));
        assertEquals(Arrays.asList(2, 1, 1), column(commenters, DBFollowHelper.COLUMN_COMMENTS));

        CursorAdapter afar = openList(main, R.id.cbPublishAfar);
        assertEquals(Arrays.asList("bob", "alice", "erin"), texts(afar, R.id.tvUsername));
        List<Integer> km = column(afar, DBFollowHelper.COLUMN_DISTANCE);
        // Each row's info line is its distance column followed by " km", so the shown text and the
        // stored number must agree.
        assertEquals(Arrays.asList(km.get(0) + " km", km.get(1) + " km", km.get(2) + " km"), texts(afar, R.id.tvInfo));
        // Vladivostok, St Petersburg and a street across Moscow
        assertTrue(km.toString(), km.get(0) > 6000 && km.get(1) > 600 && km.get(1) < 700 && km.get(2) > 0 && km.get(2) < 10);
        // The proximity list holds the same three users nearest first, the reverse of the afar
        // list.
        assertEquals(Arrays.asList("erin", "alice", "bob"), texts(openList(main, R.id.cbPublishProximity), R.id.tvUsername));
    }

    /**
     * The main screen's follower total, new count, lost count and lost total, in that order.
     */
    private List<String> followersShown() {
        return Arrays.asList(text(main, R.id.tvFollowersTotal),
                text(main.findViewById(R.id.cbFollowersPlus), R.id.tvValue),
                text(main.findViewById(R.id.cbFollowersMinus), R.id.tvValue),
                text(main.findViewById(R.id.cbFollowersMinus), R.id.tvValueTotal));
    }

    @Test
    public void updateLeavesTheFollowersAlone_boughtUpdateButtonRecounts() throws Exception {
        main.onBackPressed();
        idle();
        // frank (6) leaves, grace (7) comes
        stub.setFollowers("1", "3", "4", "7");
        main.findViewById(R.id.btnUpdate).performClick();
        idle();
        List<String> shown = followersShown();
        assertEquals(Arrays.asList("4\nfollowers", "+1 new", "-1 new", "1 total"), shown);
        List<String> lost = texts(openList(main, R.id.cbFollowersMinus), R.id.tvUsername);
        assertEquals(Arrays.asList("frank"), lost);

        // Opening ScreenExt2 runs its own update; coming back must show the same follower numbers
        // and lost list, so that update does not recount follower changes.
        main.findViewById(R.id.vExt2).performClick();
        idle();
        main.onBackPressed();
        idle();
        assertEquals(shown, followersShown());
        assertEquals(lost, texts(openList(main, R.id.cbFollowersMinus), R.id.tvUsername));

        main.findViewById(R.id.vExt2).performClick();
        idle();
        // With the store answering bought, the first tap on ScreenExt2's update button sets the
        // access flag; the second tap, after the media change, recounts the likes.
        IabHelper.setAnswerBoughtForTest(true);
        View update = screen(main).getView().findViewById(R.id.btnUpdate);
        update.performClick();
        idle();
        assertTrue(PreferenceAdapter.isBoolean(main, PreferenceAdapter.FLAG_EXT2_ACCESS, false));
        // grace likes every media
        stub.set("media", new JSONArray("[{'id': 'm1', 'likes': ['1', '3', '7'], 'comments': []},"
                + " {'id': 'm2', 'likes': ['1', '7'], 'comments': []}, {'id': 'm3', 'likes': ['1', '7'], 'comments': []},"
                + " {'id': 'm4', 'likes': ['7'], 'comments': []}]"));
        update.performClick();
        idle();
        CursorAdapter likers = openList(main, R.id.cbTopLikers);
        assertEquals(Arrays.asList("grace", "alice", "carol"), texts(likers, R.id.tvUsername));
        // Worked from the new media: id 7 likes all four, id 1 likes m1 to m3 and id 3 only m1,
        // giving 4, 3 and 1.
        assertEquals(Arrays.asList(4, 3, 1), column(likers, DBFollowHelper.COLUMN_LIKES));
    }

    @Test
    public void leavingStopsTheGps_anUpdateFailingAfterwardsShowsNothing() throws Exception {
        ShadowLocationManager location = shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE));
        // While ScreenExt2 is shown it keeps exactly one location listener registered.
        assertEquals(1, location.getLocationUpdateListeners().size());
        main.onBackPressed();
        idle();
        // an account that follows nobody, so the update has no distances to count
        main.getDB().clear(Mode.FOLLOWS);
        // A limit of zero makes the request of the update that opening the screen starts end in
        // the rate-limit error, as in SignInUpdateTest.
        stub.server.setRequestLimit(0);
        // the stand-in answers once the screen is left
        synchronized (stub.server) {
            main.findViewById(R.id.vExt2).performClick();
            // Only the main looper is idled inside the block: idle() waits for the background
            // request, which gets no answer until the block is left, so it would time out.
            shadowOf(Looper.getMainLooper()).idle();
            main.onBackPressed();
        }
        idle();
        assertTrue(screen(main) instanceof ScreenMain);
        // Leaving the screen unregistered its location listener, and the late failure did not
        // bring ScreenExt2 back.
        assertEquals(0, location.getLocationUpdateListeners().size());
    }
}
