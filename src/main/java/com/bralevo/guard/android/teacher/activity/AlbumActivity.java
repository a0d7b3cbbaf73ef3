/*
 * Lists every image path in the media store, newest modified first, in a grid where a tap toggles
 * a picture in a local selection. The limit of nine counts the pictures already in the shared
 * Bimp.tempSelectBitmap plus this screen's selection. The chosen paths join that shared list only
 * when OK is tapped, and then the composer opens. Leaving by back discards the selection.
 */
package com.bralevo.guard.android.teacher.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.model.ImageItem;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.Bimp;
import com.bralevo.guard.android.teacher.utils.ImageTools;
import com.bralevo.guard.android.teacher.utils.ToastUtil;

import java.util.ArrayList;

/**
 * Picks up to nine pictures from the device's media store for a share post, then goes on to
 * compose it; the composer's result comes back to the screen that opened this one.
 */
public class AlbumActivity extends UIFragmentActivity implements View.OnClickListener {
	private ArrayList<String> paths = new ArrayList<String>();
	private ArrayList<String> selected = new ArrayList<String>();
	private TextView okButton;
	private AlbumGridAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		((TextView) findViewById(R.id.title_textView)).setText("相册");
		findViewById(R.id.fanhui_rl).setOnClickListener(this);
		okButton = (TextView) findViewById(R.id.ok_button);
		okButton.setOnClickListener(this);

		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// Only the DATA column is queried, so column 0 is the file path.
		while (cursor.moveToNext()) {
			paths.add(cursor.getString(0));
		}
		cursor.close();

		GridView myGrid = (GridView) findViewById(R.id.myGrid);
		adapter = new AlbumGridAdapter();
		myGrid.setAdapter(adapter);
		myGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = paths.get(position);
				// Deselecting is always allowed, even at the limit.
				if (selected.contains(path)) {
					selected.remove(path);
				} else if (Bimp.tempSelectBitmap.size() + selected.size() >= 9) {
					ToastUtil.MyToast(AlbumActivity.this, "最多选择9张图片");
				} else {
					selected.add(path);
				}
				// The label shows the total across both lists, e.g. 4 shared and 3 here give
				// "完成(7/9)".
				okButton.setText("完成(" + (Bimp.tempSelectBitmap.size() + selected.size()) + "/9)");
				adapter.notifyDataSetChanged();
			}
		});
		okButton.setText("完成(" + Bimp.tempSelectBitmap.size() + "/9)");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;
		case R.id.ok_button:
			if (selected.isEmpty()) {
				ToastUtil.MyToast(this, "请选择图片");
				return;
			}
			// New paths are appended after those already shared, so earlier picks keep their
			// order.
			for (String path : selected) {
				ImageItem item = new ImageItem();
				item.setImagePath(path);
				Bimp.tempSelectBitmap.add(item);
			}
			Intent intent = new Intent(this, MyInfoMyAlbumActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			startActivity(intent);
			finish();
			break;
		}
	}

	private class AlbumGridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(AlbumActivity.this, R.layout.item_album_image, null);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.iv_image);
			ImageView choosed = (ImageView) convertView.findViewById(R.id.choosedbt);
			ImageTools.getImageLoader().displayImage("file://" + paths.get(position), image);
			// Row views are reused, so the mark is set on every bind, not only when a view is
			// first inflated.
			choosed.setImageResource(selected.contains(paths.get(position)) ? R.drawable.select : R.drawable.unselect);
			return convertView;
		}
	}
}
