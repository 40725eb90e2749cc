/*
 * Declares binding-variable ids; the only one, _all, has id 0.
 */
package com.soltetec.qianliexianform;

public class BR {
    public BR() {
    }

    public static final int _all = 0;
}
