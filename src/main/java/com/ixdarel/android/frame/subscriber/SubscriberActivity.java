/*
 * Base class for screens that receive events from the default EventBus. The final onCreate
 * registers the activity, hides the title, records it in the activity stack and builds the loading
 * dialog. Only after that does it call the subclass's onInit. Views wired through addClickListener
 * send their clicks to the abstract onClick, and onDestroy unregisters the activity from the bus.
 */
package com.ixdarel.android.frame.subscriber;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.ixdarel.android.common.LoadingDialog;
import com.ixdarel.android.frame.utils.ActivityStackManager;
import com.ixdarel.android.frame.utils.CToast;
import com.ixdarel.paizhao.app.IxdarelApplication;

import java.util.List;

import org.simple.eventbus.EventBus;

/**
 * 功能：Activity事件订阅者抽象类
 */
public abstract class SubscriberActivity extends FragmentActivity {

    /**
     * This is the same default bus that Publisher holds, so events posted there reach this
     * activity while it is registered.
     */
    protected EventBus mEventBus = EventBus.getDefault();
    /**
     * 用户展示加载进度条控件类
     */
    private LoadingDialog mLoading = null;
    /**
     * 获取事件分发总线
     */
    protected EventBus getEventBus() {
        return mEventBus;
    }

    /**
     * 功能：用户返回类调用在按钮事件中
     */
    protected void back(){
        finish();
    }

    /**
     * 功能：根据不同条件显示消息自动隐藏
     * @param msg 显示的内容
     */
    protected void toastMsg(String msg){
        CToast.toastMessage(msg, Toast.LENGTH_SHORT);
    }

    /**
     * 功能：根据不同条件显示消息自动隐藏
     * @param msg 显示的内容
     */
    protected void toastMsg(String msg, String errno){
        // In debug builds the errno follows a full-width colon, so msg "Failed" with errno "E5"
        // shows "Failed：E5". Otherwise only msg is shown.
        if(IxdarelApplication.isDebug){
            CToast.toastMessage(msg + "：" + errno, Toast.LENGTH_SHORT);
        }else{
            CToast.toastMessage(msg, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 功能：根据不同条件显示消息自动隐藏
     * @param msg 显示的内容
     */
    protected void toastMsg(int err, String msg){
        // In debug builds err 404 with msg "Failed" shows "Failed(404)".
        if(IxdarelApplication.isDebug){
            CToast.toastMessage(msg+"("+err+")", Toast.LENGTH_SHORT);
        }else{
            CToast.toastMessage(msg, Toast.LENGTH_SHORT);
        }
    }

    /**
     * One shared listener forwards every wired click to the subclass's onClick.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SubscriberActivity.this.onClick(v);
        }
    };
    protected void addClickListener(View v) {
        // Null views, such as an id that findViewById did not find, are skipped instead of
        // throwing.
        if (null != v) {
            v.setOnClickListener(mClickListener);
        }
    }
    protected View addClickListener(int id) {
        View view = findViewById(id);
        addClickListener(view);
        return view;
    }
    protected void addClickListener(View v[]) {
        for (View view : v) {
            addClickListener(view);
        }
    }
    protected void addClickListener(List<View> list) {
        for (View view : list) {
            addClickListener(view);
        }
    }

    /**
     * The cast is unchecked, so a wrong type surfaces as ClassCastException where the caller
     * assigns the result.
     */
    @SuppressWarnings("unchecked")
    protected <T> T findViewById(int resId, Class<T> type) {
        return (T) findViewById(resId);
    }

    @SuppressWarnings("unchecked")
    protected <T> T findViewById(View v, int resId, Class<T> type) {
        return (T)v.findViewById(resId);
    }

    protected abstract void onClick(View view);
    protected abstract void onInit(Bundle savedInstanceState);
    /**
     * Subclasses cannot skip this setup because the method is final. They initialise in onInit,
     * which runs last so that the loading dialog already exists.
     */
    @Override
    protected final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getEventBus().register(this);
        // This runs before onInit, so the title feature is requested before any content the
        // subclass sets there.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ActivityStackManager.create().addActivity(this);

        mLoading = new LoadingDialog(this);
        onInit(savedInstanceState);
    }

    /**
     * 功能：开始加载
     */
    protected void loadStart(){
        // Valid only after onCreate, because mLoading is null until then.
        mLoading.show();
    }

    /**
     * 功能：开始加载
     * @param tip   荧屏提示符
     * @param delay 提示显示时长
     */
    protected void loadStart(String tip, int delay){
        mLoading.setTip(tip, delay);
        mLoading.show();
    }

    /**
     * 功能：加载完成
     */
    protected void loadFinish(){
        mLoading.hide();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the bus stops delivering events to a destroyed activity.
        getEventBus().unregister(this);
    }
}
