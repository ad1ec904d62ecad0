package com.valbetix.nxsj.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.BmobServer;
import standin.Device;

/** The leaderboard screen: game over, "top", then TopActivity's two tabs with the player's row marked (*). */
@RunWith(RobolectricTestRunner.class)
public class TopActivityTest {
	/** Each row as "rank name score", marked rows with *, reusing one view as a ListView recycles rows. */
	static String rows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		ListAdapter a = lv.getAdapter();
		View v = null;
		for (int i = 0; i < a.getCount(); i++) {
			// Passing the previous row back as convertView means each getView must rewrite all
			// three fields, or text from the last row would leak into the string.
			v = a.getView(i, v, lv);
			for (int id : new int[] { R.id.top, R.id.name, R.id.score }) {
				sb.append(((TextView) v.findViewById(id)).getText()).append(' ');
			}
			// A background color of 0 counts as unmarked; a row whose background isn't a
			// ColorDrawable throws ClassCastException here.
			sb.append(((ColorDrawable) v.getBackground()).getColor() == 0 ? "|" : "*|");
		}
		return sb.toString();
	}

	@Test
	public void topShowsRankedTabsWithThePlayerMarked() {
		BmobServer server = BmobServer.start();
		// The server is started once and shared across tests, so clear drops earlier rows before
		// seeding.
		server.clear();
		server.put("NxsjDate", "a", 9);
		server.put("NxsjDate", "b", 4);
		server.put("NxsjDate", "c", 2);
		server.put("NxsjDate", "d", 0);
		Device device = Device.launch();
		device.idleUntil(() -> server.rows("NxsjDate").size() == 5); // the player's own row, saved at launch
		device.tap(384, 680);
		device.frames(20);
		device.tap(593, 375);
		device.tap(593, 375); // the ball leaves the background: game over with score 0
		// Waits for this game's replies by their values, since an earlier test's late replies may land first.
		device.idleUntil(() -> MyConstants.count == 3 && MyConstants.moreCount == 1 && MyConstants.belowList != null
				&& MyConstants.belowList.size() == 2 && MyConstants.topList != null && MyConstants.topList.size() == 5
				&& MyConstants.aheadList != null && MyConstants.aheadList.size() == 2);
		device.frames(20);
		device.tap(440, 300);
		Intent intent = shadowOf(device.activity).getNextStartedActivity();
		TopActivity top = Robolectric.buildActivity(TopActivity.class, intent).setup().get();
		ListView my = top.findViewById(R.id.list), all = top.findViewById(R.id.listall);
		// The player's 0 ties d's 0 yet ranks 4th, above d; the my tab starts at rank 2, showing
		// the two rows ahead of the player and one below.
		assertEquals("2 b 4 |3 c 2 |4 robolectric 0 *|5 d 0 |", rows(my));
		top.tabHost.setCurrentTabByTag("all");
		assertEquals("1 a 9 |2 b 4 |3 c 2 |4 robolectric 0 *|5 d 0 |", rows(all));
		top.tabHost.setCurrentTabByTag("my");
		assertEquals("2 b 4 |3 c 2 |4 robolectric 0 *|5 d 0 |", rows(my));

		MyConstants.aheadList = null;
		top = Robolectric.buildActivity(TopActivity.class, intent).setup().get();
		assertNull(((ListView) top.findViewById(R.id.list)).getAdapter());
		assertNull(((ListView) top.findViewById(R.id.listall)).getAdapter());
	}
}
