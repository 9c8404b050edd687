/*
 * Has no behaviour of its own: creation only inflates activity_help.
 */
package com.beltedor.watermark

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

/**
 * How to use the app.
 */
class HelpActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
    }
}
