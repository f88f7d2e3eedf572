package com.selvirix.videostories.babyalbummaker.swipeback;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A layout whose content the user drags away from its drag edge. Let go past a third of the
 * width, the layout hides itself (GONE) and its content returns to place; otherwise the content
 * goes back.
 */
public class SwipeBackLayout extends FrameLayout {
    public enum DragEdge {
        LEFT
    }

    private DragEdge dragEdge = DragEdge.LEFT;
    private float downX;
    private boolean dragging;

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragEdge(DragEdge dragEdge) {
        this.dragEdge = dragEdge;
    }

    /**
     * A gesture that starts within 20 dp of the drag edge is taken from the content.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            dragging = dragEdge == DragEdge.LEFT && downX < 20 * getResources().getDisplayMetrics().density;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View content = getChildAt(0);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationX(Math.max(0, event.getX() - downX));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (content.getTranslationX() > getWidth() / 3f) {
                    setVisibility(GONE);
                }
                content.setTranslationX(0);
                dragging = false;
                break;
        }
        return dragging || event.getActionMasked() != MotionEvent.ACTION_DOWN;
    }
}
