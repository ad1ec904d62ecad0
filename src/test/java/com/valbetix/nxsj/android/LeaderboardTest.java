/*
 * Checks the leaderboard calls that AndroidLauncher makes, by reading the rows and the action log
 * that BmobServer keeps. Each test starts and clears the server, launches the device, and waits
 * until the launch has stored an id in the "nxsjandroid" preferences. It then takes the game's
 * RcListen by reflection and sends it notify commands. countRoundTrip, together with the -1 and
 * null sentinels, lets a test wait for the replies it needs before asserting.
 */
package com.valbetix.nxsj.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;
import android.os.Build;

import com.valbetix.nxsj.RcListen;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.BmobServer;
import standin.Device;

/** The leaderboard, from AndroidLauncher's own calls to the Bmob stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {
	BmobServer server;
	Device device;
	SharedPreferences sp;
	RcListen listen;

	@Before
	public void launch() {
		server = BmobServer.start();
		server.clear();
		device = Device.launch();
		sp = device.activity.getSharedPreferences("nxsjandroid", 0);
		// Waiting for the id means the first launch's row has been created before any test starts.
		device.idleUntil(() -> sp.getString("id", null) != null);
		listen = ReflectionHelpers.getField(device.activity.getApplicationListener(), "myListen");
	}

	/** Waits for a "count" round trip, so that requests sent before it have been answered. */
	private void countRoundTrip(RcListen listen) {
		// -1 marks the count as unanswered, so the wait ends when the "count" reply has been
		// stored.
		MyConstants.count = -1;
		listen.notify(null, "count");
		device.idleUntil(() -> MyConstants.count != -1);
	}

	private static List<Object> names(List<NxsjDate> rows) {
		return rows.stream().map(NxsjDate::getName).collect(Collectors.toList());
	}

	@Test
	public void firstLaunchSavesRowLaterLaunchNone() {
		List<Map<String, Object>> rows = server.rows("NxsjDate");
		assertEquals(1, rows.size());
		// The first launch creates one row named after Build.MODEL with score 0, whose objectId is
		// the id saved in preferences.
		assertEquals(Build.MODEL, rows.get(0).get("name"));
		assertEquals(0, rows.get(0).get("score"));
		assertEquals(sp.getString("id", null), rows.get(0).get("objectId"));

		server.actions.clear();
		// A second launch finds the saved id, so no create is sent.
		Device again = Device.launch();
		countRoundTrip(ReflectionHelpers.getField(again.activity.getApplicationListener(), "myListen"));
		assertFalse(server.actions.contains("create"));
	}

	@Test
	public void gameOverUpdatesRowOnlyWithSavedId() {
		// With score 42, "update" changes the row's score in place and keeps its name.
		listen.setScore(42);
		listen.notify(null, "update");
		device.idleUntil(() -> server.rows("NxsjDate").get(0).get("score").equals(42));
		assertEquals(42, server.rows("NxsjDate").get(0).get("score"));
		assertEquals(Build.MODEL, server.rows("NxsjDate").get(0).get("name"));

		// Once the id is removed from preferences, "update" sends nothing.
		sp.edit().remove("id").commit();
		server.actions.clear();
		listen.notify(null, "update");
		countRoundTrip(listen);
		assertFalse(server.actions.contains("update"));
	}

	@Test
	public void queriesFillMyConstants() {
		server.clear();
		// Scores 0, 0, 1, 1, ... 19, 19; of each pair, the later row is the more recently updated.
		for (int i = 0; i < 40; i++) {
			server.put("NxsjDate", "p" + i, i / 2);
		}
		// Null and -1 mark each result as not yet received, so idleUntil waits for all four
		// replies.
		MyConstants.belowList = MyConstants.topList = MyConstants.aheadList = null;
		MyConstants.moreCount = -1;
		listen.setScore(12);
		listen.notify(null, "getdata");
		countRoundTrip(listen);
		device.idleUntil(() -> MyConstants.belowList != null && MyConstants.topList != null
				&& MyConstants.aheadList != null && MyConstants.moreCount != -1);

		// With score 12, belowList is the 20 rows from p25 (score 12) down to p6 (score 3), with
		// the more recently updated row first within each pair.
		assertEquals(IntStream.iterate(25, i -> i - 1).limit(20).mapToObj(i -> "p" + i)
				.collect(Collectors.toList()), names(MyConstants.belowList));
		// topList is the 30 highest rows, p39 down to p10.
		assertEquals(IntStream.iterate(39, i -> i - 1).limit(30).mapToObj(i -> "p" + i)
				.collect(Collectors.toList()), names(MyConstants.topList));
		assertEquals(List.of(17, 17, 16, 16, 15, 15, 14, 14, 13, 13), MyConstants.aheadList.stream()
				.map(NxsjDate::getScore).collect(Collectors.toList()));
		// Fourteen rows score above 12 (scores 13 to 19, two each), and moreCount 4 is those 14
		// less the 10 rows in aheadList.
		assertEquals(14, MyConstants.count);
		assertEquals(4, MyConstants.moreCount);
	}
}
