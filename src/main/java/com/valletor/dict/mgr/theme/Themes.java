/*
 * Theme choices; ThemeUtil's colour switches handle all but widget.
 */
package com.valletor.dict.mgr.theme;

public enum Themes { light, light_contrast, dark, dark_contrast, widget; }
