/*
 * Listens for a numeric code sent as sound and reports it, together with the phone's position, to
 * the server. onCreate starts the Baidu location client; the first fix stores latitude and
 * longitude, starts SinVoice recognition for TOKEN_LEN tokens, and stops location. Recognition
 * callbacks post messages to RegHandler, which collects the characters in mRecgs and at the end
 * decodes them and passes the text to initData. initData submits only a five-character numeric
 * code and finishes the activity when the server answers "0". A 20-second GO_HOME message
 * scheduled in onResume stops recognition and closes the screen, and onPause cancels it.
 */
package com.bralevo.guard.android.teacher.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bralevo.guard.android.teacher.MyApplication;
import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.ui.GifView;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.StringUtils;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.libra.sinvoice.LogHelper;
import com.libra.sinvoice.SinVoicePlayer;
import com.libra.sinvoice.SinVoiceRecognition;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class PengPengActivity extends UIFragmentActivity implements
		SinVoiceRecognition.Listener, SinVoicePlayer.Listener, View.OnClickListener {
	private SinVoiceRecognition mRecognition;
	private static final String TAG = "PengPengActivityxx";
	private TextView mRecognisedTextView;
	private String mSdcardPath;
	/**
	 * Only the length of this array, 6, is used: it becomes the token count passed to
	 * mRecognition.start.
	 */
	private static final int[] TOKENS = { 32, 32, 32, 32, 32, 32 };
	private static final int TOKEN_LEN = TOKENS.length;
	private boolean mIsReadFromFile;
	private static final int MSG_SET_RECG_TEXT = 1;
	private static final int MSG_RECG_START = 2;
	private static final int MSG_RECG_END = 3;
	/**
	 * RegHandler is created in onCreate on the main thread, so recognition events reach the
	 * character buffer and the text view there, as messages.
	 */
	private Handler mHanlder;
	private static final int MSG_PLAY_TEXT = 4;
	private static final int GO_HOME = 1000;
	private GifView gif1;

	static {
		// Loads the native sinvoice library once, when the class is first initialized, so it is in
		// place before onCreate creates the recognizer.
		System.loadLibrary("sinvoice");
		LogHelper.d(TAG, "sinvoice jnicall loadlibrary");
	}

	private PowerManager.WakeLock mWakeLock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_peng);
		//开启定位服务
		startLocation();
		TextView tv = (TextView) findViewById(R.id.title_textView);
		tv.setText("碰一碰");
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		mIsReadFromFile = false;
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A screen-dim wake lock keeps the screen on while listening; it is acquired in onResume
		// and released in onPause, so each acquire has a matching release.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, TAG);
		mSdcardPath = Environment.getExternalStorageDirectory().getPath();
		initView();
		mRecognition = new SinVoiceRecognition();
		mRecognition.init(this);
		mRecognition.setListener(this);
		mRecognisedTextView = (TextView) findViewById(R.id.regtext);
		mHanlder = new RegHandler(this);
	}
	
	/**
	 * Text forms of the coordinates, sent as y and x by initData; they are always set before any
	 * code can be sent, because only the location callback starts recognition.
	 */
	private String latitude, longitude;
	public MyLocationListenner myListener = new MyLocationListenner();
	private LocationClient mLocClient;
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		/**
		 * Runs for every fix the client reports, but isFirstLoc lets only the first one start
		 * recognition and stop the client.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				latitude=location.getLatitude() + "";
				longitude=location.getLongitude() + "";
				Log.d("PengPengActivity", "--------------获取到的经度是:"+longitude);
				Log.d("PengPengActivity", "--------------获取到的纬度是:"+latitude);
				// 首次定位后开始声波识别
				if (isFirstLoc && location != null) {
					isFirstLoc = false;
					mRecognition.start(TOKEN_LEN, mIsReadFromFile);
					//停止定位，只为获取到经纬度
					mLocClient.stop();
				}
			}
		}
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	public void startLocation(){
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setIsNeedAddress(true);
		// Requests a fix every 10000 ms (10 s); in practice the first fix stops the client.
		option.setScanSpan(10000);
		option.setNeedDeviceDirect(false);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	
	boolean isFirstLoc = true;// 是否首次定位
	public void initView() {
		gif1 = (GifView) findViewById(R.id.gif1);
		gif1.setMovieResource(R.raw.u6);
	}

	/**
	 * Separate from mHanlder; it handles only the GO_HOME timeout.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GO_HOME:
				Log.d("PengPengActivity", "---GO_HOME Message has been send---");
				mRecognition.stop();
				Toast.makeText(PengPengActivity.this, "识别失败，请重试", Toast.LENGTH_SHORT)
						.show();
				finish();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void onResume() {
		super.onResume();
		mWakeLock.acquire();
		// 20000 ms gives location and recognition 20 seconds to finish before the failure toast
		// and finish().
		mHandler.sendEmptyMessageDelayed(GO_HOME, 20000);
	}

	@Override
	public void onPause() {
		super.onPause();
		mWakeLock.release();
		mHandler.removeMessages(GO_HOME);
		mRecognition.stop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler.removeMessages(GO_HOME);
		// The first fix may already have stopped the client; this stops it in case no fix arrived.
		mLocClient.stop();
		mRecognition.uninit();
	}

	public void initData(String s) {
		Log.d("PengPengActivity", "-------initData");
		// Only an exact five-character code that StringUtils.isNumber accepts is sent: "12345" is
		// posted as touchID, while "1234" or "123456" shows the failure toast.
		if (s.length() == 5 && StringUtils.isNumber(s)) {
			// 获取请求参数对象
			RequestParams params = new RequestParams();
			params.put("touchID", s);
			// address is read from the application singleton, not from this activity's location
			// fix.
			params.put("address", MyApplication.getInstance().address);
			params.put("y", latitude);
			params.put("x", longitude);
			HttpUtil.startHttp(PengPengActivity.this,
					"http://203.0.113.10:8080/weishi/action//teacher/sweep", params,
					new HttpUtil.HttpCallBack() {

						@Override
						public void onOk(JSONObject obj) {
							final String code = obj.optString("code");
							final String message = obj.optString("msg");
							final JSONObject data = obj.optJSONObject("data");
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// Success closes the screen, "-999" goes to toLogin, and other
									// codes show the server's msg.
									if (code.equals("0")) {
										finish();
									} else if (code.equals("-999")) {
										toLogin();
									} else {
										ToastUtil.MyToast(
												PengPengActivity.this, message);
									}
								}
							});
						}

						// Nothing is shown on failure; the screen stays open until the pending
						// GO_HOME timeout closes it.
						@Override
						public void onFail() {
						}
					});
		} else {
			Toast.makeText(PengPengActivity.this, "识别失败", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onSinVoiceRecognitionStart() {
		mHanlder.sendEmptyMessage(MSG_RECG_START);
	}

	@Override
	public void onSinVoiceRecognition(char ch) {
		Log.d("PengPengActivity", "-------onSinVoiceRecognition          =" + ch);
		// The character travels in arg1, and RegHandler casts it back to char.
		mHanlder.sendMessage(mHanlder.obtainMessage(MSG_SET_RECG_TEXT, ch, 0));
	}

	@Override
	public void onSinVoiceRecognitionEnd(int result) {
		Log.d("PengPengActivity", "-------onSinVoiceRecognitionEnd      " + result);
		mHanlder.sendMessage(mHanlder.obtainMessage(MSG_RECG_END, result, 0));
	}

	@Override
	public void onSinVoicePlayStart() {
		LogHelper.d(TAG, "start play");
	}

	@Override
	public void onSinVoicePlayEnd() {
		LogHelper.d(TAG, "stop play");
	}

	@Override
	public void onSinToken(int[] token) {
	}

	/**
	 * Inner, non-static class, so it works directly on the activity's mRecgs and mRecgCount and
	 * calls its initData; mAct is used for the text view.
	 */
	private class RegHandler extends Handler {
		private PengPengActivity mAct;
		private StringBuilder mTextBuilder = new StringBuilder();

		public RegHandler(PengPengActivity act) {
			mAct = act;
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_SET_RECG_TEXT:
				Log.d("PengPengActivity", "-------MSG_SET_RECG_TEXT   =" + msg.arg1);
				char ch = (char) msg.arg1;
				// Holds at most 100 characters; any that arrive after mRecgs.length is reached are
				// dropped.
				if (mRecgCount < mRecgs.length) {
					mRecgs[mRecgCount++] = ch;
				}
				break;

			case MSG_RECG_START:
				Log.d("PengPengActivity", "-------MSG_RECG_START");
				// Each new recognition starts from an empty buffer; without this reset, characters
				// from an earlier attempt would come before the next code.
				mRecgCount = 0;
				break;

			case MSG_RECG_END:
				LogHelper.d(TAG, "recognition end gIsError        :" + msg.arg1);
				Log.d(TAG, "recognition end gIsError        :" + msg.arg1);
				if (mRecgCount > 0) {
					byte[] strs = new byte[mRecgCount];
					for (int i = 0; i < mRecgCount; i++) {
						// Each char is narrowed to its low 8 bits and the bytes are decoded as
						// UTF-8; for ASCII digits the text equals the characters received, so
						// '1','2','3','4','5' gives "12345".
						strs[i] = (byte) mRecgs[i];
					}
					try {
						String strReg = new String(strs, "UTF8");
						// A negative result is still displayed and passed to initData, whose
						// length and digit check then decides whether anything is sent.
						if (msg.arg1 >= 0) {
							Log.d(TAG, "reg ok!!!!!!!!!!!!");
							if (mAct != null) {
								mAct.mRecognisedTextView.setText(strReg);
								initData(strReg);
							}
						} else {
							Log.d(TAG, "reg error!!!!!!!!!!!!!");
							mAct.mRecognisedTextView.setText(strReg);
							initData(strReg);
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				break;
			}
			super.handleMessage(msg);
		}

	}

	/**
	 * Buffer of recognised characters for the current attempt; mRecgCount counts how many of its
	 * slots are filled.
	 */
	private char[] mRecgs = new char[100];
	private int mRecgCount;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;
		default:
			break;
		}
	}
}
