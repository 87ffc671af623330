/*
 * Binds rows of a user cursor to list items, showing username, full name and avatar, plus an
 * optional distance or id line. Rows are grouped by whole days since each row's add time. When a
 * row's day-age differs from the row above and date mode is on, the row gets a header layout
 * showing its age, such as 3d. newView, bindView and getItemViewType all make this same test
 * through daysBefore, which peeks at the previous row, so view types match the inflated layouts.
 */
package ru.telnemex.followers.parts.utils;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ru.telnemex.followers.DBFollowHelper;
import ru.telnemex.followers.R;

public class AdapterListCursor extends CursorAdapter {
    /**
     * Both are milliseconds; DAY is 86,400,000, which fits in an int before widening to long.
     */
    private static final long DAY = 1000 * 60 * 60 * 24;
    private static final long MINUTE = 1000 * 60;
    private LayoutInflater inflater;
    private boolean use_date = true;
    private boolean use_distance = false;
    private boolean use_time = false;

    public AdapterListCursor(Context context, Cursor cursor) {
        super(context, cursor, 0);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(final Context context, Cursor cursor, ViewGroup parent) {
        long current_time = System.currentTimeMillis();
        long save_time = cursor.getLong(cursor.getColumnIndexOrThrow(DBFollowHelper.COLUMN_FLAG_ADD_TIME));
        // Ages are whole numbers: a row added 90 minutes ago has minutes 90 and days 0.
        long dt = current_time - save_time;
        int days = (int) (dt / DAY);
        int minutes = (int) (dt / MINUTE);
        int day_before = daysBefore(cursor);
        View v;
        // A header is chosen only when the row is at least a minute old, its day-age differs from
        // the previous row's and use_date is set. The first row compares against 0, so a first row
        // 2 days old gets a header while one 5 hours old does not.
        if (minutes > 0) {
            if (days != day_before) {
                if (use_date) {
                    v = inflater.inflate(R.layout.item_list_ext_top, parent, false);
                } else {
                    v = inflater.inflate(R.layout.item_list, parent, false);
                }
            } else {
                v = inflater.inflate(R.layout.item_list, parent, false);
            }
        } else {
            v = inflater.inflate(R.layout.item_list, parent, false);
        }
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        long current_time = System.currentTimeMillis();
        long save_time = cursor.getLong(cursor.getColumnIndexOrThrow(DBFollowHelper.COLUMN_FLAG_ADD_TIME));
        long dt = current_time - save_time;
        int days = (int) (dt / DAY);
        int minutes = (int) (dt / MINUTE);
        int day_before = daysBefore(cursor);
        String username = cursor.getString(cursor.getColumnIndexOrThrow(DBFollowHelper.COLUMN_USERNAME));
        String full_name = cursor.getString(cursor.getColumnIndexOrThrow(DBFollowHelper.COLUMN_FULL_NAME));
        String avatar = cursor.getString(cursor.getColumnIndexOrThrow(DBFollowHelper.COLUMN_AVATAR));
        TextView tvUsername = (TextView) view.findViewById(R.id.tvUsername);
        TextView tvFullName = (TextView) view.findViewById(R.id.tvFullname);
        TextView tvInfo = (TextView) view.findViewById(R.id.tvInfo);
        ImageView ivAvatar = (ImageView) view.findViewById(R.id.ivAvatar);
        tvUsername.setText(username);
        tvFullName.setText(full_name);
        // use_distance wins over use_time when both are set; with neither, the info line is
        // hidden.
        if (use_distance) {
            int distance = cursor.getInt(cursor.getColumnIndexOrThrow(DBFollowHelper.COLUMN_DISTANCE));
            tvInfo.setText("" + distance + " km");
        } else if (use_time) {
            String id = cursor.getString(cursor.getColumnIndexOrThrow(DBFollowHelper.COLUMN_ID));
            tvInfo.setText(id);
        } else {
            tvInfo.setVisibility(View.GONE);
        }

        // Without an avatar URL the default drawable is shown and the username goes into the
        // view's tag.
        if (avatar != null && !avatar.isEmpty()) {
            Utils.setImageFromWeb(ivAvatar, avatar, username, R.drawable.avatar);
        } else {
            ivAvatar.setImageResource(R.drawable.avatar);
            ivAvatar.setTag(username);
        }
        // Repeats the test from newView, so the duration text is written only into rows given the
        // header layout; a row 3 days old under a row 1 day old reads 3d.
        if (minutes > 0 && days != day_before && use_date) {
            String duration = days + "d";
            try {
                TextView tvDuration = (TextView) view.findViewById(R.id.tvDuration);
                tvDuration.setText(duration);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getCount() {
        return getCursor().getCount();
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is the plain item and type 1 the header item, as getItemViewType assigns them.
        return 2;
    }

    /**
     * 1 for a row that newView gives the header layout, so that a recycled row has the right one.
     */
    @Override
    public int getItemViewType(int position) {
        Cursor cursor = getCursor();
        // The move is needed because daysBefore works from the cursor's current position.
        cursor.moveToPosition(position);
        long dt = System.currentTimeMillis() - cursor.getLong(cursor.getColumnIndexOrThrow(DBFollowHelper.COLUMN_FLAG_ADD_TIME));
        return use_date && dt / MINUTE > 0 && (int) (dt / DAY) != daysBefore(cursor) ? 1 : 0;
    }

    /**
     * The day-age of the row before the cursor's one, 0 for the first row; the cursor stays where
     * it was.
     */
    private int daysBefore(Cursor cursor) {
        int position = cursor.getPosition();
        if (position == 0) {
            return 0;
        }
        cursor.moveToPosition(position - 1);
        long dt = System.currentTimeMillis() - cursor.getLong(cursor.getColumnIndexOrThrow(DBFollowHelper.COLUMN_FLAG_ADD_TIME));
        // Restoring the position matters because every caller goes on reading columns from the
        // current row.
        cursor.moveToPosition(position);
        return (int) (dt / DAY);
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than a row object; getItemId does the same, so ids
        // follow positions, not rows.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setUseDate(boolean use) {
        this.use_date = use;
    }

    public void setUseDistance(boolean use) {
        this.use_distance = use;
    }

    public void setUseTime(boolean use) {
        this.use_time = use;
    }


}
