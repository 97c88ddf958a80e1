// Stand-in for the WebRTC Android library (org.webrtc), which no registry here serves: the few types
// ui/intercom/call uses, with no audio engine and no network (see PeerConnection).
package org.webrtc;

import android.util.Log;

/** The library's log switch; the stand-in logs its own state changes through it. */
public class Logging {
    public enum Severity { LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE }

    private static Severity level = Severity.LS_NONE;

    public static void enableLogToDebugOutput(Severity severity) {
        level = severity;
    }

    static void d(String tag, String message) {
        if (level.compareTo(Severity.LS_INFO) <= 0) Log.d(tag, message);
    }
}
