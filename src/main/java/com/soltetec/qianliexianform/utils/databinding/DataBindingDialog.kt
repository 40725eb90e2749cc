/*
 * Lets a Dialog delegate a data binding property, passing the reified binding class to
 * DialogBindingDelegate.
 */
package com.soltetec.qianliexianform.utils.databinding

import android.app.Dialog
import androidx.databinding.ViewDataBinding

inline fun <reified T : ViewDataBinding> Dialog.binding() = DialogBindingDelegate(T::class.java)
