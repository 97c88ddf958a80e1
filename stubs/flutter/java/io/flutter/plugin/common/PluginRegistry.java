// Stand-in for Flutter's io.flutter.plugin.common.PluginRegistry: the permission-answer listener.
package io.flutter.plugin.common;

public interface PluginRegistry {
    interface RequestPermissionsResultListener {
        boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
