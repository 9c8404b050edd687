/*
 * Each tap on tv_share builds a fresh SharePopup bound to this activity and shows it, so no popup
 * state carries over from one tap to the next.
 */
package com.beltedor.watermark

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.beltedor.watermark.popup.SharePopup
import kotlinx.android.synthetic.main.activity_success.*

/**
 * Shown after a save: the picture is in the gallery; the button opens the share board.
 */
class SuccessActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_success)
        tv_share.setOnClickListener { SharePopup(this).show() }
    }
}
