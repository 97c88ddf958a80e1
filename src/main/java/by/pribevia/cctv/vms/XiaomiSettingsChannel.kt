package by.pribevia.cctv.vms

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Build

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

/**
 * On Xiaomi phones an intercom ring over the lock screen needs MIUI's own permissions for the app,
 * which only its permission editor sets. Dart asks whether the phone is a Xiaomi and opens that
 * editor; the answer is false where it does not exist.
 */
class XiaomiSettingsChannel {
    fun configureChannel(flutterEngine: FlutterEngine, context: Context) {
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "xiaomi_settings_channel").setMethodCallHandler { call, result ->
            when (call.method) {
                "isXiaomi" -> result.success(Build.MANUFACTURER.equals("xiaomi", true))
                "openXiaomiSettings" -> {
                    val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
                        .setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity")
                        .putExtra("extra_pkgname", context.packageName)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    try {
                        context.startActivity(intent)
                        result.success(true)
                    } catch (e: ActivityNotFoundException) {
                        result.success(false)
                    }
                }
                else -> result.notImplemented()
            }
        }
    }
}
