/*
 * Delegated fragment properties kept in the arguments Bundle under the property's name, so they
 * come back with the arguments when the fragment is recreated.
 */
package com.soltetec.qianliexianform.utils

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** A property kept in the fragment's arguments under its own name. */
fun <T : Any> Fragment.arg(): ReadWriteProperty<Fragment, T> = object : ReadWriteProperty<Fragment, T> {
    // requireArguments throws when the fragment has no arguments yet.
    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun getValue(thisRef: Fragment, property: KProperty<*>): T = thisRef.requireArguments().get(property.name) as T

    // The Bundle is created on the first set; bundleOf picks the put method from the value's
    // runtime type.
    override fun setValue(thisRef: Fragment, property: KProperty<*>, value: T) {
        (thisRef.arguments ?: Bundle().also { thisRef.arguments = it }).putAll(bundleOf(property.name to value))
    }
}
