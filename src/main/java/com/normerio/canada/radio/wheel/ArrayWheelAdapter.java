package com.normerio.canada.radio.wheel;

import android.content.Context;

/**
 * Supplies the items shown by a {@link WheelView}. Each item is shown as its String.valueOf text.
 *
 * @param <T> the item type
 */
public class ArrayWheelAdapter<T> {

    private final T[] items;

    /**
     * @param context the caller's context (not needed for plain text items)
     * @param items   the items to show, index 0 first
     */
    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    /** Returns the number of items, 0 if the array is null. */
    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    /** Returns the text of the item at index, or null if the index is out of range. */
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        return String.valueOf(items[index]);
    }
}
