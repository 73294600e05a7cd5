package com.zennolor.ponyclub.ui.base;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every fragment. context is the host activity, set on attach; tasks given to setTask are
 * cancelled when the fragment is destroyed.
 */
public class BaseFragment extends Fragment {
    protected Context context;
    private List<AsyncTask<?, ?, ?>> tasks = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    protected void setTask(AsyncTask<?, ?, ?> task) {
        tasks.add(task);
    }

    @Override
    public void onDestroy() {
        for (AsyncTask<?, ?, ?> task : tasks) {
            if (task.getStatus() != AsyncTask.Status.FINISHED) {
                task.cancel(true);
            }
        }
        tasks.clear();
        super.onDestroy();
    }
}
