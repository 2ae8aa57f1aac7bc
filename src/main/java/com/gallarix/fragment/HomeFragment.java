/*
 * Shows a pull-to-refresh list of goods, fetched page by page from a server API, with a banner
 * carousel as the list header. onCreate reads the category argument and sets up the shared
 * ImageLoader and the display options. onCreateView starts an asynchronous banner request and a
 * worker thread for the first page, and wires pull-down refresh and last-item paging. Each worker
 * thread calls getGoods, which reads the shared page field, then posts its result to a Handler
 * built on the UI thread, and only that Handler touches the adapter and views. gvAdapter binds
 * each goods map to a row, and GridAdapter lays those rows out in two columns.
 */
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
import com.loopj.android.http.AsyncHttpResponseHandler;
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
import com.gallarix.base.HttpUtils;
import com.gallarix.base.MyPagerGalleryView;
import com.gallarix.base.RemoteImageHelper;
import com.gallarix.security.ACache;
import com.gallarix.ui.ResultActivity;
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

public class HomeFragment extends Fragment
{ 
	/**
	 * Root view inflated in onCreateView; it is rebuilt each time the fragment's view is created.
	 */
	private View view;
	private Context context;
	/**
	 * The list view; its refreshable view holds the banner header and the "more" footer around
	 * mAdapter.
	 */
	PullToRefreshListView ggv;
	/**
	 * Assigned on the first-load worker thread before its message is sent, so the UI handler that
	 * reads it finds it set.
	 */
	GridAdapter<BaseAdapter> mAdapter;
	String ccid;
	/**
	 * Read once in onCreateView and used by gvAdapter.getView to size each cell to 0.47 of the
	 * screen width.
	 */
	int screenWidth,screenHeight;
	DisplayImageOptions options;
	WindowManager windowManager;
	TextView temaimore;
	ImageLoader imageLoader;  
	private int indexs = 0;
	int loadState = 1;//点击一次，加载更多的提示1，2
	int page = 1;//当前加载的页数
	gvAdapter adapter;
	gvAdapter gvadapter;
	private ACache mCache;
	private String[] txtViewpager = {
			"1111111111111111111111111111111111",
			"2222222222222222222222222222222222",
			"3333333333333333333333333333333333",
			"4444444444444444444444444444444444",
		};
	RemoteImageHelper lazyImageHelper = new RemoteImageHelper();
	/**
	 * Banner entries with keys name, url, img and type, in server order; the gallery click index
	 * is a position in this list.
	 */
	ArrayList<Map<String, String>> urlImageList = new ArrayList<Map<String,String>>();
	
	/**
	 * The cid goes into the arguments Bundle so it survives fragment recreation; onCreate reads it
	 * back from there.
	 */
	public static HomeFragment newInstance(String cid)
	{
		HomeFragment newFragment = new HomeFragment();
		Bundle bundle = new Bundle();
		bundle.putString("cid",cid);
		newFragment.setArguments(bundle);
		return newFragment;
	}
	
