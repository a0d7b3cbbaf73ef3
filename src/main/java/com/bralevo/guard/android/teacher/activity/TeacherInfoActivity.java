/*
 * Shows the profile returned by teacher/detail and sends each row to its editing screen. Name, sex
 * and the zili screen come back through onActivityResult, matched by the REQUESTCODE constants;
 * the phone, login phone, agent, education and honor screens are started without a result. The
 * avatar row opens ChangeImageHeadDialog, whose choice starts the camera or the gallery. The
 * picture is written to head.jpg in the cache directory and uploaded, and the returned url is
 * shown. initData fills teacherID, teachingYear and teachingCharacter; until its first reply, the
 * honor and zili screens receive nulls.
 */
package com.bralevo.guard.android.teacher.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.MyApplication;
import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.ui.CircleImageView;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.ui.dialog.ChangeImageHeadDialog;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * 个人信息: the teacher's own profile (teacher/detail), with a row for each screen that edits it.
 */
public class TeacherInfoActivity extends UIFragmentActivity implements View.OnClickListener,
		ChangeImageHeadDialog.OnChangeImageHeadClickListener {
	/**
	 * Request codes that onActivityResult switches on to know which screen or picker returned.
	 */
	private static final int REQUESTCODE_NAME = 1;
	private static final int REQUESTCODE_SEX = 2;
	private static final int REQUESTCODE_ZILI = 3;
	private static final int REQUESTCODE_CAMERA = 4;
	private static final int REQUESTCODE_ALBUM = 5;

	private CircleImageView head;
	private TextView tv_name;
	private TextView tv_sex;
	private TextView tv_phone;
	private TextView tv_agent;
	private String teacherID;
	/**
	 * Kept from the detail reply only to hand to the zili screen.
	 */
	private String teachingYear;
	private String teachingCharacter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_teacher_info);
		TextView title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("个人信息");
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		head = (CircleImageView) findViewById(R.id.head);
		tv_name = (TextView) findViewById(R.id.name);
		tv_sex = (TextView) findViewById(R.id.sex);
		tv_phone = (TextView) findViewById(R.id.phone);
		tv_agent = (TextView) findViewById(R.id.agent_name);
		// The agent name comes from MyApplication, not from the detail reply.
		tv_agent.setText(MyApplication.getInstance().getAgentName());
		// Every row shares onClick, which tells them apart by view id.
		int[] rows = { R.id.ll_head, R.id.ll_name, R.id.ll_sex, R.id.ll_phone, R.id.ll_login_phone,
				R.id.ll_agent, R.id.ll_education, R.id.ll_zili, R.id.ll_honor };
		for (int id : rows) {
			findViewById(id).setOnClickListener(this);
		}
		initData();
	}

	private void initData() {
		RequestParams params = new RequestParams();
		// Sent with no parameters.
		HttpUtil.startHttp(this, "http://203.0.113.10:8080/weishi/action//teacher/detail", params,
				new HttpUtil.HttpCallBack() {

					@Override
					public void onOk(JSONObject obj) {
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						final JSONObject data = obj.optJSONObject("data");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (code.equals("0")) {
									teacherID = data.optString("id");
									teachingYear = data.optString("teachingYear");
									teachingCharacter = data.optString("teachingCharacter");
									tv_name.setText(data.optString("name"));
									tv_sex.setText(sexName(data.optString("sex")));
									tv_phone.setText(data.optString("phone"));
									showAvatar(data.optString("avatar"));
								} else if (code.equals("-999")) {
									toLogin();
								} else {
									ToastUtil.MyToast(TeacherInfoActivity.this, message);
								}
							}
						});
					}

					@Override
					public void onFail() {
					}
				});
	}

	// 1 为男，2 为女
	private static String sexName(String sex) {
		// Any other value, null or empty included, gives an empty label; comparing from the
		// literal means a null sex never throws.
		if ("1".equals(sex)) {
			return "男";
		} else if ("2".equals(sex)) {
			return "女";
		}
		return "";
	}

	// The avatar field is a path appended to a fixed host prefix, as on the Me tab.
	private void showAvatar(String avatar) {
		ImageLoader.getInstance().displayImage("http://cdn.example/" + avatar, head);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;
		case R.id.ll_head:
			// This activity is passed as the dialog's listener, so the camera-or-album choice
			// arrives in getText.
			new ChangeImageHeadDialog(this, this, R.style.transparentFrameWindowStyle).show();
			break;
		case R.id.ll_name:
			Intent name = new Intent(this, ChangeTeacherNameActivity.class);
			// The name and sex screens get the school id and the current text; their result
			// carries the new value back.
			name.putExtra("schoolID", MyApplication.getInstance().getAgentID());
			name.putExtra("name", tv_name.getText().toString());
			startActivityForResult(name, REQUESTCODE_NAME);
			break;
		case R.id.ll_sex:
			Intent sex = new Intent(this, ChangeTeacherSexActivity.class);
			sex.putExtra("schoolID", MyApplication.getInstance().getAgentID());
			// The label text (男, 女 or empty) is passed, not the code; the "sex" that comes back
			// goes through sexName again, so it is expected as "1" or "2".
			sex.putExtra("sex", tv_sex.getText().toString());
			startActivityForResult(sex, REQUESTCODE_SEX);
			break;
		case R.id.ll_phone:
			Intent phone = new Intent(this, ChangeTeacherPhoneActivity.class);
			phone.putExtra("phone", tv_phone.getText().toString());
			// Started without a result, so a changed phone shows here only after initData runs
			// again.
			startActivity(phone);
			break;
		case R.id.ll_login_phone:
			startActivity(new Intent(this, ChangeAgentPhoneActivity.class));
			break;
		case R.id.ll_agent:
			startActivity(new Intent(this, MyAgentActivity.class));
			break;
		case R.id.ll_education:
			startActivity(new Intent(this, EducationActivity.class));
			break;
		case R.id.ll_zili:
			Intent zili = new Intent(this, EducationZiliActivity.class);
			zili.putExtra("teachingCharacter", teachingCharacter);
			zili.putExtra("teachingYear", teachingYear);
			startActivityForResult(zili, REQUESTCODE_ZILI);
			break;
		case R.id.ll_honor:
			Intent honor = new Intent(this, EducationHonorActivity.class);
			honor.putExtra("teacherID", teacherID);
			startActivity(honor);
			break;
		default:
			break;
		}
	}

	/** From ChangeImageHeadDialog: 0 拍照, 1 相册. */
	@Override
	public void getText(int text, int tag) {
		// Choice 0 starts the camera; any other value opens the gallery picker for images.
		if (text == 0) {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUESTCODE_CAMERA);
		} else {
			Intent album = new Intent(Intent.ACTION_PICK);
			album.setType("image/*");
			startActivityForResult(album, REQUESTCODE_ALBUM);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Checked before the result test, so the profile is reloaded even when the zili screen is
		// cancelled.
		if (requestCode == REQUESTCODE_ZILI) {
			// The credentials are saved on their own screens: reload them for the next visit.
			initData();
		}
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
		case REQUESTCODE_NAME:
			tv_name.setText(data.getStringExtra("name"));
			break;
		case REQUESTCODE_SEX:
			tv_sex.setText(sexName(data.getStringExtra("sex")));
			break;
		case REQUESTCODE_CAMERA:
			// The camera returns a small picture in the "data" extra.
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			// The camera and the gallery both write the same cache file, so each upload replaces
			// the previous picture.
			File photo = new File(getCacheDir(), "head.jpg");
			try {
				OutputStream out = new FileOutputStream(photo);
				// Quality 100 keeps the JPEG as close as possible to the small camera bitmap.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
				upload(photo);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case REQUESTCODE_ALBUM:
			File picture = new File(getCacheDir(), "head.jpg");
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(picture);
				// Copies the picked content in 8 KB chunks; a read that returns 0 or -1 ends the
				// loop.
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				in.close();
				out.close();
				upload(picture);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	// 上传头像
	private void upload(File file) throws Exception {
		RequestParams params = new RequestParams();
		params.put("file", file);
		// The file goes to HttpUtil.ImageUrl as the "file" part; a code "0" reply carries the
		// stored path in data.url, which showAvatar displays.
		HttpUtil.startHttp(this, HttpUtil.ImageUrl, params, new HttpUtil.HttpCallBack() {

			@Override
			public void onOk(JSONObject obj) {
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				final JSONObject data = obj.optJSONObject("data");
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (code.equals("0")) {
							showAvatar(data.optString("url"));
						} else if (code.equals("-999")) {
							toLogin();
						} else {
							ToastUtil.MyToast(TeacherInfoActivity.this, message);
						}
					}
				});
			}

			@Override
			public void onFail() {
			}
		});
	}
}
