package com.lordavia.watermark.manager;

import com.lordavia.watermark.entity.BaseMark;
import com.lordavia.watermark.entity.BitmapMark;
import com.lordavia.watermark.widget.WatermarkView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maps mark ids to their views and entities, with an order number that sets the sequence
 * getWidgets returns. Views are held weakly, so lookups can return null.
 */
public class WidgetManager {
    private Map<String, Entry> entries = new HashMap<>();
    private SizeListener listener;


    final class Entry {
        public Entry(int ord, WatermarkView watermarkView, BaseMark mark) {
            this.order = ord;
            entity = mark;
            widget = new WeakReference<>(watermarkView);
        }

        WeakReference<WatermarkView> widget;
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
            WatermarkView view = entries.get(key).widget.get();
            if (view != null)
                view.setFocusable(false);
        }

    }

    public void setListener(SizeListener listener) {
        this.listener = listener;
    }

    public WidgetManager() {
    }

    public void add(WatermarkView widget, BaseMark entity) {
        // The order is the count before insertion. After a removal, it can equal an existing
        // order: add A (0) and B (1), remove A, then add C, and C also gets 1.
        int order = entries.size();
        BaseMark newEntity = entity;
        // Bitmap marks are stored as a copy
        if (entity.getType() == 1) {
            newEntity = ((BitmapMark) entity).copy();
        }
        // Adding an id that already exists replaces its entry. The size stays the same, but the
        // listener is still notified.
        entries.put(entity.getMarkId(), new Entry(order, widget, newEntity));
        notifyCountChanged();
    }

    public void remove(String markId) {

        entries.remove(markId);
        notifyCountChanged();

    }


    public boolean update(BaseMark mark) {
        boolean succ = false;
        if (entries.containsKey(mark.getMarkId())) {
            // The given mark is stored as is, with no copy even for bitmap marks. An unknown id
            // leaves everything unchanged and returns false.
            entries.get(mark.getMarkId()).entity = mark;
            succ = true;
        }
        return succ;
    }

    public WatermarkView getWidget(String id) {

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

    /**
     * Sorted by ascending order. Views that have been collected are left out. Ties keep the map's
     * iteration order.
     */
    public List<WatermarkView> getWidgets() {
        ArrayList<Entry> values = new ArrayList<>(entries.values());
        Collections.sort(values, new Comparator<Entry>() {
            public int compareEntries(Entry object1, Entry object2) {
                return object1.order - object2.order;
            }

            @Override
            public int compare(Entry o1, Entry o2) {
                return compareEntries(o1, o2);
            }
        });
        List<WatermarkView> result = new ArrayList<>();
        for (Entry e : values) {
            WatermarkView v = e.widget.get();
            if (v != null) {
                result.add(v);
            }
        }
        return result;
    }

    public void moveToTop(String markId) {
        int order = entries.size();
        Entry entry = entries.get(markId);
        if (entry != null) {
            // This becomes size + 1, for example 4 with three entries, which is above every order
            // that add assigns. Moving two marks in a row gives both the same value.
            entry.order = ++order;
        }
    }
}
