/*
 * Keeps one camera's capture and file options in a SharedPreferences file shared by all cameras,
 * told apart only by a key prefix built from the camera id, for example "camera1_scene" for camera
 * 1. The constructor builds the prefix and calls reloadParams, which reads every key into a field
 * with its default. Getters then return those cached fields without touching storage. Setters
 * update the field and write the key in the same call, so the field and the stored value agree
 * after each set. Values written by another instance reach this one only when reloadParams runs
 * again.
 */
package ru.zenvovex.videoreclite;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.Size;

/**
 * Настройки одной камеры. Every setter stores at once under a key that holds the camera id, so
 * another instance for the same camera reads the new value after reloadParams. -1 for focus and
 * antibanding, "" for white balance and 0x0 for the photo size mean "unset": openCamera then
 * stores the camera's own.
 */
public class CameraSettings {
    /**
     * One file serves every camera id, and only the per-camera prefix keeps their values apart, so
     * two instances with the same id read and write the same keys.
     */
    private static final String PREFS_NAME = "camera_settings";
    private static final String KEY_SCENE = "scene", KEY_FOCUS = "focus", KEY_ANTIBANDING = "antibanding",
            KEY_AWB = "awb", KEY_EXPOSITION = "exposition", KEY_PHOTO_WIDTH = "photo_width",
            KEY_PHOTO_HEIGHT = "photo_height", KEY_PHOTO_QUALITY = "photo_quality", KEY_PHOTO_INTERVAL = "photo_interval",
            KEY_PROFILE = "file_profile", KEY_FORMAT = "file_format", KEY_STABILIZATION = "stabilization",
            KEY_LIMIT_TYPE = "limit_type", KEY_FILE_LENGTH = "file_length";

    private SharedPreferences mPrefs;
    private String mPrefix;
    private int mSceneMode, mAutoFocus, mAntiBanding, mExposition, mPhotoQuality, mPhotoInterval, mFileProfile,
            mFileFormat, mLimitType, mFileLength;
    private String mAwbMode;
    private Size mPhotoSize;
    private boolean mStabilization;

    public CameraSettings(Context ctx, int cameraId) {
        // Only the preferences object is kept, taken through the application context, so the
        // instance holds no reference to the caller's context.
        mPrefs = ctx.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mPrefix = "camera" + cameraId + "_";
        reloadParams();
    }

    public void reloadParams() {
        // Each read falls back to a default when the key was never written: auto scene, quality
        // 100, interval 10, the high camcorder profile, MPEG-4, no stabilization, limit type 0 and
        // length 300.
        mSceneMode = mPrefs.getInt(mPrefix + KEY_SCENE, CameraHelper.SCENE_MODE_AUTO);
        mAutoFocus = mPrefs.getInt(mPrefix + KEY_FOCUS, -1);
        mAntiBanding = mPrefs.getInt(mPrefix + KEY_ANTIBANDING, -1);
        mAwbMode = mPrefs.getString(mPrefix + KEY_AWB, "");
        mExposition = mPrefs.getInt(mPrefix + KEY_EXPOSITION, 0);
        // Width and height live under two keys and a missing one reads as 0, so an unset size
        // compares equal only to a 0x0 Size.
        mPhotoSize = new Size(mPrefs.getInt(mPrefix + KEY_PHOTO_WIDTH, 0), mPrefs.getInt(mPrefix + KEY_PHOTO_HEIGHT, 0));
        mPhotoQuality = mPrefs.getInt(mPrefix + KEY_PHOTO_QUALITY, 100);
        mPhotoInterval = mPrefs.getInt(mPrefix + KEY_PHOTO_INTERVAL, 10);
        mFileProfile = mPrefs.getInt(mPrefix + KEY_PROFILE, CamcorderProfile.QUALITY_HIGH);
        mFileFormat = mPrefs.getInt(mPrefix + KEY_FORMAT, MediaRecorder.OutputFormat.MPEG_4);
        mStabilization = mPrefs.getBoolean(mPrefix + KEY_STABILIZATION, false);
        mLimitType = mPrefs.getInt(mPrefix + KEY_LIMIT_TYPE, 0);
        mFileLength = mPrefs.getInt(mPrefix + KEY_FILE_LENGTH, 300);
    }

    private void putInt(String key, int value) {
        // apply changes the in-memory preferences at once and writes the file later, so a new
        // instance built right after a set already reads the new value.
        mPrefs.edit().putInt(mPrefix + key, value).apply();
    }

    public int getSceneMode() {
        return mSceneMode;
    }

    public void setSceneMode(int sceneMode) {
        mSceneMode = sceneMode;
        putInt(KEY_SCENE, sceneMode);
    }

    public int getAutoFocus() {
        return mAutoFocus;
    }

    public void setAutoFocus(int autoFocus) {
        mAutoFocus = autoFocus;
        putInt(KEY_FOCUS, autoFocus);
    }

    public int getAntiBanding() {
        return mAntiBanding;
    }

    public void setAntiBanding(int antiBanding) {
        mAntiBanding = antiBanding;
        putInt(KEY_ANTIBANDING, antiBanding);
    }

    public String getAwbMode() {
        return mAwbMode;
    }

    public void setAwbMode(String awbMode) {
        mAwbMode = awbMode;
        mPrefs.edit().putString(mPrefix + KEY_AWB, awbMode).apply();
    }

    public int getExposition() {
        return mExposition;
    }

    public void setExposition(int exposition) {
        mExposition = exposition;
        putInt(KEY_EXPOSITION, exposition);
    }

    public Size getPhotoSize() {
        return mPhotoSize;
    }

    /**
     * Width and height go out in two separate edits. A null size is assigned to the field and then
     * throws at getWidth before either key is written.
     */
    public void setPhotoSize(Size photoSize) {
        mPhotoSize = photoSize;
        putInt(KEY_PHOTO_WIDTH, photoSize.getWidth());
        putInt(KEY_PHOTO_HEIGHT, photoSize.getHeight());
    }

    public int getPhotoQuality() {
        return mPhotoQuality;
    }

    public void setPhotoQuality(int photoQuality) {
        mPhotoQuality = photoQuality;
        putInt(KEY_PHOTO_QUALITY, photoQuality);
    }

    public int getPhotoInterval() {
        return mPhotoInterval;
    }

    public void setPhotoInterval(int photoInterval) {
        mPhotoInterval = photoInterval;
        putInt(KEY_PHOTO_INTERVAL, photoInterval);
    }

    public int getFileProfile() {
        return mFileProfile;
    }

    public void setFileProfile(int fileProfile) {
        mFileProfile = fileProfile;
        putInt(KEY_PROFILE, fileProfile);
    }

    public int getFileFormat() {
        return mFileFormat;
    }

    public void setFileFormat(int fileFormat) {
        mFileFormat = fileFormat;
        putInt(KEY_FORMAT, fileFormat);
    }

    public boolean isStabilization() {
        return mStabilization;
    }

    public void setStabilization(boolean stabilization) {
        mStabilization = stabilization;
        mPrefs.edit().putBoolean(mPrefix + KEY_STABILIZATION, stabilization).apply();
    }

    public int getLimitType() {
        return mLimitType;
    }

    public void setLimitType(int limitType) {
        mLimitType = limitType;
        putInt(KEY_LIMIT_TYPE, limitType);
    }

    public int getFileLength() {
        return mFileLength;
    }

    public void setFileLength(int fileLength) {
        mFileLength = fileLength;
        putInt(KEY_FILE_LENGTH, fileLength);
    }
}
