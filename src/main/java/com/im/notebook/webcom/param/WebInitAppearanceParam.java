/*
 * Appearance values with defaults 3.0, 1.5 and 0.5 until overwritten.
 */
package com.im.notebook.webcom.param;

public class WebInitAppearanceParam {
    public float fontSize = 3.0f;
    public float lineHeight = 1.5f;
    public float paragraphSpacing = 0.5f;
}
