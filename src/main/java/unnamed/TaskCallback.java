/*
 * Called by a PreviewLoadTask with its request when the load starts or finishes.
 */
package unnamed;

public interface TaskCallback {

    public void onTaskDone(PreviewLoadTask task, LoadRequest req);

}
