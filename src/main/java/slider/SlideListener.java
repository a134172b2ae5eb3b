package slider;

import com.renvevia.os16.slideLayout.SlideLayout;

public interface SlideListener {
    void onSlideStart(SlideLayout slideLayout);

    /**
     * percent runs from 0 to 1 as the child travels.
     */
    void onSlideProgress(SlideLayout slideLayout, float percent);

    /**
     * isCompleted is true when the child was released at the end of its travel.
     */
    void onSlideFinished(SlideLayout slideLayout, boolean isCompleted);
}
