/*
 * Shows one category's goods in a pull-to-refresh grid, fetched page by page from a web API.
 * onCreate sets up the image loader and reads the "catename" and "cid" extras. It then starts
 * three kinds of background fetch: the first load, pull-to-refresh and load-more on reaching the
 * last item. Each runs getGoods on a new thread and hands the list to a Handler, which updates the
 * adapter's list on the UI thread. The page field is shared: callers set it before a fetch, and
 * getGoods reads it when building the request. Tapping a cell opens TaobaoActivity with that row's
 * url, sale, img and title.
 */
package com.gallarix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultActivity extends Activity{
	PullToRefreshGridView lv;
	private ImageView ivback;
	private TextView tvcate;
	/**
	 * 1 means no load-more fetch is running and 2 means one is in flight; only the load-more
	 * handler sets it back to 1.
	 */
	int loadState =1;
	/**
	 * Page number sent with the next request; it starts at 1, so the first load asks for page 1.
	 */
	int page=1;
	DisplayImageOptions options;
	  ImageLoader imageLoader;
	WindowManager windowManager ;
	int screenWidth;//屏幕的宽度
	int screenHeight;//屏幕的高度
	 RemoteImageHelper lazyImageHelper = new RemoteImageHelper();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_result);
		
		
		 windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
	     // Only screenWidth is used, by the adapter, to size each cell to 47% of the screen width.
	     screenWidth = windowManager.getDefaultDisplay().getWidth();  
	     screenHeight =windowManager.getDefaultDisplay().getHeight();
		
		// Images cached on disk go in this folder under the app's own cache directory, through the
		// UnlimitedDiskCache set below.
		File cacheDir = StorageUtils.getOwnCacheDirectory(this, "imageloader/Cache");
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)  
	         .memoryCacheExtraOptions(480, 800) // default = device screen dimensions 内存缓存文件的最大长宽  
	         .threadPoolSize(3)//线程池内加载的数量  
	         .threadPriority(Thread.NORM_PRIORITY - 2)  
	         .denyCacheImageMultipleSizesInMemory()  
	         .memoryCache(new UsingFreqLimitedMemoryCache(2*1024*1024)) // You can pass your own memory cache implementation/你可以通过自己的内存缓存实现  
	         .memoryCacheSize(2 * 1024 * 1024)    // 内存缓存的最大值  
	         .discCacheSize(50 * 1024 * 1024)    // SD卡缓存的最大值  
	         .discCacheFileNameGenerator(new Md5FileNameGenerator())//将保存的时候的URI名称用MD5 加密  
	         .tasksProcessingOrder(QueueProcessingType.LIFO)  
	         .discCacheFileCount(100) //缓存的文件数量  
	         .discCache(new UnlimitedDiskCache(cacheDir))//自定义缓存路径  
	         .defaultDisplayImageOptions(DisplayImageOptions.createSimple())  
	         .imageDownloader(new BaseImageDownloader(this, 5 * 1000, 30 * 1000)) // connectTimeout (5 s), readTimeout (30 s)超时时间  
	         .writeDebugLogs() // Remove for releaseapp  
	         .build();//开始构建  
	 // The singleton must be initialised before getInstance is used here and by the adapter's
	 // displayImage calls.
	 ImageLoader.getInstance().init(config);
	 
		imageLoader = ImageLoader.getInstance();
	 // The loading image shows until the download ends, and the fail image shows for an empty URI
	 // or an error. RGB_565 uses 2 bytes per pixel, half of ARGB_8888.
	 options = new DisplayImageOptions.Builder()
      .showImageOnLoading(R.drawable.image_indicator)
      .showImageForEmptyUri(R.drawable.image_fail)
      .showImageOnFail(R.drawable.image_fail)
      .cacheInMemory(true)
      .cacheOnDisk(true)
      .considerExifParams(true)
      .bitmapConfig(Bitmap.Config.RGB_565)
      .build();
		//初始化控件
		tvcate = (TextView) findViewById(R.id.catename);
		ivback = (ImageView) findViewById(R.id.back);
		final LinearLayout lo = (LinearLayout) findViewById(R.id.loadings);
		
		// catename only sets the header text, while cid is passed to every getGoods call.
		Intent intent = getIntent();
		 final String catename = intent.getStringExtra("catename");
		  final String cid = intent.getStringExtra("cid");
		tvcate.setText(catename);
		ivback.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				ResultActivity.this.finish();
			
			}
		});
		//设置gridview
		lv = (PullToRefreshGridView) findViewById(R.id.lve);
		//获取数据
		final gvAdapter ad =new gvAdapter(this);  
		// Spinning image shown in place of the category title while a load-more fetch runs.
		final ImageView jiazhaiimage=(ImageView) this.findViewById(R.id.fl_lodings); 
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {	
					// Set before the thread starts, because getGoods reads the field when it
					// builds the URL.
					page=1;
		//获取数据刷新获取数据
				final Handler handler = new Handler() {
	                 @Override
	                 public void handleMessage(Message message) {
	                	  // Clear and then append, so the list holds only the fresh first page. A
	                	  // failed fetch (null) keeps the rows shown.
	                	  if (message.obj != null) {
	                	  ad.list.clear();
	                   // Since the list was just cleared, size() is 0 and the page is inserted
	                   // from the start.
	                   ad.list.addAll(ad.list.size(), (ArrayList<Map<String, String>>) message.obj);
	                   ad.notifyDataSetChanged();
	                	  }
	                   // Hides the pull-to-refresh indicator. This runs even when the fetch
	                   // failed.
	                   lv.onRefreshComplete();
	                 }
	             };

	             Runnable runnable = new Runnable() {
	                 public void run() {
	                	 // The network call runs off the UI thread. getGoods returns null on failure.
	                	 Message msg = handler.obtainMessage(1, getGoods(cid));
	                     handler.sendMessage(msg);
	                 }

	             };

	             new Thread(runnable).start();
			}
		});
		lv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
	
			@Override
			public void onLastItemVisible() {
			   // The listener can fire again while the last item stays visible, so state 2 blocks
			   // a second fetch until the handler finishes.
			   if(loadState==1){
				   loadState=2;
				    tvcate.setVisibility(View.GONE);
				 jiazhaiimage.setVisibility(View.VISIBLE);  
			
				 //加载动画资源文件 
				 Animation operatingAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tip);
				 LinearInterpolator lin = new LinearInterpolator();
				 operatingAnim.setInterpolator(lin);
				  jiazhaiimage.setAnimation(operatingAnim); 
				  
				  // Advanced before the fetch and rolled back on failure. Example: page 3 requests
				  // page 4; if that fails, page returns to 3 and the next scroll asks for 4 again.
				  page=page+1;
				  //获取数据刷新获取数据
					final Handler handler = new Handler() {
		                 @Override
		                 public void handleMessage(Message message) {
		                	 // Re-arms load-more. An empty page leaves the list unchanged, and a failed
		                	 // one (null) is asked for again next time.
		                	 loadState=1;
		                	 if (message.obj == null) {
		                		 page=page-1;
		                	 } else {
		                  ad.list.addAll(ad.list.size(), (ArrayList<Map<String, String>>) message.obj);
		                	 }
		                   ad.notifyDataSetChanged();
		                   //清除动画
		                   jiazhaiimage.clearAnimation();
		                   jiazhaiimage.setVisibility(View.GONE);
		    				tvcate.setVisibility(View.VISIBLE);
		                 }
		             };

		             Runnable runnable = new Runnable() {
		                 public void run() {
		                	 Message msg = handler.obtainMessage(1, getGoods(cid));
		                     handler.sendMessage(msg);
		                 }

		             };

		             new Thread(runnable).start();
				 
			   }
			}
        });
				
					 
    	 // First load: the loadings layout stays visible until this handler swaps it for the grid.
    	 final Handler handler = new Handler() {
             @Override
             public void handleMessage(Message message) {
				lv.setVisibility(View.VISIBLE);
            	// setData must come before setAdapter.
            	// A failed first load (null) shows an empty grid that a pull can fill.
            	ad.setData(message.obj != null ? (ArrayList<Map<String, String>>) message.obj : new ArrayList<Map<String, String>>());
            	lo.setVisibility(View.GONE);
              lv.setAdapter(ad);
             }
         };

         Runnable runnable = new Runnable() {
             public void run() {
            	 Message msg = handler.obtainMessage(1, getGoods(cid));
                 handler.sendMessage(msg);
             }

         };

         new Thread(runnable).start();
           	
    
				//item的指点跳转方法
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						
						// getItemAtPosition returns the row map built by getGoods. Its sale
						// already carries the ￥ sign and its img the size suffix, and both are
						// passed on as they are.
						GridView gv=(GridView)parent;
						HashMap<String, Object> map=(HashMap<String, Object>)gv.getItemAtPosition(position);
					    final String url = map.get("url").toString();
					    String img=map.get("img").toString();
					    String sale=map.get("sale").toString();
					    String  title=map.get("title").toString();
					    
						Intent i =new Intent(ResultActivity.this,TaobaoActivity.class);
						i.putExtra("url", url);
						i.putExtra("sale", sale);
						i.putExtra("img", img);
						i.putExtra("title", title);
		              
		                startActivity(i);
				
					}
				});		
	}
	//获取数据的方法
	private  ArrayList<Map<String, String>> getGoods(String cid) {
		
		  // Example: cid "12" and page 2 append "&cid=12&page=2" to the base address taken from
		  // the websites string resource.
		  String url = getResources().getString(R.string.websites)+"index.php?a=result&m=index&g=api";
				// A blank or all-space cid is sent as "0".
				if(cid.trim().equals("")|| cid.trim() == null)
		  {
					cid = "0";
		  }
		  url += "&cid="+cid;
		  url += "&page="+page;
		  Log.v("url", url);
		  String jsonstring = null;
		//接收返回值
		  ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		  // If a JSON, protocol or IO error occurs, the page is not had and null is returned.
		  try {
				// A blocking network call, so every caller in this class runs it on a worker
				// thread.
				jsonstring = GetNetData.getResultForHttpGet(url);
														
				JSONObject jo = new JSONObject(jsonstring);
				// Each entry needs title, price, sale, img, discount, url, info, times and type. A
				// missing key throws, and the page counts as failed.
				JSONArray goodslist = jo.getJSONArray("goodslist");
	
				int length = goodslist.length();
			for(int i = 0;i< length;i++){
				// Values are reshaped for display. The title goes through ToDBC, sale gets a ￥
				// prefix and discount a 折 suffix. img gets "_310x310.jpg" appended, so "a.jpg"
				// becomes "a.jpg_310x310.jpg".
				Map<String, String> map=new HashMap<String, String>();
				 JSONObject oj=goodslist.getJSONObject(i);
				 map.put("title", ToDBC(oj.getString("title").toString()));
				 map.put("price", oj.getString("price").toString());
				 map.put("sale", "￥"+oj.getString("sale").toString());
				 map.put("img", oj.getString("img")+"_310x310.jpg");
				 map.put("discount", oj.getString("discount")+"折");
				 map.put("url", oj.getString("url").toString());
				 map.put("info", oj.getString("info"));
				 map.put("times", oj.getString("times").toString());
				 map.put("type", oj.getString("type").toString());
				  list.add(map);				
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
		// An empty goodslist yields an empty list, not null. Load-more treats that as success, so
		// page stays advanced.
		return list;
	}
	
	/**
	 * 转半角的函数(DBC case)
	 *
	 * 全角空格为12288，半角空格为32
	 * 其他字符半角(33-126)与全角(65281-65374)的对应关系是：均相差65248
	*/
	public static String ToDBC(String input) {
		// Works on a copy of the characters and builds a new String from it. Every other character
		// passes through unchanged.
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
		if (c[i] == 12288) {
		c[i] = (char) 32;
		continue;
		}
		// Shifts 65281–65374 down to 33–126. For example, 65313 becomes 65.
		if (c[i] > 65280 && c[i] < 65375)
		   c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
		}
	/**
	 * Backs the grid with the row maps from getGoods. The first load sets the list through
	 * setData, and the refresh and load-more handlers then change it directly before calling
	 * notifyDataSetChanged.
	 */
	public class gvAdapter extends BaseAdapter{
		

		private Context context;
		/**
		 * Stays null until setData, so getCount would throw if the adapter were attached earlier.
		 */
		private ArrayList<Map<String, String>> list;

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
			// Row ids are just positions, since rows carry no id of their own.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder viewHolder;
			// Children are found once per inflated view and kept in its tag. A recycled view skips
			// the lookups, so every field below is set again on each call.
			if (view == null) {
				viewHolder = new ViewHolder();
				view = View.inflate(context, R.layout.temaiitem_goods, null);
				viewHolder.temaiggv_img = ((ImageView) view
						.findViewById(R.id.temaiggv_img));
				viewHolder.temaiggv_title = ((TextView) view
						.findViewById(R.id.temaiggv_title));
				viewHolder.temaiggv_sale = ((TextView) view
						.findViewById(R.id.temaiggv_sale));
				viewHolder.temaiggv_url = ((TextView) view
						.findViewById(R.id.temaiggv_url));
				viewHolder.temaiggv_img1 = ((ImageView) view
						.findViewById(R.id.temaiggv_img));
				viewHolder.temaiggv_title1 = ((TextView) view
						.findViewById(R.id.temaiggv_title));
				viewHolder.temaiggv_sale1 = ((TextView) view
						.findViewById(R.id.temaiggv_sale));
				viewHolder.temaiggv_url1 = ((TextView) view
						.findViewById(R.id.temaiggv_url));
				viewHolder.temailayout = ((LinearLayout) view
						.findViewById(R.id.temailayout));
				viewHolder.temaiggv_discount = ((TextView) view
						.findViewById(R.id.temaiggv_discount));
				viewHolder.goodsnews = ((ImageView) view
						.findViewById(R.id.goodsnews));	
				viewHolder.shoptype = ((TextView) view
						.findViewById(R.id.shoptype));	
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}				
			// The list price is drawn struck through next to the sale price.
			viewHolder.temaiggv_discount.setText("￥"+list.get(position).get("price").toString());							
			viewHolder.temaiggv_discount.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
			String title=list.get(position).get("title").toString();
			// Alpha 200 out of 255 leaves the title background partly see-through.
			viewHolder.temaiggv_title.getBackground().setAlpha(200);  
			ViewGroup.LayoutParams paramst =  viewHolder.temaiggv_title.getLayoutParams();
			// Rounded up. Example: screenWidth 720 gives 338.4, which becomes 339.
			int imgWidtht = (int) Math.ceil(screenWidth*0.47);
			paramst.width = imgWidtht;
			viewHolder.temaiggv_title.setLayoutParams(paramst);							
			viewHolder.temaiggv_title.setText(title);	
			String sale=list.get(position).get("sale").toString();
			ViewGroup.LayoutParams paramss =  viewHolder.temailayout.getLayoutParams();
	        paramss.width = imgWidtht;
	        viewHolder.temailayout.setLayoutParams(paramss);			
			viewHolder.temaiggv_sale.setText(sale);
			// Type "C" selects the first label, and any other value selects the second.
			if(list.get(position).get("type").toString().equals("C")){
				viewHolder.shoptype.setText("天猫抢购");
			}else{
				viewHolder.shoptype.setText("淘宝抢购");
			}
			// Both branches set visibility, because a recycled view may still show the badge from
			// an earlier row.
			if(list.get(position).get("times").equals("1"))
			{
				viewHolder.goodsnews.setVisibility(View.VISIBLE);
			}
			else{
				viewHolder.goodsnews.setVisibility(View.GONE);
			}
			
			String url=list.get(position).get("url").toString();
			viewHolder.temaiggv_url.setText(url);
			 
			// The image loads asynchronously into the cell, using the placeholder and fail images
			// from options.
			imageLoader.displayImage(list.get(position).get("img").toString(), viewHolder.temaiggv_img,options);	
			 ViewGroup.LayoutParams params =  viewHolder.temaiggv_img.getLayoutParams();  
			   // Width and height are equal, so the image cell is square: 339 by 339 on a 720-wide
			   // screen.
			   int imgWidth =   (int)Math.ceil(screenWidth*0.47);
		        int imgHeight = imgWidth;
		        params.width = imgWidth;
		        params.height = imgHeight;
			 viewHolder.temaiggv_img.setLayoutParams(params); 
			return view;
		}
		public class ViewHolder {
			  private ImageView temaiggv_img;
			  private TextView temaiggv_title;
			  private TextView temaiggv_sale;
			  private TextView temaiggv_url;
			  private TextView temaiggv_discount;
			  private ImageView goodsnews;
			  private LinearLayout temailayout;
			  private  ImageView temaiggv_img1;
			  private  TextView  temaiggv_title1;
			  private  TextView  temaiggv_sale1;	
			  private  TextView  temaiggv_url1;
			  private  TextView  shoptype;

		}
	}
	

}
