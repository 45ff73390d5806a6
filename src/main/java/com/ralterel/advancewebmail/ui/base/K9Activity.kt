/*
 * A base activity whose setLayout only passes a layout resource to setContentView.
 */
package com.ralterel.advancewebmail.ui.base

import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity

abstract class K9Activity : AppCompatActivity() {

    fun setLayout(@LayoutRes layoutResId: Int) {
        setContentView(layoutResId)
    }
}
