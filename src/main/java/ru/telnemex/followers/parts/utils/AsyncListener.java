/*
 * Callbacks an AsyncProcess makes, each tagged with the request code it was created with.
 */
package ru.telnemex.followers.parts.utils;

public interface AsyncListener {
    void preAsyncTask(int request_code);
    void progressAsyncTask(int request_code, int progress);
    int asyncTask(int request_code);
    void postAsyncTask(int request_code, int response_code);
}
