/*
 * Robolectric tests that call SettingsHelper's static helpers and nested classes against shadowed
 * Android services and check what comes back. They cover theme lookup, storage-volume detection
 * and fallback, date formatting, connectivity and service checks, battery readings, the recording
 * alarm, spinner adapters and CameraSettings reloading. Storage tests route getExternalFilesDirs
 * through VolumesActivity, whose static array withVolumes sets just before building the activity.
 * The fallback test relies on shared preferences persisting within a test: it opens a new
 * GeneralSettings to read back the storage type that checkStorageState saved.
 */
package ru.zenvovex.videoreclite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.util.Size;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsHelperTest {
    /**
     * The Robolectric application; preferences, the cache directory and the shadowed system
     * services all come from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** An activity whose application context lists the given storage volumes. */
    public static class VolumesActivity extends Activity {
        /**
         * Read each time getExternalFilesDirs is called, not when the activity is built, so any
         * VolumesActivity sees the array that withVolumes assigned last.
         */
        static File[] volumes;

        @Override
        public Context getApplicationContext() {
            // A new wrapper is made on every call. Making its own getApplicationContext return
            // itself keeps code that asks again for the application context from reaching the real
            // context and its real volumes.
            return new ContextWrapper(super.getApplicationContext()) {
                @Override
                public File[] getExternalFilesDirs(String type) {
                    // Entries may be null, which is how the platform reports a volume that is not
                    // available; the storage tests use this to simulate a missing card.
                    return volumes;
                }

                @Override
                public Context getApplicationContext() {
                    return this;
                }
            };
        }
    }

    /**
     * The static array must be assigned before create(), because the activity may already look up
     * its volumes while it is being created.
     */
    private VolumesActivity withVolumes(File... volumes) {
        VolumesActivity.volumes = volumes;
        return Robolectric.buildActivity(VolumesActivity.class).create().get();
    }

    private File volume(String name) {
        // The path ends in the app's per-volume files directory, four levels below the volume
        // root. For example, volume("card") has cacheDir/card as its root, which is the prefix
        // that getRootPath is expected to return.
        return new File(app.getCacheDir(), name + "/Android/data/ru.zenvovex.videoreclite/files");
    }

    @Test
    public void storedThemeColoursTheMainScreen() {
        // commit() writes synchronously, so MainActivity already sees the stored theme while
        // setup() applies it.
        app.getSharedPreferences("general_settings", Context.MODE_PRIVATE).edit()
                .putInt("app_theme", SettingsHelper.GS_THEME_RED).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TypedValue colour = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, colour, true);
        // The expected value is the opaque ARGB colour that colorPrimary must resolve to under the
        // red theme.
        assertEquals(0xFFF44336, colour.data);
    }

    @Test
    public void themesForEachStyleAndTheirFallbacks() {
        assertEquals(R.style.AppTheme, SettingsHelper.getCurrentTheme(SettingsHelper.GS_STYLE_APP, SettingsHelper.GS_THEME_ORANGE));
        assertEquals(R.style.AppTheme_Dialog_Orange, SettingsHelper.getCurrentTheme(SettingsHelper.GS_STYLE_DIALOG, SettingsHelper.GS_THEME_ORANGE));
        assertEquals(R.style.AppTheme_BlueGrey, SettingsHelper.getCurrentTheme(SettingsHelper.GS_STYLE_APP, SettingsHelper.GS_THEME_BLUEGREY));
        assertEquals(R.style.AppTheme_Dialog_Teal, SettingsHelper.getCurrentTheme(SettingsHelper.GS_STYLE_DIALOG, SettingsHelper.GS_THEME_TEAL));
        // An unknown theme id falls back to the base style of the requested kind: AppTheme for the
        // app and AppTheme_Dialog for dialogs. An unknown style kind returns 0.
        assertEquals(R.style.AppTheme, SettingsHelper.getCurrentTheme(SettingsHelper.GS_STYLE_APP, 99));
        assertEquals(R.style.AppTheme_Dialog, SettingsHelper.getCurrentTheme(SettingsHelper.GS_STYLE_DIALOG, 99));
        assertEquals(0, SettingsHelper.getCurrentTheme(7, SettingsHelper.GS_THEME_RED));

        ArrayList<SettingsHelper.SpinnerItem> themes = SettingsHelper.getThemesList(app);
        assertEquals(16, themes.size());
        // Each item's id equals its index in the list, which is why themes.get(GS_THEME_TEAL)
        // picks the teal entry below.
        for (int i = 0; i < themes.size(); i++) assertEquals(i, themes.get(i).getId());
        assertEquals(R.drawable.style_teal, themes.get(SettingsHelper.GS_THEME_TEAL).getIcon());
        assertEquals(app.getString(R.string.s_teal), themes.get(SettingsHelper.GS_THEME_TEAL).getDescription());
    }

    @Test
    public void storageInfoTellsVolumesApart() {
        File internal = volume("emulated"), card = volume("card");
        // Marking the first volume as emulated is what lets StorageInfo classify it as internal
        // rather than external.
        ShadowEnvironment.setExternalStorageEmulated(internal, true);
        SettingsHelper.StorageInfo info = new SettingsHelper.StorageInfo(withVolumes(internal, null, card).getApplicationContext());
        // Of the three slots, only the two non-null volumes are counted. The null slot keeps its
        // index 1 and reports type -1, a null full path and an empty root path.
        assertEquals(2, info.getCount());
        assertEquals(SettingsHelper.GS_STORAGE_INTERNAL, info.getStorageType(0));
        assertEquals(-1, info.getStorageType(1));
        assertEquals(SettingsHelper.GS_STORAGE_EXTERNAL, info.getStorageType(2));
        assertEquals(card.getAbsolutePath(), info.getFullPath(2));
        assertNull(info.getFullPath(1));
        // The root path is the volume directory with its Android/data/... suffix removed and a
        // trailing slash added.
        assertEquals(new File(app.getCacheDir(), "card").getPath() + "/", info.getRootPath(2));
        assertEquals("", info.getRootPath(1));
    }

    @Test
    public void externalStorageKeepsItsVolumeWhileTheCardIsThere() {
        File internal = volume("emulated"), card = volume("card");
        VolumesActivity activity = withVolumes(internal, card);
        // With the card listed, the external choice stays in place. The root folder becomes the
        // card's files directory, the video and photo folders exist as directories, and no toast
        // is shown.
        GeneralSettings settings = new GeneralSettings(activity);
        settings.setStorage(SettingsHelper.GS_STORAGE_EXTERNAL);
        SettingsHelper.checkStorageState(activity, settings);
        assertEquals(SettingsHelper.GS_STORAGE_EXTERNAL, settings.getStorage());
        assertEquals(card, settings.getRootFolder());
        assertTrue(settings.getVideoFolder().isDirectory());
        assertTrue(settings.getPhotoFolder().isDirectory());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void externalStorageFallsBackToInternalWhenTheCardIsGone() {
        VolumesActivity withCard = withVolumes(volume("emulated"), volume("card"));
        // Saves the external choice while a card is still listed, before each loop pass checks a
        // setup without one.
        new GeneralSettings(withCard).setStorage(SettingsHelper.GS_STORAGE_EXTERNAL);

        // There are two ways the card can be missing: only one volume is returned, or the second
        // slot is null.
        for (File[] volumes : Arrays.asList(new File[]{volume("emulated")}, new File[]{volume("emulated"), null})) {
            VolumesActivity activity = withVolumes(volumes);
            GeneralSettings settings = new GeneralSettings(activity);
            settings.setStorage(SettingsHelper.GS_STORAGE_EXTERNAL);
            SettingsHelper.checkStorageState(activity, settings);
            // A new GeneralSettings reads from preferences, so this shows the internal fallback
            // was saved and not only held in memory.
            assertEquals(SettingsHelper.GS_STORAGE_INTERNAL, new GeneralSettings(activity).getStorage());
            assertEquals(volume("emulated"), settings.getRootFolder());
            assertEquals(app.getString(R.string.fsd_sdcard_error), ShadowToast.getTextOfLatestToast());
            // Losing the card only shows a toast; the activity keeps running.
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void noUsableVolumeClosesTheApp() {
        // In every case the first slot is null, and the app closes even when a second volume is
        // present.
        for (File[] volumes : Arrays.asList(new File[]{null}, new File[]{null, volume("card")}, new File[]{null, null})) {
            VolumesActivity activity = withVolumes(volumes);
            SettingsHelper.checkStorageState(activity, new GeneralSettings(activity));
            assertTrue(activity.isFinishing());
            assertEquals(app.getString(R.string.fsd_error), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void formattedDatesForEachFormat() {
        // The expected strings are built from today's date split into parts: ymd[0] is the year,
        // ymd[1] the month and ymd[2] the day.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        String[] ymd = today.split("-");
        assertEquals(ymd[2] + "." + ymd[1] + "." + ymd[0], SettingsHelper.getFormatedDate(SettingsHelper.GS_DATE_DMY_POINT));
        assertEquals(ymd[2] + "-" + ymd[1] + "-" + ymd[0], SettingsHelper.getFormatedDate(SettingsHelper.GS_DATE_DMY_DEFIS));
        assertEquals(today, SettingsHelper.getFormatedDate(SettingsHelper.GS_DATE_YMD_DEFIS));
        assertEquals(ymd[1] + "/" + ymd[2] + "/" + ymd[0], SettingsHelper.getFormatedDate(SettingsHelper.GS_DATE_MDY_SLASH));
        // A format code that matches none of the constants gives an empty string.
        assertEquals("", SettingsHelper.getFormatedDate(42));
    }

    @Test
    public void networkAndServiceChecks() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // No active network counts as not connected. So does an active network in the DISCONNECTED
        // state; only CONNECTED returns true.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(SettingsHelper.isConnected(app));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(SettingsHelper.isConnected(app));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(SettingsHelper.isConnected(app));
        // This platform has no hidden setMobileDataEnabled: the failure is only logged.
        assertFalse(SettingsHelper.turnOnInet(app));

        // The running-service list holds a single entry whose component names TrackService, so
        // only that class is reported as running.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, TrackService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        assertTrue(SettingsHelper.isMyServiceRunning(app, TrackService.class));
        assertFalse(SettingsHelper.isMyServiceRunning(app, AlarmReceiver.class));
    }

    /**
     * Each call replaces the sticky ACTION_BATTERY_CHANGED intent that getBatteryInfo reads back,
     * so only the plugged source changes between calls.
     */
    private BatteryInfo battery(int plugged) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged).putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 275)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 3800).putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion")
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        return SettingsHelper.getBatteryInfo(app);
    }

    @Test
    public void batteryCountsOnlyUsbAndAcAsPlugged() {
        assertTrue(battery(BatteryManager.BATTERY_PLUGGED_USB).isPlugged());
        assertTrue(battery(BatteryManager.BATTERY_PLUGGED_AC).isPlugged());
        // Wireless charging does not count as plugged; only USB and AC do.
        assertFalse(battery(BatteryManager.BATTERY_PLUGGED_WIRELESS).isPlugged());
        BatteryInfo info = battery(0);
        assertFalse(info.isPlugged());
        assertEquals(45, info.getLevel());
        assertEquals(100, info.getScale());
        assertEquals(275, info.getTemperature());
        assertEquals(3800, info.getVoltage());
        assertTrue(info.isPresent());
        assertEquals("Li-ion", info.getTechnology());
        assertEquals(BatteryManager.BATTERY_HEALTH_GOOD, info.getHealth());
        assertEquals(BatteryManager.BATTERY_STATUS_CHARGING, info.getStatus());
    }

    @Test
    public void alarmOpensTheRecorderAndCancelRemovesIt() {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        SettingsHelper.setAlarm(app, 1000L);
        SettingsHelper.setAlarm(app, 2000L);
        // The second setAlarm replaces the first instead of adding another, so exactly one alarm
        // stays scheduled.
        assertEquals(1, alarms.getScheduledAlarms().size());
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Runs the work that the fired alarm queued on the main looper, before the test checks for
        // a started activity.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The activity is started from a non-activity context, which requires
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        SettingsHelper.setAlarm(app, 3000L);
        // Cancelling removes the alarm that was just set, so nothing stays scheduled.
        SettingsHelper.cancelAlarm(app);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void spinnerRowsShowIconOrNoneAndMegapixelLabel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        ArrayList<SettingsHelper.SpinnerItem> items = new ArrayList<>();
        items.add(new SettingsHelper.SpinnerItem(0, R.drawable.style_red, "Red"));
        // An icon id of -1 means the row has no icon, and its icon view is set to GONE.
        items.add(new SettingsHelper.SpinnerItem(1, -1, "Plain"));
        SettingsHelper.SettingSpinnerAdapter adapter = new SettingsHelper.SettingSpinnerAdapter(activity, R.layout.style_spinner_item, items);
        View withIcon = adapter.getView(0, null, parent);
        assertEquals(View.VISIBLE, withIcon.findViewById(R.id.icon).getVisibility());
        assertEquals("Red", ((TextView) withIcon.findViewById(R.id.weekofday)).getText().toString());
        View plain = adapter.getDropDownView(1, null, parent);
        assertEquals(View.GONE, plain.findViewById(R.id.icon).getVisibility());

        SettingsHelper.SizeSpinnerAdapter sizes = new SettingsHelper.SizeSpinnerAdapter(activity, R.layout.style_spinner_item,
                new ArrayList<>(Arrays.asList(new Size(1920, 1080), new Size(1000, 1000))));
        View size = sizes.getView(0, null, parent);
        // 1920x1080 is 2,073,600 pixels and shows as 3M, while 1,000,000 pixels shows as 1M, so
        // partial millions round up. The count is followed by three spaces and the size in
        // brackets. Size rows never show an icon.
        assertEquals("3M   (1920x1080)", ((TextView) size.findViewById(R.id.weekofday)).getText().toString());
        assertEquals(View.GONE, size.findViewById(R.id.icon).getVisibility());
        assertEquals("1M   (1000x1000)", ((TextView) sizes.getView(1, null, parent).findViewById(R.id.weekofday)).getText().toString());
    }

    @Test
    public void settingsWrittenByTheDialogReachTheCameraAfterReload() {
        // Both objects address camera 0: one writes the values as the settings dialog would, and
        // the other keeps its loaded values until reloadParams is called.
        CameraSettings dialog = new CameraSettings(app, 0), camera = new CameraSettings(app, 0);
        dialog.setSceneMode(CameraHelper.SCENE_MODE_NIGHT);
        dialog.setPhotoSize(new Size(640, 480));
        dialog.setAwbMode("daylight");
        // Before the reload, the camera object still holds the default scene mode.
        assertEquals(CameraHelper.SCENE_MODE_AUTO, camera.getSceneMode());
        camera.reloadParams();
        assertEquals(CameraHelper.SCENE_MODE_NIGHT, camera.getSceneMode());
        assertEquals(new Size(640, 480), camera.getPhotoSize());
        assertEquals("daylight", camera.getAwbMode());
        // Camera 1 has its own stored settings, so the writes to camera 0 leave its defaults
        // unchanged.
        assertEquals(CameraHelper.SCENE_MODE_AUTO, new CameraSettings(app, 1).getSceneMode());
    }
}
