/*
 * Loads the authorize page in a WebView and watches where it navigates. When a navigation reaches
 * REDIRECT_URI, its code parameter goes to API.getAccessToken on a pool thread, and the answer is
 * handled back on the main thread. A readable answer is saved and ActivityMain replaces this
 * screen. Anything else shows a message and reloads the page.
 */
package ru.telnemex.followers.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.telnemex.followers.API;
import ru.telnemex.followers.R;
import ru.telnemex.followers.auth.Constants;
import ru.telnemex.followers.dialogues.DialogMessage;
import ru.telnemex.followers.parts.utils.User;

/**
 * Instagram sign-in: its page sends a code to the redirect uri, the code is exchanged for the
 * user's access token and the user is stored.
 */
public class ActivityLogin extends FragmentActivity {

	private WebView wvLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		wvLogin = (WebView) findViewById(R.id.wvLogin);
		wvLogin.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith(Constants.REDIRECT_URI)) {
					// Pages other than the redirect load in the WebView as normal.
					return false;
				}
				signIn(Uri.parse(url).getQueryParameter("code"));
				// Returning true keeps the WebView from loading the redirect address itself.
				return true;
			}
		});
		wvLogin.loadUrl(API.getAuthorizeUrl());
	}

	private void signIn(final String code) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return API.getAccessToken(code);
			}

			@Override
			protected void onPostExecute(String answer) {
				User user = new User(ActivityLogin.this);
				// A failed exchange arrives here as null.
				if (user.parseJSON(answer)) {
					user.save(ActivityLogin.this);
					startActivity(new Intent(ActivityLogin.this, ActivityMain.class));
					finish();
				} else {
					new DialogMessage(getString(R.string.login_fail), 0).usePositiveButton(true)
							.show(getSupportFragmentManager());
					wvLogin.loadUrl(API.getAuthorizeUrl());
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
