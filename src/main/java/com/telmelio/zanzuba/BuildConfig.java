package com.telmelio.zanzuba;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.telmelio.zanzuba";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "zanzhuba";
  public static final int VERSION_CODE = 2016091801;
  public static final String VERSION_NAME = "";
}
