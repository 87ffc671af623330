/*
 * Shows counters for five follower categories read from the local database and opens the matching
 * list when one is tapped. The database handle comes from the hosting ActivityMain in
 * onViewCreated, after which updateCounters counts each category's cursor and writes the totals
 * onto the buttons; the update button repeats that count. When the activity has an interstitial
 * loaded, a tap shows it and remembers the chosen list in flag_show_list, and onResume opens that
 * list afterwards; otherwise the list opens at once. onCreate also reports a screen view to the
 * application's analytics tracker.
 */
package ru.telnemex.followers.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ru.telnemex.followers.DBFollowHelper;
import ru.telnemex.followers.FoolowerApplication;
import ru.telnemex.followers.R;
import ru.telnemex.followers.activity.ActivityMain;
import ru.telnemex.followers.parts.CompositeButtonExt;
import ru.telnemex.followers.parts.ListName;

public class ScreenExt1 extends Fragment implements View.OnClickListener {
    
    public static final int PROGRESS_GET_USER_DATA = -10;
    
    /**
     * Set in onViewCreated, so updateCounters can run only after the view exists.
     */
    private DBFollowHelper db;
    
    private CompositeButtonExt cbNonFollowers;
    private CompositeButtonExt cbMutualFriends;
    private CompositeButtonExt cbFans;
    private CompositeButtonExt cbNewUsers;
    private CompositeButtonExt cbAdvancedUsers;
    private Button btnUpdate;
    
    private int total_non_followers;
    private int total_mutual_friends;
    private int total_fans;
    private int total_new_users;
    private int total_advanced_users;
    //список, который нужно показать после закрытия рекламы
    private ListName flag_show_list;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //запускаем записывать экран
        Tracker tracker = ((FoolowerApplication)getActivity().getApplication()).getDefaultTracker();
        // The screen name is the class's simple name, so each screen is reported under its own
        // name.
        tracker.setScreenName(getClass().getSimpleName());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
    
    /**
     * Генерация View.
     * @param inflater - Генератор Views
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View root = inflater.inflate(R.layout.screen_ext1, container, false);
        
        cbNonFollowers = (CompositeButtonExt)root.findViewById(R.id.cbNonFollowers);
        cbMutualFriends = (CompositeButtonExt)root.findViewById(R.id.cbMutualFriends);
        cbFans = (CompositeButtonExt)root.findViewById(R.id.cbFans);
        cbNewUsers = (CompositeButtonExt)root.findViewById(R.id.cbNewUsers);
        cbAdvancedUsers = (CompositeButtonExt)root.findViewById(R.id.cbAdvancedUsers);
        btnUpdate = (Button)root.findViewById(R.id.btnUpdate);
        
        cbNonFollowers.setOnClickListener(this);
        cbMutualFriends.setOnClickListener(this);
        cbFans.setOnClickListener(this);
        cbNewUsers.setOnClickListener(this);
        cbAdvancedUsers.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);
        
        return root;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // Fetched from the activity each time the view is created, before the first count below
        // needs it.
        db = getActivityMain().getDB();
        
        cbNonFollowers.setTitle(R.string.non_followers);
        cbMutualFriends.setTitle(R.string.mutual_friends);
        cbFans.setTitle(R.string.fans);
        cbNewUsers.setTitle(R.string.new_users);
        cbAdvancedUsers.setTitle(R.string.advanced_users);
        
        updateCounters();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Set only when a tap showed the interstitial, and cleared after use so a later resume
        // does not reopen the same list.
        if (flag_show_list != null) {
            getActivityMain().showList(flag_show_list);
            flag_show_list = null;
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
 
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.cbNonFollowers:
            // If an ad is ready, it is shown and the list is deferred to onResume; otherwise the
            // list opens immediately. The cases below follow the same pattern, each for its own
            // list.
            if (getActivityMain().interstitial.isLoaded()) {
                getActivityMain().interstitial.show();
                flag_show_list = ListName.NON_FOLLOWERS;
            } else {
                getActivityMain().showList(ListName.NON_FOLLOWERS);
            }
            break;
        case R.id.cbMutualFriends:
            if (getActivityMain().interstitial.isLoaded()) {
                getActivityMain().interstitial.show();
                flag_show_list = ListName.MUTUAL_FRIENDS;
            } else {
                getActivityMain().showList(ListName.MUTUAL_FRIENDS);
            }
            break;
        case R.id.cbFans:
            if (getActivityMain().interstitial.isLoaded()) {
                getActivityMain().interstitial.show();
                flag_show_list = ListName.FANS;
            } else {
                getActivityMain().showList(ListName.FANS);
            }
            break;
        case R.id.cbNewUsers:
            if (getActivityMain().interstitial.isLoaded()) {
                getActivityMain().interstitial.show();
                flag_show_list = ListName.NEW_USERS;
            } else {
                getActivityMain().showList(ListName.NEW_USERS);
            }
            break;
        case R.id.cbAdvancedUsers:
            if (getActivityMain().interstitial.isLoaded()) {
                getActivityMain().interstitial.show();
                flag_show_list = ListName.ADVANCED_USERS;
            } else {
                getActivityMain().showList(ListName.ADVANCED_USERS);
            }
            break;
        case R.id.btnUpdate:
            updateCounters();
            break;
        }
    }
    
    /**
     * The cast requires the fragment to be attached to ActivityMain; any other host throws
     * ClassCastException.
     */
    private ActivityMain getActivityMain() {
        return (ActivityMain) getActivity();
    }
    
    /**
     * Принудительное обновление счетчиков
     */
    private void updateCounters(){
        // Each cursor is used only for its row count and is closed right after, so no cursor stays
        // open between refreshes.
        Cursor cursor = db.getCursorNonFollowers();
        total_non_followers = cursor.getCount();
        cursor.close();
        
        cursor = db.getCursorMutualFriends();
        total_mutual_friends = cursor.getCount();
        cursor.close();
        
        cursor = db.getCursorFans();
        total_fans = cursor.getCount();
        cursor.close();
        
        cursor = db.getCursorNewUsers();
        total_new_users = cursor.getCount();
        cursor.close();
        
        cursor = db.getCursorAdvancedUsers();
        total_advanced_users = cursor.getCount();
        cursor.close();
        
        // Each label is the count, a space and this localized word; for example, 12 non-followers
        // gives "12 " followed by the total string.
        String total = getResources().getString(R.string.total);
        
        cbNonFollowers.setTotal(total_non_followers+" "+total);
        cbMutualFriends.setTotal(total_mutual_friends+" "+total);
        cbFans.setTotal(total_fans+" "+total);
        cbNewUsers.setTotal(total_new_users+" "+total);
        cbAdvancedUsers.setTotal(total_advanced_users+" "+total);
    }
}
