/*
 * onCreate loads GeneralSettings first because its theme has to be applied before the layout is
 * inflated, then lets the storage check end the activity before any camera work is set up. The
 * camera opens only once the preview surface exists, either from the texture listener or from
 * onResume when the surface is already there, and closes in onPause. The same resume/pause pair
 * registers and drops the broadcast receiver and the GPS updates, so counters, free space and stop
 * requests are handled only while the screen is in front. Button clicks and stop broadcasts change
 * the helper's state and then relabel both buttons from it.
 */
package ru.zenvovex.videoreclite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Главный экран: превью камеры, запись видео, интервальные фото, настройки и просмотр записей.
 * Creates the app's parts and joins them: the settings, the camera helper with its preview and
 * record counter, the receivers of the helper's broadcasts and the location updates.
 */
public class MainActivity extends AppCompatActivity implements TextureView.SurfaceTextureListener, LocationListener {

    /**
     * Shared log tag; GeneralSettings logs under it too.
     */
    public static final String LOG_TAG = "VideoRecLite";
    private static final String STOP_SCHEDULE = "ru.zenvovex.videorec.stopshedule";
    private static final String FRAGMENT_DIALOG = "dialog";

    /**
     * Public; the tests read the folders through it.
     */
    public GeneralSettings mGeneralSettings;
    private CameraHelper mCameraHelper;
    private TextureView mTextureView;
    private Button mRecordButton, mPhotoButton;
    private TextView mRecordCountText, mFreeSpaceText;
    private LocationManager mLocationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mGeneralSettings = new GeneralSettings(this);
        // setTheme comes before super.onCreate and setContentView so that the inflated views take
        // the chosen theme.
        setTheme(SettingsHelper.getCurrentTheme(SettingsHelper.GS_STYLE_APP, mGeneralSettings.getAppTheme()));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        SettingsHelper.checkStorageState(this, mGeneralSettings);
        // When the storage check has called finish, the activity stops here. A finish in onCreate
        // makes the system go on to onDestroy without onResume or onPause, so the fields left
        // unset are never used.
        if (isFinishing())
            return;
        TrackService.clearTracks(this);

        mCameraHelper = new CameraHelper(mGeneralSettings.getCurrentCamera(), this);
        mTextureView = findViewById(R.id.previewtexture);
        mTextureView.setSurfaceTextureListener(this);
        mCameraHelper.setTextureView(mTextureView);
        mRecordCountText = findViewById(R.id.recordcountText);
        mCameraHelper.setRecordCountLayout(findViewById(R.id.recordcountLayout), mRecordCountText);
        mFreeSpaceText = findViewById(R.id.freespaceText);

