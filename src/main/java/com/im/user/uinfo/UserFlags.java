/*
 * Mutable holder of four status flags, a timestamp and an untyped payload, with no logic.
 */
package com.im.user.uinfo;

public class UserFlags {


  public boolean enabled;
  public long timestamp;
  /**
   * Declared as Object, so readers must cast it themselves.
   */
  public Object payload;
  public boolean active;
  public boolean pending;
  public boolean synced;
}
