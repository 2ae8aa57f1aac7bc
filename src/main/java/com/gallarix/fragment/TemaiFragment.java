package com.gallarix.fragment;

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
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.gallarix.R;
import com.gallarix.base.GetNetData;
import com.gallarix.base.GridAdapter;
import com.gallarix.base.RemoteImageHelper;
import com.gallarix.ui.TaobaoActivity;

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

public class TemaiFragment extends Fragment {

	private Context context;
	private View view;
	private int indexs = 0;
	String ccid;
	int loadState = 1;
	int page = 1;
	// 实例化一个远程数据加载辅助对象
	RemoteImageHelper lazyImageHelper = new RemoteImageHelper();
	GridAdapter<BaseAdapter> mAdapter;
	PullToRefreshListView ggv;
	gvAdapter ad;
	gvAdapter gvadapter;
	ImageLoader imageLoader; // 图片加载器
	DisplayImageOptions options; // 设置图片显示的相关参数
	TextView temaimore;
	WindowManager windowManager;
	int screenWidth;
	int screenHeight;
	List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	String defaultCid = "19";

	/**
	 * 获得框架实例，并传入一个cid参数。它应用于某个内容视图内的栏目的表示。
	 * 
	 * @param cid
	 *            商品的分类Id。
	 * @return 新的TemaiFragment实例。
	 */
	public static TemaiFragment newInstance(String cid) {
		// The category id travels in the arguments bundle rather than a constructor, so the
		// fragment can be rebuilt with the same cid.
		TemaiFragment newFragment = new TemaiFragment();
		Bundle bundle = new Bundle();
		bundle.putString("cid", cid);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	/*
	 * 重写Fragment的方法，在创建Fragment的时候执行此方法(non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	public void onCreate(Bundle savedInstanceState) {
		// 调用父类的方法
		super.onCreate(savedInstanceState);
		// 获取应用上下文
		context = getActivity().getApplicationContext();
		// 如果这个Fragment被启动时设置了参数，则读取它指定Cid。
		Bundle args = getArguments();
		// ccid must hold a decimal integer because onCreateView parses it with Integer.parseInt.
		// The default is used only when no arguments bundle was set at all.
		ccid = args != null ? args.getString("cid") : defaultCid;

		// 图片缓存相应配置
		// ===========================================================================
		// 使用图片加载框架:UniversalImageLoader
		// 图片缓存主要是解决以下两个问题: 1.防止应用重复下载相同的图片 2.提高图片加载速度，减少网络流量
		// 将缓存文件放在应用自己的 imageloader/Cache 目录中
		// ===========================================================================
		// 指定缓存路径
		// 1.缓存器位置
		// 2.缓存文件夹名称
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, "imageloader/Cache");
		// 配置imageloader
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				// 内存缓存中图片的最大宽高
				.memoryCacheExtraOptions(480, 800)
				// 加载数据线程数目为3
				.threadPoolSize(3)
				// 线程优先级为三
				.threadPriority(Thread.NORM_PRIORITY - 2)
				// 不缓存在内存中一个滑动进显示多个不同的大小的图像到ImageView（默认)
				.denyCacheImageMultipleSizesInMemory()
				// 自定义使用内存
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				// 可选值，允许内存的最大内存缓存图像（以字节为单位），设置为2M
				.memoryCacheSize(2 * 1024 * 1024)
				// 可选值，从sd卡缓存的最大图像（以字节为单位），设置为50M
				.discCacheSize(50 * 1024 * 1024)
				// 设置硬盘缓存图片的名字为MD5
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				// 设置处理任务的顺序为后进先出
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				// 设置硬盘缓存图片个数上限（默认不限制）；
				.discCacheFileCount(100)
				// 定义磁盘缓存及其目录
				.discCache(new UnlimitedDiskCache(cacheDir))
				// 默认的图片显示参数
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				// 自定义下载数据（连接超时，超时读取）
				.imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000)).writeDebugLogs()// 设置为调试状态
				.build();
		ImageLoader.getInstance().init(config);// 完成配置
		// 加载图片
		imageLoader = ImageLoader.getInstance();
		// 加载图片的默认参数设置
		options = new DisplayImageOptions.Builder()
				// 设置图片加载中显示的图片
				.showImageOnLoading(R.drawable.image_indicator)
				// 设置图片下载后，如果为空返回的图片
				.showImageForEmptyUri(R.drawable.image_fail)
				// 设置图片下载后，如果请求错误返回的图片
				.showImageOnFail(R.drawable.image_fail)
				// 执行的异快操作将缓存在内存中
				.cacheInMemory(true)
				// 执行的异快操作将缓存到sd卡中
				.cacheOnDisk(true)
				// 考虑图片的EXIF参数（旋转方向）
				.considerExifParams(true)
				// 取得用于解码bitmap编码设置
				.bitmapConfig(Bitmap.Config.RGB_565).build();// 创建

	}

	/*
	 * 重写Fragment的方法，在创建Fragment视图时执行此方法 (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater
	 * , android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// 当前这个Fragment是一个图文列表类型，就直接加载图文列表的布局XML。
		view = inflater.inflate(R.layout.temai_goods, container, false);
		// A view made again for this fragment starts from page 1, with no load running.
		page = 1;
		loadState = 1;
		// 获取窗口管理器
		windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		// 获得屏幕宽度
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		// 获得屏幕高度
		screenHeight = windowManager.getDefaultDisplay().getHeight();
		// 商品数据显示
		ggv = (PullToRefreshListView) view.findViewById(R.id.temaiggv);
		// 更多商品
		temaimore = (TextView) view.findViewById(R.id.temaimore);
		// 设置透明度
		temaimore.getBackground().setAlpha(100);
		// 下拉刷新更新数据
		ggv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// 商品分类Id
		final int cateId = Integer.parseInt(ccid);
		// 列表底部视图
		final View footerview = this.getLayoutInflater(null).inflate(R.layout.lay1, null, false);
		// 更多数据提示
		final TextView moredata = (TextView) footerview.findViewById(R.id.moredata);
		// 加载中提示
		final TextView moreloads = (TextView) footerview.findViewById(R.id.moreloads);

		// 内部类开始
		// 初始化加载数据
		final gvAdapter ad = new gvAdapter(context);
		ggv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// A pull-down always restarts from page 1. Its handler then replaces the whole
				// list instead of appending.
				page = 1;
				// 处理返回的数据
				final Handler handler = new Handler() {
					public void handleMessage(final Message message) {
						// The clear happens on the main thread together with the refill, so the
						// adapter is never redrawn with an empty list while the fetch runs. A
						// failed fetch (null) keeps the rows shown.
						if (message.obj != null) {
							ad.list.clear();
							ad.list.addAll(ad.list.size(), (ArrayList<Map<String, String>>) message.obj);
							ad.notifyDataSetChanged();
						}
						// The refresh header stays visible until the data is in, even when the
						// fetch failed.
						ggv.onRefreshComplete();
					}

				};
				new Thread(new Runnable() {
					public void run() {
						// The network call runs off the main thread. The handler was created on
						// the main thread, so handleMessage and all list changes run there.
						Message msg = handler.obtainMessage(1, getGoods(cateId)); 
						handler.sendMessage(msg); // 将Message对象发送出去
					}
				}).start();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {

			}
		});

		// 滑到最后一项时加载下一页
		ggv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			// 内部类开始
			public void onLastItemVisible() {
				// loadState works as a busy flag: 1 means idle and 2 means a next-page request is
				// running. This keeps repeated last-item callbacks from starting overlapping loads
				// while one is still in flight.
				if (loadState == 1) {
					// 隐藏
					moredata.setVisibility(View.GONE);
					// 显示
					moreloads.setVisibility(View.VISIBLE);
					loadState = 2;
					// page is raised before the worker thread starts, because getGoods reads the
					// page field when it builds the URL.
					page++;
					// 处理返回的数据
					final Handler handler = new Handler() {
						public void handleMessage(final Message message) {
							// The flag is cleared on the main thread once the page arrives. A
							// later scroll to the end then requests page + 1.
							loadState = 1;
							// An empty page just leaves the list unchanged. A failed fetch (null)
							// gives the page back, to be asked for again.
							if (message.obj == null) {
								page--;
							} else {
								ad.list.addAll(ad.list.size(), (ArrayList<Map<String, String>>) message.obj);
							}
							ad.notifyDataSetChanged();
							// 显示
							moredata.setVisibility(View.VISIBLE);
							// 隐藏
							moreloads.setVisibility(View.GONE);
							// 隐藏
							temaimore.setVisibility(View.GONE);
						}

					};
					new Thread(new Runnable() {
						public void run() {
							Message msg = handler.obtainMessage(1, getGoods(cateId)); 
							handler.sendMessage(msg); // 将Message对象发送出去
						}
					}).start();
				}
			}
			// 内部类结束
		});
		final LinearLayout temailoading = (LinearLayout) view.findViewById(R.id.loadings);
		// 首次加载完成后设置列表
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {

				// 隐藏加载提示
				temailoading.setVisibility(View.GONE);
				// 商品点击事件设置
				mAdapter.setOnItemClickListener(new GridAdapter.OnGridItemClickListener() {

					@Override
					public void onItemClick(int pos, int realPos) {
						// Every item is a HashMap built in getGoods, so this cast holds. url,
						// title, sale and img are always put there, so none of these lookups
						// returns null.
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
				// 插入
				ggv.getRefreshableView().addFooterView(footerview);
				// 重新设置列表项
				ggv.setAdapter((ListAdapter) message.obj);
				// 设置显示
				ggv.setVisibility(View.VISIBLE);
			}
		};
		// 开启线程
		new Thread(new Runnable() {

			@Override
			public void run() {
				// setData must run before ad is wrapped and handed to the ListView. getCount
				// dereferences list, which stays null until then.
				ArrayList<Map<String, String>> goods = getGoods(cateId);
				// A failed first load (null) shows an empty list that a pull can fill.
				ad.setData(goods != null ? goods : new ArrayList<Map<String, String>>());
				mAdapter = new GridAdapter<BaseAdapter>(context, ad);
				// 表格显示两列
				mAdapter.setNumColumns(2);
				// 将适配器发送到主线程
				Message msg = handler.obtainMessage(1, mAdapter);
				handler.sendMessage(msg); // 将Message对象发送出去
			}
		}).start(); // 开启线程
		// 滚动和快速滑动时都不暂停加载图片
		ggv.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, false));
		return view;
	}

	/**
	 * 获取商品的列表数据。
	 * 
	 * @return 商品的列表数据。
	 */
	private ArrayList<Map<String, String>> getGoods(int cateId) {
		// On a JSON, protocol or IO failure the page is not had and null is returned.
		ArrayList<Map<String, String>> ls = new ArrayList<Map<String, String>>();
		// 站点地址 (the application context's, as the fragment may be detached by now)
		String url = context.getResources().getString(R.string.websites);
		// 接口地址
		url = url + "index.php?a=result&m=index&g=api&cid=" + ccid + "&page=" + page;
		try {
			String jsonstring = GetNetData.getResultForHttpGet(url);
			JSONObject jo = new JSONObject(jsonstring);
			JSONArray ja1 = jo.getJSONArray("goodslist");
			int length = ja1.length();
			for (int i = 0; i < length; i++) {
				JSONObject oj = ja1.getJSONObject(i);
				// An item's cid is a comma-separated id list. For example "3,19" matches cateId
				// 19. An id listed twice adds the item twice.
				String[] arr = oj.getString("cid").split(",");
				for (int j = 0; j < arr.length; j++) {
					if (cateId == Integer.parseInt(arr[j])) {
						// map初始化
						Map<String, String> map = new HashMap<String, String>();
						map.put("title", oj.getString("title").toString());
						// sale is stored with the currency sign already prepended, so getView
						// shows it unchanged.
						map.put("sale", "￥" + oj.getString("sale").toString());
						// The size suffix is appended to the raw URL. For example "a.jpg" becomes
						// "a.jpg_310x310.jpg".
						map.put("img", oj.getString("img") + "_310x310.jpg");
						map.put("url", oj.getString("url").toString());
						// The "price" field is stored under the key "discount". getView draws it
						// struck through.
						map.put("discount", oj.getString("price").toString());
						map.put("times", oj.getString("times").toString());
						map.put("type", oj.getString("type").toString());

						ls.add(map);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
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
	 * 商品顯示數據封裝
	 * 
	 */
	public class gvAdapter extends BaseAdapter {
		// 定义List集合
		private ArrayList<Map<String, String>> list;
		// 定义Context对象
		private Context context;

		/*
		 * 构造函数
		 */
		public gvAdapter(Context context) {
			// list stays null until setData is called.
			this.context = context;

		}

		/**
		 * 设置ListView的数据的方法。
		 * 
		 * @param list
		 *            商品列表的数据
		 */
		public void setData(ArrayList<Map<String, String>> list) {
			// 设置list值
			this.list = list;
		}

		/*
		 * 获取项目数量
		 * 
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			// 取得所有item长度
			return list.size();
		}

		/*
		 * 获取指定位置的项目对象。 (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		/*
		 * 指定位置的项目id。 (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			// Ids are just positions, so they are not stable when the list is cleared and
			// refilled.
			return position;
		}

		/* 
		 * 重写适配器方法，为ListView的指定位置绘制视图。 (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				// 获取视图
				convertView = View.inflate(context, R.layout.temaiitem_goods, null);
				viewHolder.temaiggv_img = (ImageView) convertView.findViewById(R.id.temaiggv_img);
				viewHolder.temaiggv_title = (TextView) convertView.findViewById(R.id.temaiggv_title);
				viewHolder.temaiggv_sale = (TextView) convertView.findViewById(R.id.temaiggv_sale);
				viewHolder.temaiggv_url = (TextView) convertView.findViewById(R.id.temaiggv_url);
				viewHolder.temaiggv_img1 = (ImageView) convertView.findViewById(R.id.temaiggv_img);
				viewHolder.temaiggv_title1 = (TextView) convertView.findViewById(R.id.temaiggv_title);
				viewHolder.temaiggv_sale1 = (TextView) convertView.findViewById(R.id.temaiggv_sale);
				viewHolder.temaiggv_url1 = (TextView) convertView.findViewById(R.id.temaiggv_url);
				viewHolder.temailayout = (LinearLayout) convertView.findViewById(R.id.temailayout);
				viewHolder.temaiggv_discount = (TextView) convertView.findViewById(R.id.temaiggv_discount);
				viewHolder.goodsnews = (ImageView) convertView.findViewById(R.id.goodsnews);
				viewHolder.shoptype = (TextView) convertView.findViewById(R.id.shoptype);
				// tag 设置
				convertView.setTag(viewHolder);
			} else {
				// Recycled rows carry their ViewHolder in the tag, which skips the findViewById
				// lookups.
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// 设置文本框的值
			viewHolder.temaiggv_discount.setText("￥" + list.get(position).get("discount").toString());
			// 設置折扣的中間線
			viewHolder.temaiggv_discount.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			// 标题
			String title = list.get(position).get("title").toString();
			// 設置透明度
			viewHolder.temaiggv_title.getBackground().setAlpha(200);

			// 更改标题的宽
			ViewGroup.LayoutParams paramst = viewHolder.temaiggv_title.getLayoutParams();
			// Each column takes 47% of the screen width, rounded up. For example screenWidth = 1080
			// gives ceil(507.6) = 508 px. Two columns then use 94% and leave the rest for spacing.
			int imgWidtht = (int) Math.ceil(screenWidth * 0.47);
			paramst.width = imgWidtht; // 宽度.
			// 重置布局参数
			viewHolder.temaiggv_title.setLayoutParams(paramst);
			viewHolder.temaiggv_title.setText(title);
			// 銷售量顯示
			String sale = list.get(position).get("sale").toString();

			// 更改布局的宽
			ViewGroup.LayoutParams paramss = viewHolder.temailayout.getLayoutParams();
			paramss.width = imgWidtht; // 宽度.
			// 重置布局参数
			viewHolder.temailayout.setLayoutParams(paramss);

			String shoptype = list.get(position).get("type").toString();
			// Only an exact "C" gets the first label. Any other type value, including empty, gets
			// the second.
			if (shoptype.equals("C")) {
				viewHolder.shoptype.setText("天猫抢购");
			} else {
				viewHolder.shoptype.setText("淘宝抢购");
			}

			// 新的商品是否顯示
			if (list.get(position).get("times").equals("1")) {
				viewHolder.goodsnews.setVisibility(View.VISIBLE);
			} else {
				viewHolder.goodsnews.setVisibility(View.GONE);
			}
			viewHolder.temaiggv_sale.setText(sale);
			String url = list.get(position).get("url").toString();
			viewHolder.temaiggv_url.setText(url);

			// 設置显示图片的路经
			String imgpath = list.get(position).get("img").toString();
			// The image request is issued before the size is set. The loader falls back to the
			// placeholder and fail images from options.
			imageLoader.displayImage(imgpath, viewHolder.temaiggv_img, options);
			// 更改图片的宽
			ViewGroup.LayoutParams params = viewHolder.temaiggv_img.getLayoutParams();
			int imgWidth = (int) Math.ceil(screenWidth * 0.47);
			params.width = imgWidth; // 宽度.
			// Height equals width, so the image is square and matches the 310x310 images requested
			// in getGoods.
			params.height = imgWidth;// 高度.
			// 重置布局参数
			viewHolder.temaiggv_img.setLayoutParams(params);
			// 放回视图
			return convertView;
		}

		// 商品数据显示里面的textview,imageview
		public class ViewHolder {
			// 定义图片显示组件
			private ImageView temaiggv_img, temaiggv_img1;

			// 定义文本
			private TextView temaiggv_title, temaiggv_sale, temaiggv_url, temaiggv_title1, temaiggv_sale1, temaiggv_url1, temaiggv_discount;
			private LinearLayout temailayout;
			private ImageView goodsnews;
			private TextView shoptype;

		}

	}

}
