/*
 * Runs one listener's asyncTask off the main thread and relays the pre, progress and post stages
 * back to it. Each stage carries the task's request code, so one listener can run several kinds of
 * task.
 */
package ru.telnemex.followers.parts.utils;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public class AsyncProcess extends AsyncTask<Integer, Integer, Integer> {
    private WeakReference<AsyncListener> executor;
    private int request_code;

    public AsyncProcess(AsyncListener executor, int request_code) {
        this.request_code = request_code;
        // Held weakly so a running task does not keep its listener alive; once the listener is
        // collected, every stage is skipped.
        this.executor = new WeakReference<AsyncListener>(executor);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        AsyncListener listener = executor.get();
        if (listener != null) {
            listener.preAsyncTask(request_code);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... item) {
        super.onProgressUpdate(item);
        AsyncListener listener = executor.get();
        if (listener != null) {
            listener.progressAsyncTask(request_code, item[0]);
        }
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        // With no listener left the result is 0; the params given to execute are ignored.
        int response_code = 0;
        AsyncListener listener = executor.get();
        if (listener != null) {
            response_code = listener.asyncTask(request_code);
        }
        return response_code;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        AsyncListener listener = executor.get();
        if (listener != null) {
            listener.postAsyncTask(request_code, result);
        }
    }

    /**
     * For publishing progress with custom processes
     * */
    public void publishProgressProcess(int progress) {
        // Exposes the protected publishProgress so the listener's asyncTask, running on the worker
        // thread, can report progress, which reaches the main thread as progressAsyncTask.
        publishProgress(progress);
    }
}
