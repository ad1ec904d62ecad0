/*
 * Static state shared between AndroidLauncher's query callbacks and TopActivity's leaderboard.
 */
package com.valbetix.nxsj.android;

import java.util.List;

public class MyConstants {
	public static int count, myPos, moreCount;
	public static List<NxsjDate> belowList, topList, aheadList;
}
