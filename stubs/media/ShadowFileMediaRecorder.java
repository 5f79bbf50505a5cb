// Stand-in for the phone's video recorder under Robolectric: like the phone's, it creates the
// output file when recording starts, and at stop leaves in it the length recorded.
package media;

import android.media.MediaRecorder;
import android.os.SystemClock;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Robolectric's ShadowMediaRecorder keeps the settings and states but writes nothing. This one
 * also writes the file set with setOutputFile(String): empty of length at start, and at stop the
 * milliseconds between start and stop on the device's clock (SystemClock), after {@link #HEADER}.
 * No picture or sound is in it; ShadowFileMediaPlayer reads the length back.
 */
@Implements(MediaRecorder.class)
public class ShadowFileMediaRecorder extends ShadowMediaRecorder {

    /** How a file this recorder made begins; the length in milliseconds follows it. */
    static final String HEADER = "stand-in recording, ms: ";

    private long startedAt;

    @Implementation
    protected void start() {
        super.start();
        startedAt = SystemClock.elapsedRealtime();
        write("");
    }

    @Implementation
    protected void stop() {
        boolean recording = getState() == STATE_RECORDING;
        super.stop();
        if (recording) {
            write(String.valueOf(SystemClock.elapsedRealtime() - startedAt));
        }
    }

    private void write(String length) {
        try (FileWriter file = new FileWriter(getOutputPath())) {
            file.write(HEADER + length);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + getOutputPath(), e);
        }
    }
}
