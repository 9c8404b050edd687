/*
 * Loads an image from a file path passed in the intent, previews it, and lets the user pick JPEG
 * quality, grayscale and output scale. Each change recompresses the current bitmap with Tiny so
 * the width, height and file-size labels show the real result. The next button runs the same
 * compression with an output file in the public pictures folder, then triggers a media scan and
 * opens SuccessActivity. ratio, originBit and blackBit are shared state read by fileCompress, so
 * originBit must be loaded before any compression runs.
 */
package com.beltedor.watermark

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PointF
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v7.app.AppCompatActivity
import android.text.format.Formatter
import android.widget.SeekBar
import android.widget.Toast
import com.blankj.utilcode.util.ImageUtils.toGray
import com.blankj.utilcode.util.LogUtils
import com.zxy.tiny.Tiny
import com.zxy.tiny.callback.FileWithBitmapCallback
import kotlinx.android.synthetic.main.activity_save_setting.*
import java.io.File
import java.util.Locale

class SaveSettingActivity : AppCompatActivity(), SeekBar.OnSeekBarChangeListener {

    /**
     * JPEG quality handed to Tiny, set to 100, 90, 60 or 30 by the quality radio group.
     */
    private var ratio = 100
    private var originBit: Bitmap? = null
    /**
     * Created lazily the first time grayscale is switched on, then reused; recycled in onDestroy.
     */
    private var blackBit: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_save_setting)
        val path = intent.getStringExtra("extra_data")
        val uri = Uri.fromFile(File(path))
        // fileCompress and onDestroy dereference this with !!, so decoding must succeed here.
        originBit = MediaStore.Images.Media.getBitmap(contentResolver, uri)
        iv_preview.setImageBitmap(originBit)
        // Runs before the listeners exist so the labels start with real output figures, using the
        // seek bar's initial progress.
        fileCompress()
        initView()
    }

    private fun initView() {
        iv_preview.controller.settings.disableGestures().disableBounds()

        iv_back.setOnClickListener { finish() }

        rg_quality.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_original -> ratio = 100
                R.id.rb_high -> ratio = 90
                R.id.rb_middle -> ratio = 60
                R.id.rb_low -> ratio = 30
            }
            // Preview-only compression: no outfile is set, so nothing is written to the pictures
            // folder.
            fileCompress()
        }

        switch_color.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                if (blackBit == null) {
                    // Build the converted bitmap once from the original, so it keeps its size
                    iv_preview.isDrawingCacheEnabled = true
                    // Converting from originBit leaves the original intact, so switching back
                    // restores it.
                    blackBit = toGray(originBit, false)
                    iv_preview.setImageBitmap(blackBit)
                    iv_preview.isDrawingCacheEnabled = false
                }
                iv_preview.setImageBitmap(blackBit)
            } else {
                iv_preview.setImageBitmap(originBit)
            }
            fileCompress()
        }

        sb_quality.setOnSeekBarChangeListener(this)

        tv_next.setOnClickListener {
            fileCompress(true)
        }
    }

    /** Compresses the current bitmap; when [save] is true the result is written to the pictures folder. */
    private fun fileCompress(save: Boolean = false) {
        val bitmap = if (switch_color.isChecked) {
            // Safe to dereference here because the switch handler builds blackBit before calling
            // fileCompress.
            blackBit!!
        } else {
            originBit!!
        }
        val options = Tiny.FileCompressOptions()
        options.isKeepSampling = false
        options.quality = ratio
        // Scale factor is (progress + 1) percent; for example, progress 49 on a 4000×3000 bitmap
        // gives 2000×1500.
        options.height = (bitmap.height * (sb_quality.progress + 1) / 100.0).toInt()
        options.width = (bitmap.width * (sb_quality.progress + 1) / 100.0).toInt()
        if (save) {
            val sdPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            // The file name is the current millisecond timestamp, so repeated saves don't
            // overwrite each other.
            options.outfile = sdPath.absolutePath + String.format(Locale.CHINESE, "/%s.jpg", System.currentTimeMillis())
        }
        LogUtils.e("hasAlpha:${bitmap.hasAlpha()}")
        Tiny.getInstance().source(bitmap)
                .asFile()
                .withOptions(options)
                .compress(FileWithBitmapCallback { isSuccess, resultBitmap, outfile, t ->
                    if (isSuccess) {
                        // Labels show the compressed bitmap's size and the written file length,
                        // not the source's.
                        setMessage(resultBitmap, File(outfile).length())
                        if (save) {
                            val file = Uri.fromFile(File(outfile))
                            // Scanning makes the new JPEG visible to gallery apps.
                            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, file))
                            startActivity(Intent(this, SuccessActivity::class.java))
                        }
                    } else if (save) {
                        // A failure only shows a toast on save; preview failures leave the labels
                        // unchanged.
                        Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show()
                    }
                })
    }

    private fun setMessage(bitmap: Bitmap, size: Long) {
        tv_width.text = bitmap.width.toString()
        tv_height.text = bitmap.height.toString()
        tv_size_preview.text = Formatter.formatFileSize(this, size)
    }

    private fun scale() {
        // The same (progress + 1) / 100 factor as fileCompress, so the labels match what
        // compression will produce.
        val scale = (sb_quality.progress + 1).toFloat() / 100
        tv_width.text = ((originBit!!.width * scale).toInt()).toString()
        tv_height.text = ((originBit!!.height * scale).toInt()).toString()
        // Zoom the preview by the chosen output scale
        val state = iv_preview.controller.state.copy()
        // The zoom is relative to the minimum (fitted) zoom, so 100% shows the whole image.
        val newScale = iv_preview.controller.stateController.getMinZoom(state) * scale
        state.zoomTo(newScale, iv_preview.pivotX, iv_preview.pivotY)
        val pivot = getPivot()
        iv_preview.controller.setPivot(pivot.x, pivot.y)
        iv_preview.controller.animateStateTo(state)
    }

    private fun getPivot(): PointF {
        val pivot = PointF()
        pivot.x = iv_preview.controller.settings.viewportW * 0.5f
        pivot.y = iv_preview.controller.settings.viewportH * 0.5f
        return pivot
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Runs on every tick, updating only the preview and estimated dimensions; the costly
        // compression waits for onStopTrackingTouch.
        scale()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        fileCompress()
    }

    override fun onDestroy() {
        // Frees pixel memory; blackBit may never have been created.
        originBit!!.recycle()
        blackBit?.recycle()
        super.onDestroy()
    }
}
