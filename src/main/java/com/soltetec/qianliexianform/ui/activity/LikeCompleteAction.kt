/*
 * Completion action whose run body is empty, so completion triggers nothing.
 */
package com.soltetec.qianliexianform.ui.activity

import io.reactivex.functions.Action

class LikeCompleteAction : Action {
    override fun run() {
    }
}
