/*
 * Static one-line wrappers that build or fetch platform objects: a resources loader, an image
 * reader builder, an activity's back-invoked dispatcher, and a per-class cache lookup. Three
 * methods have empty bodies.
 */
package org.webrtc;

import android.content.res.loader.ResourcesLoader;
import android.media.ImageReader;
import android.window.OnBackInvokedDispatcher;

import io.flutter.embedding.android.FlutterActivity;

import kotlinx.coroutines.internal.ClassValueCtorCache$cache$1;

public final class MediaCodecUtils$$ExternalSyntheticApiModelOutline0 {
    public static void m_3() {
    }

    public static void m$1() {
    }

    public static void m$2() {
    }

    public static ResourcesLoader m() {
        return new ResourcesLoader();
    }

    /**
     * i and i2 go straight to the builder as width and height.
     */
    public static ImageReader.Builder m(int i, int i2) {
        return new ImageReader.Builder(i, i2);
    }

    public static OnBackInvokedDispatcher m(FlutterActivity activity) {
        return activity.getOnBackInvokedDispatcher();
    }

    /**
     * Returns the cache's value for cls as a plain Object, so callers must cast it.
     */
    public static Object m(ClassValueCtorCache$cache$1 cache, Class cls) {
        return cache.get(cls);
    }
}
