package com.nordafen.miwidgets.widgets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class WidgetPreviewRecyclerView extends RecyclerView {
    public interface ItemClickListener {
        void onItemClick(View view, int position, WidgetStyleItem item);
    }

    public static class PreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<WidgetStyleItem> items = new java.util.ArrayList<WidgetStyleItem>();
        public List<WidgetStyleItem> getItems() { return items; }
        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) { throw new UnsupportedOperationException("TODO"); }
        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { throw new UnsupportedOperationException("TODO"); }
        @Override public int getItemCount() { return items.size(); }
    }

    public WidgetPreviewRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItems(WidgetStyleItem.Info info, boolean keepViews) { PreviewAdapter a = new PreviewAdapter(); a.items = info.items; setAdapter(a); }

    public boolean scrollToItem(int position) { return false; }

    public void release(boolean all) { }

    public void setOnItemClickListener(ItemClickListener listener) { }
}
