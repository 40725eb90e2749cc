/*
 * Shows and hides the soft keyboard and reports its height. On each global layout the height is
 * taken from the window's visible frame: what is hidden below the frame beyond the system bars
 * counts as keyboard. barsHeight is shared by all windows and learned on layouts while the
 * keyboard is down.
 */
package com.soltetec.qianliexianform.utils.tool

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.view.inputmethod.InputMethodManager
import java.util.WeakHashMap

object KeyboardUtils {
    /**
     * Keyed weakly by window, so entries do not keep windows alive; unregister finds its listener
     * here.
     */
    private val listeners = WeakHashMap<Window, ViewTreeObserver.OnGlobalLayoutListener>()
    // How much of the window the system bars cover, learned while the keyboard is down.
    private var barsHeight = 0

    fun showSoftInput(view: View) {
        // The view must be able to take focus, and take it, before the input method shows for it.
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        view.requestFocus()
        inputMethodManager(view).showSoftInput(view, 0)
    }

    /**
     * Falls back to the decor view when nothing has focus, since any view in the window carries
     * its token.
     */
    fun hideSoftInput(activity: Activity) = hideSoftInput(activity.currentFocus ?: activity.window.decorView)

    fun hideSoftInput(view: View) {
        inputMethodManager(view).hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Calls listener with the keyboard's height in pixels (0 once hidden) each time it changes. */
    fun registerSoftInputChangedListener(activity: Activity, listener: (Int) -> Unit) {
        val window = activity.window
        // Seeded with the current height, so the listener hears only real changes.
        var last = keyboardHeight(window)
        val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            val height = keyboardHeight(window)
            if (height != last) {
                last = height
                listener(height)
            }
        }
        window.decorView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        listeners[window] = layoutListener
    }

    fun unregisterSoftInputChangedListener(window: Window) {
        listeners.remove(window)?.let { window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(it) }
    }

    private fun inputMethodManager(view: View) =
        view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    // The part of the window hidden below the visible frame, less what the system bars hide.
    private fun keyboardHeight(window: Window): Int {
        val frame = Rect()
        window.decorView.getWindowVisibleDisplayFrame(frame)
        // Example: a decor bottom of 2000 and a frame bottom of 1100 give 900 hidden.
        val hidden = window.decorView.bottom - frame.bottom
        val resources = window.context.resources
        // Sums the platform's bar dimensions; a missing resource counts as 0.
        val bars = listOf("status_bar_height", "navigation_bar_height").sumOf {
            val id = resources.getIdentifier(it, "dimen", "android")
            if (id != 0) resources.getDimensionPixelSize(id) else 0
        }
        // With bars of 200, 150 hidden counts as no keyboard and is stored as barsHeight; a later
        // 900 hidden then reports 750.
        if (hidden <= bars) {
            barsHeight = hidden
            return 0
        }
        return hidden - barsHeight
    }
}
