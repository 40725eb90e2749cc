/*
 * Lets a Fragment delegate a data binding property, passing the reified binding class and the
 * fragment to FragmentBindingDelegate.
 */
package com.soltetec.qianliexianform.utils.databinding

import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment

inline fun <reified T : ViewDataBinding> Fragment.dataBinding() =
    FragmentBindingDelegate(T::class.java, this)
