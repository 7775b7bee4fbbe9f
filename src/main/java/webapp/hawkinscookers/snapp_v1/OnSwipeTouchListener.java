package webapp.hawkinscookers.snapp_v1;

import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a swipe on the view it is set on: the move from finger down to finger up, along its
 * longer axis, once it is longer than SWIPE_THRESHOLD pixels.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    private static final int SWIPE_THRESHOLD = 100;
    private float downX, downY;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX, dy = event.getY() - downY;
                if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > SWIPE_THRESHOLD) {
                    if (dx > 0) onSwipeRight(); else onSwipeLeft();
                } else if (Math.abs(dy) > SWIPE_THRESHOLD) {
                    if (dy > 0) onSwipeBottom(); else onSwipeTop();
                }
                return true;
        }
        return true;
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }
}
