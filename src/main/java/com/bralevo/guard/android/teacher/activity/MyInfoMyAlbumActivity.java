/*
 * Shows the pictures in the shared Bimp.tempSelectBitmap and takes the post text. On send it
 * uploads text, files, agent id and the last address on a worker thread, while a dialog shows
 * percent progress. onCreate sets the running flag and starts the location client so fixes update
 * address while this screen is up. onDestroy clears the flag and empties the shared picture list,
 * so the next post starts with none.
 */
package com.bralevo.guard.android.teacher.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.MyApplication;
import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.model.ImageItem;
import com.bralevo.guard.android.teacher.ui.NoScrollGridView;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.Bimp;
import com.bralevo.guard.android.teacher.utils.FileUpload;
import com.bralevo.guard.android.teacher.utils.HttpClientUtil;
import com.bralevo.guard.android.teacher.utils.ImageTools;
import com.bralevo.guard.android.teacher.utils.StringUtils;
import com.bralevo.guard.android.teacher.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Composes a share post: its text, the chosen pictures and the address of the location fix.
 */
public class MyInfoMyAlbumActivity extends UIFragmentActivity implements View.OnClickListener {
	/** The address of the last location fix; MyApplication fills it. */
	public static String address;
	private EditText et_content;
	private Dialog progressDialog;
	private TextView msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info_my_album);
		AppManager.getAppManager().addActivity(this);
		((TextView) findViewById(R.id.title_textView)).setText("分享");
		findViewById(R.id.fanhui_rl).setOnClickListener(this);
		findViewById(R.id.send).setOnClickListener(this);
		et_content = (EditText) findViewById(R.id.et_content);
		NoScrollGridView noScrollgridview = (NoScrollGridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setAdapter(new GridAdapter());

		progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		// Not cancellable, so the dialog stays until the upload thread dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);

		// While this screen runs, each location fix sets address.
		MyApplication.isrunning_MyinfoMyAlbumActivity = true;
		MyApplication.getInstance().mLocationClient.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.isrunning_MyinfoMyAlbumActivity = false;
		// Emptying the shared list also resets the count that AlbumActivity uses for its limit of
		// nine.
		Bimp.tempSelectBitmap.clear();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;
		case R.id.send:
			final String content = et_content.getText().toString();
			// Text is required; a post with no pictures is still sent.
			if (StringUtils.isEmpty(content)) {
				ToastUtil.MyToast(this, "请输入分享内容");
				return;
			}
			send(content);
			break;
		}
	}

	/** Uploads the post off the UI thread; FileUpload closes this screen when it is done. */
	private void send(final String content) {
		final List<File> files = new ArrayList<File>();
		long size = 0;
		for (ImageItem item : Bimp.tempSelectBitmap) {
			File file = new File(item.getImagePath());
			files.add(file);
			// File.length is 0 for a missing file, so such paths add nothing to the total.
			size += file.length();
		}
		// At least 1, so the percentage below never divides by zero, e.g. when no pictures were
		// chosen.
		final long total = Math.max(1, size);
		final String schoolID = MyApplication.getInstance().getAgentID();
		// address is read once here, so later fixes don't change this post; null is sent as "".
		final String place = address == null ? "" : address;
		msg.setText("正在上传...");
		progressDialog.show();
		new Thread() {
			@Override
			public void run() {
				try {
					String result = FileUpload.post("http://203.0.113.10:8080/weishi/action//teacher/addShare",
							schoolID, place, content, files, FileUpload.DEFAULT_ENCODING,
							new HttpClientUtil.ProgressListener() {
								@Override
								public void transferred(final long num) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// Example: a total of 2,000,000 bytes with 500,000
											// transferred shows 25; min keeps the value at most
											// 100 even if num passes total.
											msg.setText("正在上传 " + Math.min(100, num * 100 / total) + "%");
										}
									});
								}
							});
					// A reply that isn't JSON throws here and ends in the catch below, the same as
					// a network failure.
					final JSONObject obj = new JSONObject(result);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Dismissed before the code is read, so the dialog closes on every
							// reply.
							progressDialog.dismiss();
							String code = obj.optString("code");
							if (code.equals("-999")) {
								toLogin();
							} else {
								ToastUtil.MyToast(MyInfoMyAlbumActivity.this, obj.optString("msg"));
							}
						}
					});
				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							ToastUtil.MyToast(MyInfoMyAlbumActivity.this, "上传失败");
						}
					});
				}
			}
		}.start();
	}

	/** The chosen pictures. */
	private class GridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return Bimp.tempSelectBitmap.size();
		}

		@Override
		public Object getItem(int position) {
			return Bimp.tempSelectBitmap.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(MyInfoMyAlbumActivity.this, R.layout.item_grid_image, null);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.iv_image);
			ImageItem item = Bimp.tempSelectBitmap.get(position);
			// Items added by AlbumActivity carry only a path and are loaded from the file; an item
			// with a bitmap shows it directly.
			if (item.getBitmap() != null) {
				image.setImageBitmap(item.getBitmap());
			} else {
				ImageTools.getImageLoader().displayImage("file://" + item.getImagePath(), image);
			}
			return convertView;
		}
	}
}
