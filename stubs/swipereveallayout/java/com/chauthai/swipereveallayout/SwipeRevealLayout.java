// Stand-in for com.chauthai.swipereveallayout.SwipeRevealLayout (not served by any registry): the second child is
// the main view drawn over the first (the secondary view, aligned right); a horizontal drag opens and closes it.
// Only the members the app (through ViewBinderHelper) uses; no custom attributes.
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * Keeps the main child (index 1) at a left offset between zero and minus the width of child 0,
 * moving it by drag through ViewDragHelper or through open and close, which call the package-level
 * listener on every call, even when the state does not change; layout places the main view at the
 * offset that matches the open flag.
 */
public class SwipeRevealLayout extends ViewGroup {

    interface OnStateListener {
        void onStateChanged(boolean open);
    }

    private final ViewDragHelper dragHelper;
    private boolean open;
    OnStateListener stateListener;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == mainView();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return Math.max(-secondaryWidth(), Math.min(0, left));
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return secondaryWidth();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                boolean toOpen = xvel < 0 || (xvel == 0 && -releasedChild.getLeft() > secondaryWidth() / 2);
                if (toOpen) open(true);
                else close(true);
            }
        });
    }

    private View mainView() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int secondaryWidth() {
        return getChildCount() > 1 ? getChildAt(0).getMeasuredWidth() : 0;
    }

    public void open(boolean animation) {
        open = true;
        moveMainTo(-secondaryWidth(), animation);
        if (stateListener != null) stateListener.onStateChanged(true);
    }

    public void close(boolean animation) {
        open = false;
        moveMainTo(0, animation);
        if (stateListener != null) stateListener.onStateChanged(false);
    }

    private void moveMainTo(int left, boolean animation) {
        View main = mainView();
        if (main == null) return;
        if (animation && dragHelper.smoothSlideViewTo(main, left, main.getTop())) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            dragHelper.abort();
            main.offsetLeftAndRight(left - main.getLeft());
        }
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0, height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width = Math.max(width, child.getMeasuredWidth());
            height = Math.max(height, child.getMeasuredHeight());
        }
        // The row takes the main view's size.
        if (mainView() != null) {
            width = mainView().getMeasuredWidth();
            height = mainView().getMeasuredHeight();
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        // The main view spans the whole row; the secondary view keeps its width and takes the row's height.
        int exactHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        if (getChildCount() > 0) {
            View secondary = getChildAt(0);
            secondary.measure(MeasureSpec.makeMeasureSpec(secondary.getMeasuredWidth(), MeasureSpec.EXACTLY), exactHeight);
        }
        View main = mainView();
        if (main != null) {
            main.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), exactHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        if (getChildCount() > 0) {
            View secondary = getChildAt(0);
            secondary.layout(width - secondary.getMeasuredWidth(), 0, width, secondary.getMeasuredHeight());
        }
        View main = mainView();
        if (main != null) {
            int left = open ? -secondaryWidth() : 0;
            main.layout(left, 0, left + main.getMeasuredWidth(), main.getMeasuredHeight());
        }
    }
}
