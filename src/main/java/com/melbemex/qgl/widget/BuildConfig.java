package com.melbemex.qgl.widget;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.melbemex.qgl.widget";
  public static final String BUILD_TYPE = "release";
}
