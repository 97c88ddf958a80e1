// Stand-in for the WebRTC Android library (org.webrtc), which no registry here serves: the few types
// ui/intercom/call uses, with no audio engine and no network (see PeerConnection).
package org.webrtc;

import android.content.Context;

/** Makes peer connections, audio sources and tracks; initialize() must run first. */
public class PeerConnectionFactory {
    private static volatile boolean initialized;

    public static class InitializationOptions {
        final Context context;
        final boolean enableInternalTracer;

        private InitializationOptions(Context context, boolean enableInternalTracer) {
            this.context = context;
            this.enableInternalTracer = enableInternalTracer;
        }

        public static Builder builder(Context context) {
            return new Builder(context);
        }

        public static class Builder {
            private final Context context;
            private boolean enableInternalTracer;

            Builder(Context context) {
                this.context = context;
            }

            public Builder setEnableInternalTracer(boolean enable) {
                enableInternalTracer = enable;
                return this;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions(context, enableInternalTracer);
            }
        }
    }

    public static class Builder {
        public PeerConnectionFactory createPeerConnectionFactory() {
            checkInitialized();
            return new PeerConnectionFactory();
        }
    }

    public static void initialize(InitializationOptions options) {
        initialized = options.context != null;
    }

    public static Builder builder() {
        return new Builder();
    }

    private static void checkInitialized() {
        if (!initialized) throw new IllegalStateException("PeerConnectionFactory.initialize was not called");
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack();
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration configuration, PeerConnection.Observer observer) {
        return observer == null ? null : new PeerConnection(configuration, observer);
    }

    /** The factory holds no native state here; each PeerConnection frees its own. */
    public void dispose() {
    }
}
