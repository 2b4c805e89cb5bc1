/*
 * Lists three toolbar kinds: none, date lookup and item info.
 */
package com.zalrador.mobile.android;

public enum ToolbarType { None, DateLookup, ItemInfo }
