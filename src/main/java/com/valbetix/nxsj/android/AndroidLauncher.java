/*
 * Hosts the game view with a banner ad, and connects the game's callbacks to a Bmob leaderboard
 * table of NxsjDate records. The game reports its score through setScore and sends text messages
 * through notify; each message triggers queries or actions that use that score. Query results
 * arrive asynchronously and are written into MyConstants static fields, which TopActivity reads
 * when it opens. On first launch a record is saved and its objectId is kept in SharedPreferences
 * under "id", so that updateData can later overwrite the same record's score.
 */
package com.valbetix.nxsj.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.baidu.ops.appunion.sdk.AppUnionSDK;
import com.baidu.ops.appunion.sdk.banner.BaiduBanner;
import com.valbetix.nxsj.MyGame;
import com.valbetix.nxsj.RcListen;
import com.umeng.analytics.game.UMGameAgent;

import java.util.List;

public class AndroidLauncher extends AndroidApplication {
	/**
	 * Latest score reported by the game; every query, the record update and the share text use
	 * this value.
	 */
	private int score;
	private SharedPreferences sp;
	/**
	 * objectId of this device's leaderboard record; stays null until a first save succeeds.
	 */
	private String id;
	/**
	 * Application key passed to Bmob.initialize in onCreate.
	 */
	private static final String BMOBID = "YOUR_BMOB_APP_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		AppUnionSDK.getInstance(this).initSdk();
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		// Game code reaches Android only through this callback; messages are matched by exact
		// text, and any other message is ignored.
		View gameView = initializeForView(new MyGame(new RcListen() {

			@Override
			public void notify(Object obj, String msg) {
				if (msg.equals("update")) {
					updateData();
				} else if (msg.equals("getdata")) {
					// The three queries are sent together and each fills its own MyConstants field
					// when it returns, so when TopActivity opens those fields may still be null or
					// hold earlier results.
					getAllData();
					getData();
					getMoreData();
				} else if (msg.equals("share")) {
					share();
				} else if (msg.equals("top")) {
					Intent i = new Intent(AndroidLauncher.this,
							TopActivity.class);
					startActivity(i);
				} else if (msg.equals("count")) {
					getCount();
					getMoreCount();
				}
			}

			@Override
			public void setScore(int i) {
				score = i;
			}

		}), config);
		RelativeLayout gameRl = this
				.findViewById(R.id.gameview);
		gameRl.addView(gameView);
		RelativeLayout adRl = this.findViewById(R.id.banner);
		BaiduBanner banner = new BaiduBanner(this);
		adRl.addView(banner);
		UMGameAgent.setDebugMode(true);
		UMGameAgent.init(this);
		Bmob.initialize(this, BMOBID);
		sp = this.getSharedPreferences("nxsjandroid", Context.MODE_PRIVATE);
		id = sp.getString("id", null);
		// No stored id means this is a first run or an earlier save failed, so a new record is
		// created.
		if (id == null) {
			setId();
		}
	}

	/**
	 * Creates a record named after the device model with score 0, and stores its objectId only on
	 * success; after a failed save nothing is stored, so the next launch tries again. The id field
	 * is not set here, which is why updateData reads the preference again.
	 */
	public void setId() {
		final NxsjDate n = new NxsjDate();
		n.setName(Build.MODEL);
		n.setScore(0);
		n.save(AndroidLauncher.this, new SaveListener() {

			@Override
			public void onSuccess() {
				sp.edit().putString("id", n.getObjectId()).commit();
			}

			@Override
			public void onFailure(int arg0, String arg1) {

			}
		});
	}

	/**
	 * Counts players with a strictly higher score, so this player's rank is count + 1; ties are
	 * not counted.
	 */
	public void getCount() {
		BmobQuery<NxsjDate> count = new BmobQuery<NxsjDate>();
		count.addWhereGreaterThan("score", score);
		count.count(this, NxsjDate.class, new CountListener() {

			@Override
			public void onSuccess(int arg0) {
				MyConstants.count = arg0;
			}

			@Override
			public void onFailure(int arg0, String arg1) {

			}
		});
	}

	/**
	 * Top 30 players by score, highest first; equal scores put the most recently updated record
	 * first.
	 */
	public void getData() {
		BmobQuery<NxsjDate> bmobQuery = new BmobQuery<NxsjDate>();
		bmobQuery.order("-score,-updatedAt");
		bmobQuery.setLimit(30);
		bmobQuery.findObjects(this, new FindListener<NxsjDate>() {

			@Override
			public void onError(int arg0, String arg1) {

			}

			@Override
			public void onSuccess(List<NxsjDate> arg0) {
				MyConstants.topList = arg0;
			}
		});
	}

	/**
	 * Counts players more than 5 points ahead; for a score of 20 that means scores above 25. These
	 * players rank above the aheadList window, so TopActivity starts aheadList ranks after them.
	 */
	public void getMoreCount() {
		BmobQuery<NxsjDate> more = new BmobQuery<NxsjDate>();
		more.addWhereGreaterThan("score", score + 5);
		more.count(this, NxsjDate.class, new CountListener() {

			@Override
			public void onSuccess(int arg0) {
				MyConstants.moreCount = arg0;
			}

			@Override
			public void onFailure(int arg0, String arg1) {

			}
		});
	}

	/**
	 * At most 10 players just ahead, highest first; for a score of 20 the window is 21 to 25.
	 */
	public void getMoreData() {
		BmobQuery<NxsjDate> query = new BmobQuery<NxsjDate>();
		query.addWhereGreaterThan("score", score);
		query.addWhereLessThanOrEqualTo("score", score + 5);
		query.order("-score");
		query.setLimit(10);
		query.findObjects(this, new FindListener<NxsjDate>() {

			@Override
			public void onError(int arg0, String arg1) {

			}

			@Override
			public void onSuccess(List<NxsjDate> arg0) {
				MyConstants.aheadList = arg0;
			}

		});
	}

	/**
	 * Up to 20 players at or below this score, so the player's own record and any ties are
	 * included.
	 */
	public void getAllData() {
		BmobQuery<NxsjDate> allQuery = new BmobQuery<NxsjDate>();
		allQuery.addWhereLessThanOrEqualTo("score", score);
		allQuery.order("-score,-updatedAt");
		allQuery.setLimit(20);
		allQuery.findObjects(AndroidLauncher.this,
				new FindListener<NxsjDate>() {

					@Override
					public void onError(int arg0, String arg1) {

					}

					@Override
					public void onSuccess(List<NxsjDate> arg0) {
						MyConstants.belowList = arg0;
					}

				});
	}

	/**
	 * Sends only the score for the stored record. The id is read from preferences because setId
	 * may have succeeded after onCreate found none.
	 */
	public void updateData() {
		NxsjDate n = new NxsjDate();
		n.setScore(score);
		id = sp.getString("id", null);
		if (id != null) {
			n.update(this, id, new UpdateListener() {
				@Override
				public void onSuccess() {

				}

				@Override
				public void onFailure(int arg0, String arg1) {

				}
			});
		}
	}

	/**
	 * Shares plain text containing the current score through a chooser titled with the activity
	 * title.
	 */
	public void share() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "逆向生机");
		intent.putExtra(Intent.EXTRA_TEXT, "我获得了" + score
				+ "分，哈哈，人品爆发！《逆向生机》下载链接：http://download.example/app/game.apk");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, this.getTitle()));
	}

	/**
	 * Back press asks for confirmation; only the positive button finishes the activity, and the
	 * negative one just closes the dialog.
	 */
	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(this).setTitle("确定退出游戏吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						AndroidLauncher.this.finish();
					}
				}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {

					}
				}).show();
	}

	@Override
	protected void onDestroy() {
		// The ad SDK is shut down before the activity's own teardown.
		AppUnionSDK.getInstance(this).quitSdk();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Analytics session tracking follows the activity lifecycle, paired with onPause.
		UMGameAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		UMGameAgent.onPause(this);
		super.onPause();
	}
}
