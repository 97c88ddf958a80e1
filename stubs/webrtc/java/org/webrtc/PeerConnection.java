// Stand-in for the WebRTC Android library (org.webrtc), which no registry here serves: the few types
// ui/intercom/call uses, with no audio engine and no network (see PeerConnection).
package org.webrtc;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One peer connection, answering a remote offer. The SDP side is done for real: the answer keeps
 * the offer's audio m-sections with the audio codecs the library has (opus, G722, PCMU, PCMA,
 * telephone-event), gives its own ICE credentials, DTLS fingerprint (setup:active) and host
 * candidate, and rejects every other medium. There is no transport and no media: ICE counts as
 * connected once both descriptions are set and the far end has given a candidate. Callbacks come on
 * the connection's own signalling thread, as in the library.
 */
public class PeerConnection {
    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }

    public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }

    public static class IceServer {
        public final List<String> urls;

        private IceServer(List<String> urls) {
            this.urls = urls;
        }

        public static Builder builder(String url) {
            return new Builder(url);
        }

        /**
         * Only the URL is kept: this builder has no username, password or other settings, which
         * the library's builder offers.
         */
        public static class Builder {
            private final String url;

            Builder(String url) {
                this.url = url;
            }

            public IceServer createIceServer() {
                return new IceServer(Collections.singletonList(url));
            }
        }
    }

    public static class RTCConfiguration {
        /**
         * The iceServers and bundlePolicy fields are never read here. No STUN or TURN server is
         * contacted, and bundling follows the offer alone, unlike the library.
         */
        public List<IceServer> iceServers;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        default void onStandardizedIceConnectionChange(IceConnectionState newState) {
        }

        default void onConnectionChange(PeerConnectionState newState) {
        }

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        }

        default void onTrack(RtpTransceiver transceiver) {
        }
    }

    private static final List<String> AUDIO_CODECS = Arrays.asList("opus", "G722", "PCMU", "PCMA", "telephone-event");
    private static final String CRLF = "\r\n";

    private final RTCConfiguration configuration;
    private final Observer observer;
    private final ExecutorService signalingThread = Executors.newSingleThreadExecutor();
    private final List<MediaStreamTrack> localTracks = Collections.synchronizedList(new ArrayList<>());
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final String iceUfrag = randomText(4);
    private final String icePwd = randomText(24);
    private final String fingerprint = randomFingerprint();
    private volatile SessionDescription localDescription;
    private volatile SessionDescription remoteDescription;
    private SignalingState signalingState = SignalingState.STABLE;
    private IceConnectionState iceState = IceConnectionState.NEW;
    private volatile boolean closed;

    PeerConnection(RTCConfiguration configuration, Observer observer) {
        this.configuration = configuration;
        this.observer = observer;
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    /**
     * Only records the track so the answer can choose its direction; the library returns an
     * RtpSender and sends media, while this returns nothing.
     */
    public void addTrack(MediaStreamTrack track) {
        localTracks.add(track);
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        post(() -> {
            // Only the answering role exists here: a remote answer is refused, whereas the library
            // also accepts one after a local offer.
            if (sdp.type != SessionDescription.Type.OFFER || signalingState != SignalingState.STABLE) {
                sdpObserver.onSetFailure("Only an offer can be set in state " + signalingState);
                return;
            }
            remoteDescription = sdp;
            setSignalingState(SignalingState.HAVE_REMOTE_OFFER);
            for (List<String> section : sections(sdp.description)) {
                String direction = direction(section);
                if (media(section).equals("audio") && (direction.equals("sendrecv") || direction.equals("sendonly"))) {
                    observer.onTrack(new RtpTransceiver(mid(section), "audio"));
                    // The stream array is always empty here, whereas the library passes the
                    // streams that the offer's msid lines name.
                    observer.onAddTrack(new RtpReceiver(), new MediaStream[0]);
                }
            }
            sdpObserver.onSetSuccess();
            checkIce();
        });
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> {
            if (signalingState != SignalingState.HAVE_REMOTE_OFFER) {
                sdpObserver.onCreateFailure("No remote offer to answer");
                return;
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER,
                    answer(remoteDescription.description, constraints)));
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        post(() -> {
            // A local offer is likewise refused; the library also sets local offers.
            if (sdp.type != SessionDescription.Type.ANSWER || signalingState != SignalingState.HAVE_REMOTE_OFFER) {
                sdpObserver.onSetFailure("Only an answer can be set in state " + signalingState);
                return;
            }
            localDescription = sdp;
            setSignalingState(SignalingState.STABLE);
            sdpObserver.onSetSuccess();
            gatherCandidates();
            checkIce();
        });
    }

    /**
     * The candidate text is neither parsed nor checked here; any candidate is stored once a remote
     * description exists.
     */
    public boolean addIceCandidate(IceCandidate candidate) {
        if (remoteDescription == null) return false;
        post(() -> {
            remoteCandidates.add(candidate);
            checkIce();
        });
        return true;
    }

    public boolean removeIceCandidates(IceCandidate[] candidates) {
        post(() -> {
            for (IceCandidate c : candidates) remoteCandidates.removeIf(r -> r.sdp.equals(c.sdp));
        });
        return true;
    }

    public void close() {
        if (signalingThread.isShutdown()) return;
        signalingThread.execute(() -> {
            if (closed) return;
            closed = true;
            observer.onIceConnectionChange(IceConnectionState.CLOSED);
            observer.onStandardizedIceConnectionChange(IceConnectionState.CLOSED);
            observer.onConnectionChange(PeerConnectionState.CLOSED);
            observer.onSignalingChange(SignalingState.CLOSED);
        });
    }

    public void dispose() {
        close();
        signalingThread.shutdown();
    }

    private void post(Runnable task) {
        if (signalingThread.isShutdown()) return;
        signalingThread.execute(() -> {
            if (!closed) task.run();
        });
    }

    private void setSignalingState(SignalingState state) {
        signalingState = state;
        Logging.d("PeerConnection", "signaling " + state);
        observer.onSignalingChange(state);
    }

    /** This device's host candidate goes into every accepted m-section of the local description. */
    private void gatherCandidates() {
        observer.onIceGatheringChange(IceGatheringState.GATHERING);
        // One fixed-priority host candidate on the first up, non-loopback IPv4 address, with a
        // random port from 49152 to 65535 (49152 + 16383), and no socket opened. The library
        // gathers from every interface and, with ICE servers, also gathers reflexive and relay
        // candidates.
        String candidate = "candidate:1 1 udp 2122260223 " + hostAddress() + " " + (49152 + random.nextInt(16384))
                + " typ host generation 0";
        StringBuilder sdp = new StringBuilder();
        List<IceCandidate> gathered = new ArrayList<>();
        int index = -1;
        boolean accepted = false;
        for (String line : localDescription.description.split(CRLF)) {
            if (line.startsWith("m=")) {
                index++;
                accepted = !line.split(" ")[1].equals("0");
            }
            sdp.append(line).append(CRLF);
            if (accepted && line.startsWith("a=mid:")) {
                gathered.add(new IceCandidate(line.substring(6), index, candidate));
                sdp.append("a=").append(candidate).append(CRLF);
            }
        }
        localDescription = new SessionDescription(localDescription.type, sdp.toString());
        for (IceCandidate c : gathered) observer.onIceCandidate(c);
        if (configuration.continualGatheringPolicy == ContinualGatheringPolicy.GATHER_ONCE) {
            observer.onIceGatheringChange(IceGatheringState.COMPLETE);
        }
    }

    /** Connected once both sides are described and the far end has a candidate (in its SDP or added). */
    private void checkIce() {
        if (iceState != IceConnectionState.NEW || localDescription == null || remoteDescription == null) return;
        if (remoteCandidates.isEmpty() && !remoteDescription.description.contains("a=candidate:")) return;
        // Both states are reported back to back with no connectivity checks, so FAILED and
        // DISCONNECTED never arise here.
        setIceState(IceConnectionState.CHECKING, PeerConnectionState.CONNECTING);
        setIceState(IceConnectionState.CONNECTED, PeerConnectionState.CONNECTED);
        observer.onIceConnectionReceivingChange(true);
    }

    private void setIceState(IceConnectionState state, PeerConnectionState connectionState) {
        iceState = state;
        Logging.d("PeerConnection", "ice " + state);
        observer.onIceConnectionChange(state);
        observer.onStandardizedIceConnectionChange(state);
        observer.onConnectionChange(connectionState);
    }

    private String answer(String offer, MediaConstraints constraints) {
        boolean sending = false;
        for (MediaStreamTrack track : localTracks) sending |= track.kind().equals("audio");
        boolean receiving = !"false".equals(constraints == null ? null : constraints.find("offerToReceiveAudio"));
        List<List<String>> sections = sections(offer);
        StringBuilder body = new StringBuilder();
        StringBuilder bundle = new StringBuilder();
        for (List<String> section : sections) {
            String[] m = section.get(0).substring(2).split(" ");
            String offered = direction(section);
            boolean send = sending && !offered.equals("sendonly") && !offered.equals("inactive");
            boolean recv = receiving && (offered.equals("sendrecv") || offered.equals("sendonly"));
            List<String> formats = new ArrayList<>();
            if (m[0].equals("audio") && (send || recv)) {
                for (int i = 3; i < m.length; i++) if (AUDIO_CODECS.contains(codec(section, m[i]))) formats.add(m[i]);
            }
            if (formats.isEmpty()) {
                body.append("m=").append(m[0]).append(" 0 ").append(m[2]).append(' ').append(m.length > 3 ? m[3] : "0").append(CRLF)
                        .append("c=IN IP4 0.0.0.0").append(CRLF)
                        .append("a=mid:").append(mid(section)).append(CRLF)
                        .append("a=inactive").append(CRLF);
                continue;
            }
            bundle.append(' ').append(mid(section));
            body.append("m=audio 9 ").append(m[2]).append(' ').append(String.join(" ", formats)).append(CRLF)
                    .append("c=IN IP4 0.0.0.0").append(CRLF)
                    .append("a=rtcp:9 IN IP4 0.0.0.0").append(CRLF)
                    .append("a=ice-ufrag:").append(iceUfrag).append(CRLF)
                    .append("a=ice-pwd:").append(icePwd).append(CRLF)
                    .append("a=fingerprint:sha-256 ").append(fingerprint).append(CRLF)
                    .append("a=setup:").append(section.contains("a=setup:active") ? "passive" : "active").append(CRLF)
                    .append("a=mid:").append(mid(section)).append(CRLF)
                    .append("a=").append(send ? (recv ? "sendrecv" : "sendonly") : "recvonly").append(CRLF);
            if (section.contains("a=rtcp-mux")) body.append("a=rtcp-mux").append(CRLF);
            for (String format : formats) {
                for (String line : section) {
                    if (line.startsWith("a=rtpmap:" + format + " ") || line.startsWith("a=fmtp:" + format + " ")
                            || line.startsWith("a=rtcp-fb:" + format + " ")) {
                        body.append(line).append(CRLF);
                    }
                }
            }
            if (send) body.append("a=ssrc:").append(1 + random.nextInt(Integer.MAX_VALUE - 1)).append(" cname:").append(iceUfrag).append(CRLF);
        }
        String session = "v=0" + CRLF
                + "o=- " + Math.abs(random.nextLong()) + " 2 IN IP4 127.0.0.1" + CRLF
                + "s=-" + CRLF
                + "t=0 0" + CRLF;
        if (offer.contains("a=group:BUNDLE") && bundle.length() > 0) session += "a=group:BUNDLE" + bundle + CRLF;
        return session + "a=msid-semantic: WMS" + CRLF + body;
    }

    /** The m-sections of an SDP, each as its lines from the "m=" line on. */
    private static List<List<String>> sections(String sdp) {
        List<List<String>> sections = new ArrayList<>();
        for (String line : sdp.split("\r?\n")) {
            line = line.trim();
            if (line.startsWith("m=")) sections.add(new ArrayList<>());
            if (!line.isEmpty() && !sections.isEmpty()) sections.get(sections.size() - 1).add(line);
        }
        return sections;
    }

    private static String media(List<String> section) {
        return section.get(0).substring(2).split(" ")[0];
    }

    private static String mid(List<String> section) {
        for (String line : section) if (line.startsWith("a=mid:")) return line.substring(6);
        return "0";
    }

    private static String direction(List<String> section) {
        for (String line : section) {
            if (line.equals("a=sendrecv") || line.equals("a=sendonly") || line.equals("a=recvonly") || line.equals("a=inactive")) {
                return line.substring(2);
            }
        }
        return "sendrecv";
    }

    /** The codec name of a payload type: from its rtpmap line, else the static RTP assignments. */
    private static String codec(List<String> section, String format) {
        for (String line : section) {
            if (line.startsWith("a=rtpmap:" + format + " ")) return line.split(" ")[1].split("/")[0];
        }
        switch (format) {
            case "0": return "PCMU";
            case "8": return "PCMA";
            case "9": return "G722";
            default: return "";
        }
    }

    private static String hostAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) continue;
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address) return address.getHostAddress();
                }
            }
        } catch (Exception ignored) {
            // no interface list: fall back to loopback
        }
        return "127.0.0.1";
    }

    private String randomText(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    /**
     * Random bytes rather than the SHA-256 digest of any certificate, as the library gives, so no
     * DTLS handshake could verify it.
     */
    private String randomFingerprint() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) sb.append(i == 0 ? "" : ":").append(String.format("%02X", random.nextInt(256)));
        return sb.toString();
    }
}
