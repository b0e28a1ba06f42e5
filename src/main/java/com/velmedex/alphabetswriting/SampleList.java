/*
 * Holds one static: the theme resource id that screens apply before inflating.
 */
package com.velmedex.alphabetswriting;

public class SampleList {
	/**
	 * The theme that every screen sets.
	 */
	public static int THEME = R.style.Theme_Sherlock_Light_DarkActionBar;
}
