/*
 * Serves as the base for fragment screens that share a status bar made of a container, a progress
 * bar and a text. It inflates a screen's layout and takes the database helper and current user
 * from the host ActivityMain once the view exists. It runs the subclass's onFirstRun on the first
 * resume only. It tracks whether the screen is between resume and stop, or destroyed, so async
 * callbacks can check before touching the UI. setProgressState records the status in fields and
 * pushes it to whichever status views exist.
 */
package ru.telnemex.followers.parts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.telnemex.followers.DBFollowHelper;
import ru.telnemex.followers.R;
import ru.telnemex.followers.activity.ActivityMain;
import ru.telnemex.followers.parts.utils.AsyncListener;
import ru.telnemex.followers.parts.utils.AsyncProcess;
import ru.telnemex.followers.parts.utils.OnUpdateListener;
import ru.telnemex.followers.parts.utils.User;

/**
 * Subclasses supply the click, async and update callbacks; async_process stays null here until a
 * subclass assigns a task.
 */
public abstract class BasicScreen extends Fragment implements View.OnClickListener, AsyncListener, OnUpdateListener {
    protected DBFollowHelper db;
    protected User user;
    protected AsyncProcess async_process = null;
    private boolean flag_active = false;
    private boolean flag_create = true;
    private boolean flag_destroyed = false;
    protected int flag_state_visible;
    protected boolean flag_state_visible_progress;
    protected String flag_state_text;
    protected int current_download;
    protected int total_download;

    protected RelativeLayout rlState;
    protected ProgressBar pbProgress;
    protected TextView tvState;

    /**
     * An overload, not the framework override: a subclass calls it from its own onCreateView with
     * its layout id. If the layout lacks a status view, findViewById leaves that field null and
     * setProgressState skips it.
     */
    public View onCreateView(int layout_id, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(layout_id, container, false);
        rlState = (RelativeLayout) root.findViewById(R.id.rlState);
        pbProgress = (ProgressBar) root.findViewById(R.id.pbProgress);
        tvState = (TextView) root.findViewById(R.id.tvState);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Resetting here, each time the view is rebuilt, clears any status left over from an
        // earlier view.
        flag_state_text = "";
        flag_state_visible = RelativeLayout.INVISIBLE;
        flag_state_visible_progress = false;
        super.onViewCreated(view, savedInstanceState);
        // The cast in getActivityMain throws if the host is any other activity.
        db = getActivityMain().getDB();
        user = getActivityMain().getCurrentUser();
    }

    @Override
    public void onResume() {
        super.onResume();
        flag_active = true;
        // flag_create starts true and is never set back, so onFirstRun runs once per fragment
        // instance, after onViewCreated has set db and user.
        if (flag_create) {
            onFirstRun();
            flag_create = false;
        }
    }

    @Override
    public void onStop() {
        flag_active = false;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        flag_active = false;
        flag_destroyed = true;
        super.onDestroy();
    }

    protected abstract void onFirstRun();

    protected ActivityMain getActivityMain() {
        return ((ActivityMain) getActivity());
    }

    public boolean isScreenActive() {
        return flag_active;
    }

    public boolean isScreenDestroyed() {
        return flag_destroyed;
    }

    protected void setProgressState(String text, int visible, boolean visible_progress) {
        flag_state_text = text;
        flag_state_visible = visible;
        flag_state_visible_progress = visible_progress;
        if (tvState != null) {
            tvState.setText(text);
        }
        if (rlState != null) {
            rlState.setVisibility(flag_state_visible);
        }
        if (pbProgress != null) {
            // Shows the spinner by making it square: a bar 48 pixels high gets width 48, and
            // hiding sets width 0 while keeping its height.
            RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) pbProgress.getLayoutParams();
            int pb_height = layout.height;
            if (visible_progress) {
                layout.width = pb_height;
            } else {
                layout.width = 0;
            }
        }
    }

    protected void setProgressState(int text_res_id, int visible, boolean visible_progress) {
        String text = getResources().getString(text_res_id);
        setProgressState(text, visible, visible_progress);
    }
}
