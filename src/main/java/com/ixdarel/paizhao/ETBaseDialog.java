/*
 * A base for dialogs that inflates a layout, sets it as the content and runs
 * AnnotateUtil.initBindView on it during construction. Both constructors drop the title bar and
 * clear the window flags that block focus and the input method. onCreate then calls the hooks
 * setDialogWindowAttrs and initWidget in that order, after binding has already run. onClick passes
 * clicks on to the listener field whenever one is set.
 */
package com.ixdarel.paizhao;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public abstract class ETBaseDialog extends Dialog implements View.OnClickListener {

    protected Context context = null;
    protected Window window = null;
    protected View.OnClickListener listener;

    /**
     * ETDialog 构造方法
     * 
     * @param context
     * @param layout
     */
    public ETBaseDialog(Context context, int layout) {
        // This constructor always uses CustomDialogStyle and the default dialog background.
        super(context, R.style.CustomDialogStyle);
        this.context = context;
        // This has to come before setContentView, because Android throws when a window feature is
        // requested after content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 获取窗口设置属性实例
        window = this.getWindow();
        // Clearing these two flags lets fields inside the dialog take focus and bring up the soft
        // keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // 设置背景
        window.setBackgroundDrawableResource(R.drawable.bg_normal_dialog_window);

        // 加载布局
        View view = getLayoutInflater().inflate(layout, null);
        // 添加布局
        setContentView(view);

        // 执行注解方法 绑定控件和相应事件
        AnnotateUtil.initBindView(this, view);
    }

    /**
     * ETDialog 构造方法
     * 
     * @param context 上下文
     * @param layout 布局资源id
     * @param style 样式资源id
     * @param backres 背景图片资源id
     */
    public ETBaseDialog(Context context, int layout, int style, int backres) {
        super(context, style);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        // 获取窗口设置属性实例
        window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // 设置背景
        if (backres > 0) {
            window.setBackgroundDrawableResource(backres);
        }
        // 加载布局
        View view = getLayoutInflater().inflate(layout, null);
        // 添加布局
        setContentView(view);
        // 执行注解方法 绑定控件和相应事件
        AnnotateUtil.initBindView(this, view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setDialogWindowAttrs();

        initWidget();
    }

    /**
     * 提供方法给子类实现,以设置弹出窗口属性
     */
    protected void setDialogWindowAttrs() {
    }

    /**
     * 提供方法给子类实现,以初始化控件
     */
    protected void initWidget() {
    }

    @Override
    public void onClick(View v) {
        // With no listener assigned, clicks are ignored.
        if (listener != null) {
            listener.onClick(v);
        }
    }

}
