// Stand-in for budiyev code-scanner 2.x (com.budiyev.android.codescanner, not served).
package com.budiyev.android.codescanner;

import com.google.zxing.Result;

public interface DecodeCallback {
    void onDecoded(Result result);
}
