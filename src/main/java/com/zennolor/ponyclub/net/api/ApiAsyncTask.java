package com.zennolor.ponyclub.net.api;

import android.content.Context;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Runs one server call off the main thread. doInBackground() does the call; a failure is not
 * thrown on but kept, so onPostExecute can check isError() and show message. With a progress
 * text, a progress dialog shows it until the task ends.
 */
public abstract class ApiAsyncTask<T> extends AsyncTask<Void, Void, T> {
    // Private on purpose: callers' anonymous subclasses use their own screen's context field.
    private Context context;
    private String progressText;
    private MaterialDialog progressDialog;
    private boolean error = false;

    protected String message;

    /**
     * Hides AsyncTask.Status from subclasses: being private, this is not inherited either, so in
     * the callers' anonymous tasks the name Status still means their own model.Status.
     */
    private static class Status {
    }

    public ApiAsyncTask() {
    }

    public ApiAsyncTask(Context context) {
        this.context = context;
    }

    public ApiAsyncTask(Context context, String progressText) {
        this.context = context;
        this.progressText = progressText;
    }

    protected abstract T doInBackground() throws ApiException;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (context != null && progressText != null) {
            progressDialog = new MaterialDialog.Builder(context)
                    .content(progressText)
                    .progress(true, 0)
                    .cancelable(false)
                    .show();
        }
    }

    @Override
    protected final T doInBackground(Void... params) {
        try {
            return doInBackground();
        } catch (ApiException e) {
            error = true;
            message = e.getMessage();
            return null;
        }
    }

    @Override
    protected void onPostExecute(T t) {
        super.onPostExecute(t);
        dismissProgress();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        dismissProgress();
    }

    public boolean isError() {
        return error;
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
