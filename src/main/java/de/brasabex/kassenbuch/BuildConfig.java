package de.brasabex.kassenbuch;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.brasabex.kassenbuch";
  public static final String BUILD_TYPE = "release";
  // Fields from default config.
  public static final String FLAVOR = "defaultFlavor";
  public static final int VERSION_CODE = 54;
  public static final String VERSION_NAME = "1.99.6";
}
