// Stand-in for Flutter's BinaryMessenger (io.flutter:flutter_embedding, not served here). No engine and
// no codec: a message is the Java object itself and reaches the other side's handler at once.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Receives what the other side sends on one channel; reply may be null. */
    interface MessageHandler {
        void onMessage(Object message, MethodChannel.Result reply);
    }

    /** The app's side: handles what Dart sends on the channel; null removes the handler. */
    void setMessageHandler(String channel, MessageHandler handler);

    /** The app's side: sends to whoever listens on the channel on Dart's side. */
    void send(String channel, Object message, MethodChannel.Result reply);
}
