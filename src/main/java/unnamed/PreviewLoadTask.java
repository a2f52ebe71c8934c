/*
 * Runs one LoadRequest through an AsyncTask: the start callback does the work on the background
 * thread, and the done callback receives the same request on the UI thread.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Process;

public class PreviewLoadTask extends AsyncTask<LoadRequest, Void, LoadRequest> {

    public int taskId;

    int priority;

    LoadRequest.TaskType type;

    public PreviewLoadTask(int taskId, LoadRequest.TaskType type) {
        this.taskId = taskId;
        this.priority = Process.THREAD_PRIORITY_DEFAULT;
        this.type = type;
    }

    @Override
    protected LoadRequest doInBackground(LoadRequest... params) {
        return runTask(params);
    }

    @Override
    protected void onPostExecute(LoadRequest req) {
        finishTask(req);
    }

    protected LoadRequest runTask(LoadRequest... params) {
        // Any number of requests other than exactly one yields null.
        if (params.length != 1) {
            return null;
        }
        params[0].startCallback.onTaskDone(this, params[0]);
        return params[0];
    }

    protected void finishTask(LoadRequest req) {
        req.doneCallback.onTaskDone(this, req);
    }

    public void setPriority(int prio) {
        priority = prio;
    }

    public void applyPriority() {
        // Process.setThreadPriority changes the calling thread, so this only affects the load when
        // it is called on the worker thread.
        Process.setThreadPriority(priority);
    }

}
