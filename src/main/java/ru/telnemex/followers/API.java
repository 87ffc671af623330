/*
 * Builds every request address from host(), sends it through request and parses the answer as
 * JSON. The load methods walk pages by following each answer's pagination next_url until none is
 * left. They write what they read into PreferenceAdapter, DBFollowHelper or the given User instead
 * of returning it. Each load turns any exception into a result code through failure, so a
 * LimitException raised for HTTP 429 becomes RESULT_LIMIT. getAuthorizeUrl and getAccessToken form
 * the sign-in pair: the page opened by the first returns a code, and the second exchanges that
 * code.
 */
package ru.telnemex.followers;

import android.content.Context;
import android.location.Location;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import ru.telnemex.followers.auth.Constants;
import ru.telnemex.followers.parts.Mode;
import ru.telnemex.followers.parts.utils.AsyncProcess;
import ru.telnemex.followers.parts.utils.PreferenceAdapter;
import ru.telnemex.followers.parts.utils.User;
import ru.telnemex.followers.parts.utils.Utils;

/**
 * Client of Instagram's v1 API. The host is the system property "api.host", by default Instagram's
 * own. Loads answer RESULT_SUCCESS, RESULT_LIMIT when the server says too many requests (HTTP
 * 429), or RESULT_FAIL.
 */
public class API {

	public static final int RESULT_SUCCESS = 7000;
	public static final int RESULT_FAIL = 7001;
	public static final int RESULT_LIMIT = 7002;

	/**
	 * Both the connect timeout and the read timeout get this value in milliseconds, so each stage
	 * may take up to 15 s.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * Stands for an HTTP 429 answer. Because it is an IOException, it passes through request's
	 * throws clause, and only failure tells it apart.
	 */
	private static class LimitException extends IOException {
	}

	/**
	 * The property is read on every call, so setting it moves every later request to the new host,
	 * sign-in included.
	 */
	private static String host() {
		return System.getProperty("api.host", "https://api.instagram.com");
	}

	/**
	 * The parameters are URL-encoded. The page it opens returns to REDIRECT_URI with a code query
	 * parameter.
	 */
	public static String getAuthorizeUrl() {
		return host() + "/oauth/authorize/?client_id=" + encode(Constants.CLIENT_ID)
				+ "&redirect_uri=" + encode(Constants.REDIRECT_URI) + "&response_type=code";
	}

