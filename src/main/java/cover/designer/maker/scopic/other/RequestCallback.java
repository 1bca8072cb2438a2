/*
 * Callbacks for a request's start, success and failure.
 */
package cover.designer.maker.scopic.other;

public interface RequestCallback {
    void onStart();
    void onSuccess();
    void onFailure();
}
