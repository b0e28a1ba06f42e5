/*
 * Static fields that every screen, the settings loader and the tests read and write directly; they
 * last as long as the process does.
 */
package com.velmedex.alphabetswriting;

/**
 * State shared by the screens: the chosen section and item, the screen size flags, the settings
 * read from abctracing.cfg and the trace recording and playback flags.
 */
public class AppConstants {
	/**
	 * SELECTED_INDEX and selectedIndex are separate fields that differ only in case.
	 * SpriteAnimation reads SELECTED_INDEX as the section: 0 for lines and 1 for shapes.
	 */
	public static int SELECTED_INDEX = 0;
	public static int selectedIndex = 0;
	public static int SELECTED_COLOR_INDEX = 0;
	public static boolean SMALL_SCREEN = false;
	public static boolean LARGE_SCREEN = false;
	/**
	 * Set by the settings file: the Millennial banner replaces AdMob's.
	 */
	public static boolean MMEDIA = false;
	public static boolean CHILD_DIRECTED = true;
	/**
	 * Set once the settings have been read and, where due, downloaded.
	 */
	public static boolean LOADED = false;
	public static boolean tracePlaying = false;
	public static boolean traceRecording = false;
	/**
	 * The drawing board draws ruled lines on each reset.
	 */
	public static boolean LINES_BG = true;
}
