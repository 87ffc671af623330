/*
 * Drives the list screens against TestSupport's stub. The first test signs in and opens
 * ScreenExt1. It checks each total and the names behind it, and the order and info column of the
 * new users list. It checks that a follow stored while the screen is open changes a total only
 * after Update, and reads the followers plus and minus lists after a second followers update. The
 * second test gives AdapterListCursor a hand-made cursor to check its day headers and view types.
 */
package ru.telnemex.followers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ru.telnemex.followers.TestSupport.idle;
import static ru.telnemex.followers.TestSupport.openList;
import static ru.telnemex.followers.TestSupport.screen;
import static ru.telnemex.followers.TestSupport.text;
import static ru.telnemex.followers.TestSupport.texts;

import android.database.MatrixCursor;
import android.view.View;
import android.widget.CursorAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.telnemex.followers.activity.ActivityMain;
import ru.telnemex.followers.fragment.ScreenExt1;
import ru.telnemex.followers.parts.Mode;
import ru.telnemex.followers.parts.utils.AdapterListCursor;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    @Rule
    public TestSupport.Stub stub = new TestSupport.Stub();

    /**
     * Sorted so that lists with no fixed order compare by content.
     */
    private static List<String> names(CursorAdapter list) {
        List<String> names = texts(list, R.id.tvUsername);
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
        // Each checkbox row carries its own tvTotal.
        assertEquals("2 total", text(ext1.findViewById(R.id.cbNonFollowers), R.id.tvTotal));
        assertEquals("2 total", text(ext1.findViewById(R.id.cbMutualFriends), R.id.tvTotal));
        assertEquals("2 total", text(ext1.findViewById(R.id.cbFans), R.id.tvTotal));
        assertEquals("4 total", text(ext1.findViewById(R.id.cbNewUsers), R.id.tvTotal));
        assertEquals("4 total", text(ext1.findViewById(R.id.cbAdvancedUsers), R.id.tvTotal));

        assertEquals(Arrays.asList("bob", "erin"), names(openList(main, R.id.cbNonFollowers)));
        assertTrue(screen(main) instanceof ScreenExt1);
        assertEquals(Arrays.asList("alice", "dave"), names(openList(main, R.id.cbMutualFriends)));
        assertEquals(Arrays.asList("carol", "frank"), names(openList(main, R.id.cbFans)));
        CursorAdapter new_users = openList(main, R.id.cbNewUsers);
        // Read unsorted, because the order of this list and its tvInfo values are what is checked.
        assertEquals(Arrays.asList("erin", "dave", "bob", "alice"), texts(new_users, R.id.tvUsername));
        assertEquals(Arrays.asList("5", "4", "2", "1"), texts(new_users, R.id.tvInfo));
        assertEquals(Arrays.asList("alice", "bob", "dave", "erin"), texts(openList(main, R.id.cbAdvancedUsers), R.id.tvUsername));
        // a follow stored while the screen is open counts after its Update
        main.getDB().addFollow("8", "henry", "Henry H", "", Mode.FOLLOWS);
        // The total read above was 2. The extra follow counts only once Update recounts, giving 3.
        screen(main).getView().findViewById(R.id.btnUpdate).performClick();
        assertEquals("3 total", text(screen(main).getView().findViewById(R.id.cbNonFollowers), R.id.tvTotal));

        main.onBackPressed();
        idle();
        // The stub's followers change before the second update, so the plus and minus lists
        // compare the new set with the first.
        stub.setFollowers("1", "3", "4", "7", "2");
        main.findViewById(R.id.btnUpdate).performClick();
        idle();
        assertEquals(Arrays.asList("bob", "grace"), names(openList(main, R.id.cbFollowersPlus)));
        assertEquals(Arrays.asList("frank"), names(openList(main, R.id.cbFollowersMinus)));
    }

    @Test
    public void eachDayStartsWithItsHeaderInAnyOrderTheRowsAreMade() {
        long now = System.currentTimeMillis();
        // One day in milliseconds, 86400000.
        long day = 24 * 60 * 60 * 1000L;
        MatrixCursor rows = new MatrixCursor(new String[] { "_id", "fat", "name", "funa", "ava" });
        // alice and bob are both just over two days old and share one header; carol, five days
        // old, gets her own.
        rows.addRow(new Object[] { 1, now - 2 * day - 60000, "alice", "", "" });
        rows.addRow(new Object[] { 2, now - 2 * day - 120000, "bob", "", "" });
        rows.addRow(new Object[] { 3, now - 5 * day, "carol", "", "" });
        AdapterListCursor list = new AdapterListCursor(RuntimeEnvironment.getApplication(), rows);
        // scrolling up makes the rows from the last to the first
        View carol = list.getView(2, null, null);
        View bob = list.getView(1, null, null);
        View alice = list.getView(0, null, null);
        // The header goes on the first row of each day, even though alice's view is made last.
        assertEquals("2d", text(alice, R.id.tvDuration));
        // bob is second in his day and has no duration view at all.
        assertNull(bob.findViewById(R.id.tvDuration));
        assertEquals("5d", text(carol, R.id.tvDuration));
        // the list recycles a row only for a row of the same type
        assertEquals(Arrays.asList(1, 0, 1), Arrays.asList(list.getItemViewType(0), list.getItemViewType(1), list.getItemViewType(2)));
        // alice's header view, recycled for carol, shows carol's own day.
        assertEquals("5d", text(list.getView(2, alice, null), R.id.tvDuration));
    }
}
