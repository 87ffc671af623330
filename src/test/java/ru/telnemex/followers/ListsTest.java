package ru.telnemex.followers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.telnemex.followers.TestSupport.idle;
import static ru.telnemex.followers.TestSupport.openList;
import static ru.telnemex.followers.TestSupport.screen;
import static ru.telnemex.followers.TestSupport.text;
import static ru.telnemex.followers.TestSupport.texts;

import android.view.View;
import android.widget.CursorAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.telnemex.followers.activity.ActivityMain;
import ru.telnemex.followers.fragment.ScreenExt1;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    @Rule
    public TestSupport.Stub stub = new TestSupport.Stub();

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
        assertEquals(Arrays.asList("erin", "dave", "bob", "alice"), texts(new_users, R.id.tvUsername));
        assertEquals(Arrays.asList("5", "4", "2", "1"), texts(new_users, R.id.tvInfo));
        assertEquals(Arrays.asList("alice", "bob", "dave", "erin"), texts(openList(main, R.id.cbAdvancedUsers), R.id.tvUsername));

        main.onBackPressed();
        idle();
        stub.setFollowers("1", "3", "4", "7", "2");
        main.findViewById(R.id.btnUpdate).performClick();
        idle();
        assertEquals(Arrays.asList("bob", "grace"), names(openList(main, R.id.cbFollowersPlus)));
        assertEquals(Arrays.asList("frank"), names(openList(main, R.id.cbFollowersMinus)));
    }
}
