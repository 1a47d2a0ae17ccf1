/*
 * Keeps the stickers on a canvas, keyed by mark id, each paired with its mark data and a draw
 * order. Views are held weakly: a collected view is left out of getWidgets and getWidget returns
 * null for it, but its entry stays until remove or clear. add, remove and clear report the new
 * count to the SizeListener, while update and moveToTop do not. getWidgets lists views by
 * ascending order, and moveToTop gives a sticker a fresh, highest order so it comes last.
 */
package com.lordavia.watermark.manager;

import com.lordavia.watermark.entity.BaseMark;
import com.lordavia.watermark.entity.BitmapMark;
import com.lordavia.watermark.widget.StickerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WidgetManager {
    /**
     * Adding a mark whose id is already present replaces the earlier entry; the size is unchanged
     * but the listener is still notified.
     */
    private Map<String, Entry> entries = new HashMap<>();
    private SizeListener listener;
    // Orders come from a counter, so each sticker gets its own, in the order it was added.
    private int counter = 0;


    final class Entry {
        public Entry(int ord, StickerView watermarkView, BaseMark mark) {
            this.order = ord;
            entity = mark;
            widget = new WeakReference<>(watermarkView);
        }

        WeakReference<StickerView> widget;
        BaseMark entity;
        int order;
    }

    public interface SizeListener {
        void onSizeChanged(int size);
    }

    private void notifyCountChanged() {
        if (listener != null) {
            listener.onSizeChanged(entries.size());
        }
    }

    public void disableFocus() {
        Set<String> keys = entries.keySet();
        for (String key : keys) {
            // Entries whose view has been collected are skipped.
            StickerView view = entries.get(key).widget.get();
            if (view != null)
                view.setFocusable(false);
        }

    }

    public void setListener(SizeListener listener) {
        this.listener = listener;
    }

    public WidgetManager() {
    }

    public void add(StickerView widget, BaseMark entity) {
        int order = counter++;
        BaseMark newEntity = entity;
        // Bitmap marks are stored as a copy
        if (entity.getType() == 1) {
            // For type 1 the stored entity is whatever copy() returns rather than the passed
            // object; other types are stored as given.
            newEntity = ((BitmapMark) entity).copy();
        }
        entries.put(entity.getMarkId(), new Entry(order, widget, newEntity));
        notifyCountChanged();
    }

    public void remove(String markId) {

        // An unknown id changes nothing, but the listener is still called with the same size.
        entries.remove(markId);
        notifyCountChanged();

    }


    public boolean update(BaseMark mark) {
        boolean succ = false;
        if (entries.containsKey(mark.getMarkId())) {
            // The passed mark is stored as given, even for bitmap marks; an unknown id returns
            // false and adds nothing.
            entries.get(mark.getMarkId()).entity = mark;
            succ = true;
        }
        return succ;
    }

    public StickerView getWidget(String id) {

        return entries.containsKey(id) ? entries.get(id).widget.get() : null;
    }

    public void clear() {
        entries.clear();

        notifyCountChanged();
    }

    public int size() {
        return entries.size();
    }


    public BaseMark getEntity(String markId) {
        return entries.containsKey(markId) ? entries.get(markId).entity : null;
    }

    public List<StickerView> getWidgets() {
        ArrayList<Entry> values = new ArrayList<>(entries.values());
        Collections.sort(values, new Comparator<Entry>() {
            public int compareEntries(Entry object1, Entry object2) {
                // Example: with orders 0, 1 and 2, calling moveToTop on the first sticker gives it
                // 3, so the list becomes the second, the third, then the first.
                return object1.order - object2.order;
            }

            @Override
            public int compare(Entry o1, Entry o2) {
                return compareEntries(o1, o2);
            }
        });
        List<StickerView> result = new ArrayList<>();
        for (Entry e : values) {
            StickerView v = e.widget.get();
            if (v != null) {
                result.add(v);
            }
        }
        return result;
    }

    public void moveToTop(String markId) {
        Entry entry = entries.get(markId);
        if (entry != null) {
            // Only reorders; getWidgets must be called again to see the new order.
            entry.order = counter++;
        }
    }
}
