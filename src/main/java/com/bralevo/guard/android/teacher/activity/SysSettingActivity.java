/*
 * System settings screen. It shows the current cache size, opens the warning-sound and about
 * screens, and shows a bottom popup either to clear the cache or to confirm logout. Logout takes
 * several steps: the quit button shows a confirmation popup, and its confirm button calls quit().
 * quit() posts to the server, and a reply code of "0" leads to logout(). logout() signs out
 * through MyApplication and, on success, wipes the stored user preferences and opens
 * LoginActivity. Both popups share the menuWindow field, which each popup listener dismisses
 * before acting.
 */
package com.bralevo.guard.android.teacher.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.bralevo.guard.android.teacher.MyApplication;
import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.ui.CleanCacheWindow;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.DataCleanManager;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.io.File;

import org.json.JSONObject;

/**
 * 系统设置
 */
public class SysSettingActivity extends UIFragmentActivity implements
		OnClickListener {

	private LinearLayout sound;
	private LinearLayout clean;
	private LinearLayout about;
	private Button quit;

	private TextView title_text;

	// 清除缓存
	private TextView tv_huancun;
	/**
	 * Holds whichever popup was shown last. It must be assigned before showAtLocation, because
	 * both popup listeners dismiss through this field.
	 */
	private CleanCacheWindow menuWindow; // 自定义的弹出框类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sys_setting);
		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("系统设置");
		RelativeLayout fanhui_rl=(RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		

		tv_huancun = ((TextView) findViewById(R.id.tv_huancun));
		// Any exception while measuring leaves the label with its layout text. replaceAll rewrites
		// every "Byte" substring, so "512.0Byte" is shown as "512.0KB".
		try {
			String size = DataCleanManager.getTotalCacheSize(SysSettingActivity.this);
			tv_huancun.setText(size.replaceAll("Byte", "KB"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		sound = (LinearLayout) findViewById(R.id.sound);
		clean = (LinearLayout) findViewById(R.id.clean);
		about = (LinearLayout) findViewById(R.id.about);
		quit = (Button) findViewById(R.id.quit);

		sound.setOnClickListener(this);
		clean.setOnClickListener(this);
		about.setOnClickListener(this);
		quit.setOnClickListener(this);
		
	}
	
	/**
	 * The public View-taking signature lets a layout onClick attribute call it. It only finishes
	 * the screen.
	 */
	public void back(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;
		case R.id.sound:
			Intent i = new Intent(this, WarningSoundActivity.class);
			startActivity(i);
			break;

		// Opens a confirmation popup instead of clearing at once. The popup is anchored to the
		// sys_setting root at bottom centre with no offset, and itemsOnClick handles its buttons.
		case R.id.clean:

			// 提示框 取消缓存
			menuWindow = new CleanCacheWindow(SysSettingActivity.this, itemsOnClick,
					R.layout.clean_cache_dialog);
			menuWindow
					.showAtLocation((View) findViewById(R.id.sys_setting),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;

		case R.id.about:
			Intent about = new Intent(this, AboutActivity.class);
			startActivity(about);
			break;

		// Logout is not started here. The popup's buttons are routed to quitOnClick, whose confirm
		// branch calls quit().
		case R.id.quit:

			// 提示框 退出登录
			menuWindow = new CleanCacheWindow(SysSettingActivity.this, quitOnClick,
					R.layout.quit_dialog);
			menuWindow
					.showAtLocation((View) findViewById(R.id.sys_setting),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		
			
			break;
			

		default:
			break;
		}
	}
	
	// 为清除缓存弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			// Dismissing first closes the popup whichever button was tapped. Only the clean id
			// clears the cache, and the label is then set to "0.0KB" directly rather than measured
			// again.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.clean:
				DataCleanManager.clearAllCache(SysSettingActivity.this);
				tv_huancun.setText("0.0KB");
				break;
			default:
				break;
			}

		}

	};

	// 为退出登录弹出窗口实现监听类（确认按钮沿用 clean 的 id）
	private OnClickListener quitOnClick = new OnClickListener() {

		public void onClick(View v) {
			// Dismissed before branching, so cancel and confirm both close the popup.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.clean:
				quit();
				break;
			case R.id.fanhui_rl:
				SysSettingActivity.this.finish();
				break;
			default:
				break;
			}

		}

	};
	
	
	

	/**
	 * Posts an empty parameter set. The reply's "code" picks the outcome: "0" runs logout(),
	 * "-999" calls toLogin(), and any other value shows the reply's "msg" in a toast.
	 */
	protected void quit() {
		RequestParams para=new RequestParams();
		HttpUtil.startHttp(this, "http://203.0.113.10:8080/weishi/action//user/logOut", para, new HttpUtil.HttpCallBack() {
			
			@Override
			public void onOk(JSONObject obj) {
				// optString yields an empty string for a missing key, so a reply without "code"
				// reaches the toast branch instead of failing on equals.
				final String code=obj.optString("code");
				final String message=obj.optString("msg");
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (code.equals("0")) {
							
							logout();
						} else if (code.equals("-999")) {
							toLogin();
						}else {
							ToastUtil.MyToast(SysSettingActivity.this, message);
						}
					}
				});
				
			}
			
			@Override
			public void onFail() {
				
			}
		});
	}

	// 清除缓存
	public static void cleanInternalCache(Context context) {

		// Removes only the direct children of getCacheDir(). File.delete fails on a non-empty
		// subdirectory, so nested folders and their files remain.
		deleteFilesByDirectory(context.getCacheDir());

	}

	// 根据文件目录删除程序缓存
	private static void deleteFilesByDirectory(File directory) {
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				item.delete();
			}
		}
	}
	
	
	/**
	 * 登出操作
	 */
	private void logout() {
		// Only onSuccess acts. Progress and error callbacks leave the screen and the stored
		// preferences unchanged.
		MyApplication.getInstance().logout(new EMCallBack() {

			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					public void run() {
						// Both the "UserInfo" and "USER" preference files are cleared with
						// synchronous commit(), so they are empty before LoginActivity is started.
						SharedPreferences sharedPre = getSharedPreferences("UserInfo", MODE_PRIVATE);// 拿到sharedPreferences对象
						SharedPreferences.Editor editor = sharedPre.edit();// 开启编辑器
						editor.clear();
						editor.commit(); // 执行提交操作

						SharedPreferences sp = getSharedPreferences("USER",
								MODE_PRIVATE);
						SharedPreferences.Editor et = sp.edit();
						et.clear();
						et.commit();

						Intent intent = new Intent(SysSettingActivity.this,
								LoginActivity.class);
						startActivity(intent);
						// Must follow startActivity directly so the slide-in and remain animations
						// apply to this transition.
						overridePendingTransition(R.anim.base_slide_right_in,
								R.anim.base_slide_remain);
						AppManager.getAppManager().finishActivity();

					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {
			}
		});
	}
	
	
}
