/*
 * Draws a vertical list picker from an ArrayWheelAdapter and turns finger drags into a current
 * index. A drag builds up a pixel offset in scrollBy, which moves currentItem one step for each
 * whole item height and keeps the remainder as the offset. onDraw places each row from the current
 * item and that offset. On release, snapToNearest rounds to the nearest row and clears the offset.
 * Scroll listeners hear only drags that moved, at the first move and after the snap. Setting the
 * adapter or the current item clamps the index and drops any offset.
 */
package com.normerio.canada.radio.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple vertical picker. It shows the current item centred and highlighted, with two items
 * above and below it, and is scrolled by dragging. Dragging the finger up moves to higher
 * indexes. No fling, no animation, no wrapping.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;
    private static final int ITEM_HEIGHT_DP = 40;
    private static final int DEFAULT_WIDTH_DP = 64;
    private static final float TEXT_SIZE_SP = 20f;

    private static final int CENTER_TEXT_COLOR = Color.WHITE;
    private static final int ITEM_TEXT_COLOR = 0xFF9E9E9E;
    private static final int BAND_COLOR = 0x33FFFFFF;
    private static final int LINE_COLOR = 0x99FFFFFF;

    /**
     * Called in the order they were added. Each dispatch loops over a copy, so a listener may add
     * listeners without breaking the loop.
     */
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    private ArrayWheelAdapter<?> adapter;
    /**
     * Kept between 0 and count - 1, or at 0 when there are no items, because every write goes
     * through clampIndex.
     */
    private int currentItem;

    private float itemHeight;
    private float density;

    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bandPaint = new Paint();
    private final Paint linePaint = new Paint();

    // Drag state: offset is how far the items are drawn from their rest position (positive = down).
    private float scrollOffset;
    /**
     * Y of the previous event in the drag, so each move applies only its own delta.
     */
    private float lastTouchY;
    private boolean isScrolling;

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        density = getResources().getDisplayMetrics().density;
        itemHeight = ITEM_HEIGHT_DP * density;
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                getResources().getDisplayMetrics());

        itemPaint.setColor(ITEM_TEXT_COLOR);
        itemPaint.setTextSize(textSize);
        itemPaint.setTextAlign(Paint.Align.CENTER);

        centerPaint.setColor(CENTER_TEXT_COLOR);
        centerPaint.setTextSize(textSize * 1.1f);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setTypeface(Typeface.DEFAULT_BOLD);

        bandPaint.setColor(BAND_COLOR);
        bandPaint.setStyle(Paint.Style.FILL);

        linePaint.setColor(LINE_COLOR);
        // At least one pixel wide on low-density screens.
        linePaint.setStrokeWidth(Math.max(1f, density));
    }

    /** Sets the items to show and keeps the current item within the new range. */
    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        scrollOffset = 0;
        // With an empty or null adapter, clampIndex returns 0.
        currentItem = clampIndex(currentItem);
        invalidate();
    }

    /** Sets the current item, clamped to the adapter's range. */
    public void setCurrentItem(int index) {
        currentItem = clampIndex(index);
        scrollOffset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        if (listener != null) {
            scrollingListeners.add(listener);
        }
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int clampIndex(int index) {
        // With no items, last is -1, so the index drops to -1 and Math.max brings it back to 0.
        int last = getItemsCount() - 1;
        if (index > last) {
            index = last;
        }
        return Math.max(index, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps the wanted size unless the parent fixes the size or caps it lower.
        // Example at density 2: items are 80 px, so the wheel asks for 400 px high and 128 px
        // wide.
        int width = resolveSize((int) (DEFAULT_WIDTH_DP * density + 0.5f), widthMeasureSpec);
        int height = resolveSize((int) (VISIBLE_ITEMS * itemHeight + 0.5f), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float half = itemHeight / 2f;

        // Band and lines marking the selected row.
        canvas.drawRect(0, centerY - half, getWidth(), centerY + half, bandPaint);
        canvas.drawLine(0, centerY - half, getWidth(), centerY - half, linePaint);
        canvas.drawLine(0, centerY + half, getWidth(), centerY + half, linePaint);

        int count = getItemsCount();
        // One extra item on each side so partly scrolled rows are drawn too.
        int range = VISIBLE_ITEMS / 2 + 1;
        for (int i = currentItem - range; i <= currentItem + range; i++) {
            if (i < 0 || i >= count) {
                continue;
            }
            CharSequence text = adapter.getItemText(i);
            if (text == null) {
                continue;
            }
            Paint paint = (i == currentItem) ? centerPaint : itemPaint;
            // Example with 80 px rows and an offset of -20: the row after the current one is drawn
            // 60 px below the centre.
            float itemCenterY = centerY + (i - currentItem) * itemHeight + scrollOffset;
            // Ascent is negative and descent positive, so subtracting their mean from the row
            // centre puts the text's visual middle on the row centre, whichever paint is used.
            float baseline = itemCenterY - (paint.ascent() + paint.descent()) / 2f;
            canvas.drawText(text, 0, text.length(), centerX, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ViewParent parent = getParent();
                if (parent != null) {
                    // Stops a scrolling parent from taking over the drag.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                lastTouchY = event.getY();
                // A tap with no move leaves this false, so no listener is called for it.
                isScrolling = false;
                // Returning true on down is what makes the view receive the move and up events
                // that follow.
                return true;

            case MotionEvent.ACTION_MOVE:
                if (!isScrolling) {
                    isScrolling = true;
                    for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                        listener.onScrollingStarted(this);
                    }
                }
                float y = event.getY();
                scrollBy(y - lastTouchY);
                lastTouchY = y;
                invalidate();
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                snapToNearest();
                invalidate();
                if (isScrolling) {
                    isScrolling = false;
                    for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                        listener.onScrollingFinished(this);
                    }
                }
                return true;

            default:
                return super.onTouchEvent(event);
        }
    }

    /** Moves the items by dy pixels, changing the current item for every whole item height. */
    private void scrollBy(float dy) {
        scrollOffset += dy;
        // Finger up gives a negative offset, which moves to higher indexes.
        int steps = (int) (-scrollOffset / itemHeight);
        // The cast truncates toward zero, so only whole item heights count. Example with 80 px
        // rows: a 100 px upward drag gives an offset of -100 and one step, and the offset then
        // becomes -20.
        if (steps != 0) {
            int target = clampIndex(currentItem + steps);
            // At the last item, clamping cancels the step, so the offset stays as it was and the
            // check below clears it.
            scrollOffset += (target - currentItem) * itemHeight;
            currentItem = target;
        }
        // No scrolling past either end.
        int last = getItemsCount() - 1;
        if ((currentItem <= 0 && scrollOffset > 0) || (currentItem >= last && scrollOffset < 0)) {
            scrollOffset = 0;
        }
    }

    /** Settles on the item nearest the centre and clears the offset. */
    private void snapToNearest() {
        float half = itemHeight / 2f;
        // After scrollBy the offset is less than one item height, so a single step is enough.
        // Example with 80 px rows: -50 is past -40 and moves one item forward, while -30 stays.
        if (scrollOffset < -half) {
            currentItem = clampIndex(currentItem + 1);
        } else if (scrollOffset > half) {
            currentItem = clampIndex(currentItem - 1);
        }
        scrollOffset = 0;
    }
}
