package com.alrovex.minimedia;

public final class Manifest {
  /**
   * Holds the C2DM permission name, scoped to this app's package.
   */
  public static final class permission {
    /**
     * Permission required to receive C2DM messages
     */
    public static final String C2D_MESSAGE="com.alrovex.minimedia.permission.C2D_MESSAGE";
  }
}
