/*
 * Renders feed posts as rows of fragment_scenery_share_item, with the inherited myList and context
 * supplying one map per post. Each map holds the name, head path, text, address, time, id,
 * teacherID and an images list. A row's avatar opens TeacherHomeActivity through the hosting
 * fragment, and its pictures open ImagePagerActivity at the tapped index. Its delete button
 * appears only when the row's name equals the logged-in teacher name from MyApplication. Deleting
 * asks for confirmation, then DeleteShare posts the id and reacts on the UI thread, sending a
 * broadcast on success.
 */
package com.bralevo.guard.android.teacher.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.MyApplication;
import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.activity.ImagePagerActivity;
import com.bralevo.guard.android.teacher.activity.LoginActivity;
import com.bralevo.guard.android.teacher.activity.TeacherHomeActivity;
import com.bralevo.guard.android.teacher.ui.CircleImageView;
import com.bralevo.guard.android.teacher.ui.NoScrollGridView;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.ImageTools;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.bralevo.guard.android.teacher.widget.ConfirmDialog;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class ShareAdapter extends ListItemAdapter<HashMap<String, Object>> {
	private Context mcontext;
	private DisplayImageOptions options;
	/**
	 * Hosting fragment, used so the avatar click starts TeacherHomeActivity for a result returned
	 * to that fragment with request code 11.
	 */
	private Fragment fragment;
	/**
	 * Holds the name of the row bound most recently; getView sets it before comparing it with the
	 * logged-in teacher name.
	 */
	private String teacherName;

	public ShareAdapter(Context context,Fragment fragment) {
		super(context);
		this.mcontext = context;
		this.fragment =fragment;
		// One option set for the single-picture view: the same fallback drawable shows while
		// loading, for an empty URI and on failure, and results are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.tupian_fallback_bg)
				.showImageForEmptyUri(R.drawable.tupian_fallback_bg)
				.showImageOnFail(R.drawable.tupian_fallback_bg)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.fragment_scenery_share_item, null);
			holder.divider =   convertView.findViewById(R.id.teacher_home_divider);
			holder.head = (CircleImageView) convertView
					.findViewById(R.id.head);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.delete = (TextView) convertView.findViewById(R.id.delete);
			holder.gridView = (NoScrollGridView) convertView
					.findViewById(R.id.gridView);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.iv_user_img_one = (ImageView) convertView.findViewById(R.id.iv_user_img_one);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Hides the divider under the last row only. With 3 posts, position 2 gives 2+1 == 3 and
		// hides it, while positions 0 and 1 show it. Both branches set visibility because rows are
		// recycled.
		if(position+1 == myList.size()){
			holder.divider.setVisibility(View.GONE);
		}else{
			holder.divider.setVisibility(View.VISIBLE);
		}
		
		
		holder.time.setText(myList.get(position).get("time").toString());
		holder.content.setText(myList.get(position).get("content").toString());
		holder.address.setText(myList.get(position).get("address").toString());
		
		teacherName = myList.get(position).get("name").toString();
		holder.name.setText(teacherName);
		// The head path is stored as the avatar's tag and compared right after. The avatar then
		// loads from the fixed file prefix plus that path, using ImageTools' default options.
		holder.head.setTag(myList.get(position).get("head").toString());
		if (holder.head.getTag() != null
				&& holder.head.getTag().equals(
						myList.get(position).get("head").toString())) {
			ImageTools.getImageLoader()
					.displayImage(
							"http://files.example/"
									+ myList.get(position).get("head")
											.toString(), holder.head,
							ImageTools.getOptionsDefault());

		}
		
		holder.head.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,TeacherHomeActivity.class);
				String teacherID = myList.get(position).get("teacherID").toString();
				String teacherHead = myList.get(position).get("head").toString();
				String teacherName = myList.get(position).get("name").toString();
				intent.putExtra("teacherID", teacherID);
				intent.putExtra("teacherHead", teacherHead);
				intent.putExtra("teacherName", teacherName);
				fragment.startActivityForResult(intent,11);
			}
		});
		// Hides delete unless the logged-in teacher's name matches this post's name. Both branches
		// run so a recycled row does not keep the previous row's visibility.
		if(!MyApplication.getInstance().getTeacherName().equals(teacherName)){
			holder.delete.setVisibility(View.GONE);
		}else{
			holder.delete.setVisibility(View.VISIBLE);
		}
		holder.delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final ConfirmDialog confirmDialog = new ConfirmDialog(mcontext, "确定要删除此条分享吗?", "确定", "取消");
				confirmDialog.show();
				confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
					
					@Override
					public void doConfirm() {
						confirmDialog.dismiss();
						// The post id is read and trimmed only after the user confirms.
						String id = myList.get(position).get("id").toString().trim();
						DeleteShare(id);
					}
					
					@Override
					public void doCancel() {
						confirmDialog.dismiss();
					}
				});
			}
		});
		// The images entry must be an ArrayList of maps with a url key. Exactly one image uses the
		// large single ImageView; zero or several use the grid, so a post with 0 images shows an
		// empty grid.
		final ArrayList<HashMap<String, Object>> images = (ArrayList<HashMap<String, Object>>) myList
				.get(position).get("images");
		if(images.size()==1){
			holder.gridView.setVisibility(View.GONE);
			holder.iv_user_img_one.setVisibility(View.VISIBLE);
			
			ImageLoadingListener animaterFirstListener = new AnimateFirstDisplayListener();
			ImageLoader.getInstance().displayImage("http://files.example/" + images.get(0).get("url").toString(), holder.iv_user_img_one, options, animaterFirstListener);
			holder.iv_user_img_one.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ArrayList<String> urls2 = new ArrayList<String>();
					urls2.add("http://files.example/"
							+ images.get(0)
									.get("url").toString());
					imageBrower(0, urls2);
				}
			});
		}else{
			holder.gridView.setVisibility(View.VISIBLE);
			holder.iv_user_img_one.setVisibility(View.GONE);
			holder.gridView.setAdapter(new MyGridAdapter(images,
					context));
			holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> gridParent, View view,
						int imagePosition, long id) {
					ArrayList<String> urls2 = new ArrayList<String>();
					// Builds the URL of every image so the pager can swipe through all of them,
					// starting at the tapped grid index.
					for (int i = 0; i < images.size(); i++) {
						urls2.add("http://files.example/"
								+ images.get(i)
										.get("url").toString());
					}
					imageBrower(imagePosition, urls2);
	
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Sends the post id to the delete endpoint through HttpUtil. The reply code is checked on the
	 * UI thread, which needs context to be an Activity because of the cast. "0" shows the message
	 * and sends deleteShareData.broadcast.action, "-999" shows it and opens LoginActivity, and any
	 * other code only shows it.
	 */
	private void DeleteShare(String id){
		RequestParams params = new RequestParams();
		params.put("id", id);
		String url = "http://203.0.113.10:8080/weishi/action//teacher/deleteShare";
		HttpUtil.startHttp(context, url, params, new HttpUtil.HttpCallBack() {
			@Override
			public void onOk(JSONObject o) {
				final String code=o.optString("code");
				final String message = o.optString("msg");
				o.optJSONArray("data");
				((Activity) context).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(code.equals("0")){
							ToastUtil.MyToast(context, message);
							Intent intent = new Intent("deleteShareData.broadcast.action");  
							context.sendBroadcast(intent);  
						}
						else if (code.equals("-999")) {
							ToastUtil.MyToast(context, message);
							Intent intent1=new Intent(context, LoginActivity.class);
							context.startActivity(intent1);
						}
						else {
							ToastUtil.MyToast(context, message);
						}
					}
				});
				
			}
			@Override
			public void onFail() {
				
			}
		});
	}

	public class ViewHolder {
		public TextView name, content, time, delete, address;// 姓名、内容、时间、删除、地址
		public CircleImageView head;// 头像
		public ImageView iv_user_img_one;// 单张图片
		public LinearLayout mContentimg;//内容区
		public NoScrollGridView gridView;
		public View divider;
	}

	/**
	 * 浏览图片
	 */
	protected void imageBrower(int position, ArrayList<String> urls2) {
		// Passes the URL list as image_urls and the starting index as image_index, starting from
		// the adapter's context rather than the fragment.
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}
	
	/**
	 * Fades a loaded bitmap in over 500 ms the first time a URI completes on this listener
	 * instance, then records the URI so later completions skip the fade. A null bitmap is ignored.
	 */
	class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
