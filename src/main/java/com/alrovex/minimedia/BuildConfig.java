package com.alrovex.minimedia;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
