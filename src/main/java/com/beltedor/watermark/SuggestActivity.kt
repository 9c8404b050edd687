/*
 * Passes the typed feedback, with the app name as subject, to whichever app the user picks in the
 * system chooser.
 */
package com.beltedor.watermark

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Toast
import kotlinx.android.synthetic.main.activity_suggest.*

/**
 * Feedback: the text is handed to the system's send intent.
 */
class SuggestActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_suggest)
        tv_send.setOnClickListener {
            // Trimming makes input of only spaces count as empty, which gets the toast and keeps
            // the form open.
            val text = et_suggest.text.toString().trim()
            if (text.isEmpty()) {
                Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show()
            } else {
                val send = Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                        .putExtra(Intent.EXTRA_TEXT, text)
                startActivity(Intent.createChooser(send, null))
                // The form closes as soon as the chooser starts, so cancelling the chooser does
                // not bring it back.
                finish()
            }
        }
    }
}
