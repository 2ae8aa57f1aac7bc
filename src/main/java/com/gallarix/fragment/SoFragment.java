/*
 * Shows a two-column list of goods for one category, fetched page by page as JSON from the server
 * named in the websites string. onCreate reads the category id from the arguments and configures
 * the shared image loader. onCreateView starts a background thread that loads page 1 and posts a
 * wrapped adapter to a main-thread handler, which installs it. A pull from the top replaces the
 * rows with page 1, and reaching the last row appends the next page. The page and loadState fields
 * are shared by these listeners and getGoods, which reads page when it builds the URL, so page is
 * always set before each fetch thread starts.
 */
package com.gallarix.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.gallarix.R;
import com.gallarix.base.GetNetData;
import com.gallarix.base.GridAdapter;
import com.gallarix.base.RemoteImageHelper;
import com.gallarix.security.ACache;
import com.gallarix.ui.TaobaoActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoFragment extends Fragment {
	gvAdapter ad;
	String ccid;
	GridAdapter<BaseAdapter> mAdapter;
	WindowManager windowManager;
	private ACache mCache;
	int screenWidth, screenHeight;
	PullToRefreshListView ggv;
	ImageLoader imageLoader;
	private View view;
	TextView temaimore;
	DisplayImageOptions options;
	private Context context;
	private int indexs = 0;
	int loadState = 1;// 判断是否加载;
	/**
	 * Number of the next page getGoods will request. The last-item listener raises it before
	 * fetching and lowers it again if the fetch returns null.
	 */
	int page = 1;
	private String[] txtViewpager = { "1111111111111111111111111111111111",
			"2222222222222222222222222222222222",
			"3333333333333333333333333333333333",
			"4444444444444444444444444444444444" };
	RemoteImageHelper lazyImageHelper = new RemoteImageHelper();
	ArrayList<Map<String, String>> urlImageList = new ArrayList<Map<String, String>>();
	List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	gvAdapter gvadapter;
	/**
	 * Used only when the fragment has no arguments bundle, e.g. one made with the constructor
	 * instead of newInstance.
	 */
	String defaultCid = "19";

	/**
	 * Stores cid under the key "cid", which onCreate reads back from getArguments().
	 */
	public static SoFragment newInstance(String cid) {
		SoFragment newFragment = new SoFragment();

		Bundle bundle = new Bundle();
		bundle.putString("cid", cid);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context builds the cache directory, the loader config, the adapter and
		// the URL prefix in getGoods.
		context = this.getActivity().getApplicationContext();
		Bundle args = getArguments();
		ccid = args != null ? args.getString("cid") : defaultCid;
		// 实例化ImageLoader
		// 创建配置ImageLoader(所有的选项都是可选的,只使用那些你真的想定制)（直接提供了一个方便的创建的默认配置的方法）
		File cacheDir = StorageUtils.getOwnCacheDirectory(context,
				"imageloader/Cache");
		// Loads with 3 threads in LIFO order, so the images asked for last, usually the rows just
		// scrolled into view, are fetched first. The memory cache is 2 * 1024 * 1024 = 2097152
		// bytes, and files go to cacheDir under MD5 names.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).memoryCacheExtraOptions(480, 800) // max width, max
															// height，即保存的每个缓存文件的最大长宽
				.threadPoolSize(3) // 线程池内加载的数量
				.threadPriority(Thread.NORM_PRIORITY - 2) // 线程优先级
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)) // You
																				// can
																				// pass
																				// your
																				// own
																				// memory
																				// cache
																				// implementation/你可以通过自己的内存缓存实现
				.memoryCacheSize(2 * 1024 * 1024) // 缓存到内存的最大数据（2M）
				.discCacheSize(50 * 1024 * 1024) // 缓存到SD卡的最大尺寸 50M
				.discCacheFileNameGenerator(new Md5FileNameGenerator()) // 将保存的时候的URI名称用MD5 加密
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(100) // 缓存的File数量
				.discCache(new UnlimitedDiskCache(cacheDir))// 自定义缓存路径
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(
						new BaseImageDownloader(context, 5 * 1000, 30 * 1000)) // connectTimeout
																				// (5
																				// s),
																				// readTimeout
																				// (30
																				// s)超时时间
				.writeDebugLogs() // Remove for release app
				.build();// 开始构建
		// ImageLoader.getInstance() is a process-wide singleton, so every instance of this
		// fragment calls init on the same loader.
		ImageLoader.getInstance().init(config);
		// gvAdapter.getView and the PauseOnScrollListener both use this loader.
		imageLoader = ImageLoader.getInstance();
		// 图片显示选项
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_indicator)
				.showImageForEmptyUri(R.drawable.image_fail)
				.showImageOnFail(R.drawable.image_fail).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build()// 保存什么分辨率的照片
		;
	}

	@SuppressLint("HandlerLeak")
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.temai_goods, container, false);
		// A view made again for this fragment starts from page 1, with no load running.
		page = 1;
		loadState = 1;
		windowManager = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		// getView sizes each cell from this width, e.g. 1080 px gives ceil(1080 * 0.47) =
		// ceil(507.6) = 508 px.
		screenWidth = windowManager.getDefaultDisplay().getWidth(); // 屏幕宽度

		screenHeight = windowManager.getDefaultDisplay().getHeight();
		ggv = (PullToRefreshListView) view.findViewById(R.id.temaiggv);
		temaimore = (TextView) view.findViewById(R.id.temaimore);
		// An alpha of 100 out of 255 makes this banner's background partly transparent. The paging
		// handler hides it after the first paging load.
		temaimore.getBackground().setAlpha(100);
		// Only a pull from the top is allowed, so onPullUpToRefresh stays empty. Further pages
		// come from the last-item listener instead.
		ggv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);// 只可以下拉刷新
		// This footer holds moredata and moreloads, which the paging listener swaps while a page
		// is loading. The first-load handler adds it to the list.
		View footerview = getLayoutInflater(null).inflate(R.layout.lay1, null,
				false);
		final TextView moredata = (TextView) footerview
				.findViewById(R.id.moredata);
		final TextView moreloads = (TextView) footerview
				.findViewById(R.id.moreloads);
		// All three loaders share this one adapter through the closures. Its list is set by
		// setData on the first-load thread.
		final gvAdapter ad = new gvAdapter(context);
		ggv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉
				page = 1;
				// Created inside a listener callback on the main thread, so handleMessage runs
				// there and may touch the views.
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(android.os.Message msg) {
						// After clear(), list.size() is 0, so this insert replaces the whole list
						// with page 1. A failed fetch (null) keeps the rows shown.
						if (msg.obj != null) {
							ad.list.clear();
							ad.list.addAll(ad.list.size(), (ArrayList<Map<String, String>>) msg.obj);
							ad.notifyDataSetChanged();
						}
						// Called whether or not the fetch worked, so the pull header always
						// closes.
						ggv.onRefreshComplete();
					}
				};

				Runnable runnable = new Runnable() {
					public void run() {

						// getGoods runs on this worker thread. Its rows, or null, go to the
						// handler as obj with what set to 1.
						Message msg = handler.obtainMessage(1, getGoods(ccid));
						handler.sendMessage(msg);
					}
				};
				new Thread(runnable).start();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		ggv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// loadState acts as a busy flag: 1 is idle and 2 means a page request is in
				// flight. Repeated last-item callbacks during one load are ignored until the
				// handler sets it back to 1.
				if (loadState == 1) {
					moredata.setVisibility(View.GONE);
					moreloads.setVisibility(View.VISIBLE);
					// Setting the busy flag and raising page before the thread starts makes
					// getGoods ask for the right page, e.g. page 2 once page 1 is shown.
					loadState = 2;
					page += 1;
					final Handler handler = new Handler() {
						@Override
						public void handleMessage(android.os.Message msg) {
							// The flag is cleared before anything else, so the next last-item
							// callback can start another load whether this one worked or not.
							loadState = 1;
							// A failed fetch (null) gives the page back, to be asked for again.
							if (msg.obj == null) {
								page -= 1;
							} else {
								ad.list.addAll(ad.list.size(), (ArrayList<Map<String, String>>) msg.obj);
							}
							// On failure nothing is added, but the footer still goes back to
							// moredata below.
							ad.notifyDataSetChanged();
							moredata.setVisibility(View.VISIBLE);
							moreloads.setVisibility(View.GONE);
							temaimore.setVisibility(View.GONE);
						}
					};

					Runnable runnable = new Runnable() {
						public void run() {

							Message msg = handler.obtainMessage(1, getGoods(ccid));
							handler.sendMessage(msg);
						}
					};
					new Thread(runnable).start();

				}
			}
		});
		// This loading panel stays visible until the first-load handler hides it.
		final LinearLayout temailoading = (LinearLayout) view.findViewById(R.id.loadings);

		// Handles the first load. It gets the GridAdapter in msg.obj and runs on the main thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				temailoading.setVisibility(View.GONE);
				// The click gives realPos, which mAdapter.getItem turns into the row map. The cast
				// to HashMap<String, Object> succeeds at run time because generics are erased, and
				// the url, title, sale and img values are passed on to TaobaoActivity as extras.
				mAdapter.setOnItemClickListener(new GridAdapter.OnGridItemClickListener() {

					@SuppressWarnings("unchecked")
					@Override
					public void onItemClick(int pos, int realPos) {
						HashMap<String, Object> map = (HashMap<String, Object>) mAdapter.getItem(realPos);
						String url = map.get("url").toString();
						String title = map.get("title").toString();
						String sale = map.get("sale").toString();
						String img = map.get("img").toString();
						Intent intent = new Intent(getActivity(), TaobaoActivity.class);
						intent.putExtra("url", url);
						intent.putExtra("sale", sale);
						intent.putExtra("img", img);
						intent.putExtra("title", title);
						startActivity(intent);
					}
				});
				// The footer is added before setAdapter, which ListView required before API 19.
				ggv.getRefreshableView().addFooterView(footerview);
				ggv.setAdapter((ListAdapter) msg.obj);
				ggv.setVisibility(View.VISIBLE);
			}
		};

		Runnable runnable = new Runnable() {
			public void run() {

				// Runs on the worker thread with page 1, which onCreateView reset above.
				ArrayList<Map<String, String>> goods = getGoods(ccid);
				// A failed first load (null) shows an empty list that a pull can fill.
				ad.setData(goods != null ? goods : new ArrayList<Map<String, String>>());
				// The GridAdapter wraps ad and is set to 2 columns. It is built here and handed to
				// the main thread through the message.
				mAdapter = new GridAdapter<BaseAdapter>(context, ad);
				mAdapter.setNumColumns(2);
				Message msg = handler.obtainMessage(1, mAdapter);
				handler.sendMessage(msg);
			}
		};
		new Thread(runnable).start();
		// Both flags are false, so image loading goes on during scrolls and flings.
		ggv.setOnScrollListener(new PauseOnScrollListener(imageLoader, false,
				false));
		return view;
	}

	/**
	 * Builds e.g. "<websites>index.php?a=index&m=so&g=api&k=19&page=2". On any network or JSON
	 * error it returns null, so callers keep what they show.
	 */
	private ArrayList<Map<String, String>> getGoods(String cid) {
		// An empty goodslist array gives an empty list, not null. The paging handler then appends
		// nothing and keeps page raised.
		ArrayList<Map<String, String>> ls = new ArrayList<Map<String, String>>();
		StringBuilder se = new StringBuilder();
		// The application context's resources, as the fragment may be detached by now.
		se.append(context.getResources().getString(R.string.websites));
		se.append("index.php?a=index&m=so&g=api&k=");
		se.append(cid);// cid分类id
		se.append("&page=");
		se.append(page);
		String url = se.toString();
		try {
			String jsonstring = GetNetData.getResultForHttpGet(url);
			// The reply must be an object with a goodslist array. Each element needs title, sale,
			// img, url, price, times and type, or getString throws JSONException and the whole
			// page becomes null.
			JSONObject jsonObject = new JSONObject(jsonstring);// 获得json对象
			JSONArray goodsList = jsonObject.getJSONArray("goodslist");
			int length = goodsList.length();
			for (int i = 0; i < length; i++) {
				JSONObject oj = goodsList.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				map.put("title", oj.getString("title").toString());
				// A yuan sign is put in front, e.g. "9.9" becomes "￥9.9".
				map.put("sale", "￥" + oj.getString("sale").toString());
				// The suffix is appended to the raw value, e.g. "x.jpg" becomes
				// "x.jpg_310x310.jpg".
				map.put("img", oj.getString("img") + "_310x310.jpg");
				map.put("url", oj.getString("url").toString());
				// The price is stored under "discount". getView shows it with a yuan sign and a
				// strike-through line.
				map.put("discount", oj.getString("price").toString());
				// getView shows the goodsnews badge only when this is "1".
				map.put("times", oj.getString("times").toString());
				// getView labels "C" one way and any other value the other way.
				map.put("type", oj.getString("type").toString());
				ls.add(map);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			return null;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return ls;
	}

	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading. The list is
	 * static and synchronized because every adapter instance shares it and load callbacks can come
	 * from loader threads.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			super.onLoadingComplete(imageUri, view, loadedImage);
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

	/**
	 * An inner, non-static class, so it reads the fragment's imageLoader, options and screenWidth.
	 * setData must run before the list is shown, since getCount reads list.
	 */
	public class gvAdapter extends BaseAdapter {
		private ArrayList<Map<String, String>> list;
		private Context context;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		public gvAdapter(Context context) {
			this.context = context;
		}

		public void setData(ArrayList<Map<String, String>> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids change whenever rows are replaced or added.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			// A row view is inflated once and reused. Its looked-up children are kept in the tag,
			// so a recycled view skips findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(context, R.layout.temaiitem_goods, null);
				viewHolder.temaiggv_img = (ImageView) convertView
						.findViewById(R.id.temaiggv_img);
				viewHolder.temaiggv_title = (TextView) convertView
						.findViewById(R.id.temaiggv_title);
				viewHolder.temaiggv_sale = (TextView) convertView
						.findViewById(R.id.temaiggv_sale);
				viewHolder.temaiggv_url = (TextView) convertView
						.findViewById(R.id.temaiggv_url);
				viewHolder.temaiggv_img1 = (ImageView) convertView
						.findViewById(R.id.temaiggv_img);
				viewHolder.temaiggv_title1 = (TextView) convertView
						.findViewById(R.id.temaiggv_title);
				viewHolder.temaiggv_sale1 = (TextView) convertView
						.findViewById(R.id.temaiggv_sale);
				viewHolder.temaiggv_url1 = (TextView) convertView
						.findViewById(R.id.temaiggv_url);
				viewHolder.temailayout = (LinearLayout) convertView
						.findViewById(R.id.temailayout);
				viewHolder.temaiggv_discount = (TextView) convertView
						.findViewById(R.id.temaiggv_discount);
				viewHolder.goodsnews = (ImageView) convertView
						.findViewById(R.id.goodsnews);
				viewHolder.shoptype = (TextView) convertView.findViewById(R.id.shoptype);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The text and strike-through flags are set on every bind, so a recycled view never
			// keeps an earlier row's price.
			viewHolder.temaiggv_discount.setText("￥"
					+ (list.get(position).get("discount").toString()));
			// 原价加删除线
			viewHolder.temaiggv_discount.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			String title = list.get(position).get("title").toString();
			// An alpha of 200 out of 255 leaves the title background mostly opaque.
			viewHolder.temaiggv_title.getBackground().setAlpha(200);
			ViewGroup.LayoutParams paramst = viewHolder.temaiggv_title
					.getLayoutParams();
			// The title and its layout both get 47% of the screen width, matching the image width
			// below.
			int imgWidtht = (int) Math.ceil(screenWidth * 0.47);
			paramst.width = imgWidtht;
			viewHolder.temaiggv_title.setLayoutParams(paramst);
			viewHolder.temaiggv_title.setText(title);
			String sale = list.get(position).get("sale").toString();
			ViewGroup.LayoutParams paramss = viewHolder.temailayout
					.getLayoutParams();
			paramss.width = imgWidtht;
			viewHolder.temailayout.setLayoutParams(paramss);
			// Both branches set the text, because a recycled view still carries the previous row's
			// label.
			if (list.get(position).get("type").toString().equals("C")) {
				viewHolder.shoptype.setText("天猫抢购");
			} else {
				viewHolder.shoptype.setText("淘宝抢购");
			}
			// Both branches set visibility, so a badge from an earlier row is not left on a reused
			// view.
			if (list.get(position).get("times").equals("1")) {
				viewHolder.goodsnews.setVisibility(View.VISIBLE);
			} else {
				viewHolder.goodsnews.setVisibility(View.GONE);
			}
			viewHolder.temaiggv_sale.setText(sale);
			String url = list.get(position).get("url").toString();
			viewHolder.temaiggv_url.setText(url);
			// The options show image_indicator while loading and image_fail for an empty or failed
			// URI. animateFirstListener fades in only first-time URIs.
			imageLoader.displayImage(list.get(position).get("img").toString(),
					viewHolder.temaiggv_img, options, animateFirstListener);
			ViewGroup.LayoutParams params = viewHolder.temaiggv_img
					.getLayoutParams();
			// The image is square, e.g. 508 x 508 px on a 1080 px wide screen.
			int imgWidth = (int) Math.ceil(screenWidth * 0.47);
			int imgHeight = imgWidth;
			params.width = imgWidth;
			params.height = imgHeight;
			viewHolder.temaiggv_img.setLayoutParams(params);
			return convertView;
		}

		/**
		 * Holds the looked-up child views of one row and is stored as that row view's tag.
		 */
		public class ViewHolder {
			private ImageView temaiggv_img, temaiggv_img1, goodsnews;
			private TextView temaiggv_title, temaiggv_sale, temaiggv_url,
					temaiggv_title1, temaiggv_sale1, temaiggv_url1,
					temaiggv_discount,shoptype;
			/**
			 * 淘宝抢购布局
			 */
			private LinearLayout temailayout;
		}
	}

}
