package app.photo.core.ui.task;

import android.os.AsyncTask;

/** The editor's AsyncTask: it keeps the result of its last run until clearResult. */
public abstract class BaseAsyncTask<P, Q, R> extends AsyncTask<P, Q, R> {
    protected R result;

    @Override
    protected void onPostExecute(R result) {
        this.result = result;
    }

    /** Drops the kept result, e.g. after the task was cancelled. */
    public void clearResult() {
        result = null;
    }
}
