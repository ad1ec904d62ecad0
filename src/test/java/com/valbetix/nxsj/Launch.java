/*
 * Launches the game, then for each whitespace-separated step either taps a point or runs frames.
 * After each step it idles for 300 ms and prints the current stage class, every label text found
 * recursively, and the sound and music flags. It then prints each activity the launcher has
 * started; when one of them is TopActivity, it builds that activity from the same intent and
 * prints the rows of both of its lists.
 */
package com.valbetix.nxsj;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.valbetix.nxsj.android.R;
import com.valbetix.nxsj.android.TopActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Device;

/**
 * The start: launches AndroidLauncher on the device stand-in and plays -Dsteps, where "x,y" taps that point of the
 * 768x1280 game space (y up) and a bare number runs that many frames. Prints what shows after each step.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void run() {
		Device device = Device.launch();
		show(device, "launch");
		// With steps unset, the default "" splits into a single empty token, which is skipped.
		for (String step : System.getProperty("steps", "").trim().split("\\s+")) {
			if (step.isEmpty()) {
				continue;
			}
			String[] xy = step.split(",");
			// Exactly one comma means a tap; otherwise the whole step goes to parseInt, so "1,2,3"
			// throws NumberFormatException.
			if (xy.length == 2) {
				device.tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
			} else {
				device.frames(Integer.parseInt(step));
			}
			// Lets leaderboard replies land before the next step.
			long end = System.currentTimeMillis() + 300;
			// Idles until 300 ms of wall time have passed, not until some condition in the game
			// holds.
			device.idleUntil(() -> System.currentTimeMillis() > end);
			show(device, step);
		}
	}

	private static void show(Device device, String step) {
		MyGame game = (MyGame) device.activity.getApplicationListener();
		List<String> labels = new ArrayList<String>();
		labels(game.curStage.getRoot(), labels);
		System.out.println("[" + step + "] screen: " + game.curStage.getClass().getSimpleName() + " labels: " + labels
				+ " sound: " + Constants.isSound + " music: " + Constants.isMusic);
		Intent intent;
		// Draining the queue prints each started intent once, with its action, or its short class
		// name if it has no action.
		while ((intent = shadowOf(device.activity).getNextStartedActivity()) != null) {
			Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
			System.out.println("  started: " + (intent.getAction() == null ? intent.getComponent().getShortClassName() : intent.getAction()) + " " + (intent.getData() == null ? "" : intent.getData())
					+ (inner == null ? "" : " text: " + inner.getStringExtra(Intent.EXTRA_TEXT)));
			// An explicit TopActivity intent is rebuilt as a real activity, so its lists can be
			// read after setup.
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(TopActivity.class.getName())) {
				TopActivity top = Robolectric.buildActivity(TopActivity.class, intent).setup().get();
				rows("my", (ListView) top.findViewById(R.id.list));
				rows("all", (ListView) top.findViewById(R.id.listall));
			}
		}
	}

	private static void labels(Group group, List<String> out) {
		for (Actor actor : group.getChildren()) {
			if (actor instanceof Label) {
				// Newlines are flattened so that each label stays on one printed line.
				out.add(((Label) actor).getText().toString().replace('\n', ' '));
			} else if (actor instanceof Group) {
				labels((Group) actor, out);
			}
		}
	}

	private static void rows(String tab, ListView list) {
		ListAdapter adapter = list.getAdapter();
		// A list with no adapter prints "(no rows)", and the loop below then stops at once.
		System.out.println("  " + tab + " tab:" + (adapter == null ? " (no rows)" : ""));
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			System.out.println("    " + adapter.getItem(i));
		}
	}
}
