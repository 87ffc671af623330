/*
 * Callbacks for the start, failure, success and percent progress of an update.
 */
package ru.telnemex.followers.parts.utils;

public interface OnUpdateListener {
    void onUpdateStart();
    void onUpdateError();
    void onUpdateSuccess();
    void onUpdateProgress(int percent);
}
