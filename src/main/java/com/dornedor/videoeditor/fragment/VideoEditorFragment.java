/*
 * Creates a looping MediaPlayer for the file named in the arguments under Constant.VIDEO_PATH,
 * attaches it to the VideoSurfaceView with no effect and starts playback. The options menu offers
 * an effect picker, which swaps the view's shader, and a share action, which sends the file
 * through VideoProvider's content URI. The player is released when the view is destroyed.
 */
package com.dornedor.videoeditor.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dornedor.videffects.Effect;
import com.dornedor.videffects.VideoSurfaceView;
import com.dornedor.videoeditor.R;
import com.dornedor.videoeditor.utils.Constant;
import com.dornedor.videoeditor.utils.VideoProvider;

/**
 * Plays the video at Constant.VIDEO_PATH through the effect the user picks.
 */
public class VideoEditorFragment extends Fragment {

    private String path;
    private MediaPlayer mediaPlayer;
    private VideoSurfaceView videoView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_videoeditor, null);
        setHasOptionsMenu(true);
        // The fragment must be given arguments, since getArguments returns null otherwise and this
        // call throws NullPointerException.
        path = getArguments().getString(Constant.VIDEO_PATH);

        mediaPlayer = new MediaPlayer();
        videoView = (VideoSurfaceView) view.findViewById(R.id.videoView);
        // init runs before playback, so once the view is attached the GL thread finds the player
        // and gives it a Surface.
        videoView.init(mediaPlayer, Effect.NONE);
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.setLooping(true);
            // prepare blocks until the file is ready; a failure in setDataSource, prepare or start
            // only shows the toast, and the view stays in place.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error during open video", Toast.LENGTH_LONG).show();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released together with the view, since onCreateView makes a new player each time it
        // runs.
        mediaPlayer.release();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
        // Hides the video library action, which menu_main also shows on the home screen.
        menu.findItem(R.id.action_video).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_effects) {
            showEffects();
            return true;
        } else if (item.getItemId() == R.id.action_share) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("video/mp4");
            // The URI carries only the file name, and VideoProvider resolves that name inside
            // Constant.DESTINATION on external storage.
            sharingIntent.putExtra(Intent.EXTRA_STREAM, VideoProvider.getUri(path));
            startActivity(Intent.createChooser(sharingIntent, "Share video using"));
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    private void showEffects() {
        // The dialog rows follow the declaration order of Effect, so the row index which also
        // indexes effects.
        final Effect[] effects = Effect.values();
        String[] titles = new String[effects.length];
        for (int i = 0; i < effects.length; i++) {
            titles[i] = effects[i].title;
        }
        new AlertDialog.Builder(getActivity())
                .setTitle("Effects")
                .setItems(titles, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        videoView.setEffect(effects[which]);
                    }
                })
                .show();
    }
}
