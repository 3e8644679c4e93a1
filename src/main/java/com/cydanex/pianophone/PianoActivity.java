/*
 * Runs a touch piano on a twelve-key phone-style keypad, with a slide-out drawer for song lists,
 * recording and upload. A touch on re_main is hit-tested against cached key rectangles. The
 * matched key plays one of 30 SoundPool samples and either appends notation to et_gechi or, when a
 * score is loaded, consumes its next note. The drawer's list switches on listType between a Parse
 * "Songs" ranking or search, bundled demo arrays, favourites kept in the "piano_songs"
 * preferences, and recordings under /sdcard/PianoPhone/rec. onCreate starts LoadingAsync, whose
 * onPreExecute runs init() on the UI thread before the samples load in the background, so views
 * and fields exist before any listener fires.
 */
package com.cydanex.pianophone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.cydanex.adapter.DemoAdapter;
import com.cydanex.adapter.RankAdapter;
import com.cydanex.entity.SongEntity;
import com.cydanex.util.CommonHelper;
import com.cydanex.util.LogHelper;
import com.cydanex.views.MyEditText;
import com.cydanex.views.MyScroll;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;
import com.umeng.fb.util.FeedBackListener;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PianoActivity extends Activity {

	/**
	 * Alias for the activity, used inside anonymous listeners and tasks where this would mean the
	 * listener or task itself.
	 */
	Activity activity = this;
	
	/**
	 * Favourites store: each key is a song name typed in keep() and each value is the score
	 * string; fullMyMusic reads every entry back and refresh() can clear them all.
	 */
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	
	/**
	 * Separate store holding only the last name entered when uploading, under "weibo", so post()
	 * can prefill it.
	 */
	SharedPreferences sharedPreferences2;
	SharedPreferences.Editor editor2;
	
	RelativeLayout layout,re_main,re_bottom;
	View headView;
	ListView mylist;
	EditText et_search;
	TextView rank_tv,demo_tv,mymusic_tv,myrecord_tv,mysearch_tv,head_title,main_title;
	
	ImageView image_loading;
	ImageButton btn_refresh;
	DemoAdapter demoAdapter,myAdapter,recordAdapter;
	RankAdapter rankAdapter,searchAdapter;
	
	Animation openAnim,closeAnim,upAnim,downAnim,inAnim,outAnim,pressAnim;
	MyScroll myScroll;
	ImageButton menu,num_0,num_1,num_2,num_3,num_4,num_5,num_6,
	num_7,num_8,num_9,num_x,num_j,btn_delete;
	/**
	 * Index order is fixed: 0 to 9 are the digit keys, 10 is the x key and 11 the j key; rects,
	 * initRect, onTouch and isInArea all rely on these positions.
	 */
	ImageButton[] imageButtons;
	
	MyEditText et_gechi;
	SoundPool soundPool;
	int[] sounds = new int[30];
	String[] demo_name,demo_music;
	/**
	 * windowWidth sizes the panels in init; drawerWidth is read only after the first layout pass
	 * and is the distance every myScroll.right call moves the drawer.
	 */
	int transparentColor,white,windowWidth=0,drawerWidth=0;
	/**
	 * Global visible rectangles of the twelve keys, same indices as imageButtons, filled once by
	 * initRect and then used for every hit test.
	 */
	Rect[] rects = new Rect[12];
	int listType = 1;   //1--rank,2--demo,3--mymusic,4--myrecord,5--mysearch
	/**
	 * True while the x or j key is held down; isInArea uses them to pick the modified note and its
	 * sample bank.
	 */
	boolean isX = false,isJ = false;
	List<String> my_name,my_music,my_record;
	List<SongEntity> songEntities,searchEntities;
	
	/**
	 * Row index of the recording whose playback was last started; the large start value matches no
	 * row, so the first tap on any recording starts playback.
	 */
	int playingRecordIndex = 1000000;
	boolean isRec = false,isPlay = false;
	MediaRecorder mRecorder;
	MediaPlayer mPlayer;
	String mFileName,dName;
	
	PopupWindow popupWindow;
	View popMenu,post_view;
	EditText et_weibo,et_songname;
	
	/**
	 * isRect means rects are already cached; isRank and isSearch are true while a ranking or
	 * search task runs and stop a second one from being started.
	 */
	boolean isRect = false,isRank = false,isSearch = false;
	
	AlertDialog alertDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		
		UMFeedbackService.enableNewReplyNotification(this,NotificationType.NotificationBar);
		
		MobclickAgent.onError(activity);
		
		setContentView(R.layout.activity_piano);
		
		// Must follow setContentView, because the task's onPreExecute calls init(), which looks up
		// views in that layout.
		new LoadingAsync().execute();
	}
	
	public void init(){
		
		image_loading = (ImageView)findViewById(R.id.image_loading);
		
		// One progress dialog shared by RankAsync, SearchAsync and PostAsync, each showing it in
		// onPreExecute and dismissing it in onPostExecute.
		alertDialog = CommonHelper.showProgressDialog(activity,"abcdefghijkL....很快...XYZ!..");
		
		// Prefix joined directly to a file name in the list click handler, so the trailing slash
		// is required.
		dName =  "/sdcard/PianoPhone/rec/";  //录音文件夹的名称
		
		my_name = new ArrayList<String>(); 
		my_music = new ArrayList<String>(); 
		my_record = new ArrayList<String>();
		
		songEntities = new ArrayList<SongEntity>();
		searchEntities = new ArrayList<SongEntity>();
		
		CommonHelper.newFolder(); //创建录音文件夹
		
		transparentColor = getResources().getColor(R.color.transistant);
		white = getResources().getColor(R.color.white);
		
		num_0 = (ImageButton)findViewById(R.id.imageButton0);
		num_1 = (ImageButton)findViewById(R.id.imageButton1);
		num_2 = (ImageButton)findViewById(R.id.imageButton2);
		num_3 = (ImageButton)findViewById(R.id.imageButton3);
		num_4 = (ImageButton)findViewById(R.id.imageButton4);
		num_5 = (ImageButton)findViewById(R.id.imageButton5);
		num_6 = (ImageButton)findViewById(R.id.imageButton6);
		num_7 = (ImageButton)findViewById(R.id.imageButton7);
		num_8 = (ImageButton)findViewById(R.id.imageButton8);
		num_9 = (ImageButton)findViewById(R.id.imageButton9);
		num_x = (ImageButton)findViewById(R.id.imageButtonx);
		num_j = (ImageButton)findViewById(R.id.imageButtonj);
		
		imageButtons = new ImageButton[]{num_0,num_1,num_2,num_3,num_4,num_5,num_6,num_7,
				num_8,num_9,num_x,num_j};
		
		openAnim = AnimationUtils.loadAnimation(activity, R.anim.rotate);
		openAnim.setFillAfter(true); //确保menu旋转结束后保持状态
		
		closeAnim = AnimationUtils.loadAnimation(activity, R.anim.rotate_close);
		upAnim = AnimationUtils.loadAnimation(activity, R.anim.up);
		downAnim = AnimationUtils.loadAnimation(activity, R.anim.down);
		inAnim = AnimationUtils.loadAnimation(activity,R.anim.left_in);
		outAnim = AnimationUtils.loadAnimation(activity,R.anim.left_out);
		pressAnim = AnimationUtils.loadAnimation(activity,R.anim.scale);
		
		myScroll = (MyScroll)findViewById(R.id.myScroll1);
		menu = (ImageButton)findViewById(R.id.btn_menu);
		layout = (RelativeLayout)findViewById(R.id.RelativeLayout1);
		re_main = (RelativeLayout)findViewById(R.id.re_main);
		re_main.setOnTouchListener(onTouchListener);
		re_bottom = (RelativeLayout)findViewById(R.id.re_bottom);
		
		mylist = (ListView)findViewById(R.id.mylist);
		mylist.setOnItemClickListener(itemClickListener);
		// The header is list position 0, which is why the item click handler subtracts 1 to index
		// the data lists.
		headView = getLayoutInflater().inflate(R.layout.head, null);
		mylist.addHeaderView(headView);
		rank_tv = (TextView)findViewById(R.id.rank_tv);
		demo_tv = (TextView)findViewById(R.id.demo_tv);
		mymusic_tv = (TextView)findViewById(R.id.mymusic_tv);
		myrecord_tv = (TextView)findViewById(R.id.myrecord_tv);
		mysearch_tv = (TextView)findViewById(R.id.mysearch_tv);
		
		et_search = (EditText)findViewById(R.id.et_search);
		et_search.setOnEditorActionListener(actionListener);
		
		rank_tv.setOnClickListener(listener);
		demo_tv.setOnClickListener(listener);
		mymusic_tv.setOnClickListener(listener);
		myrecord_tv.setOnClickListener(listener);
		mysearch_tv.setOnClickListener(listener);
		
		head_title = (TextView)headView.findViewById(R.id.tv_title);
		btn_refresh = (ImageButton)headView.findViewById(R.id.btn_refresh);
		
		//谱子翻译区
		et_gechi = (MyEditText)findViewById(R.id.et_gechi);
		btn_delete = (ImageButton)findViewById(R.id.btn_delete);
		btn_delete.setOnLongClickListener(longClickListener);
		
		main_title = (TextView)findViewById(R.id.main_title);
		
		//SharedPreferences
		sharedPreferences = getSharedPreferences("piano_songs", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		
		sharedPreferences2 = getSharedPreferences("piano", Context.MODE_PRIVATE);
		editor2 = sharedPreferences2.edit();
		
		//属性
		windowWidth = CommonHelper.getWindowWidth(activity);
		// The container is three window widths wide so myScroll has room to move the drawer, while
		// re_main stays exactly one window wide.
		ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
		layoutParams.width = windowWidth * 3;
		layout.setLayoutParams(layoutParams);
		
		ViewGroup.LayoutParams re_layoutParams = re_main.getLayoutParams();
		re_layoutParams.width = windowWidth;
		re_main.setLayoutParams(re_layoutParams);
		
		
		popMenu = getLayoutInflater().inflate(R.layout.pop_menu, null);
		popupWindow = new PopupWindow(popMenu,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable together with outside-touchable lets taps outside the popup close
		// it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		
		// Posted so it runs after the first layout pass; before that re_bottom.getWidth() returns
		// 0 and the drawer would move by nothing.
		myScroll.post(new Runnable() {

			@Override
			public void run() {
				myScroll.rightNow(windowWidth);
				drawerWidth = re_bottom.getWidth();
			}
		});
	}
	
	//打开菜单
	public void openMenu(View view){
		if(myScroll.isOpen){
			myScroll.right(drawerWidth,re_bottom,outAnim);
			menu.startAnimation(closeAnim);
		}else{
			initRect();
			isJ=false;isX=false;
			myScroll.right(-drawerWidth,re_bottom,outAnim);
			menu.startAnimation(openAnim);
		}
	}
	
	public void openMore(View view){
		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(view);
	}
	
	public void openMusic(View view){
		// Trash is the default header icon; only the ranking swaps it to refresh, matching
		// refresh(), which reloads for the ranking and deletes everything for the other lists.
		btn_refresh.setImageResource(R.drawable.trash);
		switch (view.getId()) {
		case R.id.rank_tv:
			
			btn_refresh.setImageResource(R.drawable.refresh);
			fullRank();
			
			head_title.setText(rank_tv.getText());
			setVisibale(View.GONE,View.VISIBLE,outAnim,upAnim);
			break;
		case R.id.demo_tv:
			
			fullDemo();
			
			head_title.setText(demo_tv.getText());
			setVisibale(View.GONE,View.VISIBLE,outAnim,upAnim);
			break;
		case R.id.mymusic_tv:
			
			fullMyMusic();
			
			head_title.setText(mymusic_tv.getText());
			setVisibale(View.GONE,View.VISIBLE,outAnim,upAnim);
			break;
		case R.id.myrecord_tv:
			
			fullMyRecord();
			
			head_title.setText(myrecord_tv.getText());
			setVisibale(View.GONE,View.VISIBLE,outAnim,upAnim);
			break;
		case R.id.mysearch_tv:
			
			fullMySearch();
			break;
		default:
			break;
		}
	}
	
	public void back(View view){
		setVisibale(View.VISIBLE,View.GONE,inAnim,downAnim);
	}
	
	/**
	 * For the ranking, empties the list and refetches unless a fetch is already running; for any
	 * other list, asks for confirmation and then clears by listType, except the demos, which are
	 * kept.
	 */
	public void refresh(View view){
		if(listType==1){
			if(!isRank){
				songEntities.clear();
				rankAdapter.notifyDataSetChanged();
				new RankAsync().execute();
			}
		}else{
			new AlertDialog.Builder(activity)
			.setTitle("全部删除")
			.setPositiveButton("确定", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (listType) {
					case 2:
						CommonHelper.showComToast(activity, "试玩专辑不能被删除的喔！", R.drawable.no, Toast.LENGTH_SHORT);
						break;
					case 3:
						editor.clear();
						editor.commit();
						my_name.clear();
						my_music.clear();
						myAdapter.notifyDataSetChanged();
						CommonHelper.showComToast(activity, "我的收藏已全部清空！", R.drawable.yes, Toast.LENGTH_SHORT);
						break;
					case 4:
						// Removes the recording files on storage as well as the in-memory names,
						// so the next fullMyRecord finds nothing.
						CommonHelper.delAllFile("/sdcard/PianoPhone/rec");
						my_record.clear();
						recordAdapter.notifyDataSetChanged();
						CommonHelper.showComToast(activity, "我的原声已全部清空！", R.drawable.yes, Toast.LENGTH_SHORT);
						break;
					case 5:
						searchEntities.clear();
						searchAdapter.notifyDataSetChanged();
						break;
					default:
						break;
					}
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {}
			}).show();
		}
	}
	
	/**
	 * The ranking adapter is only ever created in RankAsync.onPostExecute, so the first call
	 * fetches from the server and later calls reuse the cached rows.
	 */
	public void fullRank(){
		listType = 1;
		if(rankAdapter==null){
			if(!isRank){
				new RankAsync().execute();
			}
		}else{
			mylist.setAdapter(rankAdapter);
		}
	}
	
	/**
	 * demo_name and demo_music are parallel arrays loaded once; the list click handler indexes
	 * both with the same row number.
	 */
	public void fullDemo(){
		listType = 2;
		if(demoAdapter==null){
			demo_name = getResources().getStringArray(R.array.demo_name);
			demo_music = getResources().getStringArray(R.array.demo_music);
			demoAdapter = new DemoAdapter(activity, Arrays.asList(demo_name), Arrays.asList(demo_music));
		}
		mylist.setAdapter(demoAdapter);
	}
	
	/**
	 * Rebuilds the favourites from every preference entry on each call, adding name and score at
	 * the same index so row i maps to my_name.get(i) and my_music.get(i). The order follows the
	 * map's key set.
	 */
	public void fullMyMusic(){
		listType = 3;
		my_music.clear();
		my_name.clear();
		Map<String, ?> maps = sharedPreferences.getAll();
		Set<String> key = maps.keySet();
		Iterator<String> it = key.iterator();
		while(it.hasNext()){
			String s = it.next();
			LogHelper.logText(s);
			my_name.add(s);
			my_music.add((String) maps.get(s));
		}
		myAdapter = new DemoAdapter(activity, my_name, my_music);
		mylist.setAdapter(myAdapter);
	}
	
	/**
	 * my_record is replaced with a new list of the folder's file names, and the click handler
	 * reads that same list, so row i plays dName plus my_record.get(i). A missing folder gives an
	 * empty adapter and a toast.
	 */
	public void fullMyRecord(){
		listType = 4;
		my_record.clear();
		File file = new File("/sdcard/PianoPhone/rec");
		if(file.exists()){
			my_record = new ArrayList<String>(Arrays.asList(file.list()));
			recordAdapter = new DemoAdapter(activity,my_record,new ArrayList<String>());
		}else{
			recordAdapter = new DemoAdapter(activity,new ArrayList<String>(),new ArrayList<String>());
			CommonHelper.showComToast(activity, "暂时还没有录音喔！",R.drawable.no, Toast.LENGTH_SHORT);
		}
		mylist.setAdapter(recordAdapter);
	}
	
	/**
	 * listType changes only when an earlier search has produced an adapter; otherwise the drawer
	 * stays on its current list.
	 */
	public void fullMySearch(){
		if(searchAdapter!=null){
			listType = 5;
			mylist.setAdapter(searchAdapter);
			
			head_title.setText(mysearch_tv.getText());
			setVisibale(View.GONE,View.VISIBLE,outAnim,upAnim);
		}else
			CommonHelper.showComToast(activity, "你可以尝试在搜索框找歌曲喔..", R.drawable.no, Toast.LENGTH_SHORT);
	}
	
	/**
	 * While composing (isMe) it removes the last character typed; while following a loaded score
	 * it removes the first character, the note at the front.
	 */
	public void delete(View view) {
		if (et_gechi.isMe) {
			int i = et_gechi.getText().length();
			et_gechi.delete(i - 1, i);
		} else {
			et_gechi.delete(0, 1);
		}
	}
	
	/**
	 * Hides or shows the five category labels and the list together, so the drawer shows either
	 * the categories or a song list, each with its own animation.
	 */
	public void setVisibale(int visibility,int listVisibility,Animation tvAnim,Animation listAnim){
		rank_tv.setVisibility(visibility);
		rank_tv.startAnimation(tvAnim);
		demo_tv.setVisibility(visibility);
		demo_tv.startAnimation(tvAnim);
		mymusic_tv.setVisibility(visibility);
		mymusic_tv.startAnimation(tvAnim);
		myrecord_tv.setVisibility(visibility);
		myrecord_tv.startAnimation(tvAnim);
		mysearch_tv.setVisibility(visibility);
		mysearch_tv.startAnimation(tvAnim);
		mylist.setVisibility(listVisibility);
		mylist.startAnimation(listAnim);
	}
	
	//初始化音频
	public void initSound(){
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 80);
		sounds[0] = soundPool.load(this, R.raw.aa, 1);
		sounds[1] = soundPool.load(this, R.raw.bb, 1);
		sounds[2] = soundPool.load(this, R.raw.cc, 1);
		sounds[3] = soundPool.load(this, R.raw.dd, 1);
		sounds[4] = soundPool.load(this, R.raw.ee, 1);
		sounds[5] = soundPool.load(this, R.raw.ff, 1);
		sounds[6] = soundPool.load(this, R.raw.gg, 1);
		sounds[7] = soundPool.load(this, R.raw.hh, 1);
		sounds[8] = soundPool.load(this, R.raw.ii, 1);
		sounds[9] = soundPool.load(this, R.raw.jj, 1);
		sounds[10] = soundPool.load(this, R.raw.a, 1);
		sounds[11] = soundPool.load(this, R.raw.b, 1);
		sounds[12] = soundPool.load(this, R.raw.c, 1);
		sounds[13] = soundPool.load(this, R.raw.d, 1);
		sounds[14] = soundPool.load(this, R.raw.e, 1);
		sounds[15] = soundPool.load(this, R.raw.f, 1);
		sounds[16] = soundPool.load(this, R.raw.g, 1);
		sounds[17] = soundPool.load(this, R.raw.h, 1);
		sounds[18] = soundPool.load(this, R.raw.i, 1);
		sounds[19] = soundPool.load(this, R.raw.j, 1);
		sounds[20] = soundPool.load(this, R.raw.aaa, 1);
		sounds[21] = soundPool.load(this, R.raw.bbb, 1);
		sounds[22] = soundPool.load(this, R.raw.ccc, 1);
		sounds[23] = soundPool.load(this, R.raw.ddd, 1);
		sounds[24] = soundPool.load(this, R.raw.eee, 1);
		sounds[25] = soundPool.load(this, R.raw.fff, 1);
		sounds[26] = soundPool.load(this, R.raw.ggg, 1);
		sounds[27] = soundPool.load(this, R.raw.hhh, 1);
		sounds[28] = soundPool.load(this, R.raw.iii, 1);
		sounds[29] = soundPool.load(this, R.raw.jjj, 1);
	}
	
	//开始录音
	public void startRec(final View view){
		if(isRec){
			isRec = false;
			((TextView)view).setText("录音");
			stopRecording();
			
			popupWindow.dismiss();
			
			final EditText editText = new EditText(activity);
			editText.setHint("请输入歌名！");
			editText.setTextColor(white);
			editText.setSingleLine(true);
			editText.setBackgroundResource(R.drawable.edit_blue_bg);
			new AlertDialog.Builder(activity)
			.setTitle("保存录音")
			.setView(editText)
			.setPositiveButton("确定", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String string = editText.getText().toString().trim();
					try{
						if(!string.equals("")){
							// mFileName still holds the path set when this recording started,
							// since only the start branch assigns it.
							File oldFile = new File(mFileName);
							File newFile = new File("/sdcard/PianoPhone/rec/"+string);
							oldFile.renameTo(newFile);
							CommonHelper.showComToast(activity, "已经保存录音文件！", R.drawable.yes, Toast.LENGTH_SHORT);
						}else{
							File file = new File(mFileName);
							if(file.exists()){
								file.delete();
							}
							CommonHelper.showComToast(activity, "这首是失败作品吧？", R.drawable.no, Toast.LENGTH_SHORT);
						}
					}catch(Exception e){}
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					File file = new File(mFileName);
					if(file.exists()){
						file.delete();
					}
				}
			}).show();
		}else{
			isRec = true;
			((TextView) view).setText("停止");
			mFileName = "/sdcard/PianoPhone/rec/"+CommonHelper.getDate("yyyyMMddHHmmss");
			startRecording(mFileName);
			CommonHelper.showComToast(activity, "开始录音咯...", R.drawable.start_rec, Toast.LENGTH_SHORT);
			popupWindow.dismiss();
		}
	}
	
	/**
	 * Any earlier recorder is stopped first. The setters run in the order MediaRecorder requires:
	 * source, format, encoder, then output file. If prepare fails, the recorder is released and
	 * cleared so stopRecording will not call stop on it.
	 */
	public void startRecording(String name) {
		stopRecording();
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(name);
		try {
			mRecorder.prepare();
		} catch (Exception e) {
			LogHelper.logText(e.toString());
			mRecorder.release();
			mRecorder = null;
			return;
		}
		mRecorder.start();
	}

	public void stopRecording() {
		if (mRecorder != null) {
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
		}
	}
	
	/**
	 * Acts as a toggle: when a player already exists, this call only releases it and does not
	 * start name. Errors from setDataSource or prepare are logged, and mPlayer is left holding the
	 * unprepared player.
	 */
	public void startPlaying(String name) {
		try {
			if (mPlayer == null) {
				CommonHelper.showComToast(activity,"开始播放录音...",R.drawable.yes, Toast.LENGTH_SHORT);		
				mPlayer = new MediaPlayer();
				mPlayer.setDataSource(name);
				mPlayer.prepare();
				mPlayer.start();
			} else {
				stopPlaying();
			}
		} catch (Exception e) {
			LogHelper.logText(e.toString());
		}
	}

	public void stopPlaying() {
		if (mPlayer != null) {
			CommonHelper.showComToast(activity,"暂停播放录音...",R.drawable.yes, Toast.LENGTH_SHORT);
			mPlayer.release();
			mPlayer = null;
		}
	}
	
	//播放声音
	public void playSound(int i) {
		// Plays sample sounds[i] at full left and right volume, priority 0, no loop, normal rate;
		// i must be 0 to 29.
		soundPool.play(sounds[i], 1, 1, 0, 0, 1); // 播放
	}
	
	//分享到微博
	public void shareWeibo(View view){
		// Plain-text share through the system chooser; the new-task flag lets the chosen app open
		// in its own task.
		Intent share_intent = new Intent();
		share_intent.setAction(Intent.ACTION_SEND);
		share_intent.setType("text/plain");
		share_intent.putExtra(Intent.EXTRA_SUBJECT,"电话钢琴" );
		share_intent.putExtra(Intent.EXTRA_TEXT,"我终于学会弹钢琴了，激动啊，哈哈，我用的是 @示例推荐号  的 #电话钢琴# ！");
		share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(share_intent, "分享"));
		popupWindow.dismiss();
	}
	
	/**
	 * Saves the current score as a favourite only when it has at least 25 characters after
	 * trimming. A title already in use is overwritten, because putString replaces the value under
	 * that key.
	 */
	public void keep(View view){
		final String string = et_gechi.getText().toString().trim();
		if(string.equals("")){
			CommonHelper.showComToast(activity, "空曲谱有啥用？", R.drawable.no, Toast.LENGTH_SHORT);
		}else if(string.length()<25){
			CommonHelper.showComToast(activity, "饿！这曲也太短了吧？", R.drawable.no, Toast.LENGTH_SHORT);
		}else{
			final EditText editText = new EditText(activity);
			editText.setHint("请输入歌名！");
			editText.setTextColor(white);
			editText.setSingleLine(true);
			editText.setBackgroundResource(R.drawable.edit_blue_bg);
			new AlertDialog.Builder(activity)
			.setTitle("收藏曲谱")
			.setView(editText)
			.setPositiveButton("确定", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String string2 = editText.getText().toString().trim();
					if(!string2.equals("")){
						editor.putString(string2, string);
						editor.commit();
						CommonHelper.showComToast(activity, "收藏成功！", R.drawable.yes, Toast.LENGTH_SHORT);
					}else{
						CommonHelper.showComToast(activity, "这是什么歌？", R.drawable.no, Toast.LENGTH_SHORT);
					}
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {}
			}).show();
		}
		popupWindow.dismiss();
	}
	
	/**
	 * Prefills the uploader name from the last upload. Both fields must be non-empty, and
	 * PostAsync receives them in the fixed order: uploader name, song title, score.
	 */
	public void post(View view){
		post_view = getLayoutInflater().inflate(R.layout.post_item, null);
		et_weibo = (EditText)post_view.findViewById(R.id.et_weibo);
		et_songname = (EditText)post_view.findViewById(R.id.et_songname);
		
		final String string = et_gechi.getText().toString().trim();
		
		et_weibo.setText(sharedPreferences2.getString("weibo", ""));
		if(string.equals("")){
			CommonHelper.showComToast(activity, "空曲谱有啥用？", R.drawable.no, Toast.LENGTH_SHORT);
		}else if(string.length()<25){
			CommonHelper.showComToast(activity, "饿！这曲也太短了吧？", R.drawable.no, Toast.LENGTH_SHORT);
		}else{
			new AlertDialog.Builder(activity)
			.setTitle("上传曲谱")
			.setView(post_view)
			.setPositiveButton("确定", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String weibo_name = et_weibo.getText().toString().trim();
					String song_name = et_songname.getText().toString().trim();
					if(weibo_name.length()>0 && song_name.length()>0){
						new PostAsync().execute(weibo_name,song_name,string);
					}else{
						CommonHelper.showComToast(activity, "让更多的朋友认识你好吗！", R.drawable.no, Toast.LENGTH_SHORT);
					}
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {}
			}).show();
		}
		popupWindow.dismiss();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		MobclickAgent.onResume(activity);
		
		// Returning to the activity always shows the keypad with the drawer closed and the
		// modifiers cleared.
		if(myScroll.isOpen){
			isJ=false;isX=false;
			myScroll.right(drawerWidth,re_bottom,outAnim);
			menu.startAnimation(closeAnim);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		
		MobclickAgent.onPause(activity);
		
		// Released without stop, then set to null so later stopRecording or stopPlaying calls skip
		// these objects.
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// Back closes an open drawer and consumes the key; only a back press with the drawer
		// closed reaches the default handling. Other keys return false.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(myScroll.isOpen){
				isJ=false;isX=false;
				myScroll.right(drawerWidth,re_bottom,outAnim);
				menu.startAnimation(closeAnim);
				b = true;
			}else{
				b = super.onKeyDown(keyCode, event);
			}
		}
		return b;
	}
	
	//监听歌谱搜索
	public TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Starts a search only on the Done action with non-empty text and no search already
			// running; returning false leaves the default editor handling in place.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				String string = et_search.getText().toString().trim();
				if (!string.equals("")) {
					if(!isSearch){
						listType = 5;
						head_title.setText(mysearch_tv.getText());
						setVisibale(View.GONE,View.VISIBLE,outAnim,upAnim);
						new SearchAsync().execute(string);
					}
				} else {
					CommonHelper.showComToast(activity, "亲，输入歌名喔！...", R.drawable.no, Toast.LENGTH_SHORT);
				}
			}
			return false;
		}
	};
	
	//各种监听
	public View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			openMusic(v);
		}
	};
	
	public View.OnLongClickListener longClickListener = new View.OnLongClickListener(){

		@Override
		public boolean onLongClick(View v) {
			// A long press on delete wipes the whole score and resets every key's highlight;
			// returning false does not consume the event.
			et_gechi.clearAll();
			et_gechi.clearButtonState(imageButtons);
			return false;
		}
	};
	
	/**
	 * Handles multi-touch by reading the pointer given by getActionIndex, so a second finger can
	 * hold x or j while another plays. Keys 10 and 11 set their modifier on down and clear it only
	 * when a pointer lifts inside the same rectangle. Returning true keeps the move events
	 * flowing.
	 */
	public View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getActionMasked();
			int index = event.getActionIndex();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				float x = event.getX(index);
				float y = event.getY(index);
				initRect(); //初始化按钮位置
				// Key 0 is handled here because isInArea scans only keys 1 to 9; it has no sample
				// and only writes or consumes the note.
				if(rects[0].contains(((int)x),(int)y)){
					if(et_gechi.isMe){
						et_gechi.append("0");
					}else{
						// Following a score: drops the front note, clears this key's highlight and
						// calls beginDemo on the keys again.
						et_gechi.delete(0, 1);
						imageButtons[0].setBackgroundColor(transparentColor);
						et_gechi.beginDemo(imageButtons);
					}
					imageButtons[0].startAnimation(pressAnim);
				}else if(rects[10].contains(((int)x),(int)y)){
					isX = true;
					imageButtons[10].startAnimation(pressAnim);
				}else if(rects[11].contains(((int)x),(int)y)){
					isJ = true;
					imageButtons[11].startAnimation(pressAnim);
				}else{
					isInArea(x,y);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				x = event.getX(index);
				y = event.getY(index);
				if(rects[10].contains(((int)x),(int)y)){
					isX = false;
				}else if(rects[11].contains(((int)x),(int)y)){
					isJ = false;
				}
				break;
			default:
				break;
			}
			switch (action) {
			case MotionEvent.ACTION_MOVE:
				try {
					// A leftward drag of more than 8 pixels closes an open drawer; for example, a
					// historical x of 120 against a current 100 gives 20. The exception thrown
					// when there is no history at that position is caught and logged.
					if(myScroll.isOpen&&event.getHistoricalX(index)-event.getX(index)>8){
						isJ=false;isX=false;
						myScroll.right(drawerWidth,re_bottom,outAnim);
						menu.startAnimation(closeAnim);
					}
				} catch (Exception e) {
					LogHelper.logText(e.toString());
				}
				break;
			default:
				break;
			}
			return true;
		}
	};
	
	//列表点击
	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			// Subtracts 1 because the header view takes position 0.
			final int i = position-1;
			switch (listType) {
			case 2:
				// Loads the chosen score and switches et_gechi out of composing mode, so key
				// presses consume the notes from the front; the drawer is then closed so the
				// keypad is visible.
				et_gechi.isMe = false;
				et_gechi.setText(demo_music[i]);
				main_title.setText(demo_name[i]);
				et_gechi.clearButtonState(imageButtons);
				et_gechi.beginDemo(imageButtons);
				if(myScroll.isOpen){
					isJ=false;isX=false;
					myScroll.right(drawerWidth,re_bottom,outAnim);
					menu.startAnimation(closeAnim);
				}
				break;
			case 3:
				et_gechi.isMe = false;
				et_gechi.setText(my_music.get(i));
				main_title.setText(my_name.get(i));
				et_gechi.clearButtonState(imageButtons);
				et_gechi.beginDemo(imageButtons);
				if(myScroll.isOpen){
					isJ=false;isX=false;
					myScroll.right(drawerWidth,re_bottom,outAnim);
					menu.startAnimation(closeAnim);
				}
				break;
			case 4:
				// Tapping a different row plays that recording; tapping the same row again stops
				// it and restores the title. The reset value matches no row.
				if(playingRecordIndex!=i){
					main_title.setText(my_record.get(i));
					startPlaying(dName+my_record.get(i));
					playingRecordIndex = i;
				}else{
					playingRecordIndex=10000;
					main_title.setText("PianoPhone");
					stopPlaying();
				}
				break;
			default:
				break;
			}
		}
	};
	
	//是否在区域内
	public void isInArea(float x,float y){
		for(int i=1;i<10;i++){
			if(rects[i].contains(((int)x),(int)y)){
				if(isX&&!isJ){
					if(et_gechi.isMe){
						et_gechi.append("*"+i);
					}else{
						// A modified note is two characters, prefix and digit, so both are
						// removed, and the modifier key's highlight is cleared as well.
						et_gechi.delete(0, 2);
						imageButtons[10].setBackgroundColor(transparentColor);
						imageButtons[i].setBackgroundColor(transparentColor);
						et_gechi.beginDemo(imageButtons);
					}
					playSound(i+10);
				}else if(!isX&&isJ){
					if(et_gechi.isMe){
						et_gechi.append("#"+i);
					}else{
						et_gechi.delete(0, 2);
						imageButtons[11].setBackgroundColor(transparentColor);
						imageButtons[i].setBackgroundColor(transparentColor);
						et_gechi.beginDemo(imageButtons);
					}
					playSound(i+20);
				}else{
					if(et_gechi.isMe){
						et_gechi.append(""+i);
					}else{
						et_gechi.delete(0, 1);
						imageButtons[i].setBackgroundColor(transparentColor);
						et_gechi.beginDemo(imageButtons);
					}
					playSound(i);
				}
				imageButtons[i].startAnimation(pressAnim);
				break;
			}
		}
	}
	
	//初始化Rect
	public void initRect(){
		if(!isRect){
			for(int i=0;i<12;i++){
				Rect rect = new Rect();
				imageButtons[i].getGlobalVisibleRect(rect);
				rects[i] = rect;
			}
			isRect = true;
		}
	}
	
	//加载资源异步
	class LoadingAsync extends AsyncTask<String, Integer, Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			initSound();
			// The result is unused; onPostExecute hides the splash whatever happens.
			return null;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			init();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			image_loading.setVisibility(View.GONE);
			image_loading.startAnimation(downAnim);
		}
	}
	
	//排行异步
	class RankAsync extends AsyncTask<String, Integer, Boolean>{
		// Filled off the UI thread and added to songEntities in onPostExecute.
		List<SongEntity> loaded = new ArrayList<SongEntity>();

		@Override
		protected Boolean doInBackground(String... params) {
			boolean result;
			try {
				// At most 100 songs are returned, ordered by lovecount, highest first.
				ParseQuery parseQuery = new ParseQuery("Songs");
				parseQuery.setLimit(100);
				parseQuery.orderByDescending("lovecount");
				List<ParseObject> parseObjects = parseQuery.find();
				SongEntity songEntity = null;
				for(ParseObject parseObject : parseObjects){
					songEntity = new SongEntity();
					songEntity.lovecount = parseObject.getInt("lovecount");
					songEntity.username = parseObject.getString("username");
					songEntity.song = parseObject.getString("song");
					songEntity.songname = parseObject.getString("songname");
					songEntity.iden = parseObject.getInt("iden");
					loaded.add(songEntity);
				}
				result = true;
			} catch (ParseException e) {
				isRank = false;
				e.printStackTrace();
				result = false;
			}
			return result;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// isRank blocks a second concurrent load from fullRank and refresh.
			isRank = true;
			alertDialog.show();
		}
		
		/**
		 * Runs on the UI thread. refresh() clears songEntities before a reload, so the list ends
		 * up with only the new rows. On failure loaded stays empty, and an empty list is shown.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			isRank = false;
			songEntities.addAll(loaded);
			// The adapter is rebuilt each time and receives the keypad views and drawer objects it
			// needs to act on a row.
			rankAdapter = new RankAdapter(activity,songEntities,alertDialog,et_gechi,
					main_title,re_bottom,myScroll,menu,drawerWidth,closeAnim,outAnim,imageButtons);
			mylist.setAdapter(rankAdapter);
			alertDialog.dismiss();
		}
	}
	
	//搜索异步
	class SearchAsync extends AsyncTask<String, Integer, Boolean>{
		// Filled off the UI thread and added to searchEntities in onPostExecute.
		List<SongEntity> found = new ArrayList<SongEntity>();

		@Override
		protected Boolean doInBackground(String... params) {
			boolean result;
			try {
				ParseQuery parseQuery = new ParseQuery("Songs");
				parseQuery.setLimit(100);
				// Matches titles that contain the typed text, not only exact titles; up to 100
				// results, most loved first.
				parseQuery.whereContains("songname", params[0]);
				parseQuery.orderByDescending("lovecount");
				List<ParseObject> parseObjects = parseQuery.find();
				SongEntity songEntity = null;
				for(ParseObject parseObject : parseObjects){
					songEntity = new SongEntity();
					songEntity.lovecount = parseObject.getInt("lovecount");
					songEntity.username = parseObject.getString("username");
					songEntity.song = parseObject.getString("song");
					songEntity.songname = parseObject.getString("songname");
					songEntity.iden = parseObject.getInt("iden");
					found.add(songEntity);
				}
				result = true;
			} catch (ParseException e) {
				isSearch = false;
				e.printStackTrace();
				result = false;
			}
			return result;
		}
		/**
		 * Clears the previous results before the new query, so an earlier match cannot stay on
		 * screen while this one runs.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isSearch = true;
			alertDialog.show();
			if(searchAdapter!=null){
				searchEntities.clear();
				searchAdapter.notifyDataSetChanged();
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			isSearch = false;
			searchEntities.addAll(found);
			searchAdapter = new RankAdapter(activity, searchEntities,alertDialog,et_gechi,
					main_title,re_bottom,myScroll,menu,drawerWidth,closeAnim,outAnim,imageButtons);
			mylist.setAdapter(searchAdapter);
			alertDialog.dismiss();
			// An empty result still installs the adapter, so the list shows empty along with the
			// toast.
			if(searchAdapter.isEmpty()){
				CommonHelper.showComToast(activity, "搜不到歌曲，请调整搜索词！", R.drawable.no, Toast.LENGTH_SHORT);
			}
		}
	}
	
	//上传异步任务
	class PostAsync extends AsyncTask<String, Integer, Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			boolean result;
			try {
				// The name is saved before the upload is attempted, so post() prefills it next
				// time even if the save fails.
				editor2.putString("weibo", params[0]);
				editor2.commit();
				ParseObject parseObject = new ParseObject("Songs");
				parseObject.put("username", params[0]);
				parseObject.put("songname", params[1]);
				parseObject.put("song", params[2]);
				// A new upload starts with no likes; iden, one more than the count of Songs, tells
				// it apart for loves and comments.
				parseObject.put("lovecount", 0);
				parseObject.put("iden", new ParseQuery("Songs").count() + 1);
				// The save call blocks, which is why it runs in doInBackground; a ParseException
				// from it or from count() reports failure in onPostExecute.
				parseObject.save();
				result = true;
			} catch (ParseException e) {
				e.printStackTrace();
				result = false;
			}
			return result;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			alertDialog.show();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result){
				CommonHelper.showComToast(activity, "上传成功！", R.drawable.yes, Toast.LENGTH_SHORT);
			}else{
				CommonHelper.showComToast(activity, "上传失败，请重试！", R.drawable.no, Toast.LENGTH_SHORT);
			}
			alertDialog.dismiss();
		}
	}
	
	//创建ActionBar
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_piano, menu);
		return true;
	}

	//给ActionBar添加监听事件
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The feedback listener is registered before the feedback screen opens, so its reset and
		// submit callbacks apply to that screen.
		switch (item.getItemId()) {
		case R.id.menu_fb:
			UMFeedbackService.setFeedBackListener(feedBackListener);
			UMFeedbackService.openUmengFeedbackSDK(this);
			break;
		case R.id.menu_about:
			CommonHelper.intentToActivity(activity, AboutActivity.class, null);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * onResetFB refills the qqText field from the stored contact map. onSubmitFB stores the
	 * field's text as the "qq" contact, with an empty remark map, only when its trimmed length is
	 * 5 to 10 characters inclusive; otherwise it shows a toast and stores nothing.
	 */
	FeedBackListener feedBackListener = new FeedBackListener(){

		@Override
		public void onResetFB(Activity activity, Map<String, String> contactMap,Map<String, String> remarkMap) {
			EditText qqText = (EditText)activity.findViewById( R.id.feedback_qq);
			if(contactMap!=null){
				qqText.setText(contactMap.get("qq"));
			}
		}

		@Override
		public void onSubmitFB(Activity activity) {
			EditText qqText = (EditText) activity.findViewById( R.id.feedback_qq);
			if(qqText.getText().toString().trim().length()>=5&&qqText.getText().toString().trim().length()<=10){
			Map<String,String> contactMap= new HashMap<String, String>();
			contactMap.put("qq", qqText.getText().toString());
			UMFeedbackService.setContactMap(contactMap);
			
				Map<String,String> remarkMap= new HashMap<String, String>();
				
				UMFeedbackService.setRemarkMap(remarkMap);
			}else{
				CommonHelper.showComToast(activity, "请输入4-10位的QQ号码！", R.drawable.no, Toast.LENGTH_SHORT);
			}

		}};
}
