/*
 * Shows a three-page swipeable image guide and records in the "piano" shared preferences that it
 * has been seen. onCreate reads the "isFirst" flag, and when it is false it starts PianoActivity
 * and finishes. initial inflates one page view per drawable, hands the list to MyViewPagerAdapter,
 * and shows the go button with a fade-in only on the last page. Pressing that button stores
 * isFirst as false before opening PianoActivity, and Umeng analytics is told of each resume and
 * pause.
 */
package com.cydanex.pianophone;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.cydanex.adapter.MyViewPagerAdapter;
import com.cydanex.util.CommonHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
* 一次性引导
*/
public class TeachActivity extends Activity{
	private Context context = this;
	/**
	 * One drawable per guide page; initial indexes this array from 0 to 2, so it needs at least
	 * three entries.
	 */
	private int[] img_bg = {R.drawable.one,R.drawable.two,R.drawable.three};
	private ViewPager teach_vp;
	private List<View> views;
	private Button teach_btn_go;
	private ImageView teach_img;
	private Animation animation,animation2;
	private MyViewPagerAdapter myViewPagerAdapter;
	SharedPreferences preferences;//保存第一次登陆
	SharedPreferences.Editor editor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MobclickAgent.onError(context);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_teach);
		// The same "piano" file is later written through the editor, so the flag read here is the
		// one the button sets.
		preferences = getSharedPreferences("piano", MODE_PRIVATE);
		editor = preferences.edit();
		// A missing key yields true, so a fresh install sees the guide.
		boolean isFirst = preferences.getBoolean("isFirst", true);
		if(!isFirst){
			CommonHelper.intentToActivity(context, PianoActivity.class, null);
			this.finish();
		}
		initial();
	}

	/**
	* 初始化引导页
	*/
	public void initial(){
		animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
		animation2 = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
		teach_btn_go = (Button) findViewById(R.id.teach_btn_gon);
		teach_vp = (ViewPager) findViewById(R.id.teach_vp);
		views = new ArrayList<View>();
		for(int i=0;i<3;i++){
			// Each page is a separate inflation of teach_item, so every page gets its own
			// ImageView.
			View view = this.getLayoutInflater().inflate(R.layout.teach_item, null);
			views.add(view);
			//添加图片背景
			ImageView teach_img = (ImageView) view.findViewById(R.id.imageView1);
			teach_img.setImageResource(img_bg[i]);
		}
		
		teach_btn_go.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// commit writes synchronously, so the flag is stored before PianoActivity starts
				// and this screen finishes.
				editor.putBoolean("isFirst", false);
				editor.commit();
				CommonHelper.intentToActivity(context, PianoActivity.class, null);
				TeachActivity.this.finish();
			}
		});
		
		myViewPagerAdapter = new MyViewPagerAdapter(views);
		teach_vp.setAdapter(myViewPagerAdapter);
		teach_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Index 2 is the last of the three pages: the button fades in each time that page
				// is selected and is removed from layout on any other page.
				if(position == 2 ){
					teach_btn_go.startAnimation(animation);
					teach_btn_go.setVisibility(View.VISIBLE);
				}else{
					teach_btn_go.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	//------------------交由umeng统计-------------------------


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}
	

}
