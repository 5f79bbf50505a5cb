/*
 * Controls one camera through the legacy android.hardware.Camera API: it opens the camera, caches
 * its supported modes, fills unset settings from the camera's current values, and shows a preview
 * in a TextureView. Video goes through a single MediaRecorder that setUpMediaRecorder configures
 * from a CamcorderProfile. Every stop or restart path saves the collected track points next to the
 * finished file and adds that file to MediaStore. A one-second Timer task, started in openCamera
 * and cancelled in closeCamera, broadcasts elapsed time and disk space, adds a track point each
 * second, takes interval photos and deletes the oldest files when cyclic recording runs short of
 * space. A photo taken while recording stops the recorder, captures the picture and starts a new
 * recording from the picture callback. The flags, the current location point and the file lists
 * are read and written from the caller's thread, the Timer thread and short worker threads.
 */
package ru.zenvovex.videoreclite;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaActionSound;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.Range;
import android.util.Rational;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

/**
 * One instance serves one camera id. Call setTextureView before openCamera, because openCamera
 * reads the view's width, height and SurfaceTexture. Call closeCamera to release the camera, the
 * recorder, the receiver and the timer.
 */
public class CameraHelper {
    /**
     * Параметры отправляемые в интенты
     */
    public static final String RELOAD_PARAMS = "ru.zenvovex.videorec.reload";
    /**
     * Both this action and RELOAD_PARAMS are handled by myReceiver: this one runs updatePreview,
     * which reapplies every stored CameraSettings value to the camera.
     */
    public static final String UPDATE_PREVIEW = "ru.zenvovex.videorec.upd";
    public static final String NEEDRESTART_BY_ERROR = "ru.zenvovex.videorec.restarbyerror";
    public static final String LOCATION_INFO = "ru.zenvovex.videorec.location";
    public static final String BATTERY_INFO = "ru.zenvovex.videorec.battery";
    /**
     * Sent once per timer tick while recording, and only when the record-count views are set. The
     * extra "count" holds the elapsed time as HH:mm:ss.
     */
    public static final String RECORD_INFO = "ru.zenvovex.videorec.settimer";
    /**
     * Carries the extras "totalsize" and "freesize" as byte counts from File.getTotalSpace and
     * getFreeSpace. It is sent by reloadParams and by the timer task.
     */
    public static final String DISK_SIZE = "ru.zenvovex.videorec.diskspace";
    /**
     * Значения возможных выбранных режимов принятия решения о типе камеры
     */
    public static final int CS_CAMERA_1 = 0;
    public static final int CS_CAMERA_2 = 1;
    private static final String FRAGMENT_DIALOG = "dialog";
    /**
     * Константы режимов сцены
     */
    public static final int SCENE_MODE_AUTO = -1;
    /**
     * These ints are what CameraSettings stores for the scene. getSceneModes maps the camera's
     * scene strings to them, and updatePreview maps them back. SCENE_MODE_AUTO is -1, so the
     * remaining modes count up from 0.
     */
    public static final int SCENE_MODE_ACTION = 0;
    public static final int SCENE_MODE_PORTRAIT = 1;
    public static final int SCENE_MODE_LANDSCAPE = 2;
    public static final int SCENE_MODE_NIGHT = 3;
    public static final int SCENE_MODE_NIGHT_PORTRAIT = 4;
    public static final int SCENE_MODE_THEATRE = 5;
    public static final int SCENE_MODE_BEACH = 6;
    public static final int SCENE_MODE_SNOW = 7;
    public static final int SCENE_MODE_SUNSET = 8;
    public static final int SCENE_MODE_FIREWORKS = 9;
    public static final int SCENE_MODE_SPORTS = 10;
    public static final int SCENE_MODE_PARTY = 11;
    public static final int SCENE_MODE_CANDLELIGHT = 12;
    public static final int SCENE_MODE_HDR = 13;
    /**
     * Константы возможных режимов
     */
    public static final int AF_MODE_AUTO = 0;
    /**
     * Stored in CameraSettings as the focus choice. There, -1 means unset, and openCamera then
     * copies the camera's current focus mode into one of these values.
     */
    public static final int AF_MODE_CONTINUOUS_PICTURE = 1;
    public static final int AF_MODE_CONTINUOUS_VIDEO = 2;
    public static final int AF_MODE_EDOF = 3;
    public static final int AF_MODE_MACRO = 4;
    public static final int AF_MODE_INFINITY = 5;
    public static final int AF_MODE_FIXED = 6;
    /**
     * Константы режимов антибандинга
     */
    public static final int AB_AUTO = 0;
    /**
     * Stored in CameraSettings as the antibanding choice. A stored -1 means unset and is replaced
     * in openCamera by the camera's current mode.
     */
    public static final int AB_50HZ = 1;
    public static final int AB_60HZ = 2;
    public static final int AB_OFF = 3;
    /**
     * Константы ориентации для видео
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();

    static {
        // Maps a display rotation to the orientation hint passed to MediaRecorder. getOrientation
        // reads just the ROTATION_90 entry.
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);

    }

    /**
     * Parameters object read once in openCamera, then changed by updatePreview and takePhoto.
     * Changes reach the camera only when setParameters is called with it.
     */
    Camera.Parameters cp;
    /**
     * Files of the video folder, ordered oldest first by lastModified. The cyclic cleanup deletes
     * from index 0 and removes each entry as its file is deleted.
     */
    private ArrayList<File> mVideoFiles;
    /**
     * Same ordering and use as mVideoFiles, for the photo folder.
     */
    private ArrayList<File> mPhotoFiles;
    /**
     * Used for broadcasts, receiver registration, string resources and the ContentResolver, so any
     * Context that can register receivers will do.
     */
    private Context mActivity;
    /**
     * Объект представления превью
     */
    private TextureView mTextureView;
    /**
     * Текущее состояние аварии
     */
    private boolean mLastError = false;
    /**
     * Поверхностьсъемки
     */
    private Surface previewSurface;
    /**
     * Объект камеры.
     */
    private Camera mCamera;
    /**
     * Семафор, препятствующий закрытию приложения, прежде чем камера откроется/закроется.
     */
    private Semaphore mCameraOpenCloseLock = new Semaphore(1);
    /**
     * Признак записи видео
     */
    private boolean mIsRecordingVideo = false;
    /**
     * True between startPhoto and stopPhoto. While it is set, the timer task takes a photo every
     * getPhotoInterval ticks and checks disk space on every tick.
     */
    private boolean mIsPhotoCreated = false;
    /**
     * Медиа рекордер (для записи видео, звука и т.д.)
     */
    private MediaRecorder mMediaRecorder;
    /**
     * Capability lists cached from cp in openCamera. The getters below sort afModes,
     * antiBandingModes and sceneModes in place.
     */
    private List<String> sceneModes;
    private List<String> awbModes;
    private List<String> antiBandingModes;
    private List<String> afModes;
    private List<Camera.Size> imageSizes;
    /**
     * Copied from cp in openCamera, although isStabilizationVideo queries cp again instead of
     * reading this field.
     */
    private boolean stabModes;
    private Range<Integer> aeCompensation;
    private Rational aeStep;
    private ArrayList<SettingsHelper.SpinnerItem> videoQuality;
    /**
     * Camera index passed to Camera.open, CamcorderProfile.get and the per-camera settings.
     */
    private int mCameraID;
    /**
     * Per-camera settings. updatePreview reloads them on every call before applying them.
     */
    private CameraSettings mCameraSettings;
    private GeneralSettings mGeneralSettings;
    /**
     * Elapsed recording time in milliseconds. The timer adds 1000 each tick while recording, and
     * only stopRecordingVideo sets it back to 0, so it keeps counting across segment restarts and
     * photo pauses.
     */
    private long mTimerCount;
    /**
     * Ticks since the last interval photo, compared with getPhotoInterval by the timer task.
     */
    private long mPhotoCount;
    /**
     * Размер выбранного цели видео (записи)
     */
    private Size mVideoSize;
    /**
     * Размер выбранного цели предпросмотра (показ на экране это изображения с камеры)
     */
    private Size mPreviewSize;
    /**
     * Optional views for the elapsed time. When both are set, recording makes the layout visible
     * and the timer broadcasts RECORD_INFO.
     */
    private LinearLayout mRecordCountLinear;
    private TextView mRecordCountText;
    /**
     * Created by openCamera only when it is null and cancelled and nulled by closeCamera, so one
     * task ticks per open camera.
     */
    private Timer mTimer;
    private RecorderTimerTask mRecorderTimerTask;
    /**
     * Имя видео файла
     */
    private String mVideoFile;
    /**
     * True from the start of a recording start until one second after it. During that time the
     * timer task postpones interval photos, and the stop-schedule broadcasts are not sent.
     */
    private boolean mIsStartRecording = false;
    /**
     * Used to silence the ringer around recorder start and stop when system sounds are switched
     * off in the settings.
     */
    AudioManager am;

