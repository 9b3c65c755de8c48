/*
 * Runs a daily sign-in task either as a phone shake or as an ad panel, chosen by the "type" intent
 * extra, and shows past rewards on a row of seven day buttons. onCreate reads the task extras,
 * builds the views and registers the accelerometer only for "shake". onResume fetches the sign-in
 * records with GetTaskDetailTask, which fills the buttons and sets currentSize. A strong shake, or
 * an ad click or overlay, starts doTask, whose onPostExecute hides the shake image or ad panel,
 * shows the outcome on mSuccessBtn and marks the button slot at currentSize.
 */
package com.smart.freecall.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.domob.android.ads.DomobAdEventListener;
import cn.domob.android.ads.DomobAdManager;
import cn.domob.android.ads.DomobAdView;

import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;
import com.smart.freecall.R;
import com.smart.freecall.domain.Identity;
import com.smart.freecall.domain.TaskInfo;
import com.smart.freecall.exception.FreeCallException;
import com.smart.freecall.util.Constant;
import com.smart.freecall.util.RequestManager;

import java.io.IOException;
import java.util.List;

/**
 * Description：摇一摇任务与广告任务合并到一起了， 
 * 摇一摇界面显示振动摇一摇图片；广告任务界面显示广告，暂时只集成了Inmobi和Domob
 */
public class SignTaskActivity extends BaseActivity implements View.OnClickListener, SensorEventListener {

	AnimationDrawable animationDrawable;

	//7个天数按钮
	private Button dayBtn1;
	private Button dayBtn2;
	private Button dayBtn3;
	private Button dayBtn4;
	private Button dayBtn5;
	private Button dayBtn6;
	private Button dayBtn7;
	/**
	 * Parallel to textViews and bgRid: index i is day slot i (0 to 6), and all three arrays are
	 * read with the same index.
	 */
	private Button[] btns;

	/**
	 * Shows the outcome text; every result path of doTask and each ad-failure callback makes it
	 * visible.
	 */
	private Button mSuccessBtn;
	
	//按钮的状态背景，天数未必连续，
	private int[] bgRid = new int[]{R.drawable.sign_1,R.drawable.sign_2,R.drawable.sign_3,R.drawable.sign_4,
			R.drawable.sign_5,R.drawable.sign_6,R.drawable.sign_7};
	//按钮中上面的文字，天数未必连续
	private TextView dayTextView1;
	private TextView dayTextView2;
	private TextView dayTextView3;
	private TextView dayTextView4;
	private TextView dayTextView5;
	private TextView dayTextView6;
	private TextView dayTextView7;
	private TextView[] textViews;

	//标记按钮的个数
	private int currentSize = 0;
	
	//advertise显示
	private IMAdView mInmobiView;//inmobi的类
	private IMAdRequest mAdRequest;//inmobi广告请求
	//布局中的广告显示层
	private LinearLayout signView;
	//提示
	private TextView mAdvTipView;
	//广告平台，inmobi或domob
	private String adv_id;

	//任务类型，是广告点击还是摇一摇
	private String type;
	//任务ID、任务内容ID 、任务标题和简介
	private String task_id;
	private String task_content_id;
	private String task_title;
	private String task_intro;
	//任务标题和简介显示
	private TextView mTaskTitleView;
	private TextView mTaskIntroView;

	//摇一摇签到请求是否已发出，摇一摇时需先判断此boolean值
	private boolean isLoading;

	/**
	 * The activity itself, used as the click listener, ad view context and argument to back().
	 */
	private SignTaskActivity context;
	private Button view_back;

