package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the Flutter plug-ins that the app's Dart code uses with the engine; Flutter's tool writes
 * this file from the app's plug-in list.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new com.sysanex.flutter_ble_nfc.FlutterBleNfcPlugin());
    }
}
