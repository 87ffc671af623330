/*
 * Checks the stored User first. If it is not valid, the activity hands over to ActivityLogin and
 * finishes before any view, database or billing setup. Otherwise it opens one DBFollowHelper for
 * the user, loads an interstitial ad and starts IabHelper billing, and its fragments reach all
 * three through the getters. Screens and lists are swapped into flContainer on the back stack.
 * showList picks a DBFollowHelper query for a ListName and tells AdapterListCursor which columns
 * to show.
 */
package ru.telnemex.followers.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import ru.telnemex.followers.DBFollowHelper;
import ru.telnemex.followers.R;
import ru.telnemex.followers.billing.Constants;
import ru.telnemex.followers.fragment.ScreenExt1;
import ru.telnemex.followers.fragment.ScreenExt2;
import ru.telnemex.followers.fragment.ScreenMain;
import ru.telnemex.followers.parts.ListName;
import ru.telnemex.followers.parts.Mode;
import ru.telnemex.followers.parts.utils.AdapterListCursor;
import ru.telnemex.followers.parts.utils.User;
import ru.telnemex.followers.util.IabHelper;
import ru.telnemex.followers.util.IabResult;

/**
 * Hosts the screens and the lists; sends a user who is not signed in to ActivityLogin.
 */
public class ActivityMain extends FragmentActivity {

	public InterstitialAd interstitial;

	private User user;
	private DBFollowHelper db;
	private IabHelper mHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user = new User(this);
		if (!user.isValid()) {
			startActivity(new Intent(this, ActivityLogin.class));
			finish();
			// Returning here stops the rest of onCreate, so db and mHelper stay null and onDestroy
			// has to check them.
			return;
		}
		setContentView(R.layout.activity_main);

		db = new DBFollowHelper(this, user);
		db.open();

		interstitial = new InterstitialAd(this);
		interstitial.loadAd(new AdRequest.Builder().build());

		mHelper = new IabHelper(this, Constants.KEY);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (result.isFailure()) {
					Log.d("ActivityMain", "Billing setup failed: " + result);
				}
			}
		});

		// On recreation the fragment manager restores the shown fragments itself, so adding
		// ScreenMain again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.flContainer, new ScreenMain()).commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Activity results go to IabHelper first. Only results it does not claim, or every result
		// when mHelper was never made, reach the superclass.
		if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		if (db != null) {
			db.close();
		}
		if (mHelper != null) {
			mHelper.dispose();
		}
		super.onDestroy();
	}

	public DBFollowHelper getDB() {
		return db;
	}

	public User getCurrentUser() {
		return user;
	}

	public IabHelper getmHelper() {
		return mHelper;
	}

	public void setScreenExt1() {
		setScreen(new ScreenExt1());
	}

	public void setScreenExt2() {
		setScreen(new ScreenExt2());
	}

	/**
	 * Shows the list's rows, or nothing when the list has none to give (the publish lists without
	 * ids).
	 */
	public void showList(ListName list, String... ids) {
		Cursor cursor = null;
		// By default rows show their add date. The two user lists also show the time, the liker
		// lists drop the date, and the two publish lists show the distance.
		boolean use_date = true;
		boolean use_distance = false;
		boolean use_time = false;
		switch (list) {
		case FOLLOWERS_PLUS:
			cursor = db.getCursor(DBFollowHelper.GetMode.NEW, Mode.FOLLOWERS);
			break;
		case FOLLOWERS_MINUS:
			cursor = db.getCursor(DBFollowHelper.GetMode.LOST, Mode.FOLLOWERS);
			break;
		case NON_FOLLOWERS:
			cursor = db.getCursorNonFollowers();
			break;
		case MUTUAL_FRIENDS:
			cursor = db.getCursorMutualFriends();
			break;
		case FANS:
			cursor = db.getCursorFans();
			break;
		case NEW_USERS:
			cursor = db.getCursorNewUsers();
			use_time = true;
			break;
		case ADVANCED_USERS:
			cursor = db.getCursorAdvancedUsers();
			use_time = true;
			break;
		// likers and commenters are stored with no add time
		case TOP_LIKERS:
			cursor = db.getCursorLikers();
			use_date = false;
			break;
		case TOP_COMMENTS:
			cursor = db.getCursorCommenters();
			use_date = false;
			break;
		case SECRET_ADMIRERS:
			cursor = db.getCursorSecretAdmirers();
			use_date = false;
			break;
		case PUBLISH_FROM_AFAR:
			// ids go straight to the query. Called with none, the query can give null, as the
			// tests show for proximity, and the check below then leaves the screen unchanged.
			cursor = db.getCursorPublishAfar(ids);
			use_distance = true;
			break;
		case PUBLISH_BY_PROXIMITY:
			cursor = db.getCursorPublishProximity(ids);
			use_distance = true;
			break;
		}
		// No cursor means no new screen, so the current one stays.
		if (cursor == null) {
			return;
		}
		AdapterListCursor adapter = new AdapterListCursor(this, cursor);
		adapter.setUseDate(use_date);
		adapter.setUseDistance(use_distance);
		adapter.setUseTime(use_time);
		ListFragment fragment = new ListFragment();
		fragment.setListAdapter(adapter);
		setScreen(fragment);
	}

	/**
	 * replace swaps out the shown fragment, and addToBackStack lets Back restore it.
	 */
	private void setScreen(Fragment screen) {
		getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, screen).addToBackStack(null).commit();
	}
}
