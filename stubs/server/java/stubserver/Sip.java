// Stand-in for the service's server: the SIP-over-WebSocket peer (registrar plus the intercom's side
// of a call) that ui/intercom/call/WebSocketCallListener talks to. No media: the SDP offer is text only.
package stubserver;

import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

final class Sip {
    private static final String SEP = "\r\n";

    /** One INVITE dialog: the intercom (caller) to the app's registered number. */
    private static final class Dialog {
        int callId;
        WebSocket ws;
        String number;
        String from;
        String to;
        String callIdHeader;
        String branch;
        boolean answered;
    }

    private final StubServer server;
    private final Object lock;
    private final Map<String, WebSocket> bindings = new HashMap<>();
    private final Map<Integer, Dialog> dialogs = new HashMap<>();

    Sip(StubServer server, Object lock) {
        this.server = server;
        this.lock = lock;
    }

    WebSocketListener connection() {
        return new Peer();
    }

    boolean hasDialog(int callId) {
        synchronized (lock) {
            return dialogs.containsKey(callId);
        }
    }

    /** Sends the INVITE for a call to the client registered as number; false when none is registered. */
    boolean invite(int callId, String number, JsonObject intercom) {
        synchronized (lock) {
            WebSocket ws = bindings.get(number);
            if (ws == null || dialogs.containsKey(callId)) return false;
            Dialog d = new Dialog();
            d.callId = callId;
            d.ws = ws;
            d.number = number;
            d.from = "<sip:" + Json.s(intercom, "sip") + "@" + server.host() + ">;tag=" + State.randomHex(5);
            d.to = "<sip:" + number + "@" + server.host() + ">";
            d.callIdHeader = "stub-call-" + callId + "-" + State.randomHex(4);
            d.branch = "z9hG4bK" + State.randomHex(6);
            dialogs.put(callId, d);
            String sdp = offer();
            String contact = "<sip:" + Json.s(intercom, "sip") + "@" + server.host() + ":" + server.port() + ";transport=ws>";
            ws.send(request("INVITE", d, d.branch, 1, "Record-Route: <sip:" + server.host() + ":" + server.port()
                    + ";transport=ws;lr>" + SEP + "Contact: " + contact + SEP + "Allow: INVITE,ACK,CANCEL,BYE,OPTIONS" + SEP
                    + "Content-Type: application/sdp" + SEP, sdp));
            return true;
        }
    }

    /** The door side hangs up: CANCEL before the app's 200 OK, BYE after it. */
    void hangUp(int callId) {
        synchronized (lock) {
            Dialog d = dialogs.remove(callId);
            if (d == null) return;
            if (d.answered) d.ws.send(request("BYE", d, "z9hG4bK" + State.randomHex(6), 2, "", ""));
            else d.ws.send(request("CANCEL", d, d.branch, 1, "", ""));
        }
    }

    private String request(String method, Dialog d, String branch, int cseq, String extra, String body) {
        // ACK and BYE built here use the registered number at this host as Request-URI and carry
        // no Route, whereas RFC 3261 sends in-dialog requests to the remote target, which is the
        // Contact in the client's 200 OK, via the route set the Record-Route built.
        return method + " sip:" + d.number + "@" + server.host() + ";transport=ws SIP/2.0" + SEP
                + "Via: SIP/2.0/WSS " + server.host() + ":" + server.port() + ";branch=" + branch + SEP
                + "Max-Forwards: 70" + SEP
                + "From: " + d.from + SEP
                + "To: " + d.to + SEP
                + "Call-ID: " + d.callIdHeader + SEP
                + "CSeq: " + cseq + " " + method + SEP
                + extra
                + "Content-Length: " + body.getBytes(StandardCharsets.UTF_8).length + SEP + SEP + body;
    }

    /** An audio offer in the form WebRTC expects (ICE credentials, a host candidate, DTLS fingerprint). */
    private String offer() {
        String hex = State.randomHex(32).toUpperCase().replaceAll("(..)(?!$)", "$1:");
        String host = server.host();
        return String.join(SEP, "v=0", "o=- " + System.currentTimeMillis() + " 2 IN IP4 " + host, "s=-", "t=0 0",
                "a=group:BUNDLE 0", "a=msid-semantic: WMS", "m=audio 40000 UDP/TLS/RTP/SAVPF 111 0 8", "c=IN IP4 " + host,
                "a=rtcp:9 IN IP4 0.0.0.0", "a=candidate:1 1 udp 2130706431 " + host + " 40000 typ host",
                "a=ice-ufrag:" + State.randomHex(4), "a=ice-pwd:" + State.randomHex(12), "a=fingerprint:sha-256 " + hex,
                "a=setup:actpass", "a=mid:0", "a=sendrecv", "a=rtcp-mux", "a=rtpmap:111 opus/48000/2",
                "a=rtpmap:0 PCMU/8000", "a=rtpmap:8 PCMA/8000") + SEP;
    }

