package com.soltetec.qianliexianform.utils.databinding

import android.app.Dialog
import androidx.databinding.ViewDataBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Inflates the binding on first read and makes its root the dialog's content view.
 */
class DialogBindingDelegate<T : ViewDataBinding>(bindingClass: Class<T>) : ReadOnlyProperty<Dialog, T> {
    private var binding: T? = null
    private val inflate = inflateMethod(bindingClass)

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Dialog, property: KProperty<*>): T =
        binding ?: (inflate.invoke(null, thisRef.layoutInflater) as T).also {
            thisRef.setContentView(it.root)
            binding = it
        }
}
