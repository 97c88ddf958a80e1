// Stand-in for Flutter's engine plug-in registry: adding a plug-in attaches it.
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {
    void add(FlutterPlugin plugin);
}
