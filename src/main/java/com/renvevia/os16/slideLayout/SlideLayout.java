/*
 * Turns the view with id childId into a drag handle. A touch-down inside its bounds is
 * intercepted, so this layout receives the rest of the gesture. On each move, the horizontal
 * distance from the down point becomes progress from 0 to 1 through the Slider. The SlideRenderer
 * then moves the child by progress times the range, and the listener is told the progress. On
 * release or cancel, the listener learns whether the slide completed and is then given progress 0,
 * and the renderer brings the child back.
 */
package com.renvevia.os16.slideLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import slider.SlideDirection;
import slider.SlideListener;
import slider.SlideRenderer;
import slider.Slider;

/**
 * A track whose child (setChildId) follows a drag in the slider's direction. A release at the end
 * of the travel completes the slide; either way the child then returns to its place.
 */
public class SlideLayout extends FrameLayout {
    private SlideRenderer renderer = new SlideRenderer();
    private Slider slider = new Slider(SlideDirection.NORMAL);
    private SlideListener slideListener;
    private int childId;
    /**
     * Raw x of the touch-down; every move is measured from it.
     */
    private float downX;
    /**
     * Last progress from a move; it is read at release to decide completion and is cleared at each
     * down and release.
     */
    private float progress;

    public SlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRenderer(SlideRenderer renderer) {
        this.renderer = renderer;
    }

    public void setSlider(Slider slider) {
        this.slider = slider;
    }

    public void setChildId(int childId) {
        this.childId = childId;
    }

    public void setSlideListener(SlideListener slideListener) {
        this.slideListener = slideListener;
    }

    /**
     * Looked up on every event, so whatever view currently has childId is the one moved.
     */
    private View child() {
        return findViewById(childId);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        View child = child();
        // Takes the gesture only when the down lands inside the child's bounds.
        return event.getActionMasked() == MotionEvent.ACTION_DOWN && child != null
                && event.getX() >= child.getLeft() && event.getX() <= child.getRight()
                && event.getY() >= child.getTop() && event.getY() <= child.getBottom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View child = child();
        if (child == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true keeps the gesture's later events coming to this view.
                downX = event.getX();
                progress = 0f;
                if (slideListener != null) {
                    slideListener.onSlideStart(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // With a range of 300 px, a 150 px drag gives 0.5 and draws the child at 150 px;
                // dragging back past the start is clamped to 0.
                progress = slider.progress(this, child, event.getX() - downX);
                renderer.render(child, progress * slider.range(this, child));
                if (slideListener != null) {
                    slideListener.onSlideProgress(this, progress);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a lift at full progress completes; a cancel never does, however far the
                // child went.
                boolean completed = event.getActionMasked() == MotionEvent.ACTION_UP && progress >= 1f;
                if (slideListener != null) {
                    slideListener.onSlideFinished(this, completed);
                    // Progress is reported back to 0 as the child returns.
                    slideListener.onSlideProgress(this, 0f);
                }
                progress = 0f;
                renderer.reset(child);
                return true;
            // Other actions, e.g. extra pointers, are consumed with no effect.
            default:
                return true;
        }
    }
}
