/*
 * Shows twelve vehicle photo slots as a Gallery of labelled thumbnails above a large ImageSwitcher
 * that shows the selected slot. onInit reads the slot URLs, start slot, plate and list id from the
 * intent, then wires the adapter, the selection listener and a swipe handler on the large image.
 * Thumbnails without a cached bitmap are loaded through ImageProvider, and mImgLoadingListener
 * stores each result back into the adapter. A replacement photo arrives as an event tagged
 * REQUEST_IMAGE_PATH. Leaving by back posts imgUrl on EventBus, and onDestroy recycles the held
 * bitmaps.
 */
package com.ixdarel.paizhao.vechile;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.alibaba.fastjson.JSONObject;
import com.ixdarel.android.frame.publisher.HttpPublisher;
import com.ixdarel.android.frame.subscriber.SubscriberActivity;
import com.ixdarel.android.frame.utils.ImageProvider;
import com.ixdarel.android.frame.utils.TitleBar;
import com.ixdarel.paizhao.R;
import com.ixdarel.paizhao.adapter.ListAdapter;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class VechileSelectPhotoActivity extends SubscriberActivity implements
		AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory {
	/**
	 * Event tag: onRequestImageFinish receives only events posted with this tag.
	 */
	public static final String REQUEST_IMAGE_PATH = "request image path";
	/**
	 * Default slot when the intent has no "WEIZHI" extra; 4 selects "左后侧照" in defaultGrid.
	 */
	private int SELECTPATH = 4;
	private static final int CHOOSE_PHOTO = 1; // 相册
	private static final int TAKE_PHOTO = 0;// 拍照
	private TextView tv_plate;
	private String newPhotoPath;

	private Dialog dialog1 = null;
	private DialogActivity dialog;
	private String recogPicPath;
	/**
	 * Indexed like defaultGrid; a null entry is a slot with no address. Its length sets the
	 * gallery item count and the swipe bound.
	 */
	private String[] imgUrl;// 图片地址
	private TitleBar mTitleBar;

	private ListAdapter<VechileGrid> mGridAdapter;

	private ImageProvider mImageProvider;

	/**
	 * Slot shown large; a finished load is matched against it, and swipes move it.
	 */
	private int photoPosition;// 指定显示位置图片

	private String photoTitle;// 列表图片标题
	 private ImageSwitcher imageSwitcher;// 切换图片
	 private Gallery gallery;// 图片列表
	 private float downX;//触屏x轴位置
	 private Bitmap bitmap;/** 图片 */
	 private int position; // 图片位置
	 private String plate;// 车牌号
	 private String showCarPart;
	 private ImageView mImageView;
	  private String city;
	  private String message;
	  private String shuzi;
	  /**
	   * Last slot reported by the gallery, sent as "position" to the rephotograph screen.
	   */
	  private int positionPic;
	  private Bitmap cache;
	   /**
	    * 请求服务器
	    */
	   private HttpPublisher mHttpPublisher = new HttpPublisher();
     private TextView etcar1;
     private int id;//接受上一个页面传递过来的id
    /**
     * 车辆部位名称的数组
     **/
	  String[] defaultGrid={"车牌号","正前照","左前侧照","正左照","左后侧照","正后照","右后侧照","正右照","右前侧照","中控台","内饰图","细节"};
	/**
	 * 图片正在加载侦听
	 * **/
	private final ImageLoadingListener mImgLoadingListener = new ImageLoadingListener()
	  {
	    @Override
	    public void onLoadingStarted(String uri, View arg1)
	    {
	      //正在加载图片侦听
	      System.out.println("onLoadingStarted；；；；；；；；；；；；；；；；");
	    }

	    @Override
	    public void onLoadingFailed(String imageUri, View view, FailReason failReason)
	    {
	      //图片加载失败
	      System.out.println("加载失败");
	    }

	    @Override
	    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
	    {
	    	System.out.println("...............................");
	    	   // There is no break, so every slot whose URL equals the loaded URI gets the bitmap,
	    	   // and the large view changes only if one of them is photoPosition.
	    	   for(int i=0;i<imgUrl.length;i++){ 
	    		// 未设置地址的位置跳过
	    		if(imgUrl[i] != null && imgUrl[i].contentEquals(imageUri)){
	    			// Caching in the adapter lets the next getView for this slot reuse the bitmap
	    			// instead of loading again.
	    			adapter.setItemBitmap(i, loadedImage);
	    			if(i == photoPosition){
	    				imageSwitcher.setImageDrawable(new BitmapDrawable(loadedImage));
	    			}
		    	}
	    	}
	      //图片加载成功
	    }

	    @Override
	    public void onLoadingCancelled(String imageUri, View view)
	    {
	      //图片加载被取消
	    	System.out.println("onLoadingCancelled");
	    }
	  };
	  /** Item图片进度加载 */
	  private final ImageLoadingProgressListener mImageLoadingProgressListener = new ImageLoadingProgressListener()
	  {
	    @Override
	    public void onProgressUpdate(String imageUri, View view, int current, int total)
	    {
	    }
	  };
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// 显示的是图片下面大的图片
		 this.positionPic=position;
		 // Swipes on the large image go on from the slot shown.
		 photoPosition=position;
		  // A slot with no cached bitmap shows the ic placeholder rather than keeping the previous
		  // slot's image.
		  if(adapter.getItemBitmap(position)!=null){
		      imageSwitcher.setImageDrawable(new BitmapDrawable(adapter.getItemBitmap(position)));
		    }else{
		    	imageSwitcher.setImageResource(R.drawable.ic);
		    }
		  // The label of the selected slot, forwarded by the next button.
		  showCarPart=defaultGrid[position];
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
	/** 重写父方法 */
	@Override
	protected void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.titlebar_back_button:
			// Posts the whole array, so a subscriber sees URLs replaced by onRequestImageFinish as
			// well as the original ones.
			EventBus.getDefault().post(imgUrl); 
			back();// 返回
			break;
		case R.id.titlebar_next_button:
			// The next button ("重拍") opens the rephotograph screen with the selected slot's label,
			// index and list id.
			Intent intent=new Intent(VechileSelectPhotoActivity.this,VechileRephotographActivity.class);
			intent.putExtra("showCarPart",showCarPart);
			intent.putExtra("position", positionPic);
			intent.putExtra("id", id);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	 /**
	   * 重写父方法
	   * 回退键
	   */
	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event)
	  {
		  // Only the back key posts imgUrl and finishes the activity.
		  if (keyCode == KeyEvent.KEYCODE_BACK) {
			  // Same post as the title-bar back button, so both exits hand back the same URL
			  // array.
			  EventBus.getDefault().post(imgUrl); 
			  finish();
		  }
	    // The key still goes to super, so the default handling runs after finish() too.
	    return super.onKeyDown(keyCode, event);
	  }

	@Subscriber(tag = REQUEST_IMAGE_PATH)
	  public void onRequestImageFinish(JSONObject user)
	  {
			// The event must carry "bitmap", "position" and "url"; position has to be a valid
			// index into imgUrl.
			bitmap =(Bitmap) user.get("bitmap");//用户选择的图片
			position =user.getIntValue("position");
			String url =user.getString("url");
			// The URL is stored before the bitmap check, so a later back still posts it even when
			// no bitmap came with it.
			imgUrl[position] =url;
	          // Only with a bitmap are the large view and the cached thumbnail updated;
	          // notifyDataSetChanged rebuilds gallery cells, which read mImage.
	          if(bitmap!=null){
	        	imageSwitcher.setImageDrawable(new BitmapDrawable(bitmap));//显示到上面的大图片中
	     	  	adapter.setItemBitmap(position, bitmap);
	          		adapter.notifyDataSetChanged();//刷新adapter
	          }
	  }
	/** 初始化 */
	@Override
	protected void onInit(Bundle savedInstanceState)
	{
		 setContentView(R.layout.select_vechile_info);
		 // The shared instance replaces the one created at the field.
		 mHttpPublisher = HttpPublisher.getInstance();
		 mHttpPublisher.initialize(this);
		 mImageProvider = ImageProvider.getInstance();
		
		    mImageProvider.initialize(this);
		mTitleBar = new TitleBar(this);
		mTitleBar.showBackButton(true);
		mTitleBar.showNextButton(true);
		// addClickListener routes clicks on this id to onClick.
		addClickListener(R.id.titlebar_back_button);
		 mTitleBar.showBottomLin(false);
		 mTitleBar.setNextButton("重拍");
		 mTitleBar.getLl().setPadding(0, 5, 20, 5);
		 addClickListener(R.id.titlebar_next_button);
		 mTitleBar.setTitleColor();
		 	Intent intent = getIntent();
		 	// Twelve empty slots by default, matching defaultGrid and mImage, replaced when the
		 	// intent supplies "imgurl".
		 	imgUrl=new String[12];
	      	if(intent.getStringArrayExtra("imgurl")!=null){
	            imgUrl = intent.getStringArrayExtra("imgurl");
	      	}
            // Start slot, falling back to SELECTPATH (4).
            photoPosition = intent.getIntExtra("WEIZHI", SELECTPATH);// 接受点击图片的位置
            photoTitle = intent.getStringExtra("title");// 列表图片标题
            plate = intent.getStringExtra("CARNUM");
            // Defaults to 1 and is forwarded as "id" to the rephotograph screen.
            id = intent.getIntExtra("LISTID", 1);//获取上一个页面跳转过来的id
		    mTitleBar.setTitle(plate);
		    VechileInfo info = (VechileInfo) intent.getSerializableExtra("vechileInfo"); 
		    
	        imageSwitcher = (ImageSwitcher) findViewById(R.id.switcher);
	        // makeView supplies the two ImageViews the switcher alternates between.
	        imageSwitcher.setFactory(this);
	        imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
	        imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
	        //查找Gallery对象，并设置其中的样式、适配器以及选中事件
	        gallery = (Gallery) findViewById(R.id.gallery);
	        // The adapter must exist before setSelection, since onItemSelected and the loading
	        // listener both read it.
	        adapter = new ImageAdapter(getApplicationContext());
	        gallery.setAdapter(adapter);
	        gallery.setOnItemSelectedListener(this);
	        // Selecting the start slot makes the gallery report it through onItemSelected, which
	        // fills the large view.
	        gallery.setSelection(photoPosition);
	        // While flinging, only the final item triggers onItemSelected.
	        gallery.setCallbackDuringFling(false);
	    //imageswitcher加触摸事件
	        imageSwitcher.setOnTouchListener(new View.OnTouchListener() {

	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	                switch (event.getAction()) {
	                case android.view.MotionEvent.ACTION_DOWN:
	                	 // The down X is kept so the up event can measure the swipe.
	                	 downX = event.getX();
	                    break;
	                case android.view.MotionEvent.ACTION_UP:
	                	float lastX = event.getX();  
	                    // Example: down at 300, up at 450 gives 150 > 100, a right swipe to the
	                    // previous slot; moves of 100 pixels or less change nothing.
	                    if (lastX - downX > 100) {  
	                        //当前被选中位置往左移  
	                    	if (photoPosition > 0) {  
	                    		photoPosition--;  
		                        //移动gallery到当前选中位置  
	                    		gallery.setSelection(photoPosition);  
	                    	} 
	                    }  
	  
	                    // A left swipe goes to the next slot, up to imgUrl.length - 1 (11 for the
	                    // default array).
	                    if (downX - lastX > 100) {  
	                        //当前被选中位置往右移  
	                    	if (photoPosition < imgUrl.length -1) {  
	                    		photoPosition++;  
		                        //移动gallery到当前选中位置  
	                    		gallery.setSelection(photoPosition);  
	                    	}  
	                    }  
	                    break;
	                default:
	                    break;
	                }
	                // Returning true consumes the down event, which is what lets ACTION_UP reach
	                // this listener.
	                return true;
	            }
	        });
	}
	/**
	 * Holds only the most recently built thumbnail; each getView call overwrites it.
	 */
	private ImageView itemImage;
	 /**
	  * Builds one vertical cell per slot, a thumbnail over its defaultGrid label, and keeps the
	  * slot bitmaps in mImage.
	  */
	 public class ImageAdapter extends BaseAdapter {
			// 定义Context对象，负责设置绑定到Gallery对象上
			private Context mContext;

			// 构造函数
			public ImageAdapter(Context c) {
				mContext = c;
			}

		      //获取图片的个数
		      public int getCount() {
		    	  return imgUrl.length;
		      }
			
			//获取图片地址
			public Object getItem(int position) {
				return imgUrl[position];
			}

			//获取图片ID
			public long getItemId(int position) {
				return position;
			}
			
			/**
			 * Fixed at twelve entries, indexed by slot; filled by the loading listener and by
			 * onRequestImageFinish.
			 */
			private Bitmap[] mImage = new Bitmap[12];

		    public void setItemBitmap(int position,Bitmap itemBitma) {  
		    	mImage[position] = itemBitma;
		    }  

		    public Bitmap getItemBitmap(int position) {  
		        return mImage[position];  
		    } 

		    /**
		     * Returns the array itself, which onDestroy walks to recycle.
		     */
		    public Bitmap[] getBitmaps() {  
		        return mImage;  
		    } 
			
			//获取Image对象，创建一张图片，以ImageView的形式
			//创建视图
			@SuppressLint("NewApi")
			public View getView(int position, View convertView, ViewGroup parent) {

				// convertView is not reused; every call builds a new cell.
				LinearLayout lLayout = new LinearLayout(this.mContext);
				lLayout.setOrientation(LinearLayout.VERTICAL);
				lLayout.setGravity(Gravity.CENTER_HORIZONTAL);
				LinearLayout.LayoutParams lLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lLayout.setLayoutParams(lLayoutParams);
				// 得到屏幕的高
				WindowManager mWm = (WindowManager) mContext
						.getSystemService(Context.WINDOW_SERVICE);
				int height = mWm.getDefaultDisplay().getHeight();
				int imageHeight = height / 6;
				// Example: a 1920-pixel-high screen gives imageHeight 320 and imageWidth 180; the
				// params below take width first, so the thumbnail is 320 wide by 180 tall.
				int imageWidth = imageHeight * 9 / 16;
				//设置图片的宽和高
				LinearLayout.LayoutParams layoutParams_txt = new LinearLayout.LayoutParams(
						imageHeight, imageWidth);
				// 设置图片

			    itemImage = new ImageView(mContext);
			    // With no cached bitmap the load is asynchronous, and mImgLoadingListener stores
			    // the result in mImage when it completes.
			    if(mImage[position]==null){
			        mImageProvider.loadImage(itemImage, imgUrl[position], mImgLoadingListener);//加载图片
			    }else{
			    	itemImage.setImageBitmap(mImage[position]); 
			    }
			    itemImage.setLayoutParams(layoutParams_txt);
			    itemImage.setScaleType(ImageView.ScaleType.FIT_XY);
			    itemImage.setBackgroundResource(R.drawable.image_selector);// 选中背景
			    itemImage.setPadding(5, 5, 5, 5);
				// 创建textView
				
				TextView tv =new TextView(mContext);
				tv.setText(defaultGrid[position]);
				System.out.println(positionPic+showCarPart+"=========================");
				// 设置布局文件的属性
				tv.setTextColor(Color.parseColor("#C1C1C1"));
				tv.setGravity(Gravity.CENTER_HORIZONTAL);
				lLayout.addView(itemImage);
				lLayout.addView(tv);
				// These Gallery params replace the LinearLayout params set earlier, because the
				// cell's parent is the Gallery.
				lLayout.setLayoutParams(new Gallery.LayoutParams(
						Gallery.LayoutParams.WRAP_CONTENT,
						Gallery.LayoutParams.WRAP_CONTENT));
				return lLayout;
			}
		}



@Override
   public View makeView() {                                    
		// Black background with FIT_CENTER keeps the whole photo visible inside a view that fills
		// the switcher.
		ImageView view = new ImageView(this);  
        view.setBackgroundColor(0xFF000000);  
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);  
        view.setLayoutParams(new FrameLayout.LayoutParams(  
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return view; 
   }
	  /**
	   * Created in onInit; read by the loading listener, onItemSelected, onRequestImageFinish and
	   * onDestroy.
	   */
	  private ImageAdapter adapter;
	  @Override
	  protected void onDestroy()
	  {
	    super.onDestroy();
	    // The last event bitmap is recycled first, then every cached thumbnail; the isRecycled
	    // checks skip a bitmap that is both the event bitmap and a cached entry.
	    if((bitmap != null) && !bitmap.isRecycled())
	    {
	      bitmap.recycle();

	      bitmap = null;
	    }
	    for(Bitmap item : adapter.getBitmaps())//回收主页显示图片
	    {
	      // The bitmap field is reused as the loop variable, so it is null after the loop whenever
	      // the last entry was recycled.
	      bitmap = item;

	      if((bitmap != null) && !bitmap.isRecycled())
	      {
	        bitmap.recycle();

	        bitmap = null;
	      }
	    }
	  }
}
