// Small replacement for the support library's GridLayoutManager (not served here): rows of
// spanCount cells, each item as wide as the spans its SpanSizeLookup gives it.
package android.support.v7.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class GridLayoutManager extends RecyclerView.LayoutManager {

    private final Context context;
    private final int spanCount;
    private SpanSizeLookup spanSizeLookup = new SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            return 1;
        }
    };

    public GridLayoutManager(Context context, int spanCount) {
        this.context = context;
        this.spanCount = spanCount;
    }

    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        this.spanSizeLookup = spanSizeLookup;
    }

    @Override
    @SuppressWarnings("unchecked")
    void layoutItems(LinearLayout rows, RecyclerView.Adapter adapter) {
        LinearLayout row = null;
        int used = spanCount;
        for (int position = 0; position < adapter.getItemCount(); position++) {
            // A span size above spanCount is clamped here; the support library's GridLayoutManager
            // throws IllegalArgumentException instead.
            int span = Math.min(spanSizeLookup.getSpanSize(position), spanCount);
            if (used + span > spanCount) {
                row = new LinearLayout(context);
                row.setWeightSum(spanCount);
                rows.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                used = 0;
            }
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(row, adapter.getItemViewType(position));
            adapter.onBindViewHolder(holder, position);
            row.addView(holder.itemView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, span));
            used += span;
        }
    }

    public abstract static class SpanSizeLookup {

        public abstract int getSpanSize(int position);
    }
}