        mRecordButton = findViewById(R.id.recordButton);
        mRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCameraHelper.isRecordingVideo()) {
                    mCameraHelper.stopRecordingVideo();
                } else {
                    // A failed start can show up in the return value or in the error flag, and
                    // either one brings up the dialog.
                    boolean started = mCameraHelper.startRecordingVideo();
                    // hasLastError clears the flag, so it is read after every start.
                    if (mCameraHelper.hasLastError() || !started) {
                        CameraHelper.ErrorDialog.newInstance(getString(R.string.record_error))
                                .show(getSupportFragmentManager(), FRAGMENT_DIALOG);
                    }
                }
                // Runs after either branch, so the labels follow the helper's real state even when
                // the start failed.
                updateButtons();
            }
        });
        mPhotoButton = findViewById(R.id.photoButton);
        mPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCameraHelper.isPhotoCreated()) {
                    mCameraHelper.stopPhoto();
                } else {
                    mCameraHelper.startPhoto();
                }
                updateButtons();
            }
        });
        findViewById(R.id.settingsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings tabs find the dialog by this tag.
                new PhotoVideoActivity().show(getSupportFragmentManager(), "cameraSettings");
            }
        });
        findViewById(R.id.playvideoButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Files are sorted oldest first, so the newest is the last one.
                ArrayList<File> files = CameraHelper.getFileList(mGeneralSettings.getVideoFolder());
                if (files.isEmpty()) {
                    Toast.makeText(MainActivity.this, getString(R.string.dlg_nofiles_text), Toast.LENGTH_SHORT).show();
                    return;
                }
                Bundle args = new Bundle();
                // The player reads the path from the "filename" argument.
                args.putString("filename", files.get(files.size() - 1).getAbsolutePath());
                PlayVideoFragment player = new PlayVideoFragment();
                player.setArguments(args);
                player.show(getSupportFragmentManager(), "playVideo");
            }
        });

        // Only fetched here; updates are requested in onResume and removed in onPause.
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    public CameraHelper getCameraHelper() {
        return mCameraHelper;
    }

    private void updateButtons() {
        mRecordButton.setText(mCameraHelper.isRecordingVideo() ? R.string.btn_stop : R.string.btn_record);
        mPhotoButton.setText(mCameraHelper.isPhotoCreated() ? R.string.btn_photo_stop : R.string.btn_photo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(CameraHelper.RECORD_INFO);
        filter.addAction(CameraHelper.DISK_SIZE);
        filter.addAction(STOP_SCHEDULE);
        // Registered here and unregistered in onPause; the two calls must stay paired, because
        // unregistering a receiver that is not registered throws.
        registerReceiver(mReceiver, filter);
        // GPS fixes arrive at most every 1000 ms with no minimum distance, and each one goes to
        // onLocationChanged.
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
        // When the surface is already there, the listener is not called again.
        if (mTextureView.isAvailable()) {
            openCamera(mTextureView.getWidth(), mTextureView.getHeight());
        }
    }

    @Override
    protected void onPause() {
        // Everything started in onResume is undone before super.onPause, and the camera is closed
        // so that the next onResume or surface callback opens it again.
        mLocationManager.removeUpdates(this);
        unregisterReceiver(mReceiver);
        mCameraHelper.closeCamera();
        super.onPause();
    }

    private void openCamera(int width, int height) {
        mCameraHelper.openCamera();
        mCameraHelper.configureTransform(width, height);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case CameraHelper.RECORD_INFO:
                    mRecordCountText.setText(intent.getStringExtra("count"));
                    break;
                case CameraHelper.DISK_SIZE:
                    // Byte counts become whole megabytes by integer division: 10 485 760 free
                    // bytes show as 10, and anything under 1 MB shows as 0.
                    long mb = 1024 * 1024;
                    mFreeSpaceText.setText(getString(R.string.freespace_text,
                            intent.getLongExtra("freesize", 0) / mb, intent.getLongExtra("totalsize", 0) / mb));
                    break;
                case STOP_SCHEDULE:
                    // A video stop acts only while recording; the photo stop goes to the helper
                    // whatever its state, and the labels are refreshed either way.
                    if (intent.getBooleanExtra("video", false) && mCameraHelper.isRecordingVideo()) {
                        mCameraHelper.stopRecordingVideo();
                    }
                    if (intent.getBooleanExtra("photo", false)) {
                        mCameraHelper.stopPhoto();
                    }
                    updateButtons();
                    break;
            }
        }
    };

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        openCamera(width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // A size change keeps the camera open and only recomputes the preview transform.
        mCameraHelper.configureTransform(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true tells the TextureView to release the SurfaceTexture itself; the camera is
        // closed in onPause, not here.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Hands each fix to the camera helper: speed in km/h, and the street from the Geocoder when
     * there is a network, else an empty address.
     */
    @Override
    public void onLocationChanged(Location location) {
        String address = "";
        if (Geocoder.isPresent() && SettingsHelper.isConnected(this)) {
            try {
                // At most one result is requested, and only its first address line is kept.
                List<Address> addresses = new Geocoder(this, Locale.getDefault())
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    address = addresses.get(0).getAddressLine(0);
                }
            } catch (IOException e) {
                // On a lookup failure the fix is still passed on, with the empty address.
                Log.e(LOG_TAG, "Geocoder failed", e);
            }
        }
        // getSpeed is in metres per second, so multiplying by 3.6 and rounding gives km/h: 10 m/s
        // becomes 36.
        mCameraHelper.setTrackPoint(new TrackService.TrackPoint(location.getTime(), location.getLatitude(),
                location.getLongitude(), Math.round(location.getSpeed() * 3.6f), address));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
