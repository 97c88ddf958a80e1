// Stand-in for Flutter's DartExecutor: no Dart runs. It is the engine's BinaryMessenger, with both
// ends of each channel: the app's handlers, and Dart's, which a test or an example sets through
// setDartHandler/sendFromDart to play Dart's part.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MessageHandler> appHandlers = new HashMap<>();
    private final Map<String, MessageHandler> dartHandlers = new HashMap<>();
    /** What the app sent before Dart listened, kept as the engine's channel buffers keep it. */
    private final Map<String, List<Object[]>> buffered = new HashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMessageHandler(String channel, MessageHandler handler) {
        if (handler == null) appHandlers.remove(channel); else appHandlers.put(channel, handler);
    }

    @Override
    public void send(String channel, Object message, MethodChannel.Result reply) {
        MessageHandler handler = dartHandlers.get(channel);
        if (handler != null) handler.onMessage(message, reply);
        else buffered.computeIfAbsent(channel, c -> new ArrayList<>()).add(new Object[] {message, reply});
    }

    /** Dart's side: listens on the channel, first getting what was buffered for it. */
    public void setDartHandler(String channel, MessageHandler handler) {
        dartHandlers.put(channel, handler);
        List<Object[]> pending = buffered.remove(channel);
        if (pending != null) {
            for (Object[] m : pending) handler.onMessage(m[0], (MethodChannel.Result) m[1]);
        }
    }

    /** Dart's side: sends to the handler the app set on the channel; with none, notImplemented. */
    public void sendFromDart(String channel, Object message, MethodChannel.Result reply) {
        MessageHandler handler = appHandlers.get(channel);
        if (handler != null) handler.onMessage(message, reply); else reply.notImplemented();
    }
}
