/*
 * Holds the app's custom push-message permission name as a string constant.
 */
package com.solviro.reader;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.lemon.reader.permission.JPUSH_MESSAGE";
  }
}
