package by.pribevia.cctv.vms

import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/** Plays the Dart app's part on the stand-in engine: calls the app's channels and listens on others. */
class Dart(private val executor: DartExecutor) {
    /** What the app sent on the channels listened to: "method arguments" of a call, or the event. */
    val heard = mutableListOf<Any?>()

    /** The answer lands in the list when the app gives it: the value, "error:CODE" or "notImplemented". */
    fun call(channel: String, method: String, arguments: Any? = null): List<Any?> {
        val answer = mutableListOf<Any?>()
        executor.sendFromDart(channel, MethodCall(method, arguments), object : MethodChannel.Result {
            override fun success(result: Any?) { answer += result }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answer += "error:$errorCode" }
            override fun notImplemented() { answer += "notImplemented" }
        })
        return answer
    }

    fun listen(channel: String) = executor.setDartHandler(channel) { message, _ ->
        heard += (message as? MethodCall)?.let { "${it.method} ${it.arguments}" } ?: message
    }
}
