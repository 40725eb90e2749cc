package com.soltetec.qianliexianform.utils

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

object FragmentUtils {
    /**
     * Adds the fragment to the container, tagged with its class's simple name so that it can be
     * found again after a recreation. A fragment that is already added stays as it is.
     */
    fun add(fm: FragmentManager, fragment: Fragment, @IdRes containerId: Int) {
        if (fragment.isAdded) return
        fm.beginTransaction().add(containerId, fragment, fragment.javaClass.simpleName).commit()
    }
}
