package com.norsaria.orientation_lock_checker;

public final class R {
  private R() {
  }
}
