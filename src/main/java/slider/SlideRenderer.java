package slider;

import android.view.View;

/**
 * Draws the slide child where the drag has taken it, and brings it back.
 */
public class SlideRenderer {
    public void render(View child, float translationX) {
        child.setTranslationX(translationX);
    }

    public void reset(View child) {
        child.animate().translationX(0f).setDuration(200);
    }
}
