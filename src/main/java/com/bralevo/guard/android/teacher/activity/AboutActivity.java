/*
 * Shows the About screen with back, welcome, feature-list and share entries. Every click first
 * disables the tapped view, and Utils re-enables it one second later so quick repeat taps are
 * ignored. The share entry builds a OnekeyShare with a fixed download link and a local image. That
 * image is decoded from resources and saved to external storage the first time it is missing.
 */
package com.bralevo.guard.android.teacher.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.ImageUtils;

import java.io.File;

@SuppressWarnings({"unused", "ResultOfMethodCallIgnored"})
public class AboutActivity extends UIFragmentActivity implements View.OnClickListener{

	private TextView title_text;
	private TextView submit;//返回
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		
		setContentView(R.layout.activity_about);
		
		title_text = (TextView)findViewById(R.id.title_textView);
		title_text.setText("关于");

		RelativeLayout fanhui_rl=(RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		
		LinearLayout ll_welcome =(LinearLayout) findViewById(R.id.ll_welcome);
		LinearLayout ll_function =(LinearLayout) findViewById(R.id.ll_function);
		
		ll_welcome.setOnClickListener(this);
		ll_function.setOnClickListener(this);

		ImageView share = (ImageView)findViewById(R.id.share);
		share.setVisibility(View.VISIBLE);
		share.setOnClickListener(this);

	}

	public void back(View v) {
		finish();
		
	}
	@Override
	public void onClick(View v) {
		// The view is disabled before dispatch, and Utils turns it back on after 1000 ms,
		// whichever branch runs.
		v.setEnabled(false);

		Utils.setDelayed(v);

		switch (v.getId()) {

		case R.id.ll_welcome :
			Intent welcome =new Intent(AboutActivity.this,SplashActivity.class);
			// SplashActivity receives the "type" extra "about" so it can tell it was opened from
			// this screen.
			welcome.putExtra("type","about");
			startActivity(welcome);
			break;
		case R.id.ll_function :
			Intent function = new Intent(AboutActivity.this, FunctionActivity.class);
			startActivity(function);
			
			break;
			
		case R.id.fanhui_rl:
			finish();//返回
			break;
		case R.id.share:
			OnekeyShare oks = new OnekeyShare();
			// title标题，微信、QQ和QQ空间等平台使用
			oks.setUrl("http://download.example/app.html");
			oks.setTitle("考拉卫士");
			oks.setSite(getString(R.string.app_name));
			oks.setTitleUrl("http://download.example/app.html");
			// text是分享文本，所有平台都需要这个字段
			oks.setText("考拉卫士，用心呵护孩子安全" +
					"点击下载链接http://download.example/app.html");
			// imagePath是图片的本地路径，Linked-In以外的平台都支持此参数
			File file = new File(Environment.getExternalStorageDirectory()+"/koclaTeacher.png");
			// The image is written only if it is missing, so later shares reuse the existing file
			// unchanged.
			if(!file.exists()){
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ico_jiaoshi);
				ImageUtils.saveBitmapToFile(bitmap, Environment.getExternalStorageDirectory()+"/koclaTeacher.png");
			}

			oks.setImagePath(Environment.getExternalStorageDirectory()+"/koclaTeacher.png");//确保SDcard下面存在此张图片
			oks.show(this);
			break;

		}
	}

	// Utils keeps a single static handler and runnable, replaced on every click, so remove cancels
	// only the most recent pending re-enable.
	public static class Utils {
		private static Handler handler ;
		private static Runnable myRunnable ;
			public static void setDelayed(final View v){
				// The Handler is bound to the calling thread's looper, which is the main thread
				// for click callbacks, so setEnabled runs there.
				handler = new Handler();
				myRunnable = new Runnable(){
					@Override
					public void run(){
						v.setEnabled(true);
					}
				};
				handler.postDelayed(myRunnable,1000);
		}
		public static void remove(){
			// 未点击过时尚未创建 handler
			if (handler != null) {
				handler.removeCallbacks(myRunnable);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the last pending re-enable so it does not fire after this screen is destroyed.
		Utils.remove();
	}
}
