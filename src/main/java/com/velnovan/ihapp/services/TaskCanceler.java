/*
 * When run, cancels the task with interruption only while its status is RUNNING, and leaves
 * pending or finished tasks alone.
 */
package com.velnovan.ihapp.services;

import android.os.AsyncTask;

/**
 * Cancels a task that is still running (timeout)
 */
public class TaskCanceler implements Runnable {
    private AsyncTask task;

    public TaskCanceler(AsyncTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.getStatus() == AsyncTask.Status.RUNNING)
            task.cancel(true);
    }
}
