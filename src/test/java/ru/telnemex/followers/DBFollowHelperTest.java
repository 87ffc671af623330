/*
 * Exercises DBFollowHelper directly on Robolectric's SQLite, using a parsed but unsaved user. Each
 * update is bracketed by startUpdate and stopUpdate. The tests check how successive updates,
 * failed ones included, feed the new and lost lists, and how the follows and followers sets
 * combine into the joined lists. They also check how like and comment counts form the audience
 * lists, how distances filter the publish lists, and that a version 1 database keeps its rows when
 * opened.
 */
package ru.telnemex.followers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.telnemex.followers.DBFollowHelper.GetMode;
import ru.telnemex.followers.parts.Mode;
import ru.telnemex.followers.parts.utils.User;

@RunWith(RobolectricTestRunner.class)
public class DBFollowHelperTest {
    private Context context;
    private User user;
    private DBFollowHelper db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        user = new User(context);
        user.parseJSON("{\"access_token\": \"t\", \"user\": {\"id\": \"100\", \"username\": \"telnemex\","
                + " \"full_name\": \"\", \"profile_picture\": \"\", \"bio\": \"\", \"website\": \"\"}}");
        db = new DBFollowHelper(context, user);
    }

    @After
    public void tearDown() {
        db.close();
    }

    /**
     * Reads and closes the cursor, then sorts the names so assertions ignore row order.
     */
    private static List<String> names(Cursor cursor) {
        List<String> names = new ArrayList<String>();
        while (cursor.moveToNext()) {
            names.add(cursor.getString(cursor.getColumnIndexOrThrow(DBFollowHelper.COLUMN_USERNAME)));
        }
        cursor.close();
        Collections.sort(names);
        return names;
    }

    /**
     * Runs one update of a mode: each name becomes a row with id "id_" plus the name, and success
     * decides what stopUpdate is told.
     */
    private void load(Mode mode, boolean success, String... names) {
        db.startUpdate(mode);
        for (String name : names) {
            db.addFollow("id_" + name, name, "", "", mode);
        }
        db.stopUpdate(success);
    }

    @Test
    public void newAndLostFollowersThroughSeveralUpdates() {
        db.open();
        load(Mode.FOLLOWERS, true, "a", "b");
        // The first update has nothing to compare with, so it reports no new and no lost rows.
        assertEquals(Collections.emptyList(), names(db.getCursor(GetMode.NEW, Mode.FOLLOWERS)));
        assertEquals(Collections.emptyList(), names(db.getCursor(GetMode.LOST, Mode.FOLLOWERS)));

        load(Mode.FOLLOWERS, true, "a", "c");
        // The second update, a and c against a and b, makes c new and b lost, while ALL still
        // holds all three names.
        assertEquals(Arrays.asList("c"), names(db.getCursor(GetMode.NEW, Mode.FOLLOWERS)));
        assertEquals(Arrays.asList("b"), names(db.getCursor(GetMode.LOST, Mode.FOLLOWERS)));
        assertEquals(Arrays.asList("a", "b", "c"), names(db.getCursor(GetMode.ALL, Mode.FOLLOWERS)));

        // a failed update, which found a, b and c gone, leaves the shown set as it was
        load(Mode.FOLLOWERS, false, "d");
        assertEquals(Arrays.asList("b"), names(db.getCursor(GetMode.LOST, Mode.FOLLOWERS)));

        // Compared with the last committed set, a and c, this update loses a; b, lost before, is
        // lost no longer.
        load(Mode.FOLLOWERS, true, "b", "c", "d");
        assertEquals(Arrays.asList("a"), names(db.getCursor(GetMode.LOST, Mode.FOLLOWERS)));
    }

    @Test
    public void joinListsAndAudience() {
        db.open();
        load(Mode.FOLLOWS, true, "a", "b");
        load(Mode.FOLLOWERS, true, "b", "c");
        // With follows a, b and followers b, c: a is followed but does not follow back, b is on
        // both lists, and c only follows.
        assertEquals(Arrays.asList("a"), names(db.getCursorNonFollowers()));
        assertEquals(Arrays.asList("b"), names(db.getCursorMutualFriends()));
        assertEquals(Arrays.asList("c"), names(db.getCursorFans()));

        db.addLikes("id_x", "x", "", "", 1);
        db.addLikes("id_b", "b", "", "", 1);
        db.addLikes("id_x", "x", "", "", 1);
        db.addComments("id_b", "b", "", "", 1);
        // x liked twice and is on neither list; b liked, commented and is on both. Only x is a
        // secret admirer.
        assertEquals(Arrays.asList("x"), names(db.getCursorSecretAdmirers()));
        assertEquals(Arrays.asList("b"), names(db.getCursorCommenters()));
        db.startUpdateLikers();
        // After startUpdateLikers no likers are left.
        assertEquals(Collections.emptyList(), names(db.getCursorLikers()));

        db.setDistance("id_a", 12.6);
        db.setDistance("id_b", -1);
        // b's distance of -1 keeps it out of the afar list, and a's 12.6 comes back as 13.
        Cursor afar = db.getCursorPublishAfar("id_a", "id_b");
        assertTrue(afar.moveToFirst());
        assertEquals(13, afar.getInt(afar.getColumnIndexOrThrow(DBFollowHelper.COLUMN_DISTANCE)));
        assertEquals(1, afar.getCount());
        afar.close();
        // Called with no ids, the proximity query gives null instead of an empty cursor.
        assertNull(db.getCursorPublishProximity());
    }

    @Test
    public void upgradeFromVersion1KeepsTheRows() {
        // Builds a version 1 database by hand under the same file name, with one table per Mode
        // holding the old columns and one row each.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("telnemex"), null);
        for (Mode mode : Mode.values()) {
            old.execSQL("create table " + mode + "(_id integer primary key autoincrement, uid text, name text,"
                    + " funa text, ava text, fn1 integer, fl1 integer, fn2 integer, fl2 integer);");
            old.execSQL("insert into " + mode + "(uid, name, funa, ava, fn1, fl1, fn2, fl2) values ('1', 'a', '', '', 0, 0, 0, 0)");
        }
        old.setVersion(1);
        old.close();

        db.open();
        Cursor follows = db.getCursor(GetMode.ALL, Mode.FOLLOWS);
        assertTrue(follows.moveToFirst());
        assertEquals("a", follows.getString(follows.getColumnIndexOrThrow(DBFollowHelper.COLUMN_USERNAME)));
        // After the upgrade, old rows have a positive add time and a distance of -1.
        assertTrue(follows.getLong(follows.getColumnIndexOrThrow(DBFollowHelper.COLUMN_FLAG_ADD_TIME)) > 0);
        assertEquals(-1, follows.getInt(follows.getColumnIndexOrThrow(DBFollowHelper.COLUMN_DISTANCE)));
        follows.close();
        assertEquals(Arrays.asList("a"), names(db.getCursor(GetMode.ALL, Mode.FOLLOWERS)));
        db.addLikes("1", "a", "", "", 1);
        // The likers table also works after the upgrade.
        assertEquals(Arrays.asList("a"), names(db.getCursorLikers()));
    }
}
