/*
 * Callbacks for a task's start, completion and error.
 */
package cover.designer.maker.scopic.other;

public interface ProgressCallback {
    void onStart();
    void onComplete();
    void onError();
}