	/**
	 * Exchanges the code of the sign-in page for the answer that User.parseJSON reads; null when
	 * the exchange fails.
	 */
	public static String getAccessToken(String code) {
		// Any exception, whether from encoding, the network or a non-200 answer, is printed and
		// turned into null.
		try {
			String body = "client_id=" + encode(Constants.CLIENT_ID)
					+ "&client_secret=" + encode(Constants.CLIENT_SECRET)
					+ "&grant_type=authorization_code"
					+ "&redirect_uri=" + encode(Constants.REDIRECT_URI)
					+ "&code=" + encode(code);
			// Passing a body makes request send a form POST instead of a GET.
			return request(host() + "/oauth/access_token", body);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Stores the account's follows, followers and media counts and its picture.
	 */
	public static int loadUserInfo(Context context, User user) {
		try {
			// A missing key throws where it is read. Counts stored before that point stay stored,
			// the rest are skipped, and the call ends in RESULT_FAIL.
			JSONObject data = get(host() + "/v1/users/self/?access_token=" + token(user)).getJSONObject("data");
			JSONObject counts = data.getJSONObject("counts");
			PreferenceAdapter.setInt(context, PreferenceAdapter.FLAG_FOLLOWS, counts.getInt("follows"));
			PreferenceAdapter.setInt(context, PreferenceAdapter.FLAG_FOLLOWERS, counts.getInt("followed_by"));
			PreferenceAdapter.setInt(context, PreferenceAdapter.FLAG_MEDIA, counts.getInt("media"));
			user.setAndSavePicture(context, data.optString("profile_picture"));
			return RESULT_SUCCESS;
		} catch (Exception e) {
			return failure(e);
		}
	}

	/**
	 * Adds every page of the account's follows or followers to db, reporting each page's size.
	 */
	public static int loadFollowData(Context context, User user, Mode mode, DBFollowHelper db, AsyncProcess process) {
		// Any mode other than FOLLOWS reads the followers list.
		String list = mode == Mode.FOLLOWS ? "follows" : "followed-by";
		String url = host() + "/v1/users/self/" + list + "?access_token=" + token(user);
		try {
			// nextUrl gives null on the last page, and isEmptyString treats that as the end. An
			// empty next_url also ends the loop.
			while (!Utils.isEmptyString(url)) {
				JSONObject page = get(url);
				JSONArray data = page.getJSONArray("data");
				for (int i = 0; i < data.length(); i++) {
					JSONObject follow = data.getJSONObject(i);
					db.addFollow(follow.getString("id"), follow.getString("username"),
							follow.optString("full_name"), follow.optString("profile_picture"), mode);
				}
				// Progress is counted in rows: pages of 50 and 12 publish 50 and then 12.
				process.publishProgressProcess(data.length());
				url = nextUrl(page);
			}
			return RESULT_SUCCESS;
		} catch (Exception e) {
			// Rows from pages already read stay in db when a later page fails.
			return failure(e);
		}
	}

	/**
	 * Counts every like and comment on the account's media into db, reporting each media.
	 */
	public static int loadExt2Data(Context context, User user, DBFollowHelper db, AsyncProcess process) {
		String url = host() + "/v1/users/self/media/recent?access_token=" + token(user);
		try {
			while (!Utils.isEmptyString(url)) {
				JSONObject page = get(url);
				JSONArray media = page.getJSONArray("data");
				for (int i = 0; i < media.length(); i++) {
					// Each media costs two more requests, one for likes and one for comments. One
					// page of 3 media therefore makes 1 + 3 × 2 = 7 requests before the next page.
					String media_url = host() + "/v1/media/" + encode(media.getJSONObject(i).getString("id"));
					// Each like is passed to db with a count of 1.
					JSONArray likes = get(media_url + "/likes?access_token=" + token(user)).getJSONArray("data");
					for (int l = 0; l < likes.length(); l++) {
						JSONObject liker = likes.getJSONObject(l);
						db.addLikes(liker.getString("id"), liker.getString("username"),
								liker.optString("full_name"), liker.optString("profile_picture"), 1);
					}
					JSONArray comments = get(media_url + "/comments?access_token=" + token(user)).getJSONArray("data");
					for (int c = 0; c < comments.length(); c++) {
						// The commenter is the from object inside each comment.
						JSONObject author = comments.getJSONObject(c).getJSONObject("from");
						db.addComments(author.getString("id"), author.getString("username"),
								author.optString("full_name"), author.optString("profile_picture"), 1);
					}
					// Progress counts media, not likes or comments.
					process.publishProgressProcess(1);
				}
				url = nextUrl(page);
			}
			return RESULT_SUCCESS;
		} catch (Exception e) {
			return failure(e);
		}
	}

	/**
	 * Kilometres from location to the place of the user's first geotagged recent media; -1 with no
	 * location, no such media or a failed request.
	 */
	public static double getDistance(User user, Location location, String id) {
		// Without a location there is nothing to measure from, so no request is sent.
		if (location == null) {
			return -1;
		}
		try {
			JSONArray media = get(host() + "/v1/users/" + encode(id) + "/media/recent?access_token=" + token(user)).getJSONArray("data");
			for (int i = 0; i < media.length(); i++) {
				JSONObject place = media.getJSONObject(i).optJSONObject("location");
				// Media with no location object, or with one that lacks a coordinate, are skipped.
				// The first media that has both coordinates decides the result.
				if (place != null && place.has("latitude") && place.has("longitude")) {
					// distanceBetween writes metres into the first element, so 12600 m returns
					// 12.6 km.
					float[] meters = new float[1];
					Location.distanceBetween(location.getLatitude(), location.getLongitude(),
							place.getDouble("latitude"), place.getDouble("longitude"), meters);
					return meters[0] / 1000.0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when no media had coordinates or when any step threw.
		return -1;
	}

	private static int failure(Exception e) {
		e.printStackTrace();
		// Every other exception, JSON errors included, maps to RESULT_FAIL.
		return e instanceof LimitException ? RESULT_LIMIT : RESULT_FAIL;
	}

	private static String nextUrl(JSONObject page) {
		JSONObject pagination = page.optJSONObject("pagination");
		// A missing pagination object and a missing next_url both give null, which the load loops
		// take as the last page.
		return pagination == null ? null : pagination.optString("next_url", null);
	}

	private static String token(User user) {
		return encode(user.getAccessToken());
	}

	/**
	 * Every Java platform supports UTF-8, so the catch only turns the checked exception into an
	 * unchecked one.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * A body that is not a JSON object makes the constructor throw, and the callers turn that into
	 * RESULT_FAIL.
	 */
	private static JSONObject get(String url) throws Exception {
		return new JSONObject(request(url, null));
	}

	/**
	 * GET, or POST of a form when post_body is given; the answer's body.
	 */
	private static String request(String url, String post_body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			// setDoOutput switches the connection to POST. The body has to be written before
			// getResponseCode, because that call sends the request.
			if (post_body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(post_body.getBytes("UTF-8"));
				out.close();
			}
			int code = connection.getResponseCode();
			// This check comes before the general non-200 test so that a 429 stays a
			// LimitException and does not become a plain IOException.
			if (code == 429) {
				throw new LimitException();
			}
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			// Runs on success and on every throw, so the connection is always released.
			connection.disconnect();
		}
	}
}
