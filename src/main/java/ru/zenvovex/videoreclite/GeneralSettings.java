package ru.zenvovex.videoreclite;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;

/**
 * Настройки приложения. Values are kept in SharedPreferences; setStorage stores at once, so a new
 * instance sees it. The record folders are found again on every reloadParams and created when
 * missing, so they exist once the settings are loaded.
 */
public class GeneralSettings {
    private static final String PREFS_NAME = "general_settings";
    private static final String KEY_THEME = "app_theme", KEY_CAMERA = "current_camera", KEY_STORAGE = "storage",
            KEY_RECORD_SOUND = "record_sound", KEY_SYSTEM_SOUND = "system_sound", KEY_CYCLE = "cycle_record",
            KEY_STORE_DAYS = "store_days", KEY_DATE_FORMAT = "date_format", KEY_SPEED_FORMAT = "speed_format";
    private static final String VIDEO_FOLDER = "Video", PHOTO_FOLDER = "Photo";

    private Context mContext;
    private SharedPreferences mPrefs;
    private int mAppTheme, mCurrentCamera, mStorage, mSystemSound, mCycleRecord, mStoreDays, mDateFormat, mSpeedFormat;
    private boolean mRecordSound;
    private SettingsHelper.RecordFolders mFolders;

    public GeneralSettings(Context ctx) {
        mContext = ctx.getApplicationContext();
        mPrefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        reloadParams();
    }

    public void reloadParams() {
        mAppTheme = mPrefs.getInt(KEY_THEME, SettingsHelper.GS_THEME_ORANGE);
        mCurrentCamera = mPrefs.getInt(KEY_CAMERA, 0);
        mStorage = mPrefs.getInt(KEY_STORAGE, SettingsHelper.GS_STORAGE_INTERNAL);
        mRecordSound = mPrefs.getBoolean(KEY_RECORD_SOUND, true);
        mSystemSound = mPrefs.getInt(KEY_SYSTEM_SOUND, SettingsHelper.GS_CHECK_SOUND_ON);
        mCycleRecord = mPrefs.getInt(KEY_CYCLE, SettingsHelper.GS_CHECK_CYCLE_ON);
        mStoreDays = mPrefs.getInt(KEY_STORE_DAYS, 0);
        mDateFormat = mPrefs.getInt(KEY_DATE_FORMAT, SettingsHelper.GS_DATE_DMY_POINT);
        mSpeedFormat = mPrefs.getInt(KEY_SPEED_FORMAT, SettingsHelper.GS_SPEED_KMH);

        // Internal storage is the first volume, external the second. While the second volume is
        // gone the first one is used, until checkStorageState switches the setting back.
        SettingsHelper.StorageInfo info = new SettingsHelper.StorageInfo(mContext);
        int slot = (mStorage == SettingsHelper.GS_STORAGE_EXTERNAL && info.getCount() > 1)
                ? SettingsHelper.GS_STORAGE_SECOND : SettingsHelper.GS_STORAGE_FIRST;
        File root = info.getFile(slot);
        mFolders = new SettingsHelper.RecordFolders(root, new File(root, VIDEO_FOLDER), new File(root, PHOTO_FOLDER));
        checkFolders();
    }

    /**
     * Creates the video and photo folders that are missing. With no volume at all nothing is
     * created; checkStorageState closes the app then.
     */
    public void checkFolders() {
        if (mFolders.getRootFolder() == null)
            return;
        for (File folder : new File[]{mFolders.getVideoFolder(), mFolders.getPhotoFolder()}) {
            if (!folder.exists() && !folder.mkdirs())
                Log.e(MainActivity.LOG_TAG, "Couldn't create " + folder);
        }
    }

    public int getAppTheme() {
        return mAppTheme;
    }

    public int getCurrentCamera() {
        return mCurrentCamera;
    }

    public int getStorage() {
        return mStorage;
    }

    public void setStorage(int storage) {
        mPrefs.edit().putInt(KEY_STORAGE, storage).apply();
        reloadParams();
    }

    public boolean isRecordSound() {
        return mRecordSound;
    }

    public int getSystemSound() {
        return mSystemSound;
    }

    public int getCycleRecord() {
        return mCycleRecord;
    }

    public int getStoreDays() {
        return mStoreDays;
    }

    public int getDateFormat() {
        return mDateFormat;
    }

    public int getSpeedFormat() {
        return mSpeedFormat;
    }

    public File getRootFolder() {
        return mFolders.getRootFolder();
    }

    public File getVideoFolder() {
        return mFolders.getVideoFolder();
    }

    public File getPhotoFolder() {
        return mFolders.getPhotoFolder();
    }
}
