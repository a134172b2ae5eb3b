package slider;

import android.view.View;

/**
 * Maps a horizontal drag to the slide's progress, 0 at the child's place and 1 at the edge of
 * the layout that the direction points to.
 */
public class Slider {
    private final SlideDirection direction;

    public Slider(SlideDirection direction) {
        this.direction = direction;
    }

    /**
     * The signed distance the child can travel inside parent.
     */
    public float range(View parent, View child) {
        if (direction == SlideDirection.INVERSE) {
            return parent.getPaddingLeft() - child.getLeft();
        }
        return parent.getWidth() - parent.getPaddingRight() - child.getRight();
    }

    public float progress(View parent, View child, float dragX) {
        float range = range(parent, child);
        if (range == 0) {
            return 1f;
        }
        return Math.max(0f, Math.min(1f, dragX / range));
    }
}