	//摇一摇图片及动画
	private ImageView shakeView;
	/**
	 * Loaded in initUI, started when a shake is detected and cleared in doTask's onPostExecute.
	 */
	Animation shakeAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.act_task_sign);
		Intent mIntent = getIntent();
		// If there is no intent, every task field stays null, so initUI takes the shake branch but
		// the accelerometer is never registered.
		if(mIntent!=null){
			type = mIntent.getStringExtra("type");
			task_id = mIntent.getStringExtra("task_id");
			adv_id  = mIntent.getStringExtra("adv_id");
			task_content_id = mIntent.getStringExtra("task_content_id");
			task_intro = mIntent.getStringExtra("task_intro");
			task_title = mIntent.getStringExtra("task_title");
		}
		// Runs before the sensor is registered, so shakeView and shakeAnimation exist before the
		// first sensor event can use them.
		initUI();
		//注册传感器
		if(		type!=null && "shake".equals(type))
		initSensorManager();
	}

	@Override
	public void onResume(){
		// Runs on every return to the screen, so the day records are fetched again each time.
		super.onResume();
		//获取任务的履行状况 
		new GetTaskDetailTask().execute();
	}
 
	private void initUI(){
		view_back = (Button) findViewById(R.id.bind_back);
		view_back.setOnClickListener(context);
		shakeView = (ImageView)findViewById(R.id.sign_shake);
		shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_rotate);
		signView = (LinearLayout)findViewById(R.id.sign_adv);
		mAdvTipView = (TextView) findViewById(R.id.sign_adv_tip);
		// For "adv" only the ad container is shown; an adv_id other than the two handled leaves
		// the container empty with its tip still visible.
		if("adv".equals(type)){//面板广告
			signView.setVisibility(View.VISIBLE);
			shakeView.setVisibility(View.GONE);
			if("inmobi".equals(adv_id)){
				initInmobiView();
			}else if("domob".equals(adv_id)){
				initDomobAd();
			}
		}else{//摇一摇
			// Every type other than "adv", null included, shows the shake image.
			shakeView.setVisibility(View.VISIBLE);
			signView.setVisibility(View.GONE);
		}
		//显示状态
		mSuccessBtn = (Button)findViewById(R.id.sign_success);
		//领取状态的标题
		dayTextView1 = ((TextView)findViewById(R.id.task_title_1));
		dayTextView2= ((TextView)findViewById(R.id.task_title_2));
		dayTextView3= ((TextView)findViewById(R.id.task_title_3));
		dayTextView4 = ((TextView)findViewById(R.id.task_title_4));
		dayTextView5 = ((TextView)findViewById(R.id.task_title_5));
		dayTextView6 = ((TextView)findViewById(R.id.task_title_6));
		dayTextView7 = ((TextView)findViewById(R.id.task_title_7));
		
		textViews = new TextView[]{ dayTextView1,dayTextView2,dayTextView3,
				dayTextView4, dayTextView5,dayTextView6, dayTextView7};
		//按钮背景
		dayBtn1 = (Button)findViewById(R.id.task_button_1);
		dayBtn2= (Button)findViewById(R.id.task_button_2);
		dayBtn3= (Button)findViewById(R.id.task_button_3);
		dayBtn4= (Button)findViewById(R.id.task_button_4);
		dayBtn5= (Button)findViewById(R.id.task_button_5);
		dayBtn6= (Button)findViewById(R.id.task_button_6);
		dayBtn7= (Button)findViewById(R.id.task_button_7);
		btns = new Button[]{dayBtn1,dayBtn2,dayBtn3,dayBtn4,dayBtn5,dayBtn6,dayBtn7};
		//标题显示
		mTaskTitleView = (TextView)findViewById(R.id.sign_in_task_title);
		// An empty or missing title keeps the layout's default text; the intro below follows the
		// same rule.
		if(task_title!=null&&!"".equals(task_title))
			mTaskTitleView.setText(task_title);
		//简介显示
		mTaskIntroView = (TextView)findViewById(R.id.sign_tip);
		if(task_intro!=null&&!"".equals(task_intro))
			mTaskIntroView.setText(task_intro);
	}

	@Override
	public void onDestroy() {
		// The sensor manager is only created for shake tasks, so it is null otherwise.
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
		super.onDestroy();
	}

	/**
	 * 以下是摇一摇内容
	 */
	private SensorManager mSensorManager = null;
	private Vibrator mVibrator = null;
	/**
	 * Attached to the ad view in initInmobiView.
	 */
	private IMAdListener mIMAdListener = new IMAdListener() {

		@Override
		public void onShowAdScreen(IMAdView adView) {}

		@Override
		public void onDismissAdScreen(IMAdView adView) {}

		@Override
		public void onAdRequestCompleted(IMAdView adView) {
			if(mAdvTipView.getVisibility()!=View.GONE){
				mAdvTipView.setVisibility(View.GONE);
			}
		}

		/**
		 * 广告点击回调，表明用户已经离开应用
		 */
		@Override
		public void onLeaveApplication(IMAdView adView) {
			// Leaving the app through the ad counts as doing the task; this path is not gated by
			// isLoading, so each such event sends a request.
			new doTask().execute();
		}

		@Override
		public void onAdRequestFailed(IMAdView adView,IMAdRequest.ErrorCode errorcode) {
			// On a load failure the panel is replaced by a failure message and no task request is
			// sent.
			signView.setVisibility(View.GONE);
			mSuccessBtn.setVisibility(View.VISIBLE);
			mSuccessBtn.setText("加载广告失败，签到未成功");
		}
	};

	private void initSensorManager() {
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		mSensorManager.registerListener(this,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Once isLoading is set it is never cleared in this class, so at most one shake request is
		// sent per activity instance.
		if(!isLoading){
			int sensorType = event.sensor.getType();
			float[] values = event.values;
			if (sensorType == Sensor.TYPE_ACCELEROMETER) {
				// Event values are in m/s²; resting gravity is about 9.8, so only a jolt over 14
				// on any axis counts. For example, (3, 15.2, 9.1) triggers because of the y value.
				if ((Math.abs(values[0]) > 14 || Math.abs(values[1]) > 14 || Math
						.abs(values[2]) > 14) && !isLoading) {
					shakeView.startAnimation(shakeAnimation);
					mVibrator.vibrate(100);
					// Set before the request starts, so further shake events during the request
					// are ignored.
					isLoading = true;
					new doTask().execute();
				}
			}
		}
	}

	private class doTask extends AsyncTask<Void,Void,Identity>{
		@Override
		protected Identity doInBackground(Void... params) {
			Identity resp = null;
			try {
				// Any caught exception is logged and leaves resp null, which onPostExecute shows
				// as a failed sign-in.
				resp = RequestManager.doTask(task_id, null, task_content_id);
			}catch(IllegalStateException e){
				e.printStackTrace();
			} catch (FreeCallException e) {
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
			}finally{
				// For ad tasks this one-second pause runs even after a failure, so the result
				// reaches the UI at least a second later.
				if("adv".equals(type)){
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			return resp;
		}

		@Override
		protected void onPostExecute(Identity result) {
			super.onPostExecute(result);
			//先清除摇一摇动画和隐藏自定义的广告View
			if("shake".equals(type)){
				shakeView.clearAnimation();
				shakeView.setVisibility(View.GONE);
			}else if("adv".equals(type)){
				signView.setVisibility(View.GONE);
			}
			if(result!= null){//网络返回正确,判断code
				// Code "0" means the reward was granted; any other code is shown as already signed
				// in today.
				if("0".equals(result.getCode())){//发放奖励成功，显示签到成功以及奖励
					mSuccessBtn.setVisibility(View.VISIBLE);
					String award = result.getAward();
					//防止返回中没有award
					if(award!=null&&!"".equals(award)){
						mSuccessBtn.setText("今天签到成功，奖励"+award);
						//目前显示7个按钮，如果超过7个则不管
						if(currentSize<7){
							btns[currentSize].setBackgroundResource(bgRid[currentSize]);
							textViews[currentSize].setText(award);
						}
					}else{
						mSuccessBtn.setText("今天已经签过到，明天继续哦！");
					}
				}else{//网络返回签到错误，显示今天已签到
					mSuccessBtn.setVisibility(View.VISIBLE);
					mSuccessBtn.setText("今天已经签过到，明天继续哦！");
				}
			}else{//网络请求失败
				mSuccessBtn.setVisibility(View.VISIBLE);
				mSuccessBtn.setText("今天签到失败");
			}
		}
		
	}

	/**
	 * 根据服务器返回的签到记录设置按钮背景和文字
	 * @param recordList 从服务器返回的数据
	 */
	void initDaysStatus(List<String> recordList){
		// A null list leaves buttons and currentSize unchanged.
		if(recordList!=null){
			int size = recordList.size();
			// Holds the full count even past seven: with 9 records, seven buttons are filled and
			// currentSize is 9, so doTask later skips the button update.
			currentSize = size;
			//目前显示7个按钮，如果超过7个则不管
			for(int i=0;i<size&&i<btns.length;i++){
				btns[i].setBackgroundResource(bgRid[i]);
				textViews[i].setText(recordList.get(i));
			}
		}
	}
	void initDomobAd(){
		// A 300x250 ad using the app and placement ids from Constant.
		final DomobAdView mAdview300x250 = new DomobAdView(this, Constant.DOMOB_APPID,
				Constant.DOMOB_PLACE_ID, "300x250");
		mAdview300x250.setAdEventListener(new DomobAdEventListener() {
			@Override
			public void onDomobAdReturned(DomobAdView adView) {
				if(mAdvTipView.getVisibility()!=View.GONE){
					mAdvTipView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onDomobAdOverlayPresented(DomobAdView adView) {
				// Showing the ad overlay starts the sign-in request.
				new doTask().execute();
			}

			@Override
			public void onDomobAdOverlayDismissed(DomobAdView adView) {}

			@Override
			public void onDomobAdFailed(DomobAdView adView, DomobAdManager.ErrorCode errorCode) {
				signView.setVisibility(View.GONE);
				mSuccessBtn.setVisibility(View.VISIBLE);
				mSuccessBtn.setText("加载广告失败，签到未成功");
			}

			@Override
			public void onDomobAdClicked(DomobAdView adView) {}

			@Override
			public Context onDomobAdRequiresCurrentContext() {
				// Gives the ad SDK this activity as its current context.
				return SignTaskActivity.this;
			}

			@Override
			public void onDomobLeaveApplication(DomobAdView adView) {}});

		signView.addView(mAdview300x250);
	}

	void initInmobiView(){
		//创建inmobi广告View
		mInmobiView = new IMAdView(context,10,Constant.INMOBI_APPID);
		mAdRequest = new IMAdRequest();
		mAdRequest.setTestMode(false);
		mInmobiView.setIMAdRequest(mAdRequest);
		mInmobiView.loadNewAd(mAdRequest);
		mInmobiView.setIMAdListener(mIMAdListener);
		signView.addView(mInmobiView);
	}

	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		switch(viewid){
		case R.id.bind_back://退出
			back(context);
			break;
		}
	}

	/**
	 * 实现监听前进后退处理方法
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back is always routed to back(context) and never passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {//监听返回键
			back(context);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private class GetTaskDetailTask extends AsyncTask<Void,Void,TaskInfo>{
		@Override
		protected TaskInfo doInBackground(Void... params) {
			try {
				// Returns null after any caught exception, and onPostExecute then leaves the
				// buttons unchanged.
				return RequestManager.getTaskDetail(task_id, task_content_id);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (FreeCallException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(TaskInfo result) {
			super.onPostExecute(result);
			// Only code "0" with a non-null record list updates the buttons.
			if(result!=null&&"0".equals(result.getCode())){
				List<String> recordList = result.getRecordList();
				if(recordList!=null)
				initDaysStatus(recordList);
			}
		}
	}

}
