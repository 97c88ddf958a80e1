// Stand-in for the WebRTC Android library (org.webrtc), which no registry here serves: the few types
// ui/intercom/call uses, with no audio engine and no network (see PeerConnection).
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/** Key/value constraints, e.g. offerToReceiveAudio=true. */
public class MediaConstraints {
    public static class KeyValuePair {
        private final String key;
        private final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public final List<KeyValuePair> mandatory = new ArrayList<>();
    public final List<KeyValuePair> optional = new ArrayList<>();

    /** The mandatory value of key, else the optional one, else null. */
    String find(String key) {
        for (KeyValuePair p : mandatory) if (p.key.equals(key)) return p.value;
        for (KeyValuePair p : optional) if (p.key.equals(key)) return p.value;
        return null;
    }
}
