/*
 * Opens the camera once the preview surface exists and feeds each preview frame to the QR reader.
 * A bitmap can be decoded the same way through handleDecode. The first frame that yields a result
 * sets done, so later frames are ignored. The activity then either starts the hand-over screen
 * with the three ids or shows a toast, and finishes. The camera is released on pause and when the
 * surface is destroyed.
 */
package com.bralevo.guard.android.teacher.qr_codescan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.activity.ConfirmDeliveryActivity;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scans a parent's QR code and opens the hand-over of that child. The code holds the three ids as
 * JSON: {"classID":"…","studentID":"…","parentID":"…"}. Camera frames without a code are skipped;
 * a frame with a code ends the scan.
 */
public class MipcaActivityCapture extends UIFragmentActivity implements View.OnClickListener,
		SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	/**
	 * Set once a frame decodes; from then on decode returns at once. This keeps frames that arrive
	 * before the camera closes from starting a second screen.
	 */
	private boolean done;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_capture);
		((TextView) findViewById(R.id.title_textView)).setText("扫一扫");
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		SurfaceView preview = (SurfaceView) findViewById(R.id.preview_view);
		preview.getHolder().addCallback(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		closeCamera();
	}

	/** A camera frame as a picture: decodes the QR code in it, if there is one. */
	public void handleDecode(Bitmap frame) {
		int width = frame.getWidth();
		int height = frame.getHeight();
		// Holds one int per pixel; a 640×480 frame needs 307200 ints.
		int[] pixels = new int[width * height];
		frame.getPixels(pixels, 0, width, 0, 0, width, height);
		decode(new RGBLuminanceSource(width, height, pixels));
	}

	private void decode(LuminanceSource source) {
		if (done) {
			return;
		}
		String resultString;
		try {
			// HybridBinarizer turns luminance into black and white for the reader. A
			// ReaderException means this frame had no readable code, so scanning goes on.
			resultString = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return; // 这一帧没有二维码，继续扫描
		}
		// done is set before any result is acted on. So every outcome below, valid or not, ends
		// the scan.
		done = true;
		if (resultString.equals("")) {
			ToastUtil.MyToast(this, "扫描失败");
		} else {
			try {
				JSONObject code = new JSONObject(resultString);
				String classID = code.optString("classID");
				String studentID = code.optString("studentID");
				String parentID = code.optString("parentID");
				// optString returns an empty string for a missing key, so any absent id makes the
				// code invalid.
				if (classID.isEmpty() || studentID.isEmpty() || parentID.isEmpty()) {
					ToastUtil.MyToast(this, "无效的二维码");
				} else {
					Intent intent = new Intent(this, ConfirmDeliveryActivity.class);
					intent.putExtra("classID", classID);
					intent.putExtra("studentID", studentID);
					intent.putExtra("parentID", parentID);
					startActivity(intent);
				}
			} catch (JSONException e) {
				ToastUtil.MyToast(this, "无效的二维码");
			}
		}
		// Reached on every outcome once a code has been read.
		finish();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The preview size is read on each frame, and the whole frame is decoded with no crop
		// window.
		Camera.Size size = camera.getParameters().getPreviewSize();
		decode(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false));
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Any failure while opening or starting the preview releases what was opened and shows
			// a toast instead of crashing.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			closeCamera();
			ToastUtil.MyToast(this, "无法打开相机");
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		closeCamera();
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared before stopping, so no frame arrives after release. Setting
			// camera to null makes a second call, such as onPause followed by surfaceDestroyed, do
			// nothing.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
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
