package photo.frame.core.ui.gesture;

import android.view.MotionEvent;

/**
 * Follows the first two pointers of a gesture and reports how far the line between them has
 * turned since the second one went down.
 */
public class RotationGestureDetector {
    public interface OnRotationListener {
        void onRotation(RotationGestureDetector detector);
    }

    private final OnRotationListener listener;
    private int firstPointerId = MotionEvent.INVALID_POINTER_ID;
    private int secondPointerId = MotionEvent.INVALID_POINTER_ID;
    private float startAngle;
    private float angle;

    public RotationGestureDetector(OnRotationListener listener) {
        this.listener = listener;
    }

    /**
     * The turn in degrees (-180..180) since the two-finger gesture began: the start angle minus
     * the current one, measured in screen coordinates, so a clockwise turn on screen is negative.
     */
    public float getAngle() {
        return angle;
    }

    /** Feeds one touch event; calls onRotation on each move while two pointers are down. */
    public void track(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                firstPointerId = event.getPointerId(0);
                // A new gesture forgets any second finger and the last turn.
                secondPointerId = MotionEvent.INVALID_POINTER_ID;
                angle = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the first extra finger is taken; a third one down leaves the pair as it is.
                if (firstPointerId != MotionEvent.INVALID_POINTER_ID
                        && secondPointerId == MotionEvent.INVALID_POINTER_ID) {
                    secondPointerId = event.getPointerId(event.getActionIndex());
                    // The line when the second finger lands is the zero of the turn.
                    startAngle = lineAngle(event);
                    angle = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (firstPointerId != MotionEvent.INVALID_POINTER_ID
                        && secondPointerId != MotionEvent.INVALID_POINTER_ID) {
                    float current = lineAngle(event);
                    // NaN when a tracked pointer is missing from the event; the listener is not
                    // called and the angle keeps its last value.
                    if (!Float.isNaN(current)) {
                        // Start 170, current -170: 340 folds to -20.
                        angle = normalize(startAngle - current);
                        listener.onRotation(this);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int liftedId = event.getPointerId(event.getActionIndex());
                // A third finger lifting leaves the pair and the gesture running.
                if (liftedId == firstPointerId || liftedId == secondPointerId) {
                    // The gesture ends; the finger left down becomes the first of the next one.
                    firstPointerId = liftedId == firstPointerId ? secondPointerId : firstPointerId;
                    // startAngle stays; the next second finger sets it again.
                    secondPointerId = MotionEvent.INVALID_POINTER_ID;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                firstPointerId = MotionEvent.INVALID_POINTER_ID;
                secondPointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            default:
                break;
        }
    }

    /** The angle in degrees of the line from the second pointer to the first, NaN if one is missing. */
    private float lineAngle(MotionEvent event) {
        int first = event.findPointerIndex(firstPointerId);
        int second = event.findPointerIndex(secondPointerId);
        if (first < 0 || second < 0) {
            return Float.NaN;
        }
        return (float) Math.toDegrees(Math.atan2(event.getY(first) - event.getY(second),
                event.getX(first) - event.getX(second)));
    }

    private static float normalize(float degrees) {
        // Java's % keeps the sign, so this lies in -360..360 before folding into -180..180: 340
        // becomes -20, -200 becomes 160.
        degrees %= 360f;
        if (degrees >= 180f) {
            degrees -= 360f;
        } else if (degrees < -180f) {
            degrees += 360f;
        }
        return degrees;
    }
}
