/*
 * Makes a held view fire its click listener repeatedly. ACTION_DOWN clicks once and schedules
 * repeats after initialDelay, and each repeat reschedules itself every interval milliseconds.
 * ACTION_UP or ACTION_CANCEL stops the repeats and clears the pressed state. All scheduling runs
 * on a Handler bound to the thread that created the listener.
 */
package cover.designer.maker.scopic.other;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class RepeatTouchListener implements View.OnTouchListener {
    private View pressedView;
    private Handler handler = new Handler();
    private int initialDelay;
    private final int interval;
    private final View.OnClickListener listener;
    private Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            // Posting before the click means the next repeat is timed from the start of this one.
            // Example: with delay 400 and interval 100, clicks come at 0, 400, 500 and 600 ms
            // while the view is held.
            handler.postDelayed(this, interval);
            listener.onClick(pressedView);
        }
    };

    public RepeatTouchListener(int initialDelay, int interval, View.OnClickListener listener) {
        if (listener == null)
            throw new IllegalArgumentException("null runnable");
        if (initialDelay < 0 || interval < 0)
            throw new IllegalArgumentException("negative interval");

        this.initialDelay = initialDelay;
        this.interval = interval;
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Removing first keeps a repeated DOWN from starting a second chain.
                handler.removeCallbacks(repeatRunnable);
                handler.postDelayed(repeatRunnable, initialDelay);
                pressedView = view;
                pressedView.setPressed(true);
                listener.onClick(view);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                handler.removeCallbacks(repeatRunnable);
                if (pressedView != null) {
                    pressedView.setPressed(false);
                    pressedView = null;
                }
                return true;
            }
        }
        return false;
    }
}
