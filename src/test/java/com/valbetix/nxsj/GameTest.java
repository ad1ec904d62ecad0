/*
 * Plays MyGame through AndroidLauncher on a Device launched fresh for each test. tap injects a
 * touch and then advances a number of frames, so each assertion sees the game after it has
 * reacted. The tests read stage fields, Constants, preferences and Robolectric shadows directly
 * instead of inspecting pixels. playUntilOver leaves the ball where it starts and waits for the
 * first block to end the game.
 */
package com.valbetix.nxsj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import standin.Device;

/** The game, played from AndroidLauncher on the device stand-in. Taps are in the 768x1280 space, y up. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	Device device;
	MyGame game;

	@Before
	public void launch() {
		device = Device.launch();
		// The application listener that the launcher runs is the MyGame under test.
		game = (MyGame) device.activity.getApplicationListener();
	}

	private void tap(float x, float y, int frames) {
		device.tap(x, y);
		device.frames(frames);
	}

	private int clicks() {
		// Reaches the SoundPool inside btnSound and counts the sounds its Robolectric shadow has
		// recorded, so each button click sound adds one.
		SoundPool pool = ReflectionHelpers.getField(game.btnSound, "soundPool");
		List<?> played = ReflectionHelpers.getField(Shadow.extract(pool), "playedSounds");
		return played.size();
	}

	/** Plays with the ball left in lane B until the first block, spawned there, ends the game. */
	private GameStage playUntilOver() {
		// A tap at (384, 680) followed by 20 frames opens the GameStage.
		tap(384, 680, 20);
		GameStage stage = game.gameStage;
		// Runs up to 300 frames, stopping once curStage is no longer this stage, then 50 more
		// frames before returning.
		for (int i = 0; i < 300 && game.curStage == stage; i++) {
			device.frames(1);
		}
		device.frames(50);
		return stage;
	}

	@Test
	public void launchShowsMenuAndReachesStandIns() {
		assertTrue(game.curStage instanceof MenuStage);
		// Launch writes one AppUnionSDK log entry, and the second UMGameAgent entry is "init".
		assertEquals(1, ShadowLog.getLogsForTag("AppUnionSDK").size());
		assertEquals("init", ShadowLog.getLogsForTag("UMGameAgent").get(1).msg);
	}

	@Test
	public void menuTogglesFlipIconAndFlag() {
		MenuStage menu = game.menuStage;
		int clicks = clicks();
		// Turning sound off plays no click, while turning it back on plays exactly one.
		tap(628, 300, 1);
		assertFalse(Constants.isSound);
		assertSame(menu.offTrd, menu.soundImg.getDrawable());
		assertEquals(clicks, clicks());
		tap(628, 300, 1);
		assertTrue(Constants.isSound);
		assertSame(menu.onTrd, menu.soundImg.getDrawable());
		assertEquals(clicks + 1, clicks());
		tap(384, 300, 1);
		assertFalse(Constants.isMusic);
		assertSame(menu.mOffTrd, menu.musicImg.getDrawable());
	}

	@Test
	public void helpAndBackBuildANewMenu() {
		MenuStage menu = game.menuStage;
		tap(140, 300, 20);
		assertSame(game.helpStage, game.curStage);
		// The tap at (140, 1140) leaves help for a newly built MenuStage, not the original one.
		tap(140, 1140, 20);
		assertTrue(game.curStage instanceof MenuStage);
		assertNotSame(menu, game.curStage);
		// Back again just before the slide ends, where the back button is still off to the right.
		tap(140, 300, 15);
		tap(225, 1140, 20);
		assertTrue(game.curStage instanceof MenuStage);
	}

	@Test
	public void playSpawnsMovesScoresAndGoesBack() {
		tap(384, 680, 20);
		GameStage stage = game.gameStage;
		assertSame(stage, game.curStage);
		assertTrue(game.bgMusic.isPlaying());
		float ballX = stage.circleImg.getX();
		// A tap at (175, 375) moves the ball 67 units along x, and the later tap at (593, 375)
		// moves it back to where it started.
		tap(175, 375, 1);
		assertEquals(ballX + 67, stage.circleImg.getX(), 0.01);
		// Runs frames until renCount reaches 80, when the first block appears in lane POSB.
		device.frames(80 - stage.renCount);
		Image block = stage.enemyAry.get(0);
		assertEquals(Constants.POSB, block.getX(), 0.01);
		float y = block.getY();
		device.frames(1);
		// The block's name is an index from 0 to 2 into the per-frame fall distances 6, 5 and 7.
		assertEquals(new float[] {6, 5, 7}[Integer.parseInt(block.getName())], y - block.getY(), 0.01);
		tap(593, 375, 20);
		assertEquals(ballX, stage.circleImg.getX(), 0.01);
		// The score is renCount / 50 in integer division, so a renCount of 120 would give 2.
		assertEquals(stage.renCount / 50, Constants.score);
		assertEquals(Integer.toString(Constants.score), stage.scoreLabel.getText().toString());
		tap(140, 1140, 20);
		assertTrue(game.curStage instanceof MenuStage);
		// Returning to the menu stops the background music.
		assertFalse(game.bgMusic.isPlaying());
	}

	@Test
	public void blocksSpawnFasterAndInLanesByScore() {
		tap(384, 680, 20);
		GameStage stage = game.gameStage;
		// 40 * 226 - 1 is 9039, one short of a multiple of 40; with score 181, a single render
		// leaves renTemp at 40.
		stage.renCount = 40 * 226 - 1;
		Constants.score = 181;
		stage.render();
		assertEquals(40, stage.renTemp);
		stage.renCount = 40 * 227 - 1;
		// The score is set again before the second render, where 40 * 227 - 1 is 9079, and that
		// render adds blocks in lanes POSB and POSC.
		Constants.score = 181;
		stage.render();
		assertEquals(Constants.POSB, stage.enemyAry.get(0).getX(), 0.01);
		assertEquals(Constants.POSC, stage.enemyAry.get(1).getX(), 0.01);
	}

	@Test
	public void gameOverKeepsBestOnlyWhenBeaten() {
		// A stored best of 1000 is not beaten, so it stays and is shown on the over screen.
		game.pf.putInteger(Constants.BEST, 1000).flush();
		playUntilOver();
		assertTrue(game.curStage instanceof OverStage);
		assertEquals(1000, game.pf.getInteger(Constants.BEST));
		assertEquals("历史最好成绩:1000米", game.overStage.bestLabel.getText().toString());
		// With the best reset to 0, the retry tap at (628, 300) starts a new game whose positive
		// score becomes the new best.
		game.pf.putInteger(Constants.BEST, 0).flush();
		tap(628, 300, 20);
		assertTrue(game.curStage instanceof GameStage);
		playUntilOver();
		int score = Constants.score;
		assertTrue(score > 0);
		assertEquals(score, game.pf.getInteger(Constants.BEST));
		assertEquals(Integer.toString(score), game.overStage.scoreLabel.getText().toString());
	}

	@Test
	public void leavingTheBackgroundEndsTheGame() {
		tap(384, 680, 20);
		// After one tap at (593, 375) the game is still on, and after a second tap at the same
		// point OverStage shows.
		tap(593, 375, 1);
		assertTrue(game.curStage instanceof GameStage);
		tap(593, 375, 1);
		assertTrue(game.curStage instanceof OverStage);
	}

	@Test
	public void overScreenRetriesRatesAndShares() {
		GameStage first = playUntilOver();
		// The managed texture count taken after the first game must match after a retry and
		// another game.
		int textures = Texture.getNumManagedTextures();
		tap(140, 300, 1);
		// The rate button at (140, 300) starts ACTION_VIEW on the app's market URL.
		Intent rate = shadowOf(device.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.valbetix.nxsj.android", rate.getDataString());
		tap(290, 300, 1);
		Intent chooser = shadowOf(device.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share button at (290, 300) wraps a text intent, which contains Constants.bestScore,
		// in a chooser.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("我获得了" + Constants.bestScore + "分"));
		tap(628, 300, 20);
		assertTrue(game.curStage instanceof GameStage);
		assertNotSame(first, game.curStage);
		playUntilOver();
		assertEquals(textures, Texture.getNumManagedTextures());
	}

	@Test
	public void backKeyAsksFirst() {
		device.activity.onBackPressed();
		// The negative button keeps the activity open and the positive button finishes it, each
		// checked one frame after the click.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		device.frames(1);
		assertFalse(device.activity.isFinishing());
		device.activity.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		device.frames(1);
		assertTrue(device.activity.isFinishing());
	}

	@Test
	public void lifecycleReachesAnalyticsAndAds() {
		// The last two UMGameAgent entries come from the final resume and pause, and the second
		// AppUnionSDK entry comes from the teardown.
		device.controller.pause().resume().pause().stop().destroy();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UMGameAgent");
		assertEquals("onPause", logs.get(logs.size() - 1).msg);
		assertEquals("onResume", logs.get(logs.size() - 2).msg);
		assertEquals("quitSdk", ShadowLog.getLogsForTag("AppUnionSDK").get(1).msg);
	}
}
