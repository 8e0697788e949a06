/*
 * Permission name strings; the base screens require C2D_MESSAGE from the senders of their
 * broadcasts.
 */
package com.telmelio.zanzuba;

public final class Manifest {
  public static final class permission {
    public static final String zanzuba="getui.permission.GetuiService.com.telmelio.zanzuba";
    public static final String C2D_MESSAGE="com.telmelio.zanzuba.permission.C2D_MESSAGE";
  }
}
