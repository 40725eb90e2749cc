/*
 * Property delegate that inflates an Activity's data binding on first read, installs its root as
 * the content view and caches it. The binding class's static inflate method is called by
 * reflection with the activity's LayoutInflater. An ll_back view, if the layout has one, finishes
 * the activity on click. A lifecycle observer added at construction clears the cache, so a later
 * read inflates afresh.
 */
package com.soltetec.qianliexianform.utils.databinding

import android.app.Activity
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.soltetec.qianliexianform.R
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * activity界面直接代理这个操作简单
 */
class ActivityDataBindingDelegate<T : ViewDataBinding>(
    bindingClass: Class<T>,
    private val act: Activity
) : ReadOnlyProperty<Activity, T> {
    private var viewBinding: T? = null
    /**
     * Reflective method, later invoked with a null receiver, i.e. called as a static method.
     */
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
     * The first read calls setContentView, so reading the property is what puts the layout on
     * screen.
     */
    override fun getValue(thisRef: Activity, property: KProperty<*>): T =
        viewBinding ?:
        (inflate.invoke(null, thisRef.layoutInflater) as T).apply {
            thisRef.setContentView(root)
            val backArrow = root.findViewById<LinearLayout>(R.id.ll_back)
            if (backArrow != null) {
                backArrow.setOnClickListener {
                    act.finish()
                }
            }
            // Lets LiveData expressions in the layout follow the activity's lifecycle. It stays
            // null for activities that are not FragmentActivity.
            this.lifecycleOwner = owner
        }.also {
            viewBinding = it
        }


    private fun destroyed() {
        viewBinding = null
    }
}
