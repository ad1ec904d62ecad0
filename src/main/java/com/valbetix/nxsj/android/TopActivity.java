/*
 * Shows a two-tab leaderboard built once, in onCreate, from the MyConstants results. The first tab
 * merges aheadList and belowList into ranked rows around the player. The second tab lists topList
 * ranked from 1. Each row is a map whose "top", "name" and "score" keys are bound to views by
 * MySimple. myPos is set to the player's row position for the open tab.
 */
package com.valbetix.nxsj.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class TopActivity extends Activity {
	/**
	 * lv holds the player's tab; lv2 holds the full ranking and is only looked up when both
	 * neighbour lists are present.
	 */
	ListView lv, lv2;
	TabHost tabHost;
	/**
	 * Row keys and view ids are matched by index, so "top" fills R.id.top and so on; both adapters
	 * use the same pair.
	 */
	String[] stringArr;
	int[] intArr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listactivity);
		tabHost = findViewById(R.id.tabHost1);
		tabHost.setup();
		View tabView = getLayoutInflater()
				.inflate(R.layout.tablayout, null);
		TextView tv = tabView.findViewById(R.id.tablabel);
		tv.setText("我的排行");
		View tabView2 = getLayoutInflater()
				.inflate(R.layout.tablayout, null);
		TextView tv2 = tabView2.findViewById(R.id.tablabel);
		tv2.setText("全部排行");
		tabHost.addTab(tabHost.newTabSpec("my").setIndicator(tabView)
				.setContent(R.id.info1));
		tabHost.addTab(tabHost.newTabSpec("all").setIndicator(tabView2)
				.setContent(R.id.info2));
		// Runs after both tabs are added, so it styles both indicators.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tabstyle);
		}
		lv = findViewById(R.id.list);
		ArrayList<HashMap<String, Object>> listMy = new ArrayList<HashMap<String, Object>>();
		stringArr = new String[] { "top", "name", "score" };
		intArr = new int[] { R.id.top, R.id.name, R.id.score };
		ArrayList<String> strArr = new ArrayList<String>();
		ArrayList<Integer> inArr = new ArrayList<Integer>();
		// Unless both lists are present, neither tab gets an adapter, even when topList is set.
		if (MyConstants.belowList != null && MyConstants.aheadList != null) {
			// aheadList rows (players just ahead) come first, then belowList rows (at or below). This
			// keeps strArr and inArr index-aligned with the ranks computed below.
			for (int i = 0; i < MyConstants.aheadList.size(); i++) {
				String str = MyConstants.aheadList.get(i).getName();
				int in = MyConstants.aheadList.get(i).getScore();
				strArr.add(str);
				inArr.add(in);
			}
			for (int i = 0; i < MyConstants.belowList.size(); i++) {
				String str = MyConstants.belowList.get(i).getName();
				int in = MyConstants.belowList.get(i).getScore();
				strArr.add(str);
				inArr.add(in);
			}
			for (int i = 0; i < strArr.size(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				// aheadList ranks continue after the moreCount players further ahead, and belowList ranks
				// start at count + 1. For example, moreCount 4, count 7 and three aheadList rows give
				// 5, 6, 7, then 8.
				if (i >= MyConstants.aheadList.size()) {
					map.put(stringArr[0], MyConstants.count - MyConstants.aheadList.size() + i + 1);
				} else {
					map.put(stringArr[0], MyConstants.moreCount + i + 1);
				}
				map.put(stringArr[1], strArr.get(i));
				map.put(stringArr[2], inArr.get(i));
				listMy.add(map);
			}
			// The first belowList row is the first one at or below the player's score; with three
			// aheadList rows, myPos is 3.
			MyConstants.myPos = MyConstants.aheadList.size();
			MySimple ma = new MySimple(this, listMy,
					R.layout.items, stringArr, intArr);
			lv.setAdapter(ma);
			lv2 = findViewById(R.id.listall);
			ArrayList<HashMap<String, Object>> listAll = new ArrayList<HashMap<String, Object>>();
			ArrayList<String> sArr = new ArrayList<String>();
			ArrayList<Integer> iArr = new ArrayList<Integer>();
			// A null topList leaves the full-ranking tab without an adapter.
			if (MyConstants.topList != null) {
				for (int i = 0; i < MyConstants.topList.size(); i++) {
					String str = MyConstants.topList.get(i).getName();
					int in = MyConstants.topList.get(i).getScore();
					sArr.add(str);
					iArr.add(in);
				}
				for (int i = 0; i < sArr.size(); i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					// topList is already the global top, so rank is position + 1.
					map.put(stringArr[0], i + 1);
					map.put(stringArr[1], sArr.get(i));
					map.put(stringArr[2], iArr.get(i));
					listAll.add(map);
				}
				MySimple mb = new MySimple(this, listAll,
						R.layout.items, stringArr, intArr);
				lv2.setAdapter(mb);
			}
			// Switching tabs moves myPos: on the player's tab it is the index of the first
			// belowList row, and elsewhere it is count.
			tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

				@Override
				public void onTabChanged(String tabId) {
					if (tabId.equals("my")) {
						if (MyConstants.aheadList != null) {
							MyConstants.myPos = MyConstants.aheadList.size();
						}
					} else {
						// count players score strictly higher, so in the score-ordered topList the
						// first row at or below the player's score sits at index count; with count
						// 7 that is index 7, rank 8.
						MyConstants.myPos = MyConstants.count;
					}
				}
			});
		}
	}
}
