// Stand-in for the phone's media player under Robolectric: it plays the files that
// ShadowFileMediaRecorder made, for the length recorded in them.
package media;

import android.media.MediaPlayer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Robolectric's ShadowMediaPlayer refuses a file nobody described with addMediaInfo. A path whose
 * file begins with ShadowFileMediaRecorder's header is described here with the length after it;
 * every other source, and one already described with addMediaInfo, is left to ShadowMediaPlayer.
 */
@Implements(MediaPlayer.class)
public class ShadowFileMediaPlayer extends ShadowMediaPlayer {

    @Implementation
    protected void setDataSource(String path) throws IOException {
        DataSource source = DataSource.toDataSource(path);
        File file = new File(path);
        if (getMediaInfo(source) == null && file.isFile()) {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            if (text.startsWith(ShadowFileMediaRecorder.HEADER)) {
                String length = text.substring(ShadowFileMediaRecorder.HEADER.length());
                addMediaInfo(source, new MediaInfo(length.isEmpty() ? 0 : Integer.parseInt(length), 0));
            }
        }
        super.setDataSource(path);
    }
}
