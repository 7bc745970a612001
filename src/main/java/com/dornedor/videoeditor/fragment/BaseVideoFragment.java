/*
 * Base fragment that creates and loads three interstitial ads, keeps persisted counters of closed
 * full-screen ads and opened banners, and hands control to the subclass through proceedNext. A
 * button handler calls showInterstitial, and proceedNext runs either when the shown ad is closed
 * or at once when no ad is loaded. The counters are static, so every fragment instance in the
 * process shares them, and -1 marks a counter not yet read from shared preferences. Holding a view
 * with id myimage for more than five seconds opens a dialog with the counters, and its SHARE
 * button screenshots and shares that dialog.
 */
package com.dornedor.videoeditor.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;

import com.dornedor.videoeditor.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public abstract class BaseVideoFragment extends Fragment {

    //Ads
    protected boolean isAdLoaded;
    /**
     * Each ad is replaced by a newly loaded one in the subclass's proceedNext once it has been
     * used.
     */
    protected InterstitialAd mIntAdHomeSelect;
    protected InterstitialAd mIntAdHomeEdit;
    protected InterstitialAd mIntAdHomeShare;

    //Save Clicks
    private SharedPreferences.Editor editPrefs;
    private SharedPreferences readPrefs;
    private static final String VIDEO_EDITOR_PREFS ="video_editor_prefs";
    /**
     * Static and shared by all instances; -1 means the stored value has not been read yet, so
     * initAds reads preferences only once per process.
     */
    protected static int fullScreenClicks =-1;
    protected static int bannerClicks  =-1;
    protected static final String BAN_CLICKS = "BAN_CLICKS";
    private static final String FS_CLICKS = "FS_CLICKS";
    /**
     * Read in initAds and shown in the click dialog.
     */
    private String android_id;

    /**
     * Receives the string resource id of the ad unit whose flow finished, so the subclass can tell
     * which button started it.
     */
    protected abstract void proceedNext(final int adID);

    // The support library's Fragment has no getContext(); its activity is the context.
    public Context getContext() {
        return getActivity();
    }

    /**
     * Must run before the ads are shown; any exception skips the remaining ad setup and leaves
     * isAdLoaded false.
     */
    protected void initAds() {
        try{
            //Save Prefs
            android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

            editPrefs = getActivity().getSharedPreferences(VIDEO_EDITOR_PREFS,Context.MODE_PRIVATE).edit();
            readPrefs = getActivity().getSharedPreferences(VIDEO_EDITOR_PREFS,Context.MODE_PRIVATE);

            //Load stored clicks on first use
            if(fullScreenClicks ==-1)
            {
                fullScreenClicks = getClick(FS_CLICKS);
            }
            if(bannerClicks ==-1)
            {
                bannerClicks = getClick(BAN_CLICKS);
            }

            //Video_Select
            initHomeSelectAd();

            //Video_Edit
            initHomeEditAd();

            //Video_Share
            initHomeShareAd();

        }
        catch(Exception e)
        {
            isAdLoaded=false;
        }
    }

    protected void setAlertClicker(View view)
    {
        // Holds only the time of the latest ACTION_DOWN, because each down clears it first.
        final List<Long> press=new ArrayList<>();
        if(view.findViewById(R.id.myimage)!=null) {
            view.findViewById(R.id.myimage).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        press.clear();
                        press.add(System.currentTimeMillis());
                        // Consuming the down event is what lets this listener receive the matching
                        // ACTION_UP.
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        //Long press of more than 5 seconds shows the click summary
                        if (press.size() > 0 && (System.currentTimeMillis() - press.get(press.size() - 1) > 5000)) {
                            showClickAlert();
                            return true;
                        }
                    }
                    // Moves, cancels and short presses are not consumed.
                    return false;
                }
            });
        }
    }

    /*****************************************************
     * ADS
     *****************************************************/
    protected void initHomeSelectAd() {
        // Each init method builds a fresh ad for its unit and starts loading it, replacing the
        // field's previous ad.
        mIntAdHomeSelect = newInterstitialAd(R.string.ad_video_select_interstitial);
        loadInterstitial(mIntAdHomeSelect);
    }
    protected void initHomeEditAd() {
        mIntAdHomeEdit = newInterstitialAd(R.string.ad_video_edit_interstitial);
        loadInterstitial(mIntAdHomeEdit);
    }
    protected void initHomeShareAd() {
        mIntAdHomeShare = newInterstitialAd(R.string.ad_video_share_interstitial);
        loadInterstitial(mIntAdHomeShare);
    }


    /**
     * adID is both the string resource holding the ad unit id and the value later passed to
     * proceedNext.
     */
    private InterstitialAd newInterstitialAd(final int adID) {
        InterstitialAd interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getString(adID));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdClosed() {
                // Pre-increment stores the new count: from 4, the value 5 is saved before the
                // subclass continues.
                saveClick(FS_CLICKS, ++fullScreenClicks);
                proceedNext(adID);
            }
        });
        return interstitialAd;
    }

    protected void loadInterstitial(InterstitialAd interstitialAd) {
        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loading is asynchronous; showInterstitial checks isLoaded before showing.
        interstitialAd.loadAd(adRequest);
    }

    /**
     * With a null or not-yet-loaded ad the user's action goes ahead at once with no ad and no
     * count change.
     */
    protected void showInterstitial(InterstitialAd interstitialAd, int adID) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            proceedNext(adID);
        }
    }
    /***************************************************************************/

    public void saveClick(String key,int val){
        // Opens the editor lazily so it works before initAds; commit writes synchronously, and
        // failures are ignored.
        try{
            if(editPrefs==null)
                editPrefs = getActivity().getSharedPreferences(VIDEO_EDITOR_PREFS,Context.MODE_PRIVATE).edit();

            editPrefs.putInt(key,val).commit();
        }catch(Exception e)
        {
        }
    }

    /**
     * Returns 0 for a missing key or when preferences cannot be read.
     */
    public int getClick(String key){
        int val=0;
        try{
            if(readPrefs==null)
                readPrefs = getActivity().getSharedPreferences(VIDEO_EDITOR_PREFS,Context.MODE_PRIVATE);

            val=readPrefs.getInt(key,0);
        }catch(Exception e)
        {
        }
        return val;
    }

    protected void showClickAlert() {

        Date d = new Date();
        DateFormat.format("yyyy-MM-dd_hh:mm:ss", d);
        // The title shows the current Date; the message shows the device id, the hash and the
        // full-screen count, while the banner line is the literal 0, so the total equals
        // fullScreenClicks.
        new AlertDialog.Builder(getActivity())
                .setTitle("Good Job!!!"+(3)+" \n"+d)
                .setMessage(android_id+"  (ID:"+calculateHash(d,fullScreenClicks)+")\n\n"+"FS --> "+fullScreenClicks+" \n"+
                        "Banner --> "+0+"\n\n"+"Total --> "+((fullScreenClicks+0)))
                .setPositiveButton("CONTINUE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("SHARE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        takeScreenshot((AlertDialog) dialog);
                        dialog.dismiss();
                    }
                })
                .show();
    }
    /**
     * Zeroes both counters in memory and in preferences.
     */
    private void resetClick(){
        fullScreenClicks=0;bannerClicks=0;
        saveClick(FS_CLICKS,fullScreenClicks);saveClick(BAN_CLICKS, bannerClicks);
    }
    /**
     * Writes the dialog as a JPEG at quality 25 to the external storage root, named after the
     * Date's text, then shares it; any Throwable stops the flow silently.
     */
    private void takeScreenshot(AlertDialog dialog) {
        Date dd = new Date();
        DateFormat.format("yyyy-MM-dd_hh:mm:ss", dd);
        try {

            String mPath = Environment.getExternalStorageDirectory().toString() + "/" + dd + ".jpg";
            View u = dialog.getWindow().getDecorView().getRootView();
            u.setDrawingCacheEnabled(true);
            // The bitmap is copied because disabling the drawing cache on the next line releases
            // the cached one.
            Bitmap b = Bitmap.createBitmap(u.getDrawingCache());
            u.setDrawingCacheEnabled(false);
            File imageFile = new File(mPath);

            FileOutputStream outputStream = new FileOutputStream(imageFile);
            int quality = 25;
            b.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();
            shareScreenshot(imageFile);
        } catch (Throwable e) {
        }

    }
    private void shareScreenshot(File imageFile) {
        try{
            Intent share = new Intent(Intent.ACTION_SEND);
            // The share intent carries a plain file Uri.
            Uri uri = Uri.fromFile(imageFile);
            share.setType("image/jpeg");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(share, "Share Image"));
        } catch (Exception e) {
        }
    }
    /**
     * Sum of month, day, hour, minute and second times 43, plus fs: 2+15+10+20+30 = 77, 43*77 =
     * 3311, and fs 5 gives "3316"; a failure yields "0".
     */
    private String calculateHash(Date d,int fs){
        int hash=0;
        try{
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            hash=fs+43*(c.get(Calendar.MONTH)+c.get(Calendar.DAY_OF_MONTH)+c.get(Calendar.HOUR_OF_DAY)+c.get(Calendar.MINUTE)+c.get(Calendar.SECOND));
        }catch(Exception e)
        {}
        return hash+"";
    }

}