	@Override 
    public void onCreate(Bundle savedInstanceState){ 
        super.onCreate(savedInstanceState); 
        // The application context outlives the activity; getGoods and the adapters use it after
        // the worker thread finishes.
        context   = getActivity().getApplicationContext();
        Bundle args = getArguments();
        // Field initializers run at construction, so defaultCid already holds "19" here when no
        // arguments were set.
        ccid  = args != null ? args.getString("cid") : defaultCid;
        
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, "imageloader/Cache");  
        // Caps the memory cache at 2 MB and runs 3 loader threads. LIFO order loads the most
        // recently requested images first, which are the rows just scrolled into view. Connections
        // time out after 5 s and reads after 30 s.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)  
                .memoryCacheExtraOptions(480, 800) // default = device screen dimensions 内存缓存文件的最大长宽  
                .threadPoolSize(3) // default 线程池内加载的数量  
                .threadPriority(Thread.NORM_PRIORITY - 2) // default 设置当前线程的优先级  
                .denyCacheImageMultipleSizesInMemory()  
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)) // You can pass your own memory cache implementation/你可以通过自己的内存缓存实现  
                .memoryCacheSize(2 * 1024 * 1024)   
                .discCacheSize(50 * 1024 * 1024)   
                .discCacheFileNameGenerator(new Md5FileNameGenerator())  
                .tasksProcessingOrder(QueueProcessingType.LIFO)  
                .discCacheFileCount(100) //缓存的文件数量  
                .discCache(new UnlimitedDiskCache(cacheDir))//自定义缓存路径    
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())  
                .imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000)) // connectTimeout (5 s), readTimeout (30 s)超时时间  
                .writeDebugLogs() // Remove for releaseapp  
                .build();//开始构建  
        
        ImageLoader.getInstance().init(config);
        imageLoader = ImageLoader.getInstance();
        
        // A placeholder shows while loading, and the fail image shows for an empty URI or a failed
        // load. RGB_565 takes 2 bytes per pixel instead of 4 for ARGB_8888, which halves bitmap
        // memory.
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.image_indicator)
        .showImageForEmptyUri(R.drawable.image_fail)
        .showImageOnFail(R.drawable.image_fail)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
    } 
	
	List<Map<String, String>> list = new ArrayList<Map<String,String>>();
	String defaultCid = "19";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
			// Counters are reset below because the fields outlive a destroyed view, while the new
			// list starts empty.
			view = inflater.inflate(R.layout.home_list, container,false);
			// A view made again for this fragment starts from page 1, with no load running.
			page = 1;
			loadState = 1;
			windowManager = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
			screenWidth = windowManager.getDefaultDisplay().getWidth();
			screenHeight = windowManager.getDefaultDisplay().getHeight();
			
			ggv = (PullToRefreshListView)view.findViewById(R.id.temaiggv);
			temaimore = (TextView)view.findViewById(R.id.temaimore);
			// Alpha runs 0 to 255, so 100 leaves the background about 39% opaque.
			temaimore.getBackground().setAlpha(100);//0~255透明度值

			// Only pulling from the top is enabled; more pages load through the last-item
			// listener, so onPullUpToRefresh stays empty.
			ggv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//下拉刷新
			
		 	View banner = getLayoutInflater(null).inflate(R.layout.homebanner,null,false);
		 	MyPagerGalleryView gallery = (MyPagerGalleryView)banner.findViewById(R.id.adgallery);
		 	LinearLayout ovalLayout=(LinearLayout)banner.findViewById(R.id.ovl_oo);
		 	TextView adgallerytxt = (TextView)banner.findViewById(R.id.adgallerytxt);
		 	
		 	String urls = getResources().getString(R.string.websites)+"index.php?a=banner&m=index&g=api";
			// The banner request is asynchronous. Each successful response fills
			// urlImageList anew, and the gallery click index is read from that same list. A
			// JSONException stops the loop, but entries already added stay in the list.
			HttpUtils.get(urls, new AsyncHttpResponseHandler()
			{
				@SuppressWarnings({ "deprecation" })
				@Override
				public void onSuccess(String content)
				{
					super.onSuccess(content);
					JSONObject result;
					try
					{
						result = new JSONObject(content);
						JSONArray goodsList = result.getJSONArray("banner");
						// The list is cleared before refilling, so a repeated response replaces
						// the entries instead of appending duplicates.
						urlImageList.clear();
						int length = goodsList.length();
						for (int i = 0; i < length; ++i)
						{
							JSONObject obj = goodsList.getJSONObject(i);
							
							Map<String, String> map = new HashMap<String,String>();
							map.put("name", obj.getString("name").toString());
							map.put("url", obj.getString("url").toString());
							map.put("img", obj.getString("img").toString());
							map.put("type", obj.getString("type").toString());
							urlImageList.add(map);
						}
		        		//开始调用轮播广告
						//开始轮播
		        		gallery.start(context,urlImageList,null,3000,ovalLayout,R.drawable.dot_focused,R.drawable.dot_normal,adgallerytxt,txtViewpager);
		        		gallery.setMyOnItemClickListener(new MyPagerGalleryView.MyOnItemClickListener() 
		        		{
		        			 @Override
		        			 public void onItemClick(int curIndex) 
		        			 {
		        				 // For example, type "0" opens TaobaoActivity with url as the page
		        				 // to show; any other type opens ResultActivity and passes url as
		        				 // its category id.
		        				 Map<String,String> item = urlImageList.get(curIndex);
		        				 if(item.get("type").equals("0")){
		        					 Intent intent = new Intent(getActivity(),TaobaoActivity.class);
			             			Bundle bundle = new Bundle();
			             			bundle.putString("url", item.get("url").toString());
			             			bundle.putString("title", item.get("name").toString());
			             			bundle.putString("sale", "00000000");
			             			bundle.putString("img", " ");
			             			intent.putExtras(bundle);
			             			startActivity(intent);  
		        				 }else{
		        					 Intent intent = new Intent(getActivity(),ResultActivity.class);
			             			intent.putExtra("cid", item.get("url").toString());
			             			intent.putExtra("catename", item.get("name").toString());
			             			startActivity(intent);
		        				 }
		        			 }
		        		});
						
					} catch (JSONException e)
					{
						e.printStackTrace();
					}

				}
			});
		 	
			// The header is added before setAdapter at 345, which older ListView versions require
			// for header views.
			ggv.getRefreshableView().addHeaderView(banner);
		 	
			// Throws NumberFormatException if cid is not a decimal integer.
			final int cateId = Integer.parseInt(ccid);
			
			View footerview = getLayoutInflater(null).inflate(R.layout.lay1,null,false);//取得List的尾部样式
			final TextView moredata = (TextView)footerview.findViewById(R.id.moredata);//查看更多文字
			final TextView moreloads = (TextView)footerview.findViewById(R.id.moreloads);//点击加载更多文字
			// This local adapter is shared by the first load, refresh and paging handlers; its
			// list stays null until setData runs on the first-load thread.
			final gvAdapter adapter = new gvAdapter(context);
			ggv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2()
			{
				@Override
				public void onPullDownToRefresh(PullToRefreshBase refreshView)
				{
					// Reset before the fetch, because getGoods builds its URL from page, so a
					// refresh always requests page 1.
					page = 1;
					final Handler handler = new Handler()
					{
						@Override
						public void handleMessage(Message message)
						{
							// A failed fetch (null) keeps the rows shown.
							if (message.obj != null) {
								adapter.list.clear();
								// After clear the size is 0, so the new page becomes the whole
								// list.
								adapter.list.addAll(adapter.list.size(),(ArrayList<Map<String, String>>)message.obj);
								adapter.notifyDataSetChanged();
							}
							// Called whether or not the fetch succeeded, so the refresh indicator
							// always goes away.
							ggv.onRefreshComplete();
						}
					};
					Runnable runnable = new Runnable()
					{
						@Override
						public void run()
						{
							// getGoods blocks here on the worker thread; its list, or null on
							// failure, rides as message.obj to the UI-thread handler.
							Message msg = handler.obtainMessage(1,getGoods(cateId));
							handler.sendMessage(msg);
						}
					};
					new Thread(runnable).start();
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase refreshView)
				{
				}
			});

			ggv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
			{
				@Override
				public void onLastItemVisible()
				{
					// 1 means idle and 2 means a request is in flight. This keeps repeated
					// last-item callbacks from starting overlapping page loads. The page is
					// incremented before the fetch and loadState goes back to 1 only in the result
					// handler, which takes the page back when the fetch failed.
					if(loadState == 1){
						moredata.setVisibility(View.GONE);
						moreloads.setVisibility(View.VISIBLE);
						loadState = 2;
						// For example, with page 1 shown, page becomes 2 and getGoods requests
						// page=2; if that fails, the handler takes page back to 1 so the next
						// attempt asks for 2 again.
						page++;
						final Handler handler = new Handler()
						{
							@Override
							public void handleMessage(Message message)
							{
								loadState = 1;
								if (message.obj == null) {
									page--;
								} else {
									adapter.list.addAll(adapter.list.size(),(ArrayList<Map<String, String>>)message.obj);
								}
								// Runs on both outcomes so the footer swaps back from the loading
								// text to the "more" text.
								adapter.notifyDataSetChanged();
								moredata.setVisibility(View.VISIBLE);
								moreloads.setVisibility(View.GONE);
								// The floating "more" hint is hidden once any page load has
								// finished.
								temaimore.setVisibility(View.GONE);
							}
						};
						Runnable runnable = new Runnable()
						{
							@Override
							public void run()
							{
								Message msg = handler.obtainMessage(1,getGoods(cateId));
								handler.sendMessage(msg);
							}
						};
						new Thread(runnable).start();
					}
				}
			});
			
			// The loading layout covers the screen until the first page arrives, when the handler
			// below hides it.
			final LinearLayout temailoading = (LinearLayout)view.findViewById(R.id.loadings);
			// Runs once per created view, when the first page is ready; message.obj is the
			// two-column GridAdapter.
			final Handler handler = new Handler()
			{
				@Override
				public void handleMessage(Message message)
				{
					temailoading.setVisibility(View.GONE);
					mAdapter.setOnItemClickListener(new GridAdapter.OnGridItemClickListener() {
										
						@SuppressWarnings("unchecked")
						@Override
						public void onItemClick(int pos, int realPos) {
							// The cast expects the HashMap built in getGoods, reached through
							// mAdapter's getItem with the real item position.
							HashMap<String,Object> map=(HashMap<String,Object>)mAdapter.getItem(realPos);
			    			String url=map.get("url").toString(); 
			    			String title=map.get("title").toString();
			    			String sale=map.get("sale").toString();   			
			    			String img=map.get("img").toString();
			    			Intent intent = new Intent();		
							intent.setClass(getActivity(), TaobaoActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("url", url);
							bundle.putString("sale", sale);
			    			bundle.putString("img", img);
			    			bundle.putString("title", title);
							intent.putExtras(bundle);
							startActivity(intent);   
						}
					});
					// The footer is added just before setAdapter, for the same reason as the
					// header.
					ggv.getRefreshableView().addFooterView(footerview);
					ggv.setAdapter((ListAdapter)message.obj);
					ggv.setVisibility(View.VISIBLE);
				}
			};
			Runnable runnable = new Runnable()
			{
				@Override
				public void run()
				{
					// The first page is fetched off the UI thread, since getGoods blocks on the
					// network.
					ArrayList<Map<String,String>> goods = getGoods(cateId);
					// A failed first load (null) shows an empty list that a pull can fill.
					adapter.setData(goods != null ? goods : new ArrayList<Map<String,String>>());
	    			mAdapter = new GridAdapter<BaseAdapter>(context,adapter);
	    			// Two columns match the 0.47 screen-width cell size in gvAdapter.getView.
	    			mAdapter.setNumColumns(2);
    				Message msg = handler.obtainMessage(1, mAdapter);
					handler.sendMessage(msg);
				}
			};
			new Thread(runnable).start();
			
			// Both flags false keep image loading going while the list scrolls or flings.
			ggv.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, false));
		return view;
	}
	
	/**
	 * Blocking network call that must run off the UI thread. It reads the page field, not its
	 * argument. On any network or JSON error it returns null instead of throwing.
	 */
	private ArrayList<Map<String,String>> getGoods(int cateId)
	{
		ArrayList<Map<String,String>> goods = new ArrayList<Map<String,String>>();
		// The application context's resources, as the fragment may be detached by now.
		String url = context.getResources().getString(R.string.websites)+"index.php?a=index&m=index&g=api&page="+page;
		String jsonstring = "";
		try
		{
			jsonstring = GetNetData.getResultForHttpGet(url);
			JSONObject result = new JSONObject(jsonstring);
			JSONArray goodsList = result.getJSONArray("goodslist");
			int length = goodsList.length();
			// getString throws JSONException for a missing key, so one bad item makes the whole
			// page return null rather than a partial list.
			for (int i = 0; i < length; ++i)
			{
				JSONObject obj = goodsList.getJSONObject(i);
				Map<String, String> map = new HashMap<String,String>();
				map.put("title", obj.getString("title").toString());
				// The sale text is stored already prefixed with "￥", ready for display.
				map.put("sale", "￥" + obj.getString("sale").toString());
				// A fixed "_310x310.jpg" suffix is appended to each image address before it is
				// stored.
				map.put("img", obj.getString("img")+"_310x310.jpg");
				map.put("url", obj.getString("url").toString());
				// The server's price is stored under "discount"; getView shows it struck through.
				map.put("discount",obj.getString("price").toString());
				map.put("times",obj.getString("times").toString());
				map.put("type", obj.getString("type").toString());
				goods.add(map);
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
		return goods;
	}
	
	/**
	 * Fades an image in the first time its URI finishes loading; later loads of that URI, such as
	 * recycled rows, appear at once.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	    /**
	     * Static, so the first-display record is shared by every adapter and listener; the
	     * synchronized list allows calls from any thread.
	     */
	    static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	    @Override
	    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	        super.onLoadingComplete(imageUri, view, loadedImage);
	        if (loadedImage != null) {
	            ImageView imageView = (ImageView) view;
	            boolean firstDisplay = !displayedImages.contains(imageUri);
	            if (firstDisplay) {
	            	//动画效果
	                FadeInBitmapDisplayer.animate(imageView, 500);
	                displayedImages.add(imageUri);
	            }
	        }
	    }
	}
	/**
	 * Binds goods maps to row views. setData must run before the list view asks for getCount,
	 * since list starts null.
	 */
	public class gvAdapter extends BaseAdapter
	{
		private ArrayList<Map<String,String>> list;
		private Context context;
		/**
		 * Each adapter has its own listener, but they all share the static displayedImages record.
		 */
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		public gvAdapter(Context context)
		{
			this.context = context;
		}
		
		public void setData(ArrayList<Map<String,String>> list) {
	
			this.list = list;
		}
		
		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Uses the ViewHolder pattern: a new row inflates its layout and stores the looked-up
		 * views in the tag, and a recycled row reads them back, so findViewById runs only once per
		 * row view.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder;
			if (convertView == null) 
			{
				viewHolder = new ViewHolder();
				// 创建view对象
				convertView = View.inflate(context,R.layout.temaiitem_goods, null);
				// 创建viewHolder对象
	
				viewHolder.temaiggv_img = (ImageView) convertView.findViewById(R.id.temaiggv_img);
				viewHolder.temaiggv_title = (TextView) convertView.findViewById(R.id.temaiggv_title);
				viewHolder.temaiggv_sale = (TextView) convertView.findViewById(R.id.temaiggv_sale);
				viewHolder.temaiggv_url = (TextView) convertView.findViewById(R.id.temaiggv_url);
				
				viewHolder.temaiggv_img1 = (ImageView) convertView.findViewById(R.id.temaiggv_img);
				viewHolder.temaiggv_title1 = (TextView) convertView.findViewById(R.id.temaiggv_title);
				viewHolder.temaiggv_sale1 = (TextView) convertView.findViewById(R.id.temaiggv_sale);
				viewHolder.temaiggv_url1 = (TextView) convertView.findViewById(R.id.temaiggv_url);
				viewHolder.temailayout  = (LinearLayout) convertView.findViewById(R.id.temailayout);
				viewHolder.temaiggv_discount  = (TextView) convertView.findViewById(R.id.temaiggv_discount);
				viewHolder.goodsnews  = (ImageView) convertView.findViewById(R.id.goodsnews);
				viewHolder.shoptype  = (TextView) convertView.findViewById(R.id.shoptype);
				// 将viewHolder保存在convertView对象中
				convertView.setTag(viewHolder);
				
			} else {
				// 通过getTag()获取viewHolder对象
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.temaiggv_discount.setText("￥"+list.get(position).get("discount").toString());
			// setFlags replaces all paint flags, so anti-aliasing is set again along with the
			// strike-through.
			viewHolder.temaiggv_discount.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			//设置加删除线  
			String title=list.get(position).get("title").toString();
			viewHolder.temaiggv_title.getBackground().setAlpha(200);//0~255透明度值
			//调节标题的背景乘以0.47原因是因为理论上一张图片占screenwidth的1/2,减去组建间隔的10像素，所以是这个结果
			ViewGroup.LayoutParams paramst=viewHolder.temaiggv_title.getLayoutParams();
			// For example, a screen 1080 pixels wide gives 1080 × 0.47 = 507.6, rounded up to 508.
			int imgWidtht = (int) Math.ceil((screenWidth*0.47));
			paramst.width=imgWidtht;
			viewHolder.temaiggv_title.setLayoutParams(paramst);
			viewHolder.temaiggv_title.setText(title);
			String sale=list.get(position).get("sale").toString();
			//文字布局的宽度与标题相同
			ViewGroup.LayoutParams paramss=viewHolder.temailayout.getLayoutParams();
			paramss.width=imgWidtht;
			viewHolder.temailayout.setLayoutParams(paramss);
			// Type "C" shows one shop label and any other value shows the other.
			if(list.get(position).get("type").toString().equals("C"))
			{
				viewHolder.shoptype.setText("天猫抢购");
			}
			else
			{
				viewHolder.shoptype.setText("淘宝抢购");
			}
			// The goodsnews badge shows only when times is exactly "1".
			if(list.get(position).get("times").equals("1"))
			{
				//设置热卖标签是否显示
				viewHolder.goodsnews.setVisibility(View.VISIBLE);
			}
			else
			{
				viewHolder.goodsnews.setVisibility(View.GONE);
			}
			viewHolder.temaiggv_sale.setText(sale);
			String url=list.get(position).get("url").toString();
			viewHolder.temaiggv_url.setText(url);
			
			// The loader loads the image asynchronously into the recycled ImageView, using options
			// for the placeholder, failure image and caching.
			imageLoader.displayImage(list.get(position).get("img").toString(),viewHolder.temaiggv_img, options, animateFirstListener);
			ViewGroup.LayoutParams params=viewHolder.temaiggv_img.getLayoutParams();
			// 图片为正方形，宽度取屏幕宽度的0.47，约占屏幕的1/2
			int imgWidth = (int) Math.ceil((screenWidth * 0.47));
			int imgHeight = imgWidth;
			params.width=imgWidth;
			params.height=imgHeight;
			viewHolder.temaiggv_img.setLayoutParams(params);
			
			return convertView;
		}
		
		/**
		 * Holds the row's child views once they are found, so recycled rows skip the lookups.
		 */
		public class ViewHolder 
		{
			private ImageView temaiggv_img,temaiggv_img1,goodsnews;
			private TextView  temaiggv_title,temaiggv_sale,temaiggv_url,temaiggv_title1,temaiggv_sale1,temaiggv_url1,temaiggv_discount , shoptype;
			private LinearLayout temailayout;
		}
	}
	
}
