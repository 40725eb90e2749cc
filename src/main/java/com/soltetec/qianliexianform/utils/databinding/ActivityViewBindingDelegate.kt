/*
 * Property delegate for a plain ViewBinding. It reflectively inflates the binding class with the
 * activity's LayoutInflater on first read, sets the root as the content view and caches the
 * result. A lifecycle observer added at construction drops the cache. Unlike the data binding
 * variant, it assigns no lifecycle owner.
 */
package com.soltetec.qianliexianform.utils.databinding

import android.app.Activity
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import com.soltetec.qianliexianform.R
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * activity界面直接代理这个操作简单
 */
class ActivityViewBindingDelegate<T : ViewBinding>(
    bindingClass: Class<T>,
    private val act: Activity
) : ReadOnlyProperty<Activity, T> {
    private var viewBinding: T? = null
    private val inflate = inflateMethod(bindingClass)
    private var owner: LifecycleOwner? = null


    init {
        if (act is FragmentActivity) {
            owner = act
            act.lifecycle.addObserver {
                destroyed()
            }
        } else if (act is AppCompatActivity) {
            owner = act
            act.lifecycle.addObserver {
                destroyed()
            }
        }
    }


    /**
     * Inflation and setContentView happen only while nothing is cached, so repeated reads return
     * one binding without rebuilding the view hierarchy.
     */
    override fun getValue(thisRef: Activity, property: KProperty<*>): T =
        viewBinding ?:
        (inflate.invoke(null, thisRef.layoutInflater) as T).apply {
            thisRef.setContentView(root)
            // An optional back control. Layouts without ll_back get no listener.
            val backArrow = root.findViewById<LinearLayout>(R.id.ll_back)
            if (backArrow != null) {
                backArrow.setOnClickListener {
                    act.finish()
                }
            }
        }.also {
            viewBinding = it
        }


    private fun destroyed() {
        viewBinding = null
    }
}
