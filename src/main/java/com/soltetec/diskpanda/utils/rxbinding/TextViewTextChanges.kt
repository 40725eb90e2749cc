package com.soltetec.diskpanda.utils.rxbinding

import android.widget.TextView
import com.jakewharton.rxbinding3.InitialValueObservable
import com.jakewharton.rxbinding3.widget.textChanges as rxTextChanges

/** The text of the view, now and after each change (RxBinding). */
fun TextView.textChanges(): InitialValueObservable<CharSequence> = rxTextChanges()
