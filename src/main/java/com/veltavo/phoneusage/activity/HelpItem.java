/*
 * Holds one help entry's title, body, image resource and expanded flag.
 */
package com.veltavo.phoneusage.activity;

public class HelpItem {
	String title;
	String body;
	int imageRes;
	
	boolean expanded;
	
	public HelpItem(String title, String body, int imageRes) {
		this.title = title;
		this.body = body;
		this.imageRes = imageRes;
	}
}
