/*
 * Empty Serializable base; every subclass inherits Serializable from it.
 */
package com.im.notebook.webcom.param;

import java.io.Serializable;

public class BaseParam implements Serializable {

}
