/*
 * Replays the same three-page image guide on demand, with the same layout, page views and adapter
 * as the first-run guide. onCreate sets the content view and calls initial with no preference
 * check, so the guide is always shown. initial inflates one teach_item view per drawable and shows
 * the go button, with a fade-in, only on the last page. The button simply finishes this activity,
 * which returns to the screen that opened it. Umeng analytics is told of each resume and pause.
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
* 再次查看引导
*/
public class TeachActivity2 extends Activity{
	private Context context = this;
	/**
	 * One drawable per guide page; the loop in initial reads indexes 0 to 2, so three entries are
	 * required.
	 */
	private int[] img_bg = {R.drawable.one,R.drawable.two,R.drawable.three};
	private ViewPager teach_vp;
	private List<View> views;
	private Button teach_btn_go;
	private ImageView teach_img;
	private Animation animation,animation2;
	private MyViewPagerAdapter myViewPagerAdapter;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MobclickAgent.onError(context);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_teach);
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
		// Three pages are built, matching img_bg, and their order here is the swipe order in the
		// pager.
		for(int i=0;i<3;i++){
			View view = this.getLayoutInflater().inflate(R.layout.teach_item, null);
			views.add(view);
			//添加图片背景
			ImageView teach_img = (ImageView) view.findViewById(R.id.imageView1);
			teach_img.setImageResource(img_bg[i]);
		}
		
		teach_btn_go.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No flag is written and no activity is started; finishing returns to whichever
				// screen opened this guide.
				TeachActivity2.this.finish();
			}
		});
		
		myViewPagerAdapter = new MyViewPagerAdapter(views);
		teach_vp.setAdapter(myViewPagerAdapter);
		teach_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Index 2 is the last page, so the exit button appears only after swiping through
				// all three images.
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
