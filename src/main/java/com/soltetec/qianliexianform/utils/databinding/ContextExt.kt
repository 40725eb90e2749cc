/*
 * Runs a block, printing and swallowing anything it throws; the block's result is dropped.
 */
package com.soltetec.qianliexianform.utils.databinding

// 执行 block，捕获并打印其中抛出的任何异常
fun <T, R> T.doWithTry(block: T.() -> R) {
    try {
        block()
    } catch (e: Throwable) {
        e.printStackTrace()
    }
}
