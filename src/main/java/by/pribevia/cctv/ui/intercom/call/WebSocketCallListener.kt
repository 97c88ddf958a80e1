/*
 * Runs the SIP signalling for one incoming intercom call over an OkHttp WebSocket, building and
 * parsing SIP text that is split on CRLF. Opening the socket sends a REGISTER. An incoming INVITE
 * is parsed into an InviteMessage, answered with 100 Trying and 180 Ringing, and passed with the
 * stored RegistrationMessage to actionCreatePeerConnection; sendOk is then called with the local
 * SDP. A BYE or CANCEL from the far side, and socket closing or failure, trigger an unregister.
 * BYE and CANCEL also trigger actionCancelCall. The generators share mutable state: REGISTER sets
 * the branch, tag and Call-ID that the unregister reuses, and Ringing sets the To tag that OK, BYE
 * and the BYE reply reuse.
 */
package by.pribevia.cctv.ui.intercom.call

import android.os.Build
import android.os.SystemClock
import by.pribevia.cctv.ui.utils.generateRandomString
import logcat.logcat
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * The three constructor values fill the URI sip:number@domain and the +sip.instance UUID of every
 * REGISTER. The callbacks default to no-ops, so they must be assigned before the socket opens to
 * have any effect.
 */
class WebSocketCallListener(
    val number: String,
    val domain: String,
    val uuid: String,
) : WebSocketListener() {
    /**
     * Written in onOpen from SystemClock.elapsedRealtime(), a monotonic millisecond clock, right
     * after REGISTER is sent.
     */
    var mLastClickTime: Long = 0
    /**
     * Filled by parseInvite when an INVITE arrives. onMessage dereferences regMessage with !! at
     * that point, which only holds once onOpen has run generateREGISTER.
     */
    var inviteMessage: InviteMessage? = null
    var regMessage: RegistrationMessage? = null
    var manufacturer = ""
    var viaValueBranch = ""
    var fromValue = ""
    var callIdValue = ""
    var isBeginUnregister = false// для обработки финального ок

    /**
     * Invoked on BYE, on CANCEL, or on the 200 OK to the unregister that follows our BYE. Each
     * invocation is wrapped in try/catch, so an exception thrown by the callback is only printed.
     */
    var actionCancelCall: () -> Unit = {}
    var actionCancelOpened: () -> Unit = {}// после получения инвайта на плеере
    var actionCreatePeerConnection: (InviteMessage, RegistrationMessage) -> Unit = { _, _ -> }

    /**
     * Every SIP line ends with CRLF and the header block ends with an empty line, so all messages
     * are built and split on this separator.
     */
    val sep = "\r\n"
    var messageInvite = ""
    var cSec = 1//требуется для генерации последующих регистраций вне онопен, а также в инвайте, записывается в онинвайт c.seq
    var contactRegister = ""
    val USER_AGENT: String = "User-Agent: Android client, build: 23.04.0.1"
    /**
     * Filled from each incoming 200 OK by parseFinalOkClosing. In onMessage, cSeqRequest tells
     * which of our requests the 200 answers.
     */
    var callIdFinal: String = ""
    var cSeqFinal: String = ""
    var cSeqRequest: String = ""
    /**
     * The local To tag is created once per INVITE in generateRinging. ringingToWithTag is the full
     * To line with that tag and a trailing CRLF, reused so that 180, 200 and the BYE reply share
     * one dialog tag.
     */
    var tag = ""
    var ringingToWithTag = ""
    override fun onOpen(webSocket: WebSocket, response: Response) {
        val message = generateREGISTER()
        webSocket.send(message)
        mLastClickTime = SystemClock.elapsedRealtime()
        logcat { "onOpen:\n$message" }
    }

    override fun onMessage(webSocket: WebSocket, message: String) {
        logcat { "Receive Message: \n$message" }
        // Dispatch goes by the start of the first line: requests begin with the method name, and
        // responses begin with SIP/2.0 and the status.
        if (message.startsWith("INVITE")) {
            try {
                inviteMessage = parseInvite(message)
                messageInvite = message
                // Trying and Ringing are generated after inviteMessage is set, because both read
                // it. If parseInvite returned null, the !! in generateTrying throws and the catch
                // only logs, so nothing is sent.
                val message200Trying = generateTrying()
                val message180Ringing = generateRinging()
                logcat { "Generated Trying \n$message200Trying" }
                logcat { "Generated Ringing \n$message180Ringing" }
                webSocket.send(message200Trying)
                webSocket.send(message180Ringing)

                // Ringing is built before the peer connection starts, so the To tag that
                // generateOK reuses through sendOk already exists.
                inviteMessage?.let { actionCreatePeerConnection.invoke(it, regMessage!!) }
                actionCancelOpened.invoke()

            } catch (e: Exception) {
                e.printStackTrace()
                logcat { "parseInvite has error" }
            }

        } else if (message.startsWith("BYE")) {
            // The 200 OK goes out before unregistering, so the peer's BYE transaction is answered
            // first.
            val message200AfterBye = generateOkAfterBye(message)
            logcat { "Generated 200 OK for BYE \n$message200AfterBye" }
            webSocket.send(message200AfterBye)
            logcat { "unregisterWebSocket CANCEL" }
            unregisterWebSocket(webSocket)
            try {
                actionCancelCall.invoke()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (message.startsWith("CANCEL")) {
            logcat { "unregisterWebSocket CANCEL" }
            unregisterWebSocket(webSocket)
            try {
                actionCancelCall.invoke()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (message.startsWith("SIP/2.0 200 OK")) {
            // Both branches depend on the CSeq method. The 200 OK to the initial REGISTER arrives
            // while isBeginUnregister is false and is ignored.
            parseFinalOkClosing(message)
            // 200 OK на наш BYE: снимаем регистрацию
            if (cSeqRequest == "BYE") {
                isBeginUnregister = true
                logcat { "parseFinalOkClosing Unreg" }
                unregisterWebSocket(webSocket)
            } else if (cSeqRequest == "REGISTER" && isBeginUnregister) {// 200 OK на снятие регистрации после BYE: завершаем звонок
                isBeginUnregister = false
                try {
                    logcat { "parseFinalOkClosing REGISTER Close" }
                    actionCancelCall.invoke()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        }
    }


    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        logcat { "unregisterWebSocket onClosing" }
        unregisterWebSocket(webSocket)
        // The binding is removed while the socket is still open, and only then is the socket
        // closed with code 1002.
        webSocket.close(1002, "Android: User exited the call. onClosing()")
        logcat { "Closing Socket : $code / $reason" }
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        logcat { "Closing Socket : $code / $reason" }
        logcat { "WebSocket was closed properly : $code / $reason" }
    }

    override fun onFailure(webSocket: WebSocket, throwable: Throwable, response: Response?) {

        // printStackTrace() returns Unit, so the log text shows kotlin.Unit and the trace itself
        // goes to standard error.
        logcat {
            "Error : " +
                    "throwable = ${throwable.printStackTrace()} " +
                    "response = $response"
        }
        logcat { "unregisterWebSocket onFailure" }
        unregisterWebSocket(webSocket)
        webSocket.close(1001, "Android: User exited the call. onFailure()")
    }

    /**
     * Example: 'CSeq: 2 BYE' splits on spaces into CSeq:, 2 and BYE, giving cSeqFinal 2 and
     * cSeqRequest BYE. A missing header becomes an empty string whose split has one element, so
     * indexing throws and the previous values are kept.
     */
    fun parseFinalOkClosing(message: String) {
        val mArray = message.split(sep)
        try {
            callIdFinal = mArray.firstOrNull { it.startsWith("Call-ID:") }.orEmpty().split(" ")[1]
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            val cSeqNumber =
                mArray.firstOrNull { it.startsWith("CSeq:") }.orEmpty().split(" ")[1]
            val cSeqMethod = mArray.firstOrNull { it.startsWith("CSeq:") }.orEmpty().split(" ")[2]
            cSeqFinal = cSeqNumber
            cSeqRequest = cSeqMethod
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Called with the local SDP answer after actionCreatePeerConnection. With a null socket the
     * message is built and logged but not sent.
     */
    fun sendOk(webSocket: WebSocket?, sdp: String) {
        val message = generateOK(sdp)
        webSocket?.send(message)
        logcat { "generate OK \n$message" }
    }

    /**
     * Builds from the raw INVITE text saved in onMessage, so it only yields a BYE after an INVITE
     * was received. Any exception is printed and nothing is sent.
     */
    fun setBye(webSocket: WebSocket?) {
        try {
            val message = generateBYE(messageInvite)

            logcat { "generate BYE \n$message" }
            webSocket?.send(message)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The unregister goes out with a CSeq one above the current cSec, for example 1 becomes 2.
     * cSec is then reset to 1 for a later REGISTER. Thread.sleep blocks the calling thread for 100
     * ms before and after the send.
     */
    fun unregisterWebSocket(webSocket: WebSocket?) {
        logcat {
            "*** before sleep start ***"
        }
        Thread.sleep(100)
        cSec += 1
        val message = generateUNREGISTER()
        webSocket?.send(message)
        cSec = 1
        logcat { "unregisterWebSocket:\n$message" }
        logcat {
            "*** after sleep start ***"
        }
        Thread.sleep(100)
    }

    /**
     * Each call creates a fresh random branch, From tag and Call-ID and stores them, because
     * generateUNREGISTER must repeat the same Call-ID and tag to remove this binding. expires=300
     * asks for a 300-second registration.
     */
    private fun generateREGISTER(): String {
        manufacturer = Build.MANUFACTURER.toString() + " " + Build.MODEL
        viaValueBranch = generateRandomString(15)

        fromValue = generateRandomString(12)

        callIdValue = generateRandomString(12)

        regMessage = RegistrationMessage(
            number, domain, "$number@$domain", cSec.toString(), uuid = uuid
        )

        val contact =
            "Contact: <sip:$number@$domain;transport=wss>;reg-id=1;+sip.instance=\"<urn:uuid:$uuid>\";expires=300$sep"
        val str = "REGISTER sip:$domain SIP/2.0$sep" +
                "Via: SIP/2.0/WSS $domain;branch=$viaValueBranch$sep" +
                "From: \"$number\" <sip:$number@$domain>;tag=$fromValue$sep" +
                "To: \"$number\" <sip:$number@$domain>$sep" +
                "Call-ID: $callIdValue$sep" +
                "CSeq: $cSec REGISTER$sep" +
                "Max-Forwards: 70$sep" +
                "Supported: path, gruu, outbound$sep" +
                contact +
                "Allow: ACK,CANCEL,INVITE,MESSAGE,BYE,OPTIONS,INFO,NOTIFY,REFER$sep" +
                "${USER_AGENT}$sep" +
                "Content-Length: 0$sep$sep"
        // Keeps only 'Contact: <sip:number@domain;transport=wss>', without the reg-id and instance
        // parameters, for use as the Contact line of 180 and 200.
        contactRegister = contact.split(";reg")[0]
        return str
    }

    /**
     * Uses the same identity as the REGISTER but with expires=0, which in SIP removes the binding.
     * The CSeq is whatever cSec holds, so the caller bumps it first.
     */
    fun generateUNREGISTER(): String {
        return ("REGISTER sip:" + domain + " SIP/2.0" + sep
                + "Via: SIP/2.0/WSS " + domain + ";branch=" + viaValueBranch + sep
                + "To: <sip:" + number + "@" + domain + ">" + sep
                + "From: \"" + number + "\" <sip:" + number + "@" + domain + ">;tag=" + fromValue + sep
                + "Call-ID: " + callIdValue + sep
                + "CSeq: " + cSec + " REGISTER" + sep
                + "Max-Forwards: 70" + sep
                + "Contact: <sip:" + number + "@" + domain + ";transport=wss>;reg-id=1;+sip.instance=\"<urn:uuid:" + uuid + ">\";expires=0" + sep
                + "Supported: path, gruu, outbound" + sep
                + "${USER_AGENT}$sep"
                + "Content-Length: 0" + sep + sep)
    }

    /**
     * recordRoutes and viaUdp are already CRLF-terminated concatenations of all matching INVITE
     * lines, so no separator follows them. To, From, Call-ID and CSeq are echoed unchanged.
     */
    private fun generateTrying(): String {
        return "SIP/2.0 100 Trying" + sep +
                inviteMessage!!.recordRoutes +
                "${inviteMessage?.viaUdp}" +
                "${inviteMessage?.to}$sep" +
                "${inviteMessage?.from}$sep" +
                "${inviteMessage?.call_id}$sep" +
                "${inviteMessage?.cseq}$sep" +
                "Supported: outbound" + sep +
                "${USER_AGENT}$sep" +
                "Content-Length: 0" + sep + sep
    }

    private fun generateRinging(): String {
        // A new tag is drawn on each call, so calling this again would change the tag used by the
        // later OK and BYE.
        tag = generateRandomString(10)
        ringingToWithTag = "${inviteMessage?.to};tag=$tag$sep"

        return "SIP/2.0 180 Ringing" + sep +
                inviteMessage!!.recordRoutes +
                "${inviteMessage?.viaUdp}" +
                ringingToWithTag +
                "${inviteMessage?.from}$sep" +
                "${inviteMessage?.call_id}$sep" +
                "${inviteMessage?.cseq}$sep" +
                contactRegister + sep +
                "Supported: outbound" + sep +
                "${USER_AGENT}$sep" +
                "Content-Length: 0" + sep + sep
    }

    /**
     * Content-Length is the character count of sdp, followed by the blank line and then the SDP
     * body.
     */
    private fun generateOK(sdp: String): String {
        return "SIP/2.0 200 OK" + sep +
                inviteMessage!!.recordRoutes +
                "${inviteMessage?.viaUdp}" +
                ringingToWithTag +
                "${inviteMessage?.from}$sep" +
                "${inviteMessage?.call_id}$sep" +
                "${inviteMessage?.cseq}$sep" +
                contactRegister + sep +
                "Allow: ACK,CANCEL,INVITE,MESSAGE,BYE,OPTIONS,INFO,NOTIFY,REFER$sep" +
                "Supported: outbound" + sep +
                "Content-Type: application/sdp" + sep +
                "${USER_AGENT}$sep" +
                "Content-Length: ${sdp.length}" + sep + sep + sdp
    }

    /**
     * The Request-URI is the second space-separated token of the INVITE's Contact with the angle
     * brackets stripped; for example, 'Contact: <sip:x@y>' gives sip:x@y. Record-Route lines
     * become Route lines by dropping 'Record-'. The roles swap: the caller's From becomes our To,
     * and our From is the To-with-tag from Ringing.
     */
    private fun generateBYE(message: String): String {
        // With an INVITE CSeq of 1, this BYE goes out with CSeq 2.
        cSec++
        val mArray = message.split(sep)
        val requestUri =
            mArray.firstOrNull { it.startsWith("Contact:") }.orEmpty().split(" ")[1].replace("<", "")
                .replace(">", "")
        val branch = generateRandomString(14)

        val from = mArray.firstOrNull { it.startsWith("From:") }.orEmpty()
        val to = from.split(" ")[1]

        // When the To line has no display name, this token carries the trailing CRLF of
        // ringingToWithTag, so the From line below needs no separator.
        val fromRes = ringingToWithTag.split(" ")[1]

        return "BYE $requestUri SIP/2.0$sep" +
                inviteMessage!!.recordRoutes.replace("Record-", "") +
                "Via: SIP/2.0/WSS $domain;branch=$branch$sep" +
                "To: $to$sep" +
                "From: \"$number\" $fromRes" +
                "CSeq: $cSec BYE$sep" +
                "${inviteMessage?.call_id}$sep" +
                "Max-Forwards: 70" + sep +
                "Supported: outbound" + sep +
                "$USER_AGENT$sep" +
                "Content-Length: 0$sep$sep"
    }

    /**
     * Answers the peer's BYE by echoing every Via line and the CSeq of the BYE itself. To, From
     * and Call-ID come from the stored INVITE, with the Ringing tag added to To.
     */
    private fun generateOkAfterBye(message: String): String {
        val mArray = message.split(sep)
        var viaUdp = ""
        val viaUdpList = mArray.filter { it.startsWith("Via: SIP") }
        viaUdpList.forEach {
            viaUdp += it + sep
        }
        if (viaUdp.isEmpty()) viaUdp = ""
        val cSeq = mArray.firstOrNull { it.startsWith("CSeq:") }.orEmpty()

        return "SIP/2.0 200 OK" + sep +
                viaUdp +
                "${inviteMessage?.to};tag=$tag$sep" +
                "${inviteMessage?.from}$sep" +
                "${inviteMessage?.call_id}$sep" +
                "$cSeq$sep" +
                "Supported: outbound" + sep +
                "Content-Length: 0$sep$sep"
    }

    /**
     * Returns null for a message of fewer than 14 CRLF lines. Otherwise it extracts the ICE
     * credentials and the first candidate from the SDP, the routing headers to echo, and the SDP
     * body. It also overwrites cSec with the INVITE's CSeq number.
     */
    fun parseInvite(message: String): InviteMessage? {
        val mArray = message.split(sep)
        if (mArray.size < 14) return null
        val a = mArray.firstOrNull { it.startsWith("a=candidate:") }.orEmpty()
        val ice = mArray.firstOrNull { it.startsWith("a=ice-pwd:") }.orEmpty()
        val ice_ufrag = mArray.firstOrNull { it.startsWith("a=ice-ufrag:") }.orEmpty()
        val iceUFrag: String = if (ice_ufrag.isNotEmpty()) ice_ufrag.split(":")[1] else ""
        val icePwd: String = if (ice.isNotEmpty()) ice.split(":")[1] else ""
        val aWordGroup: List<String> = mArray.firstOrNull { it.startsWith("Via: SIP/2.0/WSS") }.orEmpty().split(" ")
        // words - хост STUN, words2 - порт STUN
        var words = ""
        if (aWordGroup.size >= 2) {
            // For 'Via: SIP/2.0/WSS host:port;branch=z', token 2 is split at ';' and then at ':',
            // giving host. This serves as the STUN host when no candidate line exists.
            val hostParts = aWordGroup[2].split(";")
            if (hostParts.size >= 2) {
                words = hostParts[0].split(":").first()
                logcat { "COMPS-1 stunHost = $words stunPort = " }
            }
        }

        var words2 = ""
        var aCandidate = ""
        if (a.isNotEmpty()) {
            val aWords = a.split(" ")
            aCandidate = a.split("candidate:")[1]
            // For 'a=candidate:F 1 UDP P HOST PORT typ host', tokens 4 and 5 are the address and
            // the port, and they replace the host taken from Via.
            if (aWords.size >= 6) {
                words = aWords[4]
                words2 = aWords[5]
                logcat { "COMPS-2 stunHost = $words stunPort = $words2" }
            }
        }



        val from = mArray.firstOrNull { it.startsWith("From: ") }.orEmpty()
        val callId = mArray.firstOrNull { it.startsWith("Call-ID:") }.orEmpty()

        // отбрасываем заголовки SIP перед телом SDP (без "v=0" отбрасывается только первая строка)
        val sdp = mArray.toMutableList()
        var sdpStart = sdp.indexOfFirst { it.startsWith("v=0") }
        if (sdpStart == -1) sdpStart = 1
        repeat(sdpStart) { sdp.removeFirst() }

        var recordRoutes = ""
        mArray.forEach {
            if (it.startsWith("Record-Route:")) {
                recordRoutes += it + sep
            }
        }

        var viaUdpRes = ""
        mArray.forEach {
            if (it.startsWith("Via: SIP")) {
                viaUdpRes += it + sep
            }
        }

        val to = mArray.firstOrNull { it.startsWith("To:") }.orEmpty()

        val cSeq = mArray.firstOrNull { it.startsWith("CSeq:") }.orEmpty()
        // 'CSeq: 1 INVITE' sets cSec to 1. A non-numeric value throws out of parseInvite into
        // onMessage's catch.
        cSec = cSeq.split(" ")[1].toInt()
        logcat { "cSec = $cSec" }

        // The second argument is host:port, such as HOST:PORT. When only the Via host was found,
        // it is host: with an empty port.
        return InviteMessage(
            sdp.joinToString(sep),
            "$words:$words2",
            iceUFrag,
            icePwd,
            "candidate:$aCandidate",
            recordRoutes = recordRoutes,
            viaUdp = viaUdpRes,
            to = to,
            from = from,
            call_id = callId,
            cseq = cSeq
        )
    }


}
