/*
 * Shows the brand rows for one category id. On view creation, an AsyncTask fetches the site's JSON
 * list on a background thread and keeps the entries whose ttime equals the category id. A
 * SimpleAdapter subclass then binds each kept entry to a row with a header image, two product
 * images, prices and discounts. onCreate must run before onCreateView, since it reads the cid
 * argument and sets up the shared ImageLoader and display options that the adapter uses. Tapping a
 * row opens PingViewActivity for that row, and the task's result decides whether the list or the
 * error text replaces the loading view.
 */
package com.gallarix.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.gallarix.R;
import com.gallarix.base.GetNetData;
import com.gallarix.base.RemoteImageHelper;
import com.gallarix.ui.PingViewActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PingFragment extends Fragment {
	private Context context;
	private View view;
	ListView ggv;
	gvAdapter gvadapter;
	TextView temaierr;
	int cateId;
	LinearLayout temailoading;
	WindowManager windowManager;
	int screenWidth;
	int screenHeight;
	String ccid;
	DisplayImageOptions options;
	ImageLoader imageLoader;
	RemoteImageHelper lazyImageHelper = new RemoteImageHelper();
	List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	/**
	 * from and to pair up by index, so "name" binds to pingpai_title, "cateimg" to logo1, and so
	 * on. SimpleAdapter relies on this, so the two arrays must keep the same length and order.
	 */
	final String from[] = new String[] { "name", "cateimg", "pic", "pic2",
			"count", "price", "price1", "discount", "discount1" };
	final int to[] = new int[] { R.id.pingpai_title, R.id.logo1, R.id.pp_img1,
			R.id.pp_img2, R.id.count, R.id.pp_price, R.id.pp_price1,
			R.id.pp_discount, R.id.pp_discount1 };
	 /**
	  * Fallback category id, used only when the fragment has no arguments bundle at all.
	  */
	 String defaultCid = "0";

	/**
	 * Passing cid through the arguments bundle rather than a field lets the framework restore it
	 * when it recreates the fragment.
	 */
	public static PingFragment newInstance(String cid) {
		PingFragment newFragment = new PingFragment();

		// Supply the category id as an argument.
		Bundle args = new Bundle();
		args.putString("cid", cid);
		newFragment.setArguments(args);

		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity().getApplicationContext();
		Bundle args = getArguments();
		// If a bundle exists but lacks "cid", getString yields null. The Integer.parseInt in
		// onCreateView then throws, so callers must supply a decimal integer string.
		this.ccid = (args != null ? args.getString("cid") : defaultCid);
		
		//初始化ImageLoader和配置缓存
		// Requests run newest first (LIFO), so rows just scrolled into view load before those
		// already scrolled past. The downloader timeouts are in milliseconds.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context,
				"imageloader/Cache");
		// android中推荐参数
		 ImageLoaderConfiguration config = new
		 ImageLoaderConfiguration.Builder(context)
		 .memoryCacheExtraOptions(480, 800) // 保存的每个缓存文件的最大长宽
		 .threadPoolSize(3)// 线程池内加载的数量
		 .threadPriority(Thread.NORM_PRIORITY - 2)
		 .denyCacheImageMultipleSizesInMemory()
		 .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
		 .memoryCacheSize(2 * 1024 * 1024).discCacheSize(50 * 1024 * 1024)
		 .discCacheFileNameGenerator(new Md5FileNameGenerator())
		 .tasksProcessingOrder(QueueProcessingType.LIFO).discCacheFileCount(100)
		 .discCache(new UnlimitedDiskCache(cacheDir))
		 .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
		 .imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000)) // connectTimeout 5s, readTimeout 30s
		 .writeDebugLogs()
		 .build();
		 
		//全局初始化此配置
		ImageLoader.getInstance().init(config);
		// Both this instance and the options built next are used by every displayImage call in
		// gvAdapter.getView.
		imageLoader = ImageLoader.getInstance();

		//通用图片配置，可适用ImageView,Gridview,Listview
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_indicator) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.image_fail) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.image_fail) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build(); // 构建完成
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.pingpai_goods, container, false);
		windowManager = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		// screenWidth is in pixels and is read once per view creation. All the row sizes in the
		// adapter derive from it.
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();
		ggv = (ListView) view.findViewById(R.id.pp_list);
		temaierr = (TextView) view.findViewById(R.id.temaierror);
		temailoading = (LinearLayout) view.findViewById(R.id.loadings);
		// Parsed here rather than in onCreate, so the default "0" becomes category 0.
		cateId = Integer.parseInt(ccid);
		// An AsyncTask instance can execute only once, so each view creation starts a fresh one.
		updatedata tasks = new updatedata();
		tasks.execute();
		ggvItemClick();
		return view;
	}

	private void ggvItemClick() {
		ggv.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListView gv = (ListView) parent;
				// The item is the row map that getGoods built. The cast to HashMap holds because
				// getGoods stores every row as a HashMap.
				HashMap<String, Object> map = (HashMap<String, Object>) gv
						.getItemAtPosition(position);
				String url = map.get("id").toString();
				String pingname = map.get("name").toString();
				String pingimg = map.get("cateimg").toString();
				Intent intent = new Intent(getActivity(), PingViewActivity.class);
				// The "cid" extra carries the row's own id, not this fragment's category id.
				intent.putExtra("cid", url);
				intent.putExtra("name", pingname);
				intent.putExtra("cateimg", pingimg);
				startActivity(intent);
			}

		});

	}

	/**
	 * Fetches the full list on every call and keeps only entries whose ttime equals cateId; for
	 * example, cateId 2 keeps only entries with ttime "2". JSON and network exceptions are printed
	 * and swallowed, so the result is never null. It holds the rows collected before any failure,
	 * possibly none.
	 */
	private ArrayList<Map<String, String>> getGoods(int cateId) {
		String jsonstring;
		JSONObject j;
		ArrayList<Map<String, String>> ls = new ArrayList<Map<String, String>>();
		// The application context's resources, as the fragment may be detached by now.
		String url = context.getResources().getString(R.string.websites)
				+ "index.php?a=pingpai&m=index&g=api";
		try {
			jsonstring = GetNetData.getResultForHttpGet(url);
			j = new JSONObject(jsonstring);
			JSONArray goodsList = j.getJSONArray("pingpailist");
			int length = goodsList.length();
			for (int i = 0; i < length; i++) {
				JSONObject oj = goodsList.getJSONObject(i);
				// Every entry needs a ttime string, and it must parse as an integer for the
				// comparison.
				int ttime = Integer.parseInt(oj.getString("ttime"));
				if (ttime == cateId) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", oj.getString("id").toString());
					map.put("name", oj.getString("name").toString());
					map.put("cateimg", oj.getString("cateimg").toString());
					map.put("count", oj.getString("count").toString());
					map.put("pic", oj.getString("goods_pic").toString());
					map.put("pic2", oj.getString("goods_pic1").toString());
					map.put("price", oj.getString("price").toString());
					map.put("discount", oj.getString("discount").toString());
					map.put("price1", oj.getString("price1").toString());
					map.put("discount1", oj.getString("discount1").toString());
					map.put("zk", oj.getString("zk").toString());
					ls.add(map);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ls;
	}

	/**
	 * super.getView first binds the from/to values, then this override loads the images and
	 * resizes the views for the current screen width.
	 */
	private class gvAdapter extends SimpleAdapter {

		public gvAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView may be a recycled row, so every size and text below is set again on each
			// call rather than only on new views.
			View view = super.getView(position, convertView, parent);
			@SuppressWarnings("unchecked")
			Map<String, Object> record = (Map<String, Object>) getItem(position);
			
			ImageView ppimg1 = (ImageView) view.findViewById(R.id.pp_img1);
			ImageView cateimg = (ImageView) view.findViewById(R.id.logo1);
			//加载头部LOGO
			TextView count = (TextView) view.findViewById(R.id.count);
			// Overwrites the plain count that SimpleAdapter bound, wrapping it in the surrounding
			// label text.
			count.setText("更新" + record.get("count") + "款");
			imageLoader.displayImage(record.get("cateimg").toString(),
					cateimg, options);
			ViewGroup.LayoutParams params = cateimg.getLayoutParams();
			// LayoutParams sizes are raw pixels, so this header logo keeps the same pixel size on
			// every screen density.
			params.width = 90;
			params.height = 41;
			cateimg.setLayoutParams(params);

			TextView ppbtn = (TextView) view.findViewById(R.id.pp_bt);
			ppbtn.getBackground().setAlpha(150);  //0~255透明度值
			
			ppbtn.setText("抢购中...");
			//加载左侧大图
			imageLoader.displayImage(record.get("pic").toString(), ppimg1,
					options);
			ViewGroup.LayoutParams paramsimg1 = ppimg1.getLayoutParams();
			// Each image is a square 48 percent of the screen wide. On a 1080-pixel screen, 1080 ×
			// 0.48 = 518.4 rounds up to 519, so the two columns take 1038 pixels.
			paramsimg1.width = (int) Math.ceil(screenWidth * 0.48);
			paramsimg1.height = (int) Math.ceil(screenWidth * 0.48);
			ppimg1.setLayoutParams(paramsimg1);
			//加载右侧大图
			ImageView ppimg2 = (ImageView) view.findViewById(R.id.pp_img2);
			imageLoader.displayImage(record.get("pic2").toString(), ppimg2,
					options);
			ViewGroup.LayoutParams paramsimg2 = ppimg2.getLayoutParams();
			paramsimg2.width = (int) Math.ceil(screenWidth * 0.48);
			paramsimg2.height = (int) Math.ceil(screenWidth * 0.48);
			ppimg2.setLayoutParams(paramsimg2);

			//左侧布局大小变化
			RelativeLayout ppla = (RelativeLayout) view
					.findViewById(R.id.pp_la);
			ViewGroup.LayoutParams paramsla = ppla.getLayoutParams();
			// The left and right containers get the same width as their images, so each half holds
			// one square image.
			paramsla.width = (int) Math.ceil(screenWidth * 0.48);
			ppla.setLayoutParams(paramsla);

			//右侧布局大小变化
			RelativeLayout ppla1 = (RelativeLayout) view
					.findViewById(R.id.pp_la1);
			ViewGroup.LayoutParams paramsla1 = ppla1.getLayoutParams();
			paramsla1.width = (int) Math.ceil(screenWidth * 0.48);
			ppla1.setLayoutParams(paramsla1);
			//设置左侧商品价格
			TextView price = (TextView) view.findViewById(R.id.pp_price);
			// Prices get a leading currency sign and discounts a trailing unit character,
			// replacing the bare values that SimpleAdapter bound.
			price.setText("￥"+record.get("price").toString());
			//设置右侧商品价格
			TextView price1 = (TextView) view.findViewById(R.id.pp_price1);
			price1.setText("￥"+record.get("price1").toString());
			//设置左侧商品折扣
			TextView discount = (TextView) view.findViewById(R.id.pp_discount);
			discount.setText(record.get("discount").toString() + "折");
			//设置右侧商品折扣
			TextView discount1 = (TextView) view
					.findViewById(R.id.pp_discount1);
			discount1.setText(record.get("discount1").toString() + "折");

			return view;
		}
	}

	/**
	 * Runs getGoods off the main thread. onPostExecute then runs on the main thread, where it may
	 * touch the views.
	 */
	class updatedata extends AsyncTask<Void, Void, ListAdapter> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ListAdapter result) {
			super.onPostExecute(result);
			// A null result covers both an empty row list and a failed adapter build. Either way,
			// the loading view is hidden and the error text is shown.
			if (result != null) {
				ggv.setVisibility(View.VISIBLE);
				temailoading.setVisibility(View.GONE);
				ggv.setAdapter(result);
			} else {
				temailoading.setVisibility(View.GONE);
				temaierr.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected ListAdapter doInBackground(Void... arg0) {
			// ls only decides whether an adapter is built at all. The adapter itself receives the
			// rows of a second getGoods call.
			ArrayList<Map<String, String>> ls = getGoods(cateId);
			gvAdapter result = null;
			// With no matching rows, result stays null and onPostExecute shows the error text.
			if (ls.size() != 0) {
				try {
					// The adapter is also kept in the gvadapter field, besides being returned to
					// onPostExecute.
					gvadapter = new gvAdapter(context, getGoods(cateId),
							R.layout.pingpai_item, from, to);
					result = gvadapter;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}
	}
}
