package ru.telnemex.followers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.telnemex.followers.TestSupport.idle;
import static ru.telnemex.followers.TestSupport.text;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.CursorAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.telnemex.followers.activity.ActivityMain;
import ru.telnemex.followers.fragment.ScreenExt2;
import ru.telnemex.followers.parts.utils.PreferenceAdapter;
import ru.telnemex.followers.util.IabHelper;
import stub.InstagramStub;

@RunWith(RobolectricTestRunner.class)
public class ScreenExt2Test {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private InstagramStub stub;
    private ActivityMain main;

    /** Signs in, updates, and opens ScreenExt2 in Moscow, where its first update runs. */
    @Before
    public void setUp() throws Exception {
        stub = TestSupport.startStub(new File(folder.getRoot(), "instagram.json"));
        Context app = RuntimeEnvironment.getApplication();
        Location moscow = new Location(LocationManager.NETWORK_PROVIDER);
        moscow.setLatitude(55.7558);
        moscow.setLongitude(37.6173);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, moscow);
        TestSupport.signIn();
        main = TestSupport.startMain();
        main.findViewById(R.id.vExt2).performClick();
        idle();
    }

    @After
    public void tearDown() {
        IabHelper.setAnswerBoughtForTest(false);
        stub.stop();
    }

    private Fragment screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.flContainer);
    }

    private void tap(int block_id) throws Exception {
        screen().getView().findViewById(block_id).findViewById(R.id.rlRoot).performClick();
        idle();
    }

    /** Opens the list behind the block: its rows' names and info, and its cursor's column. */
    private List<String> open(int block_id, List<String> info, String column, List<Integer> values) throws Exception {
        tap(block_id);
        ListFragment list = (ListFragment) screen();
        Cursor cursor = ((CursorAdapter) list.getListAdapter()).getCursor();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getListAdapter().getCount(); i++) {
            View row = list.getListAdapter().getView(i, null, list.getListView());
            names.add(text(row, R.id.tvUsername));
            info.add(text(row, R.id.tvInfo));
            values.add(cursor.getInt(cursor.getColumnIndexOrThrow(column)));
        }
        main.onBackPressed();
        idle();
        return names;
    }

    @Test
    public void updateGivesTheTotalsOfTheData_unboughtListsStayClosed() throws Exception {
        View ext2 = screen().getView();
        assertEquals("3 total", text(ext2.findViewById(R.id.cbTopLikers), R.id.tvTotal));
        assertEquals("3 total", text(ext2.findViewById(R.id.cbTopCommenters), R.id.tvTotal));
        assertEquals("1 total", text(ext2.findViewById(R.id.cbSecretAdmirers), R.id.tvTotal));
        assertEquals("3 total", text(ext2.findViewById(R.id.cbPublishAfar), R.id.tvTotal));
        assertEquals("3 total", text(ext2.findViewById(R.id.cbPublishProximity), R.id.tvTotal));
        assertEquals(main.getString(R.string.update_success), text(ext2, R.id.tvState));

        tap(R.id.cbTopLikers);
        assertTrue(screen() instanceof ScreenExt2);
        assertFalse(PreferenceAdapter.isBoolean(main, PreferenceAdapter.FLAG_EXT2_ACCESS, false));
    }

    @Test
    public void boughtListsShowTopsAndDistances() throws Exception {
        IabHelper.setAnswerBoughtForTest(true);
        tap(R.id.cbTopLikers);
        assertEquals("Оплачено", ShadowToast.getTextOfLatestToast());
        assertTrue(PreferenceAdapter.isBoolean(main, PreferenceAdapter.FLAG_EXT2_ACCESS, false));

        List<String> info = new ArrayList<String>();
        List<Integer> counts = new ArrayList<Integer>();
        assertEquals(Arrays.asList("alice", "grace", "carol"), open(R.id.cbTopLikers, info, DBFollowHelper.COLUMN_LIKES, counts));
        assertEquals(Arrays.asList(3, 2, 1), counts);
        counts.clear();
        assertEquals("carol", open(R.id.cbTopCommenters, info, DBFollowHelper.COLUMN_COMMENTS, counts).get(0));
        assertEquals(Arrays.asList(2, 1, 1), counts);

        info.clear();
        List<Integer> km = new ArrayList<Integer>();
        assertEquals(Arrays.asList("bob", "alice", "erin"), open(R.id.cbPublishAfar, info, DBFollowHelper.COLUMN_DISTANCE, km));
        assertEquals(Arrays.asList(km.get(0) + " km", km.get(1) + " km", km.get(2) + " km"), info);
        // Vladivostok, St Petersburg and a street across Moscow
        assertTrue(km.toString(), km.get(0) > 6000 && km.get(1) > 600 && km.get(1) < 700 && km.get(2) > 0 && km.get(2) < 10);
        info.clear();
        km.clear();
        assertEquals(Arrays.asList("erin", "alice", "bob"), open(R.id.cbPublishProximity, info, DBFollowHelper.COLUMN_DISTANCE, km));
    }
}
