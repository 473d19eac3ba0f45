package com.example.ad;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
