/*
 * About screen that reports to the Umeng MobclickAgent. It calls onError before the content is set
 * and reports onResume and onPause as the screen comes and goes. Its click handlers close it or
 * open TeachActivity2 with no extras.
 */
package com.cydanex.pianophone;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.cydanex.util.CommonHelper;
import com.umeng.analytics.MobclickAgent;

public class AboutActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MobclickAgent.onError(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}

	public void back(View view) {
		finish();
	}

	// Shows the guide again.
	public void teach(View view) {
		CommonHelper.intentToActivity(this, TeachActivity2.class, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