    /**
     * Конструктор класса управления камерой
     *
     * @param id   - номер используемой камеры
     * @param ctx  - контекст приложения
     */
    public CameraHelper(int id, @NonNull Context ctx) {
        mCameraID = id;
        mActivity = ctx;
        mCameraSettings = new CameraSettings(mActivity, mCameraID);
        mGeneralSettings = new GeneralSettings(mActivity);

        mTimerCount = 0;
        mPhotoCount = 0;
        mDiskTimer = 0;
        // Total space of the storage root is read once here and again in reloadParams. The timer
        // uses it as the base for the free-space percentage.
        mTotalSize = mGeneralSettings.getRootFolder().getTotalSpace();
        am = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        // The track list is cleared at each recording start and filled with one point per second
        // while recording.
        mTrackList = new ArrayList<>();
        // mPoint starts as a point with zero coordinates. setTrackPoint copies into this object,
        // and the recorder skips setLocation until a nonzero latitude and longitude arrive.
        mPoint = new TrackService.TrackPoint(0, 0, 0, 0, "");

    }

    /**
     * Must be set before openCamera, which reads the view's size and SurfaceTexture, and before
     * any recording start, which checks isAvailable.
     */
    public void setTextureView(TextureView textureView) {
        this.mTextureView = textureView;
    }

    /**
     * Both views must be set for the elapsed time to be shown and broadcast. With either one null,
     * recording runs without them.
     */
    public void setRecordCountLayout(LinearLayout linear, TextView text) {
        this.mRecordCountLinear = linear;
        this.mRecordCountText = text;
    }

    /**
     * Текущие координаты для геометок
     */
    private ArrayList<TrackService.TrackPoint> mTrackList;
    /**
     * Latest location. This single mutable object is overwritten by setTrackPoint and copied by
     * addPoint, so entries already in mTrackList do not change later.
     */
    private TrackService.TrackPoint mPoint;

    /**
     * Copies the fields instead of keeping the caller's object, so the caller may reuse or change
     * its point afterwards.
     */
    public void setTrackPoint(TrackService.TrackPoint point) {
        mPoint.setTime(point.getTime());
        mPoint.setAddress(point.getAddress());
        mPoint.setLat(point.getLat());
        mPoint.setLon(point.getLon());
        mPoint.setSpeed(point.getSpeed());
    }

    /**
     * The parameter hides the field of the same name, and the callers here pass the field itself.
     * A new TrackPoint is stored each time, so later edits to mPoint leave the list intact.
     */
    private void addPoint(TrackService.TrackPoint mPoint) {
        mTrackList.add(new TrackService.TrackPoint(mPoint.getTime(), mPoint.getLat(),
                mPoint.getLon(), mPoint.getSpeed(), mPoint.getAddress()));
    }

    /**
     * Функция проверки последней аварии
     *
     * @return истина есть авария
     */
    public boolean hasLastError() {
        // Reads and clears the flag, so each error is reported once. Two calls in a row after a
        // failure return true and then false.
        boolean tmp = mLastError;
        mLastError = false;
        return tmp;
    }

    /**
     * Функция открытия камеры
     */
    public void openCamera() {
        // The file lists are built before the camera opens and rebuilt after the preview starts.
        mVideoFiles = getFileList(mGeneralSettings.getVideoFolder());
        mPhotoFiles = getFileList(mGeneralSettings.getPhotoFolder());
        // Camera.open throws a RuntimeException when the camera is in use or cannot be opened.
        // That exception reaches the caller of openCamera.
        mCamera = Camera.open(mCameraID);
        cp = mCamera.getParameters();
        sceneModes = cp.getSupportedSceneModes();
        awbModes = cp.getSupportedWhiteBalance();
        antiBandingModes = cp.getSupportedAntibanding();
        aeCompensation = new Range<>(cp.getMinExposureCompensation(), cp.getMaxExposureCompensation());
        // The step is stored as 1/n, with n the reciprocal of the step, rounded. A step of 0.333
        // gives round(3.003) = 3, so 1/3. A step of 0.5 gives 1/2.
        aeStep = new Rational(1, Math.round(1 / cp.getExposureCompensationStep()));
        afModes = cp.getSupportedFocusModes();
        imageSizes = cp.getSupportedPictureSizes();
        stabModes = cp.isVideoStabilizationSupported();
        videoQuality = getAvailableVideoQuality();
        // A width of 0 means no photo size has been chosen yet. The first entry of getImageSizes,
        // which puts the widest size first, becomes the default.
        if (mCameraSettings.getPhotoSize().getWidth() == 0) {
            this.mCameraSettings.setPhotoSize(new Size(getImageSizes().get(0).getWidth(), getImageSizes().get(0).getHeight()));
        }
        // -1 means unset, so the camera's current antibanding string is translated to the matching
        // AB_ constant. A string outside the four cases leaves the setting at -1.
        if (mCameraSettings.getAntiBanding() == -1) {
            switch (cp.getAntibanding()) {
                case Camera.Parameters.ANTIBANDING_50HZ:
                    mCameraSettings.setAntiBanding(CameraHelper.AB_50HZ);
                    break;
                case Camera.Parameters.ANTIBANDING_60HZ:
                    mCameraSettings.setAntiBanding(CameraHelper.AB_60HZ);
                    break;
                case Camera.Parameters.ANTIBANDING_OFF:
                    mCameraSettings.setAntiBanding(CameraHelper.AB_OFF);
                    break;
                case Camera.Parameters.ANTIBANDING_AUTO:
                    mCameraSettings.setAntiBanding(CameraHelper.AB_AUTO);
                    break;
            }
        }
        // As with antibanding: the camera's current focus string becomes an AF_ constant. A mode
        // with no case, for example a manual mode, leaves -1.
        if (mCameraSettings.getAutoFocus() == -1) {
            switch (cp.getFocusMode()) {
                case Camera.Parameters.FOCUS_MODE_AUTO:
                    mCameraSettings.setAutoFocus(CameraHelper.AF_MODE_AUTO);
                    break;
                case Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE:
                    mCameraSettings.setAutoFocus(CameraHelper.AF_MODE_CONTINUOUS_PICTURE);
                    break;
                case Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO:
                    mCameraSettings.setAutoFocus(CameraHelper.AF_MODE_CONTINUOUS_VIDEO);
                    break;
                case Camera.Parameters.FOCUS_MODE_EDOF:
                    mCameraSettings.setAutoFocus(CameraHelper.AF_MODE_EDOF);
                    break;
                case Camera.Parameters.FOCUS_MODE_FIXED:
                    mCameraSettings.setAutoFocus(CameraHelper.AF_MODE_FIXED);
                    break;
                case Camera.Parameters.FOCUS_MODE_INFINITY:
                    mCameraSettings.setAutoFocus(CameraHelper.AF_MODE_INFINITY);
                    break;
                case Camera.Parameters.FOCUS_MODE_MACRO:
                    mCameraSettings.setAutoFocus(CameraHelper.AF_MODE_MACRO);
                    break;
            }
        }
        // An empty string means unset, so the camera's current white balance string is stored as
        // is.
        if (mCameraSettings.getAwbMode().equals("")) {
            mCameraSettings.setAwbMode(cp.getWhiteBalance());
        }

        // This preferred size is used only as the aspect ratio for chooseOptimalSize. The recorder
        // takes its frame size from the CamcorderProfile instead.
        mVideoSize = new Size(cp.getPreferredPreviewSizeForVideo().width, cp.getPreferredPreviewSizeForVideo().height);

        // The TextureView must already be laid out. With width and height 0, every size of the
        // right aspect qualifies, and the smallest one is chosen.
        mPreviewSize = chooseOptimalSize(cp.getSupportedPreviewSizes(),
                mTextureView.getWidth(), mTextureView.getHeight(), mVideoSize);

        cp.setPreviewSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
        mCamera.setParameters(cp);

        // One recorder object is reused between recordings. The stop paths reset it, or release it
        // and create a new one.
        mMediaRecorder = new MediaRecorder();

        try {
            // The preview starts here. updatePreview then stops it, applies the saved settings and
            // starts it again.
            mCamera.setPreviewTexture(mTextureView.getSurfaceTexture());
            mCamera.startPreview();
            updatePreview();
        } catch (IOException e) {
            e.printStackTrace();
            mLastError = true;
            Toast.makeText(mActivity, mActivity.getString(R.string.camera_locked), Toast.LENGTH_LONG).show();
        }

        // Lets other components trigger updatePreview or reloadParams by broadcasting
        // UPDATE_PREVIEW or RELOAD_PARAMS.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UPDATE_PREVIEW);
        intentFilter.addAction(RELOAD_PARAMS);
        mActivity.registerReceiver(myReceiver, intentFilter);
        mVideoFiles = getFileList(mGeneralSettings.getVideoFolder());
        mPhotoFiles = getFileList(mGeneralSettings.getPhotoFolder());

        // The first tick runs at once, then one every 1000 ms, on the Timer's own background
        // thread.
        if (mTimer == null) {
            mTimer = new Timer();
            mRecorderTimerTask = new RecorderTimerTask();
            mTimer.schedule(mRecorderTimerTask, 0, 1000);
        }
    }

