/*
 * Holds the app's custom maps-receive permission name as a constant.
 */
package com.jaldaria.smartCRM;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE = "com.jaldaria.smartCRM.permission.MAPS_RECEIVE";
  }
}
