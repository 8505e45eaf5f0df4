/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package jp.teldera.app_barcodereader;

public final class Manifest {
 public static final class permission {
  public static final String C2D_MESSAGE = "jp.teldera.app_barcodereader.permission.C2D_MESSAGE";
 }
}
