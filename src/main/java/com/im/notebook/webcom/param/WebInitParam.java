/*
 * Plain initialisation fields; appearance is a nested WebInitAppearanceParam and stays null unless
 * assigned.
 */
package com.im.notebook.webcom.param;

public class WebInitParam {
    public String id;
    public int language;
    public String color;
    public boolean darkMode;
    public String viewMode;
    public int totalSize;
    public boolean isDebug;
    public String platform;
    public WebInitAppearanceParam appearance;
}
