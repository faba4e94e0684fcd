/*
 * Shows one photo delivered as a sticky EventBus event tagged LOOK_PHOTO. onInit builds the title
 * bar and finds the ImageView before registering, so an event posted before the activity started
 * can be delivered at once. The handler shows the bitmap and removes the sticky event so it is not
 * delivered again, and onDestroy unregisters.
 */
package com.ixdarel.paizhao.vechile;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.ixdarel.android.frame.subscriber.SubscriberActivity;
import com.ixdarel.android.frame.utils.TitleBar;
import com.ixdarel.paizhao.R;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class VechileShowPhotoActivity extends SubscriberActivity{

	public static final String LOOK_PHOTO = "look photo";
    protected static final String TAG = "VechileShowPhotoActivity";
    private Bitmap bitmap;/** 图片 */
    private ImageView iv_show_photo;
    private Bitmap photo;
   private TitleBar mTitleBar;
	
	@Override
	protected void onClick(View view) {
		switch (view.getId()) {
		case R.id.titlebar_back_button:
			back();
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * 显示传入的图片
	 * 
	 * @param user
	 *            图片
	 */
	@Subscriber(tag = LOOK_PHOTO)
	public void onRequestImageFinish(JSONObject user) {

		// The event must hold a Bitmap under "bitmap".
		bitmap = (Bitmap) user.get("bitmap");

		iv_show_photo.setImageBitmap(bitmap);

	    /** 注销订阅事件 */
	    getEventBus().removeStickyEvent(JSONObject.class, LOOK_PHOTO);

	}

	@Override
	protected void onInit(Bundle savedInstanceState) {
		setContentView(R.layout.activity_showphoto);
        mTitleBar = new TitleBar(this);
		mTitleBar.showBackButton(true);
		// The back button is routed to onClick, which calls back().
		addClickListener(mTitleBar.getBackButton());
	 mTitleBar.showBottomLin(false);
	    iv_show_photo=findViewById(R.id.iv_show_photo,ImageView.class);
        // Sticky registration lets an event posted before this activity started still reach
        // onRequestImageFinish, which needs iv_show_photo.
        EventBus.getDefault().registerSticky(this);
		
		
	}
	@Override
	protected void onDestroy()
	{
	  super.onDestroy();
	  // Unregistering stops later LOOK_PHOTO posts from reaching this finished activity.
	  EventBus.getDefault().unregister(this);

	}

}
