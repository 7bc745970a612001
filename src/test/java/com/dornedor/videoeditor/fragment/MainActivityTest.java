/*
 * Drives MainActivity under Robolectric through its user flows: choosing a video, the editor, the
 * gallery, sharing, ads and the summary dialog. Each test starts from an activity set up in
 * start(), and the helpers idle the main looper after each action so that posted work and fragment
 * transactions finish before the asserts. Input files are written to external storage, and shares
 * are checked through the chooser's inner intent and, for content URIs, through the stream that
 * the provider returns.
 */
package com.dornedor.videoeditor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornedor.videffects.Effect;
import com.dornedor.videffects.VideoSurfaceView;
import com.dornedor.videoeditor.MainActivity;
import com.dornedor.videoeditor.R;
import com.dornedor.videoeditor.utils.Constant;
import com.mikepenz.iconics.IconicsDrawable;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * External storage root under Robolectric; the helpers write inputs here, and assertions read
     * outputs from here.
     */
    private final File storage = Environment.getExternalStorageDirectory();
    private MainActivity activity;

    @Before
    public void start() {
        // setup runs create, start, resume and visible, and idle then runs the transactions those
        // steps posted.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private void idle() {
        // Runs every task queued so far on the main looper, such as fragment commits.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown() {
        // Returns whichever fragment currently sits in the activity's frame container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void clickMenu(int id) {
        // The click goes through the activity's options-item handling, so fragments'
        // onOptionsItemSelected receive it as well.
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    private File write(String path, String text) throws IOException {
        File file = new File(storage, path);
        // Parent folders are created as needed, so a path such as vEditor/a.mp4 works before that
        // folder exists.
        FileUtils.writeStringToFile(file, text, "UTF-8");
        return file;
    }

    private void pick(Uri uri) {
        click(R.id.buttonSelect);
        // Checks that the select button asked for a video picker, then returns the given URI as if
        // the user had chosen it.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals("video/*", picker.intent.getType());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    private String openEditor() throws IOException {
        // Gives every data source a 5000 ms duration and no preparation delay, so prepare and
        // start succeed. Without this, the shadow player fails on the source, which
        // editorToastsFileThePlayerCannotOpen relies on.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        pick(Uri.fromFile(write("picked.mp4", "video")));
        // The editor's path is the copy made by the select flow, not picked.mp4 itself.
        return shown().getArguments().getString(Constant.VIDEO_PATH);
    }

    /** The intent that the latest share chooser offers. */
    private Intent shared() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share is wrapped in a chooser, and EXTRA_INTENT holds the ACTION_SEND intent itself.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** What an app that the share reaches reads from its stream (left open: closing it needs java.io opened to Robolectric). */
    private String received(Intent share) throws IOException {
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // Reads through the content resolver, which reaches VideoProvider.openFile for this URI's
        // authority.
        return IOUtils.toString(activity.getContentResolver().openInputStream(stream), "UTF-8");
    }

    @Test
    public void homeShowsButtonsAndWhiteVideoLibraryIcon() {
        assertTrue(shown() instanceof VideoSelectFragment);
        for (int id : new int[]{R.id.myimage, R.id.buttonSelect, R.id.buttonEdit, R.id.buttonShare, R.id.adView}) {
            // Every home-screen view, the ad banner included, must be visible.
            assertTrue(activity.findViewById(id).isShown());
        }
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertEquals(Color.WHITE, ((IconicsDrawable) menu.findItem(R.id.action_video).getIcon()).getColor());
        // Share and effects belong to the editor, so the home menu hides them.
        assertFalse(menu.findItem(R.id.action_share).isVisible());
        assertFalse(menu.findItem(R.id.action_effects).isVisible());
    }

    @Test
    public void selectCopiesPickedVideoAndOpensEditorOnCopy() throws IOException {
        pick(Uri.fromFile(write("picked.mp4", "video")));
        assertTrue(shown() instanceof VideoEditorFragment);
        String path = shown().getArguments().getString(Constant.VIDEO_PATH);
        // The copy lands in vEditor, named preview_ followed by digits.
        assertTrue(path, path.matches(storage + "/vEditor/preview_\\d+\\.mp4"));
        assertEquals("video", FileUtils.readFileToString(new File(path), "UTF-8"));
    }

    @Test
    public void pickedUriWithoutPathToastsError() {
        // A content URI with no file behind it cannot be copied, so the select fragment stays.
        pick(Uri.parse("content:nothing"));
        assertEquals("Error during select photo", ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof VideoSelectFragment);
    }

    @Test
    public void editShareAndVideoLibraryOpenGallery() {
        // Each of the three entry points must open the gallery; back pops it so that the next one
        // starts from home.
        for (int id : new int[]{R.id.buttonEdit, R.id.buttonShare, R.id.action_video}) {
            if (id == R.id.action_video) {
                clickMenu(id);
            } else {
                click(id);
            }
            assertTrue(shown() instanceof GalleryFragment);
            activity.onBackPressed();
            idle();
        }
    }

    @Test
    public void closedAdAndBannerTapAddToStoredCounts() {
        SharedPreferences prefs = activity.getSharedPreferences("video_editor_prefs", Context.MODE_PRIVATE);
        prefs.edit().putInt("FS_CLICKS", 7).putInt("BAN_CLICKS", 3).commit();
        // As in a new process: the counts are read from prefs again.
        BaseVideoFragment.fullScreenClicks = -1;
        BaseVideoFragment.bannerClicks = -1;
        // Builds a new activity, so the counters are reloaded from the stored 7 and 3.
        start();
        // The banner tap takes 3 to 4.
        click(R.id.adView);
        // Share shows the full-screen ad, whose show() reports closed at once, so 7 becomes 8.
        click(R.id.buttonShare);
        assertEquals(8, prefs.getInt("FS_CLICKS", 0));
        assertEquals(4, prefs.getInt("BAN_CLICKS", 0));
    }

    private void holdLogo(long millis) throws InterruptedException {
        View logo = activity.findViewById(R.id.myimage);
        // The arguments are down time, event time, action, x, y and meta state; only the action
        // matters, since the press is timed separately.
        logo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The press is timed by the wall clock.
        Thread.sleep(millis);
        logo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    @Test
    public void holdingLogoOverFiveSecondsShowsSummaryWhoseShareSavesScreenshot() throws InterruptedException {
        // A zero-length press shows no dialog.
        holdLogo(0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // 5100 ms clears the five-second threshold with 100 ms to spare.
        holdLogo(5100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message shows the full-screen click count after FS -->.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("FS --> " + BaseVideoFragment.fullScreenClicks));
        // The negative button is the share action: it saves a JPEG screenshot to the storage root
        // and shares its file URI.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        File[] screenshots = storage.listFiles((dir, name) -> name.endsWith(".jpg"));
        // Exactly one JPEG is expected in the storage root, and it must not be empty.
        assertEquals(1, screenshots.length);
        assertTrue(screenshots[0].length() > 0);
        Intent share = shared();
        assertEquals("image/jpeg", share.getType());
        assertEquals(Uri.fromFile(screenshots[0]), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void editingResultsToastOrReopenTheEditedFile() throws IOException {
        Fragment home = shown();
        // An OK result only toasts the edited path.
        home.onActivityResult(Constant.VIDEO_RECORDERED, Activity.RESULT_OK, new Intent().putExtra(Constant.VIDEO_PATH, "/v.mp4"));
        assertEquals("The video has been edited correctly '/v.mp4'", ShadowToast.getTextOfLatestToast());
        // A cancelled result with no data only toasts the cancellation.
        home.onActivityResult(Constant.VIDEO_RECORDERED, Activity.RESULT_CANCELED, null);
        assertEquals("Video editing is cancelled", ShadowToast.getTextOfLatestToast());

        File original = write("clip.mp4", "old");
        File edited = write("clip_edited.mp4", "new");
        // A cancelled result that still carries clip_edited.mp4 moves it over clip.mp4, so the
        // edited file is gone, clip.mp4 holds new, and the editor reopens on clip.mp4.
        home.onActivityResult(Constant.VIDEO_RECORDERED, Activity.RESULT_CANCELED, new Intent().putExtra(Constant.VIDEO_PATH, edited.getPath()));
        idle();
        assertFalse(edited.exists());
        assertEquals("new", FileUtils.readFileToString(original, "UTF-8"));
        assertEquals(original.getPath(), shown().getArguments().getString(Constant.VIDEO_PATH));
    }

    @Test
    public void galleryShowsEveryEntryTwoToARowAndSharesLongPressedOne() throws IOException {
        // Each file's content equals its name, so a shared stream tells which entry was sent.
        write("vEditor/a.mp4", "a.mp4");
        write("vEditor/b.mp4", "b.mp4");
        // A non-video file is included, since the gallery lists every entry in vEditor.
        write("vEditor/notes.txt", "notes.txt");
        clickMenu(R.id.action_video);
        // The RecyclerView's single child is the column of row layouts.
        ViewGroup rows = (ViewGroup) ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(0);
        // Three items of one span each in a two-span grid make rows of 2 and 1.
        assertEquals(2, rows.getChildCount());
        assertEquals(1, ((ViewGroup) rows.getChildAt(1)).getChildCount());
        Set<String> names = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            // i / 2 picks the row and i % 2 the cell, so i = 2 is row 1, cell 0.
            names.add(((TextView) ((ViewGroup) rows.getChildAt(i / 2)).getChildAt(i % 2)).getText().toString());
        }
        // Compared as a set, since the folder listing order is not fixed.
        assertEquals(Set.of("a.mp4", "b.mp4", "notes.txt"), names);

        TextView second = (TextView) ((ViewGroup) rows.getChildAt(0)).getChildAt(1);
        // The long press opens the adapter's context menu, which the test reads as the latest
        // alert dialog; item 0 is Share.
        second.performLongClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent share = shared();
        assertEquals("video/mp4", share.getType());
        // The stream must come from the second cell's file, proving the long-pressed position was
        // used.
        assertEquals(second.getText(), received(share));
    }

    @Test
    public void galleryOfMissingFolderIsEmpty() {
        clickMenu(R.id.action_video);
        // With no vEditor folder, the grid has no rows.
        assertEquals(0, ((ViewGroup) ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(0)).getChildCount());
    }

    @Test
    public void editorPlaysTheCopiedFile() throws IOException {
        MediaPlayer[] players = new MediaPlayer[1];
        // Captures the player that the editor fragment creates.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players[0] = player);
        String path = openEditor();
        assertEquals(DataSource.toDataSource(path), shadowOf(players[0]).getDataSource());
        assertTrue(players[0].isPlaying());
        // The editor hides the home screen's video library action.
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.action_video).isVisible());
    }

    @Test
    public void editorToastsFileThePlayerCannotOpen() throws IOException {
        // No media info provider is set here, so the shadow player cannot open the copy.
        pick(Uri.fromFile(write("picked.mp4", "video")));
        assertEquals("Error during open video", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void effectsSwitchTheViewToThePickedShader() throws IOException {
        openEditor();
        clickMenu(R.id.action_effects);
        // Row 1 is BLACK_AND_WHITE, the second Effect constant.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        VideoSurfaceView view = activity.findViewById(R.id.videoView);
        // getFragmentShader returns the source stored on the UI thread, so this check needs no GL
        // thread.
        assertEquals(Effect.BLACK_AND_WHITE.getShader(view), view.getFragmentShader());
    }

    @Test
    public void editorSharesTheFileAndBackReturnsHome() throws IOException {
        String path = openEditor();
        clickMenu(R.id.action_share);
        Intent share = shared();
        assertEquals("video/mp4", share.getType());
        // The provider serves the copied file's content, video.
        assertEquals("video", received(share));
        // Back pops the editor's transaction and returns to the select fragment.
        activity.onBackPressed();
        idle();
        assertTrue(shown() instanceof VideoSelectFragment);
    }
}
