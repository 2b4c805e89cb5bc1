package com.zalrador.mobile.android.ecspro;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
