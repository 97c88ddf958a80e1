package com.sysanex.flutter_ble_nfc;

public final class R {
  private R() {
  }

  public static final class mipmap {
    public static int ic_launcher_foreground = 2131623939;

    private mipmap() {
    }
  }
}
