// Stand-in for the phone's camcorder profiles under Robolectric: the recording profiles of the
// back camera (id 0) for its video sizes, answered by CamcorderProfile.hasProfile and get.
package camera;

import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;

/**
 * Robolectric's ShadowCamcorderProfile knows only the profiles a test adds, and forgets them
 * between tests; a phone's table is fixed, so this answers from that fixed table in every test.
 * The one-argument hasProfile(quality) and get(quality) are the framework's own: they look for the
 * back camera (see ShadowBackCamera) and ask the two-argument forms here. Each get returns a new
 * profile, as on a phone, so a caller may change its fields.
 */
@Implements(CamcorderProfile.class)
public class ShadowBackCameraProfiles extends ShadowCamcorderProfile {

    /** quality, width, height, video bit rate; the same file format, codecs and audio for all. */
    private static final int[][] BACK_CAMERA = {
        {CamcorderProfile.QUALITY_HIGH, 1920, 1080, 17000000},
        {CamcorderProfile.QUALITY_1080P, 1920, 1080, 17000000},
        {CamcorderProfile.QUALITY_720P, 1280, 720, 12000000},
        {CamcorderProfile.QUALITY_480P, 720, 480, 6000000},
        {CamcorderProfile.QUALITY_QCIF, 176, 144, 192000},
        {CamcorderProfile.QUALITY_LOW, 176, 144, 192000},
    };

    @Implementation
    protected static boolean hasProfile(int cameraId, int quality) {
        return find(cameraId, quality) != null;
    }

    @Implementation
    protected static CamcorderProfile get(int cameraId, int quality) {
        int[] p = find(cameraId, quality);
        if (p == null) {
            // What the phone's media service answers for a profile it does not have.
            throw new RuntimeException("Error retrieving camcorder profile params");
        }
        return createProfile(30, quality, MediaRecorder.OutputFormat.MPEG_4,
                MediaRecorder.VideoEncoder.H264, p[3], 30, p[1], p[2],
                MediaRecorder.AudioEncoder.AAC, 128000, 48000, 2);
    }

    private static int[] find(int cameraId, int quality) {
        if (cameraId == 0) {
            for (int[] p : BACK_CAMERA) {
                if (p[0] == quality) {
                    return p;
                }
            }
        }
        return null;
    }
}
