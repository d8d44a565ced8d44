/*
 * Exposes one permission name as a public string constant, grouped under a nested class.
 */
package com.galnonia.isitok.isitok;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.galnonia.permission.C2D_MESSAGE";
  }
}
