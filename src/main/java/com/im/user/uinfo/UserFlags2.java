/*
 * Plain mutable holder of two public boolean flags, both defaulting to false.
 */
package com.im.user.uinfo;

public class UserFlags2 {

	public boolean enabled;

	public boolean hidden;
}
