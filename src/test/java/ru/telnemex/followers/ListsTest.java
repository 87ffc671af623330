package ru.telnemex.followers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.telnemex.followers.TestSupport.idle;
import static ru.telnemex.followers.TestSupport.text;

import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.telnemex.followers.activity.ActivityMain;
import ru.telnemex.followers.fragment.ScreenExt1;
import stub.InstagramStub;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File data;
    private InstagramStub stub;

    @Before
    public void setUp() throws Exception {
        data = new File(folder.getRoot(), "instagram.json");
        stub = TestSupport.startStub(data);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private static Fragment screen(ActivityMain main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.flContainer);
    }

    /** Taps the block and reads the names, and the info column, of the list that it opens. */
    private static List<String> open(ActivityMain main, int block_id, List<String> info) throws Exception {
        screen(main).getView().findViewById(block_id).findViewById(R.id.rlRoot).performClick();
        idle();
        ListFragment list = (ListFragment) screen(main);
        ListAdapter adapter = list.getListAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list.getListView());
            names.add(text(row, R.id.tvUsername));
            info.add(text(row, R.id.tvInfo));
        }
        main.onBackPressed();
        idle();
        return names;
    }

    private static List<String> sorted(List<String> names) {
        Collections.sort(names);
        return names;
    }

    @Test
    public void ext1ShowsTheTotalsAndListsThatTheDataGives_mainOpensNewAndLostFollowers() throws Exception {
        TestSupport.signIn();
        ActivityMain main = TestSupport.startMain();
        main.findViewById(R.id.vExt1).performClick();
        idle();
        View ext1 = screen(main).getView();
        assertEquals("2 total", text(ext1.findViewById(R.id.cbNonFollowers), R.id.tvTotal));
        assertEquals("2 total", text(ext1.findViewById(R.id.cbMutualFriends), R.id.tvTotal));
        assertEquals("2 total", text(ext1.findViewById(R.id.cbFans), R.id.tvTotal));
        assertEquals("4 total", text(ext1.findViewById(R.id.cbNewUsers), R.id.tvTotal));
        assertEquals("4 total", text(ext1.findViewById(R.id.cbAdvancedUsers), R.id.tvTotal));

        List<String> info = new ArrayList<String>();
        assertEquals(Arrays.asList("bob", "erin"), sorted(open(main, R.id.cbNonFollowers, info)));
        assertTrue(screen(main) instanceof ScreenExt1);
        assertEquals(Arrays.asList("alice", "dave"), sorted(open(main, R.id.cbMutualFriends, info)));
        assertEquals(Arrays.asList("carol", "frank"), sorted(open(main, R.id.cbFans, info)));
        info.clear();
        assertEquals(Arrays.asList("erin", "dave", "bob", "alice"), open(main, R.id.cbNewUsers, info));
        assertEquals(Arrays.asList("5", "4", "2", "1"), info);
        assertEquals(Arrays.asList("alice", "bob", "dave", "erin"), open(main, R.id.cbAdvancedUsers, info));

        main.onBackPressed();
        idle();
        JSONObject json = TestSupport.readData(data);
        json.put("followed_by", new JSONArray("[\"1\", \"3\", \"4\", \"7\", \"2\"]"));
        TestSupport.writeData(data, json);
        main.findViewById(R.id.btnUpdate).performClick();
        idle();
        assertEquals(Arrays.asList("bob", "grace"), sorted(open(main, R.id.cbFollowersPlus, info)));
        assertEquals(Arrays.asList("frank"), open(main, R.id.cbFollowersMinus, info));
    }
}
