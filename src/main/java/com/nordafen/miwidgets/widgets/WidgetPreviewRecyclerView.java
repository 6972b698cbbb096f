package com.nordafen.miwidgets.widgets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordafen.miwidgets.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of styles, each item a preview of its style made by the items' preview manager.
 */
public class WidgetPreviewRecyclerView extends RecyclerView {
    /** The most room in dp of an item's preview: within a cell of a two-column grid on a phone. */
    private static final int ITEM_WIDTH = 150;
    private static final int ITEM_HEIGHT = 52;

    public interface ItemClickListener {
        void onItemClick(View view, int position, WidgetStyleItem item);
    }

    private ItemClickListener listener;

    public class PreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final WidgetStyleItem.Info info;
        private final List<View> views = new ArrayList<View>();

        PreviewAdapter(WidgetStyleItem.Info info) {
            this.info = info;
        }

        public List<WidgetStyleItem> getItems() {
            return info.items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_style_item, parent, false);
            views.add(view);
            return new RecyclerView.ViewHolder(view) {};
        }

        /**
         * The item's view gets a new preview of the item's style in place of the one it had.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final WidgetStyleItem item = info.items.get(position);
            ViewGroup container = (ViewGroup) holder.itemView;
            info.manager.removeListener((WidgetPreview) container.getTag());
            WidgetPreview preview = info.manager.createListener(getContext(), item.styleId, container, ITEM_WIDTH, ITEM_HEIGHT);
            container.setTag(preview);
            info.manager.addListener(preview);
            container.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(view, holder.getAdapterPosition(), item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return info.items.size();
        }
    }

    public WidgetPreviewRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItems(WidgetStyleItem.Info info, boolean keepViews) {
        setAdapter(new PreviewAdapter(info));
    }

    /**
     * Scrolls to the item at this position; false for -1, no item.
     */
    public boolean scrollToItem(int position) {
        if (position < 0) {
            return false;
        }
        scrollToPosition(position);
        return true;
    }

    /**
     * Takes the items' previews off their manager; with all, the items are dropped as well.
     */
    public void release(boolean all) {
        PreviewAdapter adapter = (PreviewAdapter) getAdapter();
        if (adapter != null) {
            for (View view : adapter.views) {
                adapter.info.manager.removeListener((WidgetPreview) view.getTag());
                view.setTag(null);
            }
            if (all) {
                setAdapter(null);
            }
        }
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }
}
