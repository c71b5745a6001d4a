/*
 * Exposes the package's custom C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.evribex;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.evribex.permission.C2D_MESSAGE";
  }
}
