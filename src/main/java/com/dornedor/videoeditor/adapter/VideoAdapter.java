/*
 * Binds a list of VideoItem entries to text cells, each showing the item's title. It also records
 * which cell opened its context menu last, so the host can look up that entry through getPosition
 * when the single Share item is chosen.
 */
package com.dornedor.videoeditor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornedor.videoeditor.R;
import com.dornedor.videoeditor.model.VideoItem;

import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoHolder> {

    private final List<VideoItem> videoItemList;
    private final Context context;
    /**
     * Written by the context-menu callback and read by getPosition; it stays 0 until a menu first
     * opens.
     */
    private int position;

    public VideoAdapter(List<VideoItem> videoItemList, Context context) {
        this.videoItemList = videoItemList;
        this.context = context;
    }

    /**
     * Position of the item whose context menu was opened last.
     */
    public int getPosition() {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is one grid cell, so two items share a row.
        return 1;
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot set to false, because the layout manager adds the view to its
        // row.
        return new VideoHolder(LayoutInflater.from(context).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, final int position) {
        holder.title.setText(videoItemList.get(position).getTITLE());
        holder.itemView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position captured at bind time, not a fresh lookup, is what getPosition
                // later reports.
                VideoAdapter.this.position = position;
                // 1234 is the id GalleryFragment.onContextItemSelected shares on.
                menu.add(0, 1234, 0, "Share");
            }
        });
    }

    @Override
    public int getItemCount() {
        return videoItemList.size();
    }

    static class VideoHolder extends RecyclerView.ViewHolder {

        final TextView title;

        VideoHolder(View itemView) {
            super(itemView);
            // The root view of item_video must be a TextView, or this cast throws
            // ClassCastException.
            title = (TextView) itemView;
        }
    }
}
