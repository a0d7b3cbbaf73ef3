/*
 * Shows a QR code built from the launching intent. The extras "type" and "teacherID" become a
 * one-key JSON object, and createQRCode encodes it with ZXing into a black-and-white bitmap for
 * iv_qrcode. If either extra is missing, or the JSON or encoding step throws, the image view keeps
 * whatever the layout gives it and the error is only printed. The fanhui_rl row finishes the
 * activity.
 */
package com.bralevo.guard.android.teacher.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 老师的二维码名片：二维码内容为 {type: teacherID}，例如 {"teacherID":"手机号"}
 */
public class SaosaoActivity extends UIFragmentActivity implements View.OnClickListener {
	/**
	 * Width and height in pixels requested from the encoder; the bitmap comes out at this size, so
	 * changing it resizes the code on screen.
	 */
	private static final int SIZE = 400;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_saosao);
		((TextView) findViewById(R.id.title_textView)).setText("二维码名片");
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		String type = getIntent().getStringExtra("type");
		String teacherID = getIntent().getStringExtra("teacherID");
		// Both extras are needed, one as the key and one as the value; with either null no code is
		// built.
		if (type != null && teacherID != null) {
			ImageView iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
			try {
				// For example, type "teacherID" with value "123" gives the text
				// {"teacherID":"123"}, and that text is what gets encoded.
				String content = new JSONObject().put(type, teacherID).toString();
				iv_qrcode.setImageBitmap(createQRCode(content));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (WriterException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Turns the encoder's module matrix into pixels row by row: each set cell becomes black and
	 * each clear cell white.
	 */
	private Bitmap createQRCode(String content) throws WriterException {
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, SIZE, SIZE);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// The array is row-major, so the cell at column x, row y sits at y * width + x;
				// with width 400, cell (3, 2) lands at index 803.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		// ARGB_8888 keeps the exact black and white values that setPixels hands over.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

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
