// Stand-in for the phone's back camera under Robolectric: one back-facing camera (id 0,
// orientation 90) whose parameters are the ones a phone's back camera lists, and which keeps
// what Camera.setParameters hands it, as the camera driver does. Like the phone's camera, it
// delivers takePicture's callbacks on the event loop of the thread that opened it.
package camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Robolectric's ShadowCamera reports no camera and gives Robolectric's own small parameter set.
 * Camera.Parameters itself is the framework's class (a key=value map that stores whatever is set
 * and parses the "-values" lists), so only the driver's side is stood in for here: the settings
 * string the driver holds. Like a phone, getParameters returns a fresh copy of it and
 * setParameters replaces it. Preview, lock/unlock, reconnect and release are left to ShadowCamera,
 * which records them. takePicture hands ShadowCamera's picture data to the callbacks the way the
 * phone's camera does: posted to the looper of the thread that called Camera.open (the main
 * looper when that thread has none), never on the thread that asked for the picture.
 */
@Implements(value = Camera.class)
public class ShadowBackCamera extends ShadowCamera {

    /** The back camera's settings as its driver lists them when the camera is opened. */
    static final String BACK_CAMERA = String.join(";",
            "scene-mode=auto",
            "scene-mode-values=auto,action,portrait,landscape,night,sports,sunset,hdr",
            "whitebalance=auto",
            "whitebalance-values=auto,incandescent,fluorescent,daylight,cloudy-daylight",
            "antibanding=auto",
            "antibanding-values=auto,50hz,60hz,off",
            "focus-mode=continuous-video",
            "focus-mode-values=auto,continuous-picture,continuous-video,infinity,fixed",
            "picture-size=4160x3120",
            "picture-size-values=4160x3120,3264x2448,2592x1944,1920x1080,1280x720,640x480",
            "jpeg-quality=95",
            "preview-size=1920x1080",
            "preview-size-values=1920x1080,1280x720,960x540,640x480,640x360",
            "preferred-preview-size-for-video=1920x1080",
            "video-size-values=1920x1080,1280x720,720x480,176x144",
            "exposure-compensation=0",
            "min-exposure-compensation=-6",
            "max-exposure-compensation=6",
            "exposure-compensation-step=0.33333334",
            "video-stabilization-supported=true",
            "video-stabilization=false");

    @RealObject private Camera camera;

    /** What the driver holds for this opened camera; each Camera.open starts from the defaults. */
    private String settings = BACK_CAMERA;

    /** The event loop of the thread that opened this camera, where its callbacks arrive. */
    private Handler events;

    @Implementation
    protected static int getNumberOfCameras() {
        return 1;
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
        if (cameraId != 0) {
            throw new RuntimeException("Fail to get camera info");
        }
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
    }

    @Implementation
    protected static Camera open(int cameraId) {
        if (cameraId != 0) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        Camera camera = ShadowCamera.open(cameraId);
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        ((ShadowBackCamera) Shadow.extract(camera)).events = new Handler(looper);
        return camera;
    }

    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = ReflectionHelpers.callConstructor(
                Camera.Parameters.class, ClassParameter.from(Camera.class, camera));
        parameters.unflatten(settings);
        return parameters;
    }

    @Implementation
    protected void setParameters(Camera.Parameters parameters) {
        settings = parameters.flatten();
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
            Camera.PictureCallback jpeg) {
        events.post(() -> super.takePicture(shutter, raw, jpeg));
    }
}