    /** The value of a header of a SIP message ("" when absent). */
    private static String header(String message, String name) {
        for (String line : message.split(SEP)) {
            if (line.isEmpty()) break;
            int c = line.indexOf(':');
            if (c > 0 && line.substring(0, c).trim().equalsIgnoreCase(name)) return line.substring(c + 1).trim();
        }
        return "";
    }

    private final class Peer extends WebSocketListener {
        @Override
        public void onMessage(WebSocket ws, String text) {
            synchronized (lock) {
                Dialog d = null;
                for (Dialog x : dialogs.values()) if (x.callIdHeader.equals(header(text, "Call-ID"))) d = x;
                if (text.startsWith("REGISTER ")) {
                    register(ws, text);
                } else if (text.startsWith("SIP/2.0 ") && d != null) {
                    if (header(text, "To").contains("tag=")) d.to = header(text, "To");
                    if (text.startsWith("SIP/2.0 200") && header(text, "CSeq").endsWith("INVITE")) {
                        d.answered = true;
                        ws.send(request("ACK", d, "z9hG4bK" + State.randomHex(6), 1, "", ""));
                    }
                } else if (text.startsWith("BYE ") || text.startsWith("OPTIONS ")) {
                    ws.send(reply(text, "200 OK", ""));
                    if (d != null && text.startsWith("BYE ")) {
                        dialogs.remove(d.callId);
                        server.onSipBye(d.callId);
                    }
                } else if (!text.startsWith("ACK ") && !text.startsWith("SIP/2.0 ")) {
                    ws.send(reply(text, "405 Method Not Allowed", ""));
                }
            }
        }

        /** REGISTER as the number IntercomAnswer gave; expires=0 removes the binding. */
        private void register(WebSocket ws, String text) {
            String to = header(text, "To");
            int at = to.indexOf("sip:");
            String number = at < 0 || to.indexOf('@', at) < 0 ? "" : to.substring(at + 4, to.indexOf('@', at));
            if (!number.equals(server.sipNumber())) {
                ws.send(reply(text, "404 Not Found", ""));
                return;
            }
            String contact = header(text, "Contact");
            // The 200 OK repeats only the Contact this REGISTER sent, as it was written; RFC 3261
            // has a registrar list every current binding, each with its expires value.
            ws.send(reply(text, "200 OK", contact.isEmpty() ? "" : "Contact: " + contact + SEP));
            if (contact.contains("expires=0") || header(text, "Expires").equals("0")) {
                bindings.remove(number, ws);
            } else {
                // A binding here lasts until a REGISTER with expires 0 or until the socket closes
                // or fails, whatever expiry the client asked for; an RFC 3261 registrar also drops
                // a binding once its expiration interval runs out.
                bindings.put(number, ws);
                server.onSipRegistered(number);
            }
        }

        /** A response echoing Via (every line), From, To (tagged), Call-ID and CSeq. */
        private String reply(String text, String status, String extra) {
            StringBuilder via = new StringBuilder();
            for (String line : text.split(SEP)) if (line.startsWith("Via:")) via.append(line).append(SEP);
            String to = header(text, "To");
            return "SIP/2.0 " + status + SEP + via
                    + "From: " + header(text, "From") + SEP
                    + "To: " + (to.contains("tag=") ? to : to + ";tag=" + State.randomHex(4)) + SEP
                    + "Call-ID: " + header(text, "Call-ID") + SEP
                    + "CSeq: " + header(text, "CSeq") + SEP
                    + extra + "Content-Length: 0" + SEP + SEP;
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            ws.close(1000, null);
            onFailure(ws, null, null);
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            synchronized (lock) {
                bindings.values().removeIf(w -> w == ws);
                dialogs.values().removeIf(d -> d.ws == ws);
            }
        }
    }
}
