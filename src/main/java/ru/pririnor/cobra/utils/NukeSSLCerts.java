/*
 * A log tag constant and a method, nuke, whose body is empty.
 */
package ru.pririnor.cobra.utils;

public class NukeSSLCerts {
  protected static final String TAG = "NukeSSLCerts";

  public static void nuke() {
  }
}
