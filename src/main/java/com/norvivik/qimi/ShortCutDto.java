/*
 * Holds the name, icon URL and page URL parsed from createShortcut's JSON.
 */
package com.norvivik.qimi;

public class ShortCutDto {
	public String name;
	public String icon;
	public String url;
}
