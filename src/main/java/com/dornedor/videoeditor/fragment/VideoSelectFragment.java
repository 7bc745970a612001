/*
 * Home screen with select, edit and share buttons, each of which first shows its own interstitial
 * through the base class. After the ad closes, or at once when none is loaded, proceedNext reloads
 * that ad and either opens the system video picker or moves to GalleryFragment. A picked video is
 * copied into the destination folder under a timestamped name and opened in VideoEditorFragment.
 * The fragment also handles the result of an editing activity, restoring a cancelled edit under
 * its original name before previewing it again. Each banner ad opening increments the shared
 * banner counter.
 */
package com.dornedor.videoeditor.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.dornedor.videoeditor.R;
import com.dornedor.videoeditor.utils.Constant;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.apache.commons.io.FileUtils;

public class VideoSelectFragment extends BaseVideoFragment implements View.OnClickListener{


    public static final String TAG = "Anbu";
    /**
     * Path of the copy last made or restored; goToPreviewVideo passes it to the editor.
     */
    private String url_file;
    /**
     * The buttons are matched by identity in onClick.
     */
    ImageView imgSelect, imgEdit, imgShare;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_videoselect, null);
        imgSelect = (ImageView) view.findViewById(R.id.buttonSelect);
        imgSelect.setOnClickListener(this);
        imgEdit = (ImageView) view.findViewById(R.id.buttonEdit);
        imgEdit.setOnClickListener(this);
        imgShare = (ImageView) view.findViewById(R.id.buttonShare);
        imgShare.setOnClickListener(this);

        setHasOptionsMenu(true);

        // isAdLoaded is set true even when initAds failed, so setup runs once per fragment
        // instance.
        if(!isAdLoaded) {
            initAds();
            isAdLoaded=true;
        }
        setAlertClicker(view);

        AdView mAdView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Each banner opening is counted and persisted at once; the listener is attached after
        // loadAd on a new request per view.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                saveClick(BAN_CLICKS, ++bannerClicks);
            }

        });
        return view;
    }

    @Override
    public void onClick(View v){
        if(v==imgSelect)
        {
            showInterstitial(mIntAdHomeSelect, R.string.ad_video_select_interstitial);
        }
        else if(v==imgEdit)
        {
            showInterstitial(mIntAdHomeEdit, R.string.ad_video_edit_interstitial);
        }
        else if(v==imgShare)
        {
            showInterstitial(mIntAdHomeShare, R.string.ad_video_share_interstitial);
        }
    }

    /**
     * The view argument is not used; proceedNext passes null.
     */
    private void openGalleryToSendFiles(View view) {
        //@ For "video" type
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("video/*");
        // SELECT_PHOTO marks a gallery pick in onActivityResult; VIDEO_RECORDERED marks a return from
        // editing.
        startActivityForResult(photoPickerIntent, Constant.SELECT_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == Constant.SELECT_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                Uri selectedImage = intent.getData();

                // Falls back to the Uri's own path when the media query gives no row or fails; a
                // null result shows an error toast.
                String filepath = getRealPathFromURI(selectedImage, getActivity());
                if (filepath != null) {

                    File file = new File(Environment.getExternalStorageDirectory().getPath() + "/" + Constant.DESTINATION);
                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    Date d = new Date();
                    // Milliseconds since the epoch, so the copy is named preview_<ms>.mp4.
                    String timestamp = String.valueOf(d.getTime());

                    url_file = Environment.getExternalStorageDirectory().getPath() + "/" + Constant.DESTINATION + "/preview_" + timestamp + ".mp4";
                    //@Copy the file to the sd card
                    File original = new File(filepath);
                    File destino = new File(url_file);
                    try {
                        // On copy failure the user sees a toast and no preview opens.
                        FileUtils.copyFile(original, destino);
                    } catch (IOException e) {
                        Toast.makeText(getActivity(), "Error during select photo", Toast.LENGTH_LONG).show();
                        return;
                    }

                    //@Directly preview the video
                    goToPreviewVideo();
                } else {
                    Toast.makeText(getActivity(), "Error during select photo", Toast.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == Constant.VIDEO_RECORDERED) {
            if(resultCode == Activity.RESULT_OK ) {
                // A successful edit only shows a toast; no navigation happens here.
                String path = intent.getExtras().getString(Constant.VIDEO_PATH);
                Toast.makeText(getActivity(), "The video has been edited correctly '" + path + "'", Toast.LENGTH_LONG).show();

            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled edit that returns a path ending in _edited.mp4 deletes the old file
                // and takes its name: .../preview_42_edited.mp4 becomes .../preview_42.mp4.
                // url_file is set first so the preview opens the renamed file.
                if(intent!=null && intent.getExtras()!=null && intent.getExtras().containsKey(Constant.VIDEO_PATH)) {
                    String path = intent.getExtras().getString(Constant.VIDEO_PATH);

                    url_file = path.replace("_edited.mp4", ".mp4");

                    File orig=new File(url_file);
                    if(orig.exists() && orig.isFile())
                    {
                        orig.delete();
                    }
                    File nuevo=new File(path);
                    nuevo.renameTo(new File(path.replace("_edited.mp4",".mp4")));

                    //Directly preview the video
                    goToPreviewVideo();
                }
                else if(resultCode == Activity.RESULT_CANCELED)
                {
                    // Reached when the edit was cancelled and no path extra came back.
                    Toast.makeText(getActivity(), "Video editing is cancelled", Toast.LENGTH_LONG).show();
                }
            }
        }

    }

    /**
     * Replaces the main frame with the editor and adds the change to the back stack, so Back
     * returns to this screen.
     */
    private void goToPreviewVideo(){
        Bundle bundle = new Bundle();
        bundle.putString(Constant.VIDEO_PATH, url_file);

        Fragment toFragment = new VideoEditorFragment();
        toFragment.setArguments(bundle);

        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frame, toFragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Reads the DATA column of the first row for the Uri; the cursor is always closed in finally.
     */
    public String getRealPathFromURI(Uri contentUri, Context context) {
        String videoPath = contentUri.getPath();
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Video.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            Log.i(TAG, "cursor upload-->" + cursor);
            Log.i(TAG, "contentUri upload-->" + contentUri);
            Log.i(TAG, "proj upload-->" + proj);
            if (cursor != null && cursor.moveToPosition(0)) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                Log.i(TAG, "column_index Upload-->" + column_index);
                videoPath = cursor.getString(column_index);
                Log.i(TAG, "videoPath Upload-->" + videoPath);
            }
        } catch (Exception e) {
            videoPath = contentUri.getPath();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return videoPath;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
        // Share and effects are hidden; the video item shows a library icon and opens the gallery.
        menu.findItem(R.id.action_share).setVisible(false);
        menu.findItem(R.id.action_video).setIcon(new IconicsDrawable(getContext(), GoogleMaterial.Icon.gmd_video_library).actionBar().color(Color.WHITE));
        menu.findItem(R.id.action_effects).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_video) {
            shareAction();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    /**
     * Each branch first rebuilds the ad it just used so a fresh one loads for the next click; the
     * edit and share buttons both end in shareAction.
     */
    @Override
    protected void proceedNext(int adID){
        if(adID==R.string.ad_video_select_interstitial){
            initHomeSelectAd();
            openGalleryToSendFiles(null);
        }
        else if(adID==R.string.ad_video_edit_interstitial)
        {
            initHomeEditAd();
            shareAction();
        }
        else if(adID==R.string.ad_video_share_interstitial)
        {
            initHomeShareAd();
            shareAction();
        }
    }

    /**
     * Opens GalleryFragment on the back stack; any exception, such as a detached fragment with no
     * activity, is ignored.
     */
    private void shareAction() {

        try{
            Fragment toFragment = new GalleryFragment();
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame, toFragment).addToBackStack(null).commit();

        }catch(Exception e)
        {
        }
    }

}
