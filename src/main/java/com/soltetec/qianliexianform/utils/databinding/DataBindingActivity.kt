/*
 * Extension functions let an activity write "val binding by dataBinding<X>()" or
 * "viewBinding<X>()". The reified type parameter supplies the binding class, which is passed to
 * the delegate together with the activity itself.
 */
package com.soltetec.qianliexianform.utils.databinding

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.FragmentActivity
import androidx.viewbinding.ViewBinding

inline fun <reified T : ViewDataBinding> AppCompatActivity.dataBinding() =
    ActivityDataBindingDelegate(T::class.java, this)

inline fun <reified T : ViewBinding> AppCompatActivity.viewBinding() =
    ActivityViewBindingDelegate(T::class.java, this)


inline fun <reified T : ViewDataBinding> FragmentActivity.dataBinding() = ActivityDataBindingDelegate(T::class.java, this)

inline fun <reified T : ViewDataBinding> Activity.dataBinding() = ActivityDataBindingDelegate(T::class.java, this)
