package com.galdetra;

/**
 * String resource ids; resolve them through resources to get localized text, not by their numbers.
 */
public abstract class R$string {
	public static int app_name=0x7f080002;
	public static int channel_screenshot_name=0x7f08000c;
}
