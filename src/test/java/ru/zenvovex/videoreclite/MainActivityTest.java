/*
 * Drives MainActivity under Robolectric through its own views and broadcasts, and checks what
 * reaches the camera helper, the media recorder, the track provider, the media store and the
 * preferences. Each test gets a freshly set-up activity in start and a full teardown in stop. The
 * camera opens only after showPreview hands the preview surface to the texture listener, so tests
 * that record or take photos call it first. Helpers reach private CameraHelper fields by
 * reflection and drain or advance the main looper so that posted work and broadcasts run. They
 * also open the settings dialog on a chosen tab, and closing that dialog is what saves the tab's
 * text fields.
 */
package ru.zenvovex.videoreclite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.TextureView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Reassigned when a test rebuilds the activity, so stop always tears down the current one.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private CameraHelper helper;

    @Before
    public void start() {
        // setup runs create, start and resume, so the receiver and location updates are registered
        // before any test body runs.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        helper = activity.getCameraHelper();
    }

    @After
    public void stop() {
        // In recordingPlaysAfterTheNextStart the first activity is already destroyed and the field
        // holds the second one, so only that one is torn down here.
        controller.pause().stop().destroy();
    }

    /** The display makes the preview surface available, and the camera opens. */
    private void showPreview() {
        TextureView preview = activity.findViewById(R.id.previewtexture);
        SurfaceTexture texture = new SurfaceTexture(0);
        preview.setSurfaceTexture(texture);
        // The listener is called by hand with a 1080x1920 size; this is the path
        // MainActivity.onSurfaceTextureAvailable takes to open the camera.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 1080, 1920);
    }

    private void idle() {
        // Runs every task due on the main looper, such as broadcast deliveries and work posted by
        // clicks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets real time pass for CameraHelper's timer, and moves the main looper's clock on with it. */
    private void pass(int seconds) throws InterruptedException {
        // Ten 100 ms steps per second keep real time and looper time in step: pass(2) is 20 steps,
        // or 2 s of each.
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    private void click(int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private MediaRecorder recorder() {
        // These fields are read by name through reflection, so renaming mMediaRecorder or mCamera
        // in CameraHelper breaks these tests only when they run.
        return ReflectionHelpers.getField(helper, "mMediaRecorder");
    }

    private Camera.Parameters cameraParameters() {
        return ((Camera) ReflectionHelpers.getField(helper, "mCamera")).getParameters();
    }

    private ArrayList<String> trackFiles() {
        ArrayList<String> names = new ArrayList<>();
        // Every track row is read, and its column 1, the file path, is collected.
        Cursor c = activity.getContentResolver().query(TrackService.CONTENT_URI, null, null, null, null);
        while (c.moveToNext()) names.add(c.getString(1));
        c.close();
        return names;
    }

    private TrackService.TrackPoint firstPoint(String file) {
        Cursor c = TrackService.getData(activity, file);
        assertTrue(c.moveToFirst());
        // Column 2 holds the track as JSON; only the first point is returned.
        return TrackService.fromJson(c.getString(2)).get(0);
    }

    /** The player dialog, its video surface made available. */
    private View player() {
        View root = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("playVideo")).getView();
        TextureView video = root.findViewById(R.id.videoplaytexture);
        SurfaceTexture texture = new SurfaceTexture(0);
        video.setSurfaceTexture(texture);
        // Hands the player's video view a surface by hand, in the same way as showPreview.
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 1080, 1920);
        return root;
    }

    /**
     * Tab 0 is the camera tab, 1 the photo tab and 2 the video tab, as the tests use them.
     */
    private View openSettings(int tab) {
        click(R.id.settingsButton);
        DialogFragment settings = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("cameraSettings");
        View root = settings.getView();
        ((ViewPager) root.findViewById(R.id.generalsettingspager)).setCurrentItem(tab);
        idle();
        return root;
    }

    /**
     * Dismissing pauses the tab fragments, which is when PhotoSettingsFragment stores quality and
     * interval.
     */
    private void closeSettings() {
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("cameraSettings")).dismiss();
        idle();
    }

    private void select(View root, int spinnerId, Object item) {
        Spinner spinner = root.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            Object at = spinner.getItemAtPosition(i);
            // A spinner holds either the value itself or a SpinnerItem whose id is compared.
            if (at.equals(item) || (at instanceof SettingsHelper.SpinnerItem && item.equals(((SettingsHelper.SpinnerItem) at).getId()))) {
                spinner.setSelection(i);
                AdapterView.OnItemSelectedListener listener = spinner.getOnItemSelectedListener();
                // The listener is called directly so that the choice is stored at once, without
                // waiting for a layout pass.
                listener.onItemSelected(spinner, null, i, i);
                return;
            }
        }
        fail("no " + item);
    }

    @Test
    public void startsWithThemeOpensCameraAndClosesItOnPause() {
        showPreview();
        assertTrue(helper.isOpen());
        TypedValue colour = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, colour, true);
        // The expected primary colour of the default theme.
        assertEquals(0xFFFF9800, colour.data);
        assertTrue(activity.mGeneralSettings.getVideoFolder().isDirectory());
        controller.pause();
        assertFalse(helper.isOpen());
        // Resumed again so that the pause in stop starts from a resumed activity.
        controller.resume();
    }

    @Test
    public void recordingLeavesTrackAndMediaStoreEntryOfItsFile() {
        showPreview();
        click(R.id.recordButton);
        assertTrue(helper.isRecordingVideo());
        assertEquals(activity.getString(R.string.btn_stop), text(R.id.recordButton));
        // The recorder's output path is the file that the helper chose.
        String file = shadowOf(recorder()).getOutputPath();
        assertTrue(file.startsWith(activity.mGeneralSettings.getVideoFolder().getPath() + "/VID-"));
        assertTrue(file.endsWith(".mp4"));
        // The receiver puts the count extra into the text as it is.
        activity.sendBroadcast(new Intent(CameraHelper.RECORD_INFO).putExtra("count", "00:00:07"));
        idle();
        assertEquals("00:00:07", text(R.id.recordcountText));

        click(R.id.recordButton);
        assertFalse(helper.isRecordingVideo());
        // Stopping saved one track row, keyed by the video's path.
        assertEquals(Collections.singletonList(file), trackFiles());
        ArrayList<String> media = new ArrayList<>();
        for (ShadowContentResolver.InsertStatement insert : shadowOf(activity.getContentResolver()).getInsertStatements()) {
            if (insert.getUri().equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI))
                media.add(insert.getContentValues().getAsString(MediaStore.Video.Media.DATA));
        }
        assertEquals(Collections.singletonList(file), media);
    }

    @Test
    public void recordingWithSystemSoundsOffGivesTheRingerModeBack() {
        // commit writes synchronously, and the RELOAD_PARAMS broadcast makes the helper read the
        // setting again after the camera has opened.
        activity.getSharedPreferences("general_settings", Context.MODE_PRIVATE).edit()
                .putInt("system_sound", SettingsHelper.GS_CHECK_SOUND_OFF).commit();
        showPreview();
        activity.sendBroadcast(new Intent(CameraHelper.RELOAD_PARAMS));
        idle();
        AudioManager audio = activity.getSystemService(AudioManager.class);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        click(R.id.recordButton);
        // The ringer is silent right after the start and returns to the vibrate mode set
        // beforehand once a second of looper time has passed; the stop must leave it there as
        // well.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        click(R.id.recordButton);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
    }

    @Test
    public void recordBeforeThePreviewShowsTheErrorDialog() {
        // Without a preview no camera is open, so the start fails and the error dialog appears
        // under the tag "dialog".
        click(R.id.recordButton);
        assertFalse(helper.isRecordingVideo());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void recorderLimitGoesOnInANewSegment() {
        showPreview();
        click(R.id.recordButton);
        ShadowMediaRecorder shadow = shadowOf(recorder());
        // The default length 300 with limit type 0 becomes a 300 000 ms duration limit.
        assertEquals(300 * 1000, shadow.getMaxDuration());
        String first = shadow.getOutputPath();
        // The limit event is delivered by hand, as the recorder would send it.
        shadow.getInfoListener().onInfo(recorder(), MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        assertTrue(helper.isRecordingVideo());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder()).getState());
        // Only the finished first segment has a track so far.
        assertEquals(Collections.singletonList(first), trackFiles());
    }

    @Test
    public void photoLandsInPhotoFolderWithItsLocationAndRecordingGoesOn() {
        showPreview();
        click(R.id.recordButton);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(R.id.photoButton);
        assertTrue(helper.isPhotoCreated());
        assertEquals(activity.getString(R.string.btn_photo_stop), text(R.id.photoButton));
        File[] photos = activity.mGeneralSettings.getPhotoFolder().listFiles();
        assertEquals(1, photos.length);
        assertTrue(photos[0].getName().startsWith("IMG-"));
        Cursor c = TrackService.getData(activity, photos[0].getPath());
        assertTrue(c.moveToFirst());
        // Unlike a video's track, the photo's row is parsed as a single TrackPoint.
        assertNotNull(new Gson().fromJson(c.getString(2), TrackService.TrackPoint.class));
        // The recording paused for the shot, saved its track and went on.
        assertTrue(helper.isRecordingVideo());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder()).getState());
        // Two rows: one for the photo and one for the video segment that was cut for it.
        assertEquals(2, trackFiles().size());
        click(R.id.photoButton);
        assertFalse(helper.isPhotoCreated());
    }

    @Test
    public void intervalPhotosOnTheTimerKeepTheRecordingGoingInNewSegments() throws Exception {
        showPreview();
        View root = openSettings(1);
        ((EditText) root.findViewById(R.id.photointervalEdit)).setText("1");
        // Closing the dialog stores the 1 s interval.
        closeSettings();
        click(R.id.recordButton);
        click(R.id.photoButton);
        pass(6);
        click(R.id.photoButton);
        // A short sleep lets a shot on the timer thread finish before the looper is drained.
        Thread.sleep(300);
        idle();

        File[] photos = activity.mGeneralSettings.getPhotoFolder().listFiles();
        // The bound is kept loose because the timer runs on real time.
        assertTrue(photos.length >= 2);
        ArrayList<String> tracks = trackFiles();
        // Each photo has its own track row; removing those leaves the segment rows, at least one
        // per photo.
        for (File photo : photos) assertTrue(tracks.remove(photo.getPath()));
        assertTrue(tracks.size() >= photos.length);
        assertTrue(helper.isRecordingVideo());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder()).getState());
    }

    @Test
    public void recordingPlaysAfterTheNextStartWithItsLengthAndTrack() throws Exception {
        showPreview();
        click(R.id.recordButton);
        String file = shadowOf(recorder()).getOutputPath();
        pass(2);
        click(R.id.recordButton);
        // A full teardown and a new activity show that the recording is found again from the
        // folder.
        controller.pause().stop().destroy();

        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        click(R.id.playvideoButton);
        DialogFragment player = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("playVideo");
        assertEquals(file, player.getArguments().getString("filename"));
        // Two seconds of recording show as 00:02 at the end position.
        assertEquals("00:02", ((TextView) player().findViewById(R.id.endpositiontext)).getText().toString());
        assertTrue(TrackService.getData(activity, file).moveToFirst());
        player.dismiss();
        idle();
    }

    @Test
    public void freeSpaceIsShownAndStopRequestsStopRecordingAndPhotos() {
        showPreview();
        // 100 MB total and 10 MB free, shown as 10 and 100 after the division by 1024 * 1024.
        activity.sendBroadcast(new Intent(CameraHelper.DISK_SIZE)
                .putExtra("totalsize", 100L * 1024 * 1024).putExtra("freesize", 10L * 1024 * 1024));
        idle();
        assertEquals(activity.getString(R.string.freespace_text, 10L, 100L), text(R.id.freespaceText));

        click(R.id.recordButton);
        click(R.id.photoButton);
        // The action equals MainActivity.STOP_SCHEDULE; with only video set, photos go on.
        activity.sendBroadcast(new Intent("ru.zenvovex.videorec.stopshedule").putExtra("video", true));
        idle();
        assertFalse(helper.isRecordingVideo());
        assertTrue(helper.isPhotoCreated());
        assertEquals(activity.getString(R.string.btn_record), text(R.id.recordButton));
        activity.sendBroadcast(new Intent("ru.zenvovex.videorec.stopshedule").putExtra("photo", true));
        idle();
        // The photo stop alone ends the interval photos.
        assertFalse(helper.isPhotoCreated());
    }

    @Test
    public void locationFixEndsInTheSavedTrack() {
        showPreview();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(55.75);
        fix.setLongitude(37.62);
        // 10 m/s, which becomes 36 km/h in the track point.
        fix.setSpeed(10);
        fix.setTime(1000);
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
        idle();
        click(R.id.recordButton);
        String file = shadowOf(recorder()).getOutputPath();
        click(R.id.recordButton);
        TrackService.TrackPoint point = firstPoint(file);
        assertEquals(55.75, point.getLat(), 1e-9);
        assertEquals(37.62, point.getLon(), 1e-9);
        assertEquals(36, point.getSpeed());
        // The address is empty, the value kept when the Geocoder branch is skipped or finds
        // nothing.
        assertEquals("", point.getAddress());
    }

    @Test
    public void cameraTabReachesTheCamera() {
        showPreview();
        View root = openSettings(0);
        assertEquals(View.GONE, root.findViewById(R.id.wbt_layout).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.wbc_layout).getVisibility());
        select(root, R.id.camsceneSpinner, CameraHelper.SCENE_MODE_NIGHT);
        select(root, R.id.camantiSpinner, CameraHelper.AB_50HZ);
        click(root, R.id.plusbutton);
        assertEquals("3", ((TextView) root.findViewById(R.id.expoEdit)).getText().toString());
        click(root, R.id.awbdaylightbutton);
        closeSettings();

        // Closing the dialog has applied the tab's choices to the camera parameters.
        Camera.Parameters p = cameraParameters();
        assertEquals(Camera.Parameters.SCENE_MODE_NIGHT, p.getSceneMode());
        assertEquals(Camera.Parameters.ANTIBANDING_50HZ, p.getAntibanding());
        assertEquals(3, p.getExposureCompensation());
        assertEquals(Camera.Parameters.WHITE_BALANCE_DAYLIGHT, p.getWhiteBalance());
    }

    @Test
    public void photoTabReachesTheCameraAndKeepsBounds() {
        showPreview();
        View root = openSettings(1);
        // Sizes match by equals, so a new Size with the same width and height finds the list
        // entry.
        select(root, R.id.photosizeSpinner, new android.util.Size(1280, 720));
        ((EditText) root.findViewById(R.id.photoqualityEdit)).setText("80");
        ((EditText) root.findViewById(R.id.photointervalEdit)).setText("5");
        closeSettings();
        Camera.Parameters p = cameraParameters();
        assertEquals(1280, p.getPictureSize().width);
        assertEquals(80, p.getJpegQuality());
        // The interval is not a camera parameter, so it is checked in the stored settings.
        assertEquals(5, new CameraSettings(activity, 0).getPhotoInterval());

        root = openSettings(1);
        // Reopening shows the stored size selected.
        assertEquals(1280 + "x" + 720, ((Spinner) root.findViewById(R.id.photosizeSpinner)).getSelectedItem().toString());
        ((EditText) root.findViewById(R.id.photoqualityEdit)).setText("500");
        ((EditText) root.findViewById(R.id.photointervalEdit)).setText("0");
        // 500 is clamped to 100 and 0 to 1 when the photo tab pauses.
        closeSettings();
        assertEquals(100, new CameraSettings(activity, 0).getPhotoQuality());
        assertEquals(1, new CameraSettings(activity, 0).getPhotoInterval());

        // A number past the int range leaves the stored value as it was.
        root = openSettings(1);
        ((EditText) root.findViewById(R.id.photoqualityEdit)).setText("99999999999");
        closeSettings();
        assertEquals(100, new CameraSettings(activity, 0).getPhotoQuality());
    }

    @Test
    public void videoTabSetsTheNextRecording() {
        showPreview();
        View root = openSettings(2);
        // The 3GP format also gives the file a .3gp extension.
        select(root, R.id.formatSpinner, MediaRecorder.OutputFormat.THREE_GPP);
        // Choosing the size limit switches the length label to its size text.
        click(root, R.id.radio_size);
        assertEquals(activity.getString(R.string.vset_setsizetext), ((TextView) root.findViewById(R.id.vsetsizeText)).getText().toString());
        ((EditText) root.findViewById(R.id.filelenEdit)).setText("5");
        closeSettings();
        root = openSettings(2);
        ((EditText) root.findViewById(R.id.filelenEdit)).setText("99999999999");
        closeSettings();
        assertEquals(10, new CameraSettings(activity, 0).getFileLength());

        click(R.id.recordButton);
        ShadowMediaRecorder shadow = shadowOf(recorder());
        assertEquals(MediaRecorder.OutputFormat.THREE_GPP, shadow.getOutputFormat());
        // With the size limit chosen, the stored length 10 is taken as megabytes: 10 × 1024 × 1024
        // bytes.
        assertEquals(10L * 1024 * 1024, shadow.getMaxFileSize());
        assertTrue(shadow.getOutputPath().endsWith(".3gp"));
    }

    @Test
    public void playerSaysThereIsNoRecordingThenPlaysNewestWithItsTrack() throws Exception {
        showPreview();
        click(R.id.playvideoButton);
        // No recording exists yet, so only the toast appears.
        assertEquals(activity.getString(R.string.dlg_nofiles_text), ShadowToast.getTextOfLatestToast());

        File folder = activity.mGeneralSettings.getVideoFolder();
        File older = new File(folder, "VID-older.mp4"), newer = new File(folder, "VID-newer.mp4");
        for (File f : Arrays.asList(older, newer)) assertTrue(f.createNewFile());
        // The older file gets the earlier modification time; files are sorted oldest first, so the
        // newer one is played.
        assertTrue(older.setLastModified(1000000L));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(newer.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Durations of 60 s and 120 s show as 01:00 and 02:00.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(older.getPath()), new ShadowMediaPlayer.MediaInfo(120000, 0));
        ArrayList<TrackService.TrackPoint> track = new ArrayList<>();
        track.add(new TrackService.TrackPoint(0, 55.75, 37.62, 50, "Tverskaya"));
        // Only the newer file has a track, with speed 50 and a street.
        TrackService.writeData(activity, newer.getPath(), TrackService.toJson(track));

        click(R.id.playvideoButton);
        DialogFragment player = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("playVideo");
        assertEquals(newer.getPath(), player.getArguments().getString("filename"));
        View root = player();
        assertEquals("01:00", ((TextView) root.findViewById(R.id.endpositiontext)).getText().toString());
        assertEquals("50", ((TextView) root.findViewById(R.id.playSpeedView)).getText().toString());
        assertEquals("Tverskaya", ((TextView) root.findViewById(R.id.playstreetText)).getText().toString());

        click(root, R.id.prevButton);
        assertEquals("02:00", ((TextView) root.findViewById(R.id.endpositiontext)).getText().toString());
        // prev on the oldest file has nowhere to go and shows the no-files toast.
        click(root, R.id.prevButton);
        assertEquals(activity.getString(R.string.dlg_nofiles_text), ShadowToast.getTextOfLatestToast());
        player.dismiss();
        idle();
    }
}
