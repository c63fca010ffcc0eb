/*
 * Turns a drag on the first child into a progress value through the slider, which also places the
 * handle, while the renderer draws the track for that progress. onTouchEvent moves through the
 * states. A down on the handle starts dragging, each move updates progress through show, and the
 * up either completes the slide or snaps it back through reset. Completing sets done, shows
 * progress 1 and calls the listeners. After that every touch is refused until reset() is called.
 */
package com.teltelin.quicpay.ui.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.teltelin.quicpay.interfaces.ISlideListener;
import com.teltelin.quicpay.interfaces.renderers.ScaleRenderer;
import com.teltelin.quicpay.interfaces.sliders.HorizontalSlider;

import java.util.ArrayList;
import java.util.List;

/**
 * Slide-to-confirm track. Its first child is the handle the user drags; a drag that reaches the
 * end of the track (90% or more) reports done to the listeners once, until reset().
 */
public class SlideLayout extends FrameLayout {
    private ScaleRenderer renderer = new ScaleRenderer();
    private HorizontalSlider slider = new HorizontalSlider();
    private final List<ISlideListener> listeners = new ArrayList<>();
    private float downX, progress;
    /**
     * dragging holds from a down that lands on the handle until the up or cancel; done makes
     * onTouchEvent refuse every event.
     */
    private boolean dragging, done;

    public SlideLayout(Context context) {
        super(context);
    }

    public SlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRenderer(ScaleRenderer renderer) {
        this.renderer = renderer;
    }

    public void setSlider(HorizontalSlider slider) {
        this.slider = slider;
    }

    public void addSlideListener(ISlideListener listener) {
        listeners.add(listener);
    }

    public void reset() {
        done = false;
        dragging = false;
        show(0f);
    }

    private void show(float progress) {
        this.progress = progress;
        slider.moveTo(this, getChildAt(0), progress);
        renderer.render(this, progress);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Intercepting every event means the children never receive touches, and this layout
        // handles them all itself.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View handle = getChildAt(0);
        if (handle == null || done) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // translationX is added so that the hit test follows the handle where it is drawn,
                // not where it was laid out.
                float left = handle.getLeft() + handle.getTranslationX();
                dragging = event.getX() >= left && event.getX() <= left + handle.getWidth();
                downX = event.getX();
                // Returning false for a down off the handle means the rest of that gesture is not
                // delivered here.
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    show(slider.progress(this, handle, event.getX() - downX));
                }
                return dragging;
            case MotionEvent.ACTION_UP:
                // For example, lifting at progress 0.95 completes the slide, while lifting at 0.85
                // sends the handle back to 0.
                if (dragging && progress >= 0.9f) {
                    dragging = false;
                    done = true;
                    show(1f);
                    // Listeners are notified from a copy, so a listener may add another listener
                    // during the call without breaking the loop.
                    for (ISlideListener listener : new ArrayList<>(listeners)) {
                        listener.onSlideDone(this, true);
                    }
                } else {
                    reset();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                reset();
                return true;
        }
        return false;
    }
}
