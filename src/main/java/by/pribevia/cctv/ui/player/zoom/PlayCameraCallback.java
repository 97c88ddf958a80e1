/*
 * Callback for starting camera playback from a start time, with a flag marking archive or not.
 */
package by.pribevia.cctv.ui.player.zoom;

import java.util.Calendar;

public interface PlayCameraCallback {
    void playCameraArchive(Calendar startTime, boolean isArchiveUrl);
}
