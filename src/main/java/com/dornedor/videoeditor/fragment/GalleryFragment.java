/*
 * Shows every entry of the app's destination folder as a two-column grid of videos and lets the
 * user share one from a context menu. getFilesFromFolder builds the item list, which is handed to
 * VideoAdapter and displayed by the RecyclerView. When the context menu item is chosen, the
 * adapter's stored position indexes the same list to find the path to share.
 */
package com.dornedor.videoeditor.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dornedor.videoeditor.R;
import com.dornedor.videoeditor.adapter.VideoAdapter;
import com.dornedor.videoeditor.model.VideoItem;
import com.dornedor.videoeditor.utils.Constant;
import com.dornedor.videoeditor.utils.VideoProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryFragment extends Fragment {

    private VideoAdapter videoAdapter;
    /**
     * The same list instance given to the adapter, so adapter positions index it directly.
     */
    private List<VideoItem> videoItemList;
    private RecyclerView recyclerView;
    public static final String TAG = "Anbu";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        // The folder is read once per view creation; files added later appear only when the view
        // is rebuilt.
        videoItemList = getFilesFromFolder(Constant.DESTINATION);
        videoAdapter = new VideoAdapter(videoItemList, getActivity());
        // Long presses in the list open a context menu whose selection is handled in
        // onContextItemSelected.
        registerForContextMenu(recyclerView);
        GridLayoutManager glm = new GridLayoutManager(getActivity(), 2);
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                //View types 0 and 2 span the full row
                switch (videoAdapter.getItemViewType(position)) {
                    // Type 1 and unknown types each fill one of the two columns.
                    case 1:
                        return 1;
                    case 0:
                        return 2;
                    case 2:
                        return 2;
                    default:
                        return 1;
                }
            }
        });
        recyclerView.setLayoutManager(glm);
        recyclerView.setAdapter(videoAdapter);
        return view;
    }


    /**
     * The path is relative to external storage; listFiles returns null when the folder is missing
     * or not a directory, giving an empty list. Every entry is included, subdirectories too, in
     * the order listFiles returns them.
     */
    public List<VideoItem> getFilesFromFolder(String filePATH) {
        List<VideoItem> videoItemList = new ArrayList<>();

        String path = Environment.getExternalStorageDirectory().toString() + "/" + filePATH + "/";
        File f = new File(path);
        File file[] = f.listFiles();
        if (file == null) {
            return videoItemList;
        }

        for (int i = 0; i < file.length; i++) {

            VideoItem item = new VideoItem(file[i].getAbsolutePath(), file[i].getName());
            videoItemList.add(item);

            Log.d("Files", "FileName:" + file[i].getName());
        }

        return videoItemList;
    }

    public void shareVideo(String path) {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        Uri videoUri = VideoProvider.getUri(path);
        // The MIME type is always video/mp4, whatever the file's real format.
        sharingIntent.setType("video/mp4");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
        startActivity(Intent.createChooser(sharingIntent, "Share video using"));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // If the adapter cannot report a position, the error is logged and nothing is shared.
        int position = 0;
        try {
            position = videoAdapter.getPosition();
        } catch (Exception e) {
            Log.d(TAG, e.getLocalizedMessage(), e);
            return super.onContextItemSelected(item);
        }
        switch (item.getItemId()) {
            // Only item id 1234 is acted on; any other id just falls through to the superclass.
            case 1234:
                shareVideo(videoItemList.get(position).getPath());
                break;

        }
        // The superclass result is returned even after a share has started.
        return super.onContextItemSelected(item);
    }
}
