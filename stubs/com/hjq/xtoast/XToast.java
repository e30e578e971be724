// Working replacement for XToast (not served): a real overlay window added through WindowManager.
package com.hjq.xtoast;

import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.hjq.xtoast.draggable.SpringDraggable;

public class XToast<X extends XToast<?>> {

    public interface OnClickListener {
        void onClick(XToast<?> toast, View view);
    }

    private final Context context;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
    private View contentView;
    private SpringDraggable draggable;
    private boolean showing;

    @SuppressWarnings("deprecation")
    public XToast(Application application) {
        context = application;
        windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        windowParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.gravity = Gravity.TOP | Gravity.START;
    }

    @SuppressWarnings("unchecked")
    private X self() {
        return (X) this;
    }

    public X setContentView(int layoutId) {
        contentView = LayoutInflater.from(context).inflate(layoutId, null);
        return self();
    }

    public X setDraggable(SpringDraggable draggable) {
        this.draggable = draggable;
        return self();
    }

    public X setOnClickListener(int viewId, OnClickListener listener) {
        findViewById(viewId).setOnClickListener(v -> listener.onClick(this, v));
        return self();
    }

    public X setWidth(int width) {
        windowParams.width = width;
        update();
        return self();
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findViewById(int id) {
        return (V) contentView.findViewById(id);
    }

    public View getContentView() {
        return contentView;
    }

    public WindowManager.LayoutParams getWindowParams() {
        return windowParams;
    }

    public boolean isShowing() {
        return showing;
    }

    public X show() {
        if (!showing) {
            windowManager.addView(contentView, windowParams);
            showing = true;
            if (draggable != null) {
                draggable.start(this);
            }
        }
        return self();
    }

    public void update() {
        if (showing) {
            windowManager.updateViewLayout(contentView, windowParams);
        }
    }

    public void recycle() {
        if (showing) {
            windowManager.removeViewImmediate(contentView);
        }
        showing = false;
        contentView = null;
    }
}
