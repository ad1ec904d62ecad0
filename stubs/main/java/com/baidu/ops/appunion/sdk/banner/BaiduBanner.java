// Stand-in for the Baidu ad banner (an ad service is not rebuilt): a plain, empty view.
package com.baidu.ops.appunion.sdk.banner;

import android.content.Context;
import android.view.View;

public class BaiduBanner extends View {
	public BaiduBanner(Context context) {
		// Shows nothing; Baidu's banner shows ads.
		super(context);
	}
}
