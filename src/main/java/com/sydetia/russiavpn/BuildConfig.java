package com.sydetia.russiavpn;

/**
 * Defines build-time constants for the application
 */
public final class BuildConfig {
  /** Name of the build type */
  public static final String BUILD_TYPE = "release";
  /** Flag for debugging */
  public static final boolean DEBUG = false;
  /** ID of the application */
  public static final String APPLICATION_ID = "com.sydetia.russiavpn";
  /** Version code of the application */
  public static final int VERSION_CODE = 1182;
  /** Version name of the application */
  public static final String VERSION_NAME = "1.1.82";
}
