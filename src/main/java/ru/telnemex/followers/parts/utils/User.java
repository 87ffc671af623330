/*
 * Holds the signed-in account's token and profile, loaded from preferences when constructed.
 * parseJSON fills the fields from a login response, all or nothing, and marks the object changed.
 * save writes every field back through PreferenceAdapter, and parsing alone stores nothing.
 * setAndSavePicture and setActive each change and store a single value, and isValid checks the
 * token, username and id.
 */
package ru.telnemex.followers.parts.utils;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class User {
    /**
     * These defaults matter only until load runs in the constructor; load puts an empty string in
     * each field whose key is missing.
     */
    private String access_token = "";
    private String username = "";
    private String bio = "";
    private String website = "";
    private String picture = "";
    private String full_name = "";
    private String id = "";
    private boolean active = false;
    /**
     * Set by a successful parseJSON and never cleared in this class.
     */
    private boolean changed = false;

    public User(Context context) {
        load(context);
    }

    public String getAccessToken() {
        return access_token;
    }

    public String getUsername() {
        return username;
    }

    public String getBio() {
        return bio;
    }

    public String getWebsite() {
        return website;
    }

    public String getPicture() {
        return picture;
    }

    public String getFullName() {
        return full_name;
    }

    public String getId() {
        return id;
    }

    /**
     * Each setter commits on its own, so the eight values are written one by one, not as one
     * transaction.
     */
    public void save(Context context) {
        PreferenceAdapter.setString(context, PreferenceAdapter.FLAG_ACCESS_TOKEN, access_token);
        PreferenceAdapter.setString(context, PreferenceAdapter.FLAG_USERNAME, username);
        PreferenceAdapter.setString(context, PreferenceAdapter.FLAG_BIO, bio);
        PreferenceAdapter.setString(context, PreferenceAdapter.FLAG_WEBSITE, website);
        PreferenceAdapter.setString(context, PreferenceAdapter.FLAG_PICTURE, picture);
        PreferenceAdapter.setString(context, PreferenceAdapter.FLAG_FULL_NAME, full_name);
        PreferenceAdapter.setString(context, PreferenceAdapter.FLAG_ID, id);
        PreferenceAdapter.setBoolean(context, PreferenceAdapter.FLAG_ACTIVE, active);
    }

    public void load(Context context) {
        access_token = PreferenceAdapter.getString(context, PreferenceAdapter.FLAG_ACCESS_TOKEN, "");
        username = PreferenceAdapter.getString(context, PreferenceAdapter.FLAG_USERNAME, "");
        bio = PreferenceAdapter.getString(context, PreferenceAdapter.FLAG_BIO, "");
        website = PreferenceAdapter.getString(context, PreferenceAdapter.FLAG_WEBSITE, "");
        picture = PreferenceAdapter.getString(context, PreferenceAdapter.FLAG_PICTURE, "");
        full_name = PreferenceAdapter.getString(context, PreferenceAdapter.FLAG_FULL_NAME, "");
        id = PreferenceAdapter.getString(context, PreferenceAdapter.FLAG_ID, "");
        active = PreferenceAdapter.isBoolean(context, PreferenceAdapter.FLAG_ACTIVE, false);
    }

    /**
     * Expects the token at the top level and the profile under a user object. A missing key or
     * malformed text throws JSONException, caught below, which leaves every field as it was and
     * returns false. Fields change only when token, username and id all pass the empty check; bio,
     * website, picture and full name are not checked.
     */
    public boolean parseJSON(String json_string) {
        boolean result = false;
        try {
            JSONObject json = new JSONObject(json_string);
            JSONObject json_user = json.getJSONObject("user");
            String temp_access_token = json.getString("access_token");
            String temp_username = json_user.getString("username");
            String temp_bio = json_user.getString("bio");
            String temp_website = json_user.getString("website");
            String temp_picture = json_user.getString("profile_picture");
            String temp_full_name = json_user.getString("full_name");
            String temp_id = json_user.getString("id");
            // Values are read into temporaries first, so a rejected response cannot leave a
            // half-updated user.
            if (!isEmpty(temp_access_token, temp_username, temp_id)) {
                access_token = temp_access_token;
                username = temp_username;
                bio = temp_bio;
                website = temp_website;
                picture = temp_picture;
                full_name = temp_full_name;
                id = temp_id;
                changed = true;
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void setAndSavePicture(Context context, String url) {
        // Only the picture key is written; other unsaved changes from parseJSON stay in memory.
        picture = url;
        PreferenceAdapter.setString(context, PreferenceAdapter.FLAG_PICTURE, picture);
    }

    private boolean isEmpty(String access_token, String username, String id) {
        return Utils.isEmptyString(access_token) || Utils.isEmptyString(username) || Utils.isEmptyString(id);
    }

    /**
     * Checks the same three fields that parseJSON requires.
     */
    public boolean isValid() {
        return !isEmpty(access_token, username, id);
    }

    public boolean isChanged() {
        return changed;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(Context context, boolean active) {
        // Updates memory and the stored flag together, unlike parseJSON.
        this.active = active;
        PreferenceAdapter.setBoolean(context, PreferenceAdapter.FLAG_ACTIVE, active);
    }

    public void log() {
        // the token itself is never written to the log
        Log.d("develop", "User: access_token: " + (Utils.isEmptyString(access_token) ? "" : "***"));
        Log.d("develop", "User: username: " + username);
        Log.d("develop", "User: bio: " + bio);
        Log.d("develop", "User: website: " + website);
        Log.d("develop", "User: picture: " + picture);
        Log.d("develop", "User: full_name: " + full_name);
        Log.d("develop", "User: id: " + id);
    }


}