    /**
     * Registered in openCamera and unregistered in closeCamera. Any other action that reaches it
     * is ignored.
     */
    BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(UPDATE_PREVIEW)) {
                updatePreview();
            }
            if (intent.getAction().equals(RELOAD_PARAMS)) {
                reloadParams();
            }
        }
    };
    /**
     * Параметры носителя
     */
    private long mFreeSize;
    /**
     * Ticks since the last idle disk-space broadcast. Starting from 0, the first idle broadcast
     * comes on the 61st tick and later ones every 60 ticks, because the counter restarts at 0 and
     * is then incremented to 1.
     */
    private long mDiskTimer;
    /**
     * Total bytes on the storage root. It divides the free bytes to get the percentage used for
     * cyclic cleanup.
     */
    private long mTotalSize;

    /**
     * Reloads the general settings first, since the storage root may change with them, then reads
     * total and free space again and broadcasts DISK_SIZE.
     */
    public void reloadParams() {
        mGeneralSettings.reloadParams();
        mTotalSize = mGeneralSettings.getRootFolder().getTotalSpace();
        mFreeSize = mGeneralSettings.getRootFolder().getFreeSpace();
        Intent updint = new Intent(DISK_SIZE);
        updint.putExtra("totalsize", mTotalSize);
        updint.putExtra("freesize", mFreeSize);
        mActivity.sendBroadcast(updint);
    }

    /**
     * Функция закрытия камеры
     */
    public void closeCamera() {
        // The timer is cancelled first so that no tick touches the recorder or camera while they
        // are being released.
        try {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            try {
                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered, for example on a second close. It is caught and logged so that the
                // release continues.
                mActivity.unregisterReceiver(myReceiver);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The recorder is released, whether a recording is running or not.
            if (null != mMediaRecorder) {
                mMediaRecorder.release();
                mMediaRecorder = null;
            }


            // acquire blocks until the single permit is free. An interruption sets the error flag
            // and is turned into a RuntimeException.
            mCameraOpenCloseLock.acquire();
            if (null != mCamera) {
                mCamera.release();
                mCamera = null;
            }
        } catch (InterruptedException e) {
            mLastError = true;
            throw new RuntimeException("Interrupted while trying to lock camera closing.");
        } finally {
            mCameraOpenCloseLock.release();
        }
    }

    /**
     * Returns the shared cp object itself, so changes made by a caller are sent to the camera by
     * the next setParameters call here.
     */
    public Camera.Parameters getCameraParameters() {
        return cp;
    }

    /**
     * Функция определения - открыта камера или нет
     *
     * @return - истина - открыта
     */
    public boolean isOpen() {
        // True from openCamera until closeCamera sets the field to null.
        return mCamera != null;
    }

    /**
     * Функция получения идентификатора камеры
     *
     * @return идентификатор
     */
    public int getCameraID() {
        // The index given to the constructor. It never changes for this instance.
        return mCameraID;
    }

    /**
     * Функция получения ориентации устройства
     *
     * @return
     */
    public int getOrientation() {
        // Поворот экрана не учитывается, используется фиксированное значение
        int rotation = Surface.ROTATION_90;
        // With rotation fixed at ROTATION_90, this always returns 0.
        return ORIENTATIONS.get(rotation);
    }

    /**
     * Функция настройки рекордера
     *
     * @return
     */
    private boolean setUpMediaRecorder() {
        // MediaRecorder needs its calls in a fixed order: camera, then sources, then output
        // format, then the file and encoder settings, then prepare. Moving a call out of that
        // order makes the recorder throw IllegalStateException. The method returns true only when
        // prepare succeeds. Any exception sets mLastError and gives false.
        boolean result = false;
        if (null != mActivity) {
            SurfaceTexture texture = mTextureView.getSurfaceTexture();
            // We configure the size of default buffer to be the size of camera preview we want
            assert texture != null;
            // The texture buffer is sized to the chosen preview size, so the preview shown while
            // recording keeps the same scale as configureTransform expects.
            texture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
            CamcorderProfile profile;
            // This is the output Surface we need to start preview.
            previewSurface = new Surface(texture);

            // The quality index comes from the settings, such as one of the values offered by
            // getVideoQuality. Of the profile, only fileFormat is overridden below.
            profile = CamcorderProfile.get(mCameraID, mCameraSettings.getFileProfile());
            // Меняем формат файла
            profile.fileFormat = mCameraSettings.getFileFormat();
            try {

                // unlock hands the camera over to the recorder. It must come before setCamera, and
                // after the recorder stops, lock must be called before this class uses the camera
                // again.
                mCamera.unlock();
                mMediaRecorder.setCamera(mCamera);
                // The microphone source is added only when sound is enabled. The audio encoder
                // settings below follow the same check, and with no audio source they must not be
                // set.
                if (mGeneralSettings.isRecordSound()) {
                    // Следует вначале установить источники аудио и видео,
                    mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                }
                mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                // Установите формат вывода, в противном случае MediaRecorder.prepare()не будет выполнен.
                if (mCameraSettings.getLimitType() == 0) {
                    mMediaRecorder.setMaxDuration(mCameraSettings.getFileLength() * 1000);
                } else {
                    mMediaRecorder.setMaxFileSize(mCameraSettings.getFileLength() * 1024 * 1024);
                }
                // This call sits after both sources and before the encoders and sizes, the
                // position MediaRecorder requires.
                mMediaRecorder.setOutputFormat(profile.fileFormat);
                // A new file name is built on every setup, so each segment and each recording
                // after a photo goes to its own file. mVideoFile is later used to store the track
                // and to register the file.
                mVideoFile = SettingsHelper.getVideoFileName(mGeneralSettings.getVideoFolder().getAbsolutePath(), mCameraSettings.getFileFormat());
                mMediaRecorder.setOutputFile(mVideoFile);
                mMediaRecorder.setVideoEncodingBitRate(profile.videoBitRate);
                mMediaRecorder.setVideoFrameRate(profile.videoFrameRate);
                mMediaRecorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
                // The video encoder is fixed to H.264. Bit rate, frame rate and frame size come
                // from the profile.
                mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                if (mGeneralSettings.isRecordSound()) {
                    mMediaRecorder.setAudioEncodingBitRate(profile.audioBitRate);
                    mMediaRecorder.setAudioChannels(profile.audioChannels);
                    mMediaRecorder.setAudioSamplingRate(profile.audioSampleRate);
                    mMediaRecorder.setAudioEncoder(profile.audioCodec);
                }
                mMediaRecorder.setOrientationHint(getOrientation());
                // The location is embedded only when both coordinates are nonzero. A point exactly
                // on the equator or the prime meridian therefore counts as no position.
                if (mPoint != null && mPoint.getLat() != 0 && mPoint.getLon() != 0) {
                    mMediaRecorder.setLocation((float) mPoint.getLat(), (float) mPoint.getLon());
                }
                // The recorder draws its preview into the same TextureView surface.
                mMediaRecorder.setPreviewDisplay(previewSurface);
                mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                    @Override
                    public void onInfo(MediaRecorder mr, int what, int extra) {
                        // When the duration or size limit is reached, restartRecordingVideo saves
                        // the finished file and starts the next one. This chains the fixed-length
                        // segments used for continuous recording.
                        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                            restartRecordingVideo();
                        }
                    }
                });

                // prepare is the last configuration step. Any failure up to here, including a bad
                // profile or file path, lands in the catch below.
                mMediaRecorder.prepare();
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                mLastError = true;
            }
        }
        return result;
    }

    /**
     * Set true only after MediaRecorder.start succeeds. Stop paths set it false.
     */
    public boolean isRecordingVideo() {
        return mIsRecordingVideo;
    }

    /**
     * Функция начала записи видео
     *
     * @return - истина, старт записи успешный
     */
    public boolean startRecordingVideo() {
        // Returns without side effects when the camera, the view's surface or the preview size is
        // missing.
        if (null == mCamera || !mTextureView.isAvailable() || null == mPreviewSize) {
            return false;
        }
        // Folders are checked before setUpMediaRecorder builds the file name inside the video
        // folder.
        mGeneralSettings.checkFolders();
        if (!setUpMediaRecorder()) {
            return false;
        } else {
            // Keeps the timer from taking an interval photo or sending a stop-schedule broadcast
            // while the recorder starts. A delayed task clears it one second later.
            mIsStartRecording = true;
            // With system sounds off, the ringer is silenced before start and restored 500 ms
            // after it, so the recorder's start sound is muted.
            if (mGeneralSettings.getSystemSound() == SettingsHelper.GS_CHECK_SOUND_OFF) {
                DisableSystemSounds();
            }

            if (mRecordCountLinear != null && mRecordCountText != null)
                mRecordCountLinear.setVisibility(View.VISIBLE);
            try {
                mMediaRecorder.start();
                // The track restarts with the current point stamped with the start time, so each
                // file's track begins at the moment it started.
                mTrackList.clear();
                if (mPoint != null) mPoint.setTime(System.currentTimeMillis());
                addPoint(mPoint);
                mIsRecordingVideo = true;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                mIsRecordingVideo = false;
                mIsStartRecording = false;
                mLastError = true;
            }

            // new Handler() binds to the calling thread's Looper, so the restart and start methods
            // that post here need a thread with a Looper, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mIsStartRecording = false;
                }
            }, 1000);

            if (mGeneralSettings.getSystemSound() == SettingsHelper.GS_CHECK_SOUND_OFF) {
                EnableSystemSounds();
            }
        }
        // Returns false when start() threw; that failure also shows through hasLastError().
        return mIsRecordingVideo;
    }

    /**
     * The ringer mode that DisableSystemSounds found, until EnableSystemSounds puts it back; -1
     * while none is kept.
     */
    private int mRingerMode = -1;

    /**
     * Saves the ringer mode only when none is stored. For example, with the ringer normal, two
     * disables followed by one enable bring it back to normal, not silent, because the second
     * disable does not overwrite the stored mode.
     */
    private void DisableSystemSounds() {
        if (mRingerMode == -1)
            mRingerMode = am.getRingerMode();
        am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
    }

    /**
     * Switches the ringer back 500 ms later so the recorder's start or stop tone has passed. It
     * sets the mode that was active before DisableSystemSounds.
     */
    private void EnableSystemSounds() {
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Resetting to -1 lets the next DisableSystemSounds save the mode that is current
                // at that time.
                if (mRingerMode != -1)
                    am.setRingerMode(mRingerMode);
                mRingerMode = -1;
            }
        }, 500);
    }

    /**
     * Функция остановки записи видео
     */
    public void stopRecordingVideo() {
        // The flag is cleared before the recorder stops, so the timer stops counting and adding
        // track points for this file.
        mIsRecordingVideo = false;
        if (mGeneralSettings.getSystemSound() == SettingsHelper.GS_CHECK_SOUND_OFF) {
            DisableSystemSounds();
        }
        if (mRecordCountLinear != null && mRecordCountText != null) {
            mRecordCountLinear.setVisibility(View.GONE);
            // The elapsed-time display goes back to zero, and mTimerCount is zeroed next to match
            // it.
            mRecordCountText.setText("00:00:00");
        }
        mTimerCount = 0;
        try {
            // Stop recording
            mMediaRecorder.stop();
            // reset returns the recorder to its idle state after stop, before the camera is taken
            // back.
            mMediaRecorder.reset();
            // The track list is turned into JSON by TrackService and stored against the video
            // path, so each file is paired with its route.
            String json = TrackService.toJson(mTrackList);
            TrackService.writeData(mActivity, mVideoFile, json);
            // lock takes the camera back from the recorder. The preview is then restarted for the
            // idle state.
            mCamera.lock();
            mCamera.startPreview();
        } catch (Exception e) {
            mLastError = true;
            e.printStackTrace();
        }
        // The recorder is released and replaced even after a failure, so the next
        // setUpMediaRecorder starts with a fresh object.
        mMediaRecorder.release();
        mMediaRecorder = new MediaRecorder();
        if (mGeneralSettings.getSystemSound() == SettingsHelper.GS_CHECK_SOUND_OFF) {
            EnableSystemSounds();
        }
        // The finished file is inserted into MediaStore with its path and a fixed video/mp4 MIME
        // type. A media-scan broadcast is then sent for the returned URI.
        ContentValues content_values = new ContentValues(3);
        content_values.put(MediaStore.Video.Media.TITLE, "UV Video");
        content_values.put(MediaStore.Video.Media.DATE_ADDED, (System.currentTimeMillis() / 1000));
        content_values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        content_values.put(MediaStore.Video.Media.DATA, mVideoFile);
        ContentResolver cr = mActivity.getContentResolver();
        Uri new_uri = cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content_values);
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, new_uri);
        mActivity.sendBroadcast(mediaScanIntent);
    }

    /**
     * Ends the recording before takePhoto. Unlike stopRecordingVideo, it keeps the recorder object
     * (reset, not released), leaves the elapsed counter and display running, and leaves the ringer
     * silenced. startRecordingForTakeVideo, called from the picture callback, restores the ringer.
     */
    public void StopRecordingForTakePicture() {
        if (mGeneralSettings.getSystemSound() == SettingsHelper.GS_CHECK_SOUND_OFF) {
            DisableSystemSounds();
        }

        try {
            // Stop recording
            mMediaRecorder.stop();
            mMediaRecorder.reset();
            mIsRecordingVideo = false;
            String json = TrackService.toJson(mTrackList);
            TrackService.writeData(mActivity, mVideoFile, json);
            // The camera must be locked back before takePicture. Otherwise the recorder still
            // holds it.
            mCamera.lock();
            mCamera.startPreview();
        } catch (Exception e) {
            mLastError = true;
            e.printStackTrace();
        }
        ContentValues content_values = new ContentValues(3);
        content_values.put(MediaStore.Video.Media.TITLE, "UV Video");
        content_values.put(MediaStore.Video.Media.DATE_ADDED, (System.currentTimeMillis() / 1000));
        content_values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        content_values.put(MediaStore.Video.Media.DATA, mVideoFile);
        ContentResolver cr = mActivity.getContentResolver();
        Uri new_uri = cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content_values);
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, new_uri);
        mActivity.sendBroadcast(mediaScanIntent);
    }

    /**
     * Starts recording again after a photo, into a new file. It does not check the result of
     * setUpMediaRecorder, so a failed setup shows up as the IllegalStateException from start,
     * which sets the error flag.
     */
    public void startRecordingForTakeVideo() {
        if (null == mCamera || !mTextureView.isAvailable() || null == mPreviewSize) {
            return;
        }
        mGeneralSettings.checkFolders();
        setUpMediaRecorder();
        mIsStartRecording = true;


        try {
            mMediaRecorder.start();
            mTrackList.clear();
            if (mPoint != null) mPoint.setTime(System.currentTimeMillis());
            addPoint(mPoint);
            mIsRecordingVideo = true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mIsRecordingVideo = false;
            mIsStartRecording = false;
            mLastError = true;
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mIsStartRecording = false;
            }
        }, 1000);

        // Restores the ringer that StopRecordingForTakePicture silenced. This method does not
        // silence it itself.
        if (mGeneralSettings.getSystemSound() == SettingsHelper.GS_CHECK_SOUND_OFF) {
            EnableSystemSounds();
        }
    }

    /**
     * Ends the current file and starts the next one, like restartRecordingVideo, but releases and
     * recreates the recorder in between. It never calls lock, so the camera goes straight from the
     * old recorder to the new one.
     */
    public void restartRecordingVideoWithoutAudio() {
        if (mGeneralSettings.getSystemSound() == SettingsHelper.GS_CHECK_SOUND_OFF) {
            DisableSystemSounds();
        }

        try {
            // Stop recording
            mMediaRecorder.stop();
            mMediaRecorder.reset();
            // The flag is false only until the new start succeeds, so timer ticks in between skip
            // counting and track points.
            mIsRecordingVideo = false;
            String json = TrackService.toJson(mTrackList);
            TrackService.writeData(mActivity, mVideoFile, json);
            mMediaRecorder.release();
            mMediaRecorder = new MediaRecorder();
            ContentValues content_values = new ContentValues(3);
            content_values.put(MediaStore.Video.Media.TITLE, "UV Video");
            content_values.put(MediaStore.Video.Media.DATE_ADDED, (System.currentTimeMillis() / 1000));
            content_values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            content_values.put(MediaStore.Video.Media.DATA, mVideoFile);
            ContentResolver cr = mActivity.getContentResolver();
            Uri new_uri = cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content_values);
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, new_uri);
            mActivity.sendBroadcast(mediaScanIntent);
            // Folders are checked again because setUpMediaRecorder builds the next file name
            // inside the video folder.
            mGeneralSettings.checkFolders();
            setUpMediaRecorder();
            mIsStartRecording = true;
            mMediaRecorder.start();
            mTrackList.clear();
            if (mPoint != null) mPoint.setTime(System.currentTimeMillis());
            addPoint(mPoint);
            mIsRecordingVideo = true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mIsRecordingVideo = false;
            mIsStartRecording = false;
            mLastError = true;
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mIsStartRecording = false;
            }
        }, 1000);

        if (mGeneralSettings.getSystemSound() == SettingsHelper.GS_CHECK_SOUND_OFF) {
            EnableSystemSounds();
        }
    }

    /**
     * Called from the recorder's info listener when a size or duration limit is reached. The same
     * recorder object is reset and configured again, and the elapsed counter keeps running across
     * segments.
     */
    public void restartRecordingVideo() {
        if (mGeneralSettings.getSystemSound() == SettingsHelper.GS_CHECK_SOUND_OFF) {
            DisableSystemSounds();
        }


        try {
            // Stop recording
            mMediaRecorder.stop();
            mMediaRecorder.reset();
            mIsRecordingVideo = false;
            String json = TrackService.toJson(mTrackList);
            TrackService.writeData(mActivity, mVideoFile, json);
            // Folders are checked before the next file name is built in setUpMediaRecorder.
            mGeneralSettings.checkFolders();
            ContentValues content_values = new ContentValues(3);
            content_values.put(MediaStore.Video.Media.TITLE, "UV Video");
            content_values.put(MediaStore.Video.Media.DATE_ADDED, (System.currentTimeMillis() / 1000));
            content_values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            content_values.put(MediaStore.Video.Media.DATA, mVideoFile);
            ContentResolver cr = mActivity.getContentResolver();
            Uri new_uri = cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content_values);
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, new_uri);
            mActivity.sendBroadcast(mediaScanIntent);
            // The next segment gets a new file name, so the registration above must run first,
            // while mVideoFile still holds the finished file's path.
            setUpMediaRecorder();
            mIsStartRecording = true;
            mMediaRecorder.start();
            mTrackList.clear();
            if (mPoint != null) mPoint.setTime(System.currentTimeMillis());
            addPoint(mPoint);
            mIsRecordingVideo = true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mIsRecordingVideo = false;
            mIsStartRecording = false;
            mLastError = true;
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mIsStartRecording = false;
            }
        }, 1000);

        if (mGeneralSettings.getSystemSound() == SettingsHelper.GS_CHECK_SOUND_OFF) {
            EnableSystemSounds();
        }
    }

    /**
     * Getter информации о возможном качестве видео
     *
     * @return
     */
    public ArrayList<SettingsHelper.SpinnerItem> getVideoQuality() {
        // Built once in openCamera from the camera's video sizes and the available profiles.
        return videoQuality;
    }

    /**
     * Getter информации о возможной стабилизации видео
     *
     * @return - истина - возможно
     */
    public boolean isStabilizationVideo() {
        // Reads from the cached parameters, the same source as the stabModes field.
        return cp.isVideoStabilizationSupported();
    }

    /**
     * Функция получения данных по возможному видео качеству
     */
    private ArrayList<SettingsHelper.SpinnerItem> getAvailableVideoQuality() {
        // For each supported video size, adds an item for every standard profile whose frame size
        // equals it. QUALITY_HIGH and QUALITY_LOW match real sizes too, so one size can give
        // several items. For example, if HIGH is 1920x1080, that size adds both the high item and
        // the 1080p item.
        ArrayList<SettingsHelper.SpinnerItem> mSpinnerItems = new ArrayList<SettingsHelper.SpinnerItem>();
        List<Camera.Size> sizes = cp.getSupportedVideoSizes();
        for (Camera.Size sz : sizes) {
            CamcorderProfile profile;
            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_HIGH)) {
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
                if ((profile.videoFrameWidth == sz.width) && (profile.videoFrameHeight == sz.height)) {
                    mSpinnerItems.add(new SettingsHelper.SpinnerItem(CamcorderProfile.QUALITY_HIGH, -1, mActivity.getString(R.string.qualityhightext)));
                }

            }
            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_2160P)) {
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_2160P);
                if ((profile.videoFrameWidth == sz.width) && (profile.videoFrameHeight == sz.height)) {
                    mSpinnerItems.add(new SettingsHelper.SpinnerItem(CamcorderProfile.QUALITY_2160P, -1, mActivity.getString(R.string.quality2160text)));
                }
            }
            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P)) {
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_1080P);
                if ((profile.videoFrameWidth == sz.width) && (profile.videoFrameHeight == sz.height)) {
                    mSpinnerItems.add(new SettingsHelper.SpinnerItem(CamcorderProfile.QUALITY_1080P, -1, mActivity.getString(R.string.quality1080text)));
                }
            }

            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
                if ((profile.videoFrameWidth == sz.width) && (profile.videoFrameHeight == sz.height)) {
                    mSpinnerItems.add(new SettingsHelper.SpinnerItem(CamcorderProfile.QUALITY_720P, -1, mActivity.getString(R.string.quality720text)));
                }
            }
            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
                if ((profile.videoFrameWidth == sz.width) && (profile.videoFrameHeight == sz.height)) {
                    mSpinnerItems.add(new SettingsHelper.SpinnerItem(CamcorderProfile.QUALITY_480P, -1, mActivity.getString(R.string.quality480text)));
                }
            }
            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_LOW)) {
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
                if ((profile.videoFrameWidth == sz.width) && (profile.videoFrameHeight == sz.height)) {
                    mSpinnerItems.add(new SettingsHelper.SpinnerItem(CamcorderProfile.QUALITY_LOW, -1, mActivity.getString(R.string.qualitylowtext)));
                }
            }
        }
        return mSpinnerItems;
    }

    /**
     * Функция получения размеров цели фотосъемки
     *
     * @return - массив элементов
     */
    public ArrayList<Size> getImageSizes() {
        // Converts the sizes to android.util.Size and puts the widest first. If the last listed
        // size is wider than the first, the copy is reversed. The cached list itself is not
        // reordered.
        ArrayList<Size> mList = new ArrayList<Size>();

        for (Camera.Size size : imageSizes) {
            mList.add(new Size(size.width, size.height));
        }
        if (imageSizes.get(imageSizes.size() - 1).width > imageSizes.get(0).width) {
            Collections.reverse(mList);
        }
        return mList;
    }

    /**
     * Getter режимов AWB
     *
     * @return - массив
     */
    public List<String> getAwbModes() {
        return awbModes;
    }

    /**
     * Getter режимов AntiBanding
     *
     * @return - массив
     */
    public ArrayList<SettingsHelper.SpinnerItem> getAntibandingModes() {
        // Sorts the cached list in place, so the items come out as 50hz, 60hz, auto, off. Strings
        // with no case are dropped.
        ArrayList<SettingsHelper.SpinnerItem> mList = new ArrayList<SettingsHelper.SpinnerItem>();
        Collections.sort(antiBandingModes);
        for (String mode : antiBandingModes) {
            switch (mode) {
                case Camera.Parameters.ANTIBANDING_OFF:
                    mList.add(new SettingsHelper.SpinnerItem(CameraHelper.AB_OFF, -1, mActivity.getString(R.string.antiband_off)));
                    break;
                case Camera.Parameters.ANTIBANDING_50HZ:
                    mList.add(new SettingsHelper.SpinnerItem(CameraHelper.AB_50HZ, -1, mActivity.getString(R.string.antiband_50)));
                    break;
                case Camera.Parameters.ANTIBANDING_60HZ:
                    mList.add(new SettingsHelper.SpinnerItem(CameraHelper.AB_60HZ, -1, mActivity.getString(R.string.antiband_60)));
                    break;
                case Camera.Parameters.ANTIBANDING_AUTO:
                    mList.add(new SettingsHelper.SpinnerItem(CameraHelper.AB_AUTO, -1, mActivity.getString(R.string.antiband_auto)));
            }
        }
        return mList;
    }

    /**
     * Getter диапазона экспозамера
     *
     * @return - диапазона
     */
    public Range<Integer> getAERange() {
        // Lower and upper exposure compensation indexes as reported by the camera. updatePreview
        // passes the stored index straight to setExposureCompensation.
        return aeCompensation;
    }

    /**
     * Getter шага экспозамера
     *
     * @return - шаг
     */
    public Rational getAEStep() {
        // For example, 1/3 means each index of getAERange is a third of an EV step.
        return aeStep;
    }

    /**
     * Getter возможных режимов автофокуса
     *
     * @return - массив
     */
    public ArrayList<SettingsHelper.SpinnerItem> getAutoFocusModes() {
        // Sorts the cached list in place and maps each known focus string to its AF_ constant and
        // label. Modes with no case are left out of the result.
        ArrayList<SettingsHelper.SpinnerItem> mList = new ArrayList<SettingsHelper.SpinnerItem>();
        Collections.sort(afModes);
        for (String mode : afModes) {
            switch (mode) {
                case Camera.Parameters.FOCUS_MODE_AUTO:
                    mList.add(new SettingsHelper.SpinnerItem(CameraHelper.AF_MODE_AUTO, -1, mActivity.getString(R.string.af_auto)));
                    break;
                case Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE:
                    mList.add(new SettingsHelper.SpinnerItem(CameraHelper.AF_MODE_CONTINUOUS_PICTURE, -1, mActivity.getString(R.string.af_continue_pic)));
                    break;
                case Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO:
                    mList.add(new SettingsHelper.SpinnerItem(CameraHelper.AF_MODE_CONTINUOUS_VIDEO, -1, mActivity.getString(R.string.af_continue_video)));
                    break;
                case Camera.Parameters.FOCUS_MODE_EDOF:
                    mList.add(new SettingsHelper.SpinnerItem(CameraHelper.AF_MODE_EDOF, -1, mActivity.getString(R.string.af_edof)));
                    break;
                case Camera.Parameters.FOCUS_MODE_MACRO:
                    mList.add(new SettingsHelper.SpinnerItem(CameraHelper.AF_MODE_MACRO, -1, mActivity.getString(R.string.af_macro)));
                    break;
                case Camera.Parameters.FOCUS_MODE_INFINITY:
                    mList.add(new SettingsHelper.SpinnerItem(CameraHelper.AF_MODE_INFINITY, -1, mActivity.getString(R.string.af_off)));
                    break;
                case Camera.Parameters.FOCUS_MODE_FIXED:
                    mList.add(new SettingsHelper.SpinnerItem(CameraHelper.AF_MODE_FIXED, -1, mActivity.getString(R.string.af_fixed)));
                    break;
            }
        }
        return mList;
    }

    /**
     * Getter возможных режимов сценических режимов
     *
     * @return - массив возможных
     */
    public ArrayList<SettingsHelper.SpinnerItem> getSceneModes() {
        // Auto is added first by a separate pass, and the rest follow in alphabetical order. Auto
        // has no case in the switch, so it appears once. getSupportedSceneModes returns null when
        // scene modes are not supported, and then an empty list is returned.
        ArrayList<SettingsHelper.SpinnerItem> mList = new ArrayList<SettingsHelper.SpinnerItem>();
        if (sceneModes != null) {
            Collections.sort(sceneModes);
            for (String scene : sceneModes) {
                if (scene.equals(Camera.Parameters.SCENE_MODE_AUTO)) {
                    mList.add(new SettingsHelper.SpinnerItem(CameraHelper.SCENE_MODE_AUTO, R.drawable.ic_photo_camera, mActivity.getString(R.string.scene_auto)));
                }
            }

            for (String mode : sceneModes) {


                switch (mode) {
                    case Camera.Parameters.SCENE_MODE_ACTION:
                        mList.add(new SettingsHelper.SpinnerItem(SCENE_MODE_ACTION, R.drawable.ic_action, mActivity.getString(R.string.scene_action)));
                        break;
                    case Camera.Parameters.SCENE_MODE_PORTRAIT:
                        mList.add(new SettingsHelper.SpinnerItem(SCENE_MODE_PORTRAIT, R.drawable.ic_portrait, mActivity.getString(R.string.scene_portrait)));
                        break;
                    case Camera.Parameters.SCENE_MODE_LANDSCAPE:
                        mList.add(new SettingsHelper.SpinnerItem(SCENE_MODE_LANDSCAPE, R.drawable.ic_landscape, mActivity.getString(R.string.scene_landscape)));
                        break;
                    case Camera.Parameters.SCENE_MODE_NIGHT:
                        mList.add(new SettingsHelper.SpinnerItem(SCENE_MODE_NIGHT, R.drawable.ic_night, mActivity.getString(R.string.scene_night)));
                        break;
                    case Camera.Parameters.SCENE_MODE_NIGHT_PORTRAIT:
                        mList.add(new SettingsHelper.SpinnerItem(SCENE_MODE_NIGHT_PORTRAIT, R.drawable.ic_night_port, mActivity.getString(R.string.scene_nightport)));
                        break;
                    case Camera.Parameters.SCENE_MODE_THEATRE:
                        mList.add(new SettingsHelper.SpinnerItem(SCENE_MODE_THEATRE, R.drawable.ic_theatre, mActivity.getString(R.string.scene_theatre)));
                        break;
                    case Camera.Parameters.SCENE_MODE_BEACH:
                        mList.add(new SettingsHelper.SpinnerItem(SCENE_MODE_BEACH, R.drawable.ic_beach, mActivity.getString(R.string.scene_beach)));
                        break;
                    case Camera.Parameters.SCENE_MODE_SNOW:
                        mList.add(new SettingsHelper.SpinnerItem(SCENE_MODE_SNOW, R.drawable.ic_snow, mActivity.getString(R.string.scene_snow)));
                        break;
                    case Camera.Parameters.SCENE_MODE_SUNSET:
                        mList.add(new SettingsHelper.SpinnerItem(SCENE_MODE_SUNSET, R.drawable.ic_sunset, mActivity.getString(R.string.scene_sunset)));
                        break;
                    case Camera.Parameters.SCENE_MODE_FIREWORKS:
                        mList.add(new SettingsHelper.SpinnerItem(SCENE_MODE_FIREWORKS, R.drawable.ic_fireworks, mActivity.getString(R.string.scene_firework)));
                        break;
                    case Camera.Parameters.SCENE_MODE_SPORTS:
                        mList.add(new SettingsHelper.SpinnerItem(SCENE_MODE_SPORTS, R.drawable.ic_sports, mActivity.getString(R.string.scene_sport)));
                        break;
                    case Camera.Parameters.SCENE_MODE_PARTY:
                        mList.add(new SettingsHelper.SpinnerItem(SCENE_MODE_PARTY, R.drawable.ic_party, mActivity.getString(R.string.scene_party)));
                        break;
                    case Camera.Parameters.SCENE_MODE_CANDLELIGHT:
                        mList.add(new SettingsHelper.SpinnerItem(SCENE_MODE_CANDLELIGHT, R.drawable.ic_candle, mActivity.getString(R.string.scene_candy)));
                        break;
                    case Camera.Parameters.SCENE_MODE_HDR:
                        mList.add(new SettingsHelper.SpinnerItem(SCENE_MODE_HDR, R.drawable.ic_hdr, mActivity.getString(R.string.scene_hdr)));
                        break;
                }
            }
        }

        return mList;
    }

    /**
     * Reloads CameraSettings and writes each stored option into cp while the preview is stopped,
     * then applies cp and restarts the preview. It is called from openCamera and on UPDATE_PREVIEW
     * broadcasts.
     */
    public void updatePreview() {
        mCameraSettings.reloadParams();
        if (null != mCamera) {
            mCamera.stopPreview();
            // SCENE_MODE_AUTO is -1, so a stored -1 selects auto here. A stored -1 for antibanding
            // or focus matches no case and leaves cp's current value.
            switch (mCameraSettings.getSceneMode()) {
                case CameraHelper.SCENE_MODE_ACTION:
                    cp.setSceneMode(Camera.Parameters.SCENE_MODE_ACTION);
                    break;
                case CameraHelper.SCENE_MODE_AUTO:
                    cp.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
                    break;
                case CameraHelper.SCENE_MODE_BEACH:
                    cp.setSceneMode(Camera.Parameters.SCENE_MODE_BEACH);
                    break;
                case CameraHelper.SCENE_MODE_CANDLELIGHT:
                    cp.setSceneMode(Camera.Parameters.SCENE_MODE_CANDLELIGHT);
                    break;
                case CameraHelper.SCENE_MODE_FIREWORKS:
                    cp.setSceneMode(Camera.Parameters.SCENE_MODE_FIREWORKS);
                    break;
                case CameraHelper.SCENE_MODE_HDR:
                    cp.setSceneMode(Camera.Parameters.SCENE_MODE_HDR);
                    break;
                case CameraHelper.SCENE_MODE_LANDSCAPE:
                    cp.setSceneMode(Camera.Parameters.SCENE_MODE_LANDSCAPE);
                    break;
                case CameraHelper.SCENE_MODE_NIGHT:
                    cp.setSceneMode(Camera.Parameters.SCENE_MODE_NIGHT);
                    break;
                case CameraHelper.SCENE_MODE_NIGHT_PORTRAIT:
                    cp.setSceneMode(Camera.Parameters.SCENE_MODE_NIGHT_PORTRAIT);
                    break;
                case CameraHelper.SCENE_MODE_PARTY:
                    cp.setSceneMode(Camera.Parameters.SCENE_MODE_PARTY);
                    break;
                case CameraHelper.SCENE_MODE_PORTRAIT:
                    cp.setSceneMode(Camera.Parameters.SCENE_MODE_PORTRAIT);
                    break;
                case CameraHelper.SCENE_MODE_SNOW:
                    cp.setSceneMode(Camera.Parameters.SCENE_MODE_SNOW);
                    break;
                case CameraHelper.SCENE_MODE_SPORTS:
                    cp.setSceneMode(Camera.Parameters.SCENE_MODE_SPORTS);
                    break;
                case CameraHelper.SCENE_MODE_SUNSET:
                    cp.setSceneMode(Camera.Parameters.SCENE_MODE_SUNSET);
                    break;
                case CameraHelper.SCENE_MODE_THEATRE:
                    cp.setSceneMode(Camera.Parameters.SCENE_MODE_THEATRE);
                    break;
            }
            cp.setWhiteBalance(mCameraSettings.getAwbMode());
            switch (mCameraSettings.getAntiBanding()) {
                case CameraHelper.AB_AUTO:
                    cp.setAntibanding(Camera.Parameters.ANTIBANDING_AUTO);
                    break;
                case CameraHelper.AB_50HZ:
                    cp.setAntibanding(Camera.Parameters.ANTIBANDING_50HZ);
                    break;
                case CameraHelper.AB_60HZ:
                    cp.setAntibanding(Camera.Parameters.ANTIBANDING_60HZ);
                    break;
                case CameraHelper.AB_OFF:
                    cp.setAntibanding(Camera.Parameters.ANTIBANDING_OFF);
                    break;
            }
            switch (mCameraSettings.getAutoFocus()) {
                case CameraHelper.AF_MODE_AUTO:
                    cp.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    break;
                case CameraHelper.AF_MODE_CONTINUOUS_PICTURE:
                    cp.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    break;
                case CameraHelper.AF_MODE_CONTINUOUS_VIDEO:
                    cp.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    break;
                case CameraHelper.AF_MODE_EDOF:
                    cp.setFocusMode(Camera.Parameters.FOCUS_MODE_EDOF);
                    break;
                case CameraHelper.AF_MODE_FIXED:
                    cp.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
                    break;
                case CameraHelper.AF_MODE_INFINITY:
                    cp.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
                    break;
                case CameraHelper.AF_MODE_MACRO:
                    cp.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
                    break;
            }
            // An index within getAERange, not an EV value. With a 1/3 step, index 3 brightens by
            // one EV.
            cp.setExposureCompensation(mCameraSettings.getExposition());
            // The photo size is applied here, so it takes effect for takePicture only after the
            // next updatePreview.
            cp.setPictureSize(mCameraSettings.getPhotoSize().getWidth(), mCameraSettings.getPhotoSize().getHeight());
            cp.setJpegQuality(mCameraSettings.getPhotoQuality());
            // Stabilization is written only where supported, since setting it elsewhere has no
            // meaning for the camera.
            if (cp.isVideoStabilizationSupported()) {
                cp.setVideoStabilization(mCameraSettings.isStabilization());
            }
            if (mCamera != null) {
                mCamera.setParameters(cp);
                mCamera.startPreview();
            }

        }
    }

    /**
     * Reflects startPhoto and stopPhoto, not whether a picture has been saved.
     */
    public boolean isPhotoCreated() {
        return this.mIsPhotoCreated;
    }

    /**
     * Runs once a second on the Timer thread. On each tick it broadcasts the elapsed time and adds
     * a track point while recording, may take an interval photo, and checks free space. It checks
     * space on every tick while recording or shooting photos, and every 60 ticks otherwise.
     */
    class RecorderTimerTask extends TimerTask {
        @Override
        public void run() {
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "HH:mm:ss", Locale.getDefault());
            // UTC makes a millisecond count format as a duration: 3723000 ms gives 01:02:03 in any
            // time zone.
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            // Formats the count before this tick adds 1000, so the first broadcast after a start
            // reads 00:00:00.
            String strDate = dateFormat.format(mTimerCount);
            if (mIsRecordingVideo) {
                // The first tick after a start adds no point, because the start already stored
                // one. Later points are stamped 1000 ms after the previous one rather than with
                // the clock, so a track of n points spans n-1 seconds.
                if (mTimerCount >= 1000 && mPoint != null) {
                    if (mTrackList.size() != 0) {
                        mPoint.setTime(mTrackList.get(mTrackList.size() - 1).getTime() + 1000);
                    } else {
                        mPoint.setTime(System.currentTimeMillis());
                    }
                    addPoint(mPoint);
                }
                if (mRecordCountLinear != null && mRecordCountText != null) {
                    Intent recIntent = new Intent(RECORD_INFO);
                    recIntent.putExtra("count", strDate);
                    mActivity.sendBroadcast(recIntent);
                }

                // Устанавливаем время записи видео

                mTimerCount += 1000;
            }
            if (mIsPhotoCreated) {
                // With an interval of 10, the tick that sees a count of 10 takes the photo. The
                // count then goes to 0 and is incremented to 1, so photos come every 10 ticks.
                // While a recording start is running, the count keeps growing, and the photo is
                // taken on the first tick after it.
                if (mPhotoCount >= (mCameraSettings.getPhotoInterval()) && !mIsStartRecording) {
                    takePhoto();
                    mPhotoCount = 0;
                }
                mPhotoCount++;
            }
            // While idle, only the free space is reported, and no cleanup or stop broadcast
            // happens.
            if (!mIsRecordingVideo && !mIsPhotoCreated) {
                if (mDiskTimer >= 60) {
                    mFreeSize = mGeneralSettings.getRootFolder().getFreeSpace();
                    Intent updint = new Intent(DISK_SIZE);
                    updint.putExtra("totalsize", mTotalSize);
                    updint.putExtra("freesize", mFreeSize);
                    mActivity.sendBroadcast(updint);
                    mDiskTimer = 0;
                }
                mDiskTimer++;
            } else {
                mFreeSize = mGeneralSettings.getRootFolder().getFreeSpace();
                Intent updint = new Intent(DISK_SIZE);
                updint.putExtra("totalsize", mTotalSize);
                updint.putExtra("freesize", mFreeSize);
                mActivity.sendBroadcast(updint);
                // Free space as a rounded percent of the total. For example, 5 GB free of 64 GB is
                // 7.81, which rounds to 8.
                long perSize = Math.round(((double) mFreeSize / mTotalSize) * 100);
                // In cycle mode, below 11 percent, each tick starts a worker that deletes the
                // oldest file of each active type if it is older than the storage-days setting
                // allows. If that file is too new, a stop-schedule broadcast is sent instead.
                // Without cycle mode, below 5 percent, one broadcast asks for both video and photo
                // to stop.
                if (mGeneralSettings.getCycleRecord() == SettingsHelper.GS_CHECK_CYCLE_ON) {
                    if ((mIsRecordingVideo || mIsPhotoCreated) && perSize < 11) {
                        if (mIsRecordingVideo) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // An empty cache is refilled from disk and its newest entry
                                    // removed, because that file is the one being recorded now.
                                    if (mVideoFiles.size() == 0) {
                                        mVideoFiles = getFileList(mGeneralSettings.getVideoFolder());
                                        mVideoFiles.remove(mVideoFiles.size() - 1);
                                    }
                                    if (mVideoFiles.size() != 0) {
                                        if (isFileMayDeleted(mVideoFiles.get(0), mGeneralSettings.getStoreDays())) {
                                            if (mVideoFiles.get(0).delete()) {
                                                ContentResolver cr = mActivity.getContentResolver();
                                                // The TrackService row for the deleted file is
                                                // removed by matching its fname column to the file
                                                // path.
                                                String clause = "fname = \"" + mVideoFiles.get(0).getAbsolutePath() + "\"";
                                                cr.delete(TrackService.CONTENT_URI, clause, null);
                                                // The cache entry is removed only after the file is
                                                // really deleted, so a failed delete is tried again
                                                // on the next tick.
                                                mVideoFiles.remove(0);
                                            }
                                        } else {
                                            // The extras tell the receiver which mode to stop and
                                            // that lack of space is the reason. No broadcast is
                                            // sent while a recording start is running.
                                            if (!mIsStartRecording) {
                                                Intent intent = new Intent("ru.zenvovex.videorec.stopshedule");
                                                intent.putExtra("video", true);
                                                intent.putExtra("size", true);
                                                mActivity.sendBroadcast(intent);
                                            }
                                        }
                                    }
                                }
                            }).start();
                        }
                        if (mIsPhotoCreated) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // A photo run leaves the newest file alone, like the video
                                    // branch, but it also copes with an empty folder before
                                    // removing.
                                    if (mPhotoFiles.size() == 0) {
                                        mPhotoFiles = getFileList(mGeneralSettings.getPhotoFolder());
                                        if (mPhotoFiles.size() != 0)
                                            mPhotoFiles.remove(mPhotoFiles.size() - 1);
                                    }
                                    if (mPhotoFiles.size() != 0) {
                                        if (isFileMayDeleted(mPhotoFiles.get(0), mGeneralSettings.getStoreDays())) {
                                            if (mPhotoFiles.get(0).delete()) {
                                                ContentResolver cr = mActivity.getContentResolver();
                                                String clause = "fname = \"" + mPhotoFiles.get(0).getAbsolutePath() + "\"";
                                                cr.delete(TrackService.CONTENT_URI, clause, null);
                                                mPhotoFiles.remove(0);
                                            }
                                        } else {
                                            if (!mIsStartRecording) {
                                                Intent intent = new Intent("ru.zenvovex.videorec.stopshedule");
                                                intent.putExtra("photo", true);
                                                intent.putExtra("size", true);
                                                mActivity.sendBroadcast(intent);
                                            }
                                        }
                                    }
                                }
                            }).start();
                        }
                    }
                } else {
                    if (perSize < 5 && !mIsStartRecording) {
                        Intent intent = new Intent("ru.zenvovex.videorec.stopshedule");
                        intent.putExtra("video", true);
                        intent.putExtra("photo", true);
                        intent.putExtra("size", true);
                        mActivity.sendBroadcast(intent);
                    }
                }
            }
        }
    }

    /**
     * Функция старта фото режима камеры
     */
    public void startPhoto() {
        // Takes the first photo at once unless a recording start is running. In that case the
        // count is set to 119, so for any interval up to 119 the timer takes the photo on the
        // first tick after the start finishes.
        mPhotoCount = 0;
        mGeneralSettings.checkFolders();
        if (!mIsStartRecording) {
            takePhoto();
        } else {
            mPhotoCount = 119;
        }

        // The flag is set after the first photo, so the timer begins its interval count from 0.
        mIsPhotoCreated = true;
    }

    public void stopPhoto() {
        mIsPhotoCreated = false;
    }

    /**
     * Whether recording was running when takePhoto began. The picture callback reads it to decide
     * whether to start a new recording.
     */
    private boolean mStartRecToPic = false;

    /**
     * While recording, the recorder must give up the camera first: the recording is stopped, the
     * camera locked and the picture taken, and a new file is started in the callback. The location
     * from mPoint is written into cp, so it is stored in the JPEG's EXIF data and stays in cp for
     * later setParameters calls.
     */
    private void takePhoto() {
        mStartRecToPic = mIsRecordingVideo;
        if (mIsRecordingVideo) {
            StopRecordingForTakePicture();
        }
        cp.setGpsLatitude(mPoint.getLat());
        cp.setGpsLongitude(mPoint.getLon());
        mCamera.setParameters(cp);
        Camera.PictureCallback mPicture = new Camera.PictureCallback() {

            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                try {
                    String fileName = SettingsHelper.getPhotoFileName(mGeneralSettings.getPhotoFolder().getAbsolutePath());
                    Gson gson = new Gson();
                    // The JPEG bytes are written unchanged. The stream is closed in finally even
                    // when the write fails.
                    FileOutputStream fos = new FileOutputStream(fileName);
                    try {
                        fos.write(data);
                    } finally {
                        fos.close();
                    }
                    // The photo's track entry is one point made from the callback time and the
                    // latest location, stored as JSON against the file name.
                    TrackService.TrackPoint point = new TrackService.TrackPoint(System.currentTimeMillis(), mPoint.getLat(), mPoint.getLon(), mPoint.getSpeed(), mPoint.getAddress());
                    TrackService.writeData(mActivity, fileName, gson.toJson(point, TrackService.TrackPoint.class));
                    // The shutter sound is played only when system sounds are switched on in the
                    // settings.
                    if (mGeneralSettings.getSystemSound() == SettingsHelper.GS_CHECK_SOUND_ON) {
                        new MediaActionSound().play(MediaActionSound.SHUTTER_CLICK);
                    }
                    // Registers the photo in MediaStore with a fixed image/jpeg MIME type, then
                    // sends a media-scan broadcast for the returned URI.
                    ContentValues content_values = new ContentValues(3);
                    content_values.put(MediaStore.Images.Media.TITLE, "UV Photo");
                    content_values.put(MediaStore.Images.Media.DATE_ADDED, (System.currentTimeMillis() / 1000));
                    content_values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    content_values.put(MediaStore.Images.Media.DATA, fileName);
                    ContentResolver cr = mActivity.getContentResolver();
                    Uri new_uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, content_values);
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, new_uri);
                    mActivity.sendBroadcast(mediaScanIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    mLastError = true;
                }
                // takePicture stops the preview, so it is restarted before any recording resumes.
                // This also runs when saving failed.
                camera.startPreview();
                if (mStartRecToPic) {
                    startRecordingForTakeVideo();
                }
            }
        };
        try {
            // reconnect takes the camera back after the recorder used it. An IOException only sets
            // the error flag, and takePicture is still attempted.
            mCamera.reconnect();
        } catch (IOException e) {
            e.printStackTrace();
            mLastError = true;
        }
        mCamera.takePicture(null, null, mPicture);
    }

    /**
     * Compares two {@code Size}s based on their areas.
     */
    static class CompareSizesByArea implements Comparator<Camera.Size> {

        /**
         * Used with Collections.min in chooseOptimalSize. Sizes of equal area compare as 0.
         */
        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            // We cast here to ensure the multiplications won't overflow
            return Long.signum((long) lhs.width * lhs.height -
                    (long) rhs.width * rhs.height);
        }

    }

    /**
     * Выбираем наименьший размер с заданным соотношением сторон, который по обеим сторонам не меньше размеров TextureView.
     *
     * @param choices           список доступных размеров
     * @param width             ширина того TextureView
     * @param height            Высота TextureView
     * @param aspectRatio       запрошенное соотношение
     * @return Оптимальный размер предварительного просмотра
     */
    private static Size chooseOptimalSize(List<Camera.Size> choices, int width, int height, Size aspectRatio) {
        // Collect the supported resolutions that are at least as big as the preview Surface
        List<Camera.Size> bigEnough = new ArrayList<>();
        // The aspect check uses integer division, so an option's height must equal width*h/w,
        // truncated. With a 1920x1080 reference, a 1280x720 option passes because 1280*1080/1920
        // is exactly 720.
        int aspectWidth = aspectRatio.getWidth();
        int aspectHeight = aspectRatio.getHeight();
        for (Camera.Size option : choices) {
            if ((option.height == option.width * aspectHeight / aspectWidth) &&
                    (option.width >= width && option.height >= height)) {
                bigEnough.add(option);
            }
        }
        // Pick the smallest of those, assuming we found any
        Size size;
        // With no qualifying option, the first supported size is used as is, whatever its aspect
        // ratio.
        if (bigEnough.size() > 0) {
            Camera.Size sz = Collections.min(bigEnough, new CompareSizesByArea());
            size = new Size(sz.width, sz.height);
        } else {
            Log.e(MainActivity.LOG_TAG, "Couldn't find any suitable preview size");
            size = new Size(choices.get(0).width, choices.get(0).height);
        }
        return size;
    }

    /**
     * Настраиваем необходимые преобразования, которые нужно применить к {@link TextureView}.
     *
     * @param viewWidth  ширина
     * @param viewHeight высота
     */
    public void configureTransform(int viewWidth, int viewHeight) {
        // Does nothing until both the view and the preview size exist, so it must be called again
        // after openCamera has chosen mPreviewSize.
        if (null == mTextureView || null == mPreviewSize || null == mActivity) {
            return;
        }
        // Поворот экрана не учитывается, используется фиксированное значение
        int rotation = Surface.ROTATION_90;
        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        RectF bufferRect = new RectF(0, 0, mPreviewSize.getWidth(), mPreviewSize.getHeight());
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        // With rotation fixed at ROTATION_90, this branch always runs. The buffer rect is centred on
        // the view and the preview is scaled up to fill it. A 1080x1920 view with a 1920x1080
        // preview gives scale max(1920/1080, 1080/1920), about 1.78.
        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            float scale = Math.max((float) viewHeight / mPreviewSize.getHeight(),
                    (float) viewWidth / mPreviewSize.getWidth());
            matrix.postScale(scale, scale, centerX, centerY);

        }
        // The matrix applies to how the view draws the texture. The camera output itself is not
        // changed.
        mTextureView.setTransform(matrix);
    }

    /**
     * В следующей таблице определяется, какой видеосъемка используется для записи видео, а также ее пропорция.
     *
     * @param choices доступные размеры видео
     * @return Производительность видео записи
     */
    private static Camera.Size chooseVideoSize(Camera.Size[] choices) {
        for (Camera.Size size : choices) {
            if (size.width == (size.width * 4) / 3 && size.width <= 2160) {
                return size;
            }
        }
        Log.e(MainActivity.LOG_TAG, "Couldn't find any suitable video size");
        return choices[choices.length - 1];
    }

    /**
     * Returns just the regular files of the folder, oldest modification first. Subfolders are
     * skipped.
     */
    public static ArrayList<File> getFileList(final File path) {
        ArrayList<File> files = new ArrayList<>();
        for (File f : path.listFiles()) {
            if (f.isFile()) {
                files.add(f);
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                // Long.compare orders by timestamp without subtracting, so large time differences
                // cannot overflow an int result.
                return Long.compare(lhs.lastModified(), rhs.lastModified());
            }
        });
        return files;
    }

    /**
     * A file may be deleted if it was last modified before midnight of the day numOfDays-1 days
     * ago. With 3, the cutoff is midnight two days ago: files from today, yesterday and the day
     * before are kept. A store-days setting of 0 allows any file to be deleted. The zero check
     * reads the setting itself, and the callers here pass that same setting as numOfDays.
     */
    public boolean isFileMayDeleted(final File file, final int numOfDays) {
        boolean d = true;
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        if (mGeneralSettings.getStoreDays() != 0) {
            long curDate = calendar.getTimeInMillis();
            long daysImMillies = (numOfDays - 1) * 24L * 60 * 60 * 1000;
            long fileDate = file.lastModified();
            d = !(fileDate >= curDate - daysImMillies);
        }
        return d;
    }

    /**
     * Диалоговое окно с сообщением об ошибке.
     */
    public static class ErrorDialog extends DialogFragment {

        /**
         * Bundle key under which newInstance stores the message and onCreateDialog reads it.
         */
        private static final String ARG_MESSAGE = "message";

        /**
         * The message goes through the fragment arguments, so it survives when the system
         * recreates the fragment.
         */
        public static ErrorDialog newInstance(String message) {
            ErrorDialog dialog = new ErrorDialog();
            Bundle args = new Bundle();
            args.putString(ARG_MESSAGE, message);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The OK listener is empty because AlertDialog closes itself when a button is clicked.
            return new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Dialog_NoActionBar)
                    .setMessage(getArguments().getString(ARG_MESSAGE))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    })
                    .create();
        }

    }


}
