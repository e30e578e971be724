// Working replacement for XToast's spring draggable: the window follows the finger and, when
// let go, springs to the nearer side of the screen.
package com.hjq.xtoast.draggable

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import com.hjq.xtoast.XToast

class SpringDraggable : View.OnTouchListener {
    private lateinit var toast: XToast<*>
    private var downX = 0f
    private var downY = 0f
    private var startX = 0
    private var startY = 0

    @SuppressLint("ClickableViewAccessibility")
    fun start(toast: XToast<*>) {
        this.toast = toast
        toast.contentView?.setOnTouchListener(this)
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val params = toast.windowParams
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX
                downY = event.rawY
                startX = params.x
                startY = params.y
            }
            MotionEvent.ACTION_MOVE -> {
                params.x = startX + (event.rawX - downX).toInt()
                params.y = startY + (event.rawY - downY).toInt()
                toast.update()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val screenWidth = v.resources.displayMetrics.widthPixels
                // Jumps straight to the edge, where the library's SpringDraggable animates the
                // move.
                params.x = if (params.x + v.width / 2 < screenWidth / 2) 0 else screenWidth - v.width
                toast.update()
            }
        }
        return true
    }
}
