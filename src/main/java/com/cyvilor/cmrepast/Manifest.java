/*
 * Holds three permission name strings as compile-time constants, each prefixed with the app's
 * package name.
 */
package com.cyvilor.cmrepast;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.cyvilor.cmrepast.permission.C2D_MESSAGE";
    public static final String MESSAGE = "com.cyvilor.cmrepast.push.permission.MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.cyvilor.cmrepast.permission.MIPUSH_RECEIVE";
  }
}
