package com.soltetec.qianliexianform.utils.databinding

import android.view.View
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * For fragments built with Fragment(layoutId): binds the view the fragment already inflated, on
 * first read after onCreateView, and forgets it when the view is destroyed.
 */
class FragmentBindingDelegate<T : ViewDataBinding>(
    bindingClass: Class<T>,
    private val fragment: Fragment
) : ReadOnlyProperty<Fragment, T> {
    private var binding: T? = null
    private val bindMethod = bindingClass.getMethod("bind", View::class.java)

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Fragment, property: KProperty<*>): T =
        binding ?: (bindMethod.invoke(null, fragment.requireView()) as T).also {
            val owner = fragment.viewLifecycleOwner
            it.lifecycleOwner = owner
            owner.lifecycle.addObserver { binding = null }
            binding = it
        }
}
