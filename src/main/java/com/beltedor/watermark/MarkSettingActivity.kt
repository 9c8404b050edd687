/*
 * Lets the user design a text watermark over an image whose file path arrives in the starting
 * intent, then exports the result. Each style or content change updates a field and calls
 * generateRubberStamp, which renders a new stamp bitmap three times the preview's size and shows
 * it in the zoomable iv_rubber overlay. The three preset texts and up to two recent texts live in
 * configBean, which is stored as JSON in SharedPreferences. It is loaded at start and saved on
 * export and on finish. On export, the preview and the visible part of the stamp are combined,
 * compressed to a file with Tiny, and that path is passed to SaveSettingActivity.
 */
package com.beltedor.watermark

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.constraint.ConstraintSet
import android.support.transition.TransitionManager
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson
import com.beltedor.watermark.bean.RubberConfigBean
import com.beltedor.watermark.popup.PreviewPopup
import com.beltedor.watermark.rubberstamp.RubberStamp
import com.beltedor.watermark.rubberstamp.RubberStampPosition
import com.beltedor.watermark.rubberstamp.RubberStampRenderer
import com.zxy.tiny.Tiny
import com.zxy.tiny.callback.FileWithBitmapCallback

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_mark_setting.*

import java.io.File

class MarkSettingActivity : AppCompatActivity(), SeekBar.OnSeekBarChangeListener {

    /**
     * Holds the preset texts (indexed 0 to 2) and the recent-text list. It is assigned in
     * initMarkContent, so anything that reads it must run after that call.
     */
    lateinit var configBean: RubberConfigBean

    private lateinit var rubberStamper: RubberStampRenderer

    /**
     * Created on the first showPopup call and reused after that.
     */
    private var contentPopup: PreviewPopup? = null

    /**
     * Both sets are cloned from the untouched layout in initView. resetConstraintSet keeps that
     * original state, while applyConstraintSet gets the extra connections made in applyAnimation.
     */
    private val applyConstraintSet = ConstraintSet()
    private val resetConstraintSet = ConstraintSet()

    /**
     * Stamp alpha, taken from sb_alpha only when a drag ends.
     */
    private var alpha = 120
    /**
     * One value drives two sizes. It is the font size in sp and, multiplied by 1.5, the padding in
     * dp, so 20 gives a 30dp padding.
     */
    private var fontSize = 20

    private var color = Color.BLACK
    private var rotation = -45
    /**
     * Only used with MULTI_LINE. The unlimited option switches to TILE and leaves this value as it
     * was.
     */
    private var count = 1
    private var position = RubberStampPosition.TILE
    private var content: String = "仅用于入职身份认证"

    private var xpadding = fontSize * 1.5
    private var ypadding = 1.5 * fontSize
    /**
     * When true, the next rendered stamp resets the overlay's pan and zoom, then clears the flag.
     * It starts true, so the first render sets the initial zoom.
     */
    private var reset = true

    val gson: Gson = Gson()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mark_setting)
        // The caller must put the image path under "extra_data". The same key carries the output
        // path to the next screen.
        val imageUri = Uri.fromFile(File(intent.getStringExtra("extra_data")))
        // The image shown here is also what gets exported, because the export reads this view's
        // drawing cache.
        GlideApp
                .with(this)
                .load(imageUri)
                .into(iv_preview)

        // The renderer must exist before initView, since the posted generateRubberStamp call uses
        // it.
        rubberStamper = RubberStampRenderer(applicationContext)
        initView()
        initMarkContent()
    }

    private fun initMarkContent() {
        // If a stored config exists, it must have at least three contents, or the indexing below
        // throws.
        val str = SPUtils.getInstance().getString("config_rubber_new")
        if (!TextUtils.isEmpty(str)) {
            configBean = gson.fromJson(str, RubberConfigBean::class.java)
            tv_content_1.text = configBean.contents[0]
            tv_content_2.text = configBean.contents[1]
            tv_content_3.text = configBean.contents[2]
        } else {
            // On first run, the presets come from string resources and the config is saved at
            // once, so the key exists from then on.
            val history = ArrayList<String>()
            val list = mutableListOf(
                    getString(R.string.preview_quick_hint_one),
                    getString(R.string.preview_quick_hint_two),
                    getString(R.string.preview_quick_hint_three)
            )
            configBean = RubberConfigBean(history, list)
            SPUtils.getInstance().put("config_rubber_new", gson.toJson(configBean))
        }
        initHistory()
    }

    /**
     * Shows one row per stored entry, up to two. Any entries past index 1 are not displayed.
     */
    private fun initHistory() {
        if (configBean.history.isEmpty()) {
            rl_history_1.visibility = View.GONE
            rl_history_2.visibility = View.GONE
        } else if (configBean.history.size == 1) {
            rl_history_1.visibility = View.VISIBLE
            tv_history_1.text = configBean.history[0]
            rl_history_2.visibility = View.GONE
        } else {
            rl_history_1.visibility = View.VISIBLE
            rl_history_2.visibility = View.VISIBLE
            tv_history_1.text = configBean.history[0]
            tv_history_2.text = configBean.history[1]
        }
    }

    /**
     * Puts the new text at the front and shifts the old first entry back, keeping at most two
     * entries. For example, [A, B] plus C becomes [C, A] and B is dropped. With more than two
     * entries, only the rows are refreshed.
     */
    private fun setHistory(history: String) {
        if (configBean.history.size == 0) {
            configBean.history.add(history)
        } else if (configBean.history.size == 1) {
            val temp = configBean.history[0]
            configBean.history[0] = history
            configBean.history.add(temp)
        } else if (configBean.history.size == 2) {
            val temp = configBean.history[0]
            configBean.history[0] = history
            configBean.history[1] = temp
        }
        initHistory()
    }

    private fun initView() {
        // The zoom cap of 3 matches the 3x zoom that generateRubberStamp applies after a reset
        // render.
        iv_rubber.controller.settings.setMaxZoom(3f).setDoubleTapEnabled(false)
        // Cloned before any constraint change, so resetConstraintSet captures the original layout.
        resetConstraintSet.clone(cl_mark_setting)
        applyConstraintSet.clone(cl_mark_setting)
        iv_back.setOnClickListener {
            finish()
        }
        // Saves the config first, so the current presets and history persist even if the export
        // fails.
        tv_next.setOnClickListener {
            val dialog = ProgressDialog.show(this, "加载中...", "")
            SPUtils.getInstance().put("config_rubber_new", gson.toJson(configBean))
            iv_preview.isDrawingCacheEnabled = true
            var bitmap = iv_preview.drawingCache
            // The stamp is included only while the checkbox is checked. crop takes the overlay's
            // current visible region, and the result must not be null.
            if (cb_close.isChecked) {
                val mark = iv_rubber.crop()
                bitmap = bitmap.compositeBitmap(mark!!)
            }
            // Keeps sampling and uses quality 100. Tiny writes the bitmap to a file and reports
            // the path in the callback.
            val options = Tiny.FileCompressOptions()
            options.isKeepSampling = true
            options.quality = 100
            LogUtils.e("hasAlpha:" + bitmap.hasAlpha())
            Tiny.getInstance().source(bitmap).asFile().withOptions(options).compress(object : FileWithBitmapCallback {
                override fun callback(success: Boolean, compressed: Bitmap?, outFile: String?, error: Throwable?) {
                    dialog.dismiss()
                    if (success) {
                        intent = Intent(this@MarkSettingActivity, SaveSettingActivity::class.java)
                        intent.putExtra("extra_data", outFile)
                        startActivity(intent)
                    } else {
                        Toast.makeText(this@MarkSettingActivity, "处理失败", Toast.LENGTH_SHORT).show()
                    }
                    // The drawing cache is turned off only here, after compression has finished
                    // with the captured bitmap, whether it succeeded or not.
                    iv_preview.isDrawingCacheEnabled = false
                }
            })
        }
        // Checked means the stamp is shown with the original layout. Unchecked hides the stamp and
        // lets the settings panel fill the space below the preview.
        cb_close.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                cb_close.text = getString(R.string.preview_close)
                resetAnimation()
            } else {
                cb_close.text = getString(R.string.preview_open)
                applyAnimation()
            }
        }
        rg_setting.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_content -> {
                    scroller_content.visibility = View.VISIBLE
                    scroller_style.visibility = View.GONE
                }
                R.id.rb_style -> {
                    scroller_content.visibility = View.GONE
                    scroller_style.visibility = View.VISIBLE
                }
            }
        }
        rg_font.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_small -> {
                    fontSize = 10
                }
                R.id.rb_middle -> {
                    fontSize = 14
                }
                R.id.rb_big -> {
                    fontSize = 20
                }
                R.id.rb_bigger -> {
                    fontSize = 32
                }
            }
            generateRubberStamp()
        }
        // Every count option sets reset, so changing it re-centres and re-zooms the overlay. Other
        // style changes keep the user's pan and zoom.
        rg_count.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_once -> {
                    position = RubberStampPosition.MULTI_LINE
                    reset = true
                    count = 1
                }
                R.id.rb_twice -> {
                    position = RubberStampPosition.MULTI_LINE
                    reset = true
                    count = 2
                }
                R.id.rb_thrice -> {
                    position = RubberStampPosition.MULTI_LINE
                    reset = true
                    count = 3
                }
                R.id.rb_unlimited -> {
                    position = RubberStampPosition.TILE
                    reset = true
                }
            }
            generateRubberStamp()
        }
        // Rotation is in degrees. The left option is negative and the right option is positive.
        rg_angle.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_horizontal -> {
                    rotation = 0
                }
                R.id.rb_left -> {
                    rotation = -45
                }
                R.id.rb_vertical -> {
                    rotation = 90
                }
                R.id.rb_right -> {
                    rotation = 45
                }
            }
            generateRubberStamp()
        }
        rg_color.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_black -> {
                    color = resources.getColor(R.color.color_FF000000)
                }
                R.id.rb_white -> {
                    color = resources.getColor(R.color.color_FFFFFFFF)
                }
                R.id.rb_blue -> {
                    color = resources.getColor(R.color.color_FF0071FE)
                }
                R.id.rb_green -> {
                    color = resources.getColor(R.color.color_FF80F400)
                }
                R.id.rb_orange -> {
                    color = resources.getColor(R.color.color_FFF79A00)
                }
                R.id.rb_red -> {
                    color = resources.getColor(R.color.color_FFF80303)
                }
            }
            generateRubberStamp()
        }

        // Tapping a preset or history row does three things: it makes the row's trimmed text the
        // stamp content, re-renders, and moves that text to the front of the history.
        tv_content_1.setOnClickListener {
            content = tv_content_1.text.toString().trim()
            generateRubberStamp()
            setHistory(tv_content_1.text.toString().trim())
        }
        tv_content_2.setOnClickListener {
            content = tv_content_2.text.toString().trim()
            generateRubberStamp()
            setHistory(tv_content_2.text.toString().trim())
        }
        tv_content_3.setOnClickListener {
            content = tv_content_3.text.toString().trim()
            generateRubberStamp()
            setHistory(tv_content_3.text.toString().trim())
        }
        tv_history_1.setOnClickListener {
            content = tv_history_1.text.toString().trim()
            generateRubberStamp()
            setHistory(tv_history_1.text.toString().trim())
        }
        tv_history_2.setOnClickListener {
            content = tv_history_2.text.toString().trim()
            generateRubberStamp()
            setHistory(tv_history_2.text.toString().trim())
        }
        // The content row opens the editor empty, while the pencil icons open it filled with their
        // preset's text.
        tv_content.setOnClickListener {
            showPopup(tv_content)
        }
        iv_edit_1.setOnClickListener {
            showPopup(tv_content_1)
        }
        iv_edit_2.setOnClickListener {
            showPopup(tv_content_2)
        }
        iv_edit_3.setOnClickListener {
            showPopup(tv_content_3)
        }
        // Only onStopTrackingTouch does work, so dragging does not trigger a render on every step.
        sb_alpha.setOnSeekBarChangeListener(this)
        // Posted so the first render runs after layout. Before that, iv_preview has zero size and
        // createBitmap would throw.
        cl_mark_setting.post {
            generateRubberStamp()
        }
        // The first button removes the front entry. The second removes the last entry, which is
        // the second row when there are two and the only entry when there is one.
        iv_cancel_1.setOnClickListener {
            configBean.history.removeAt(0)
            initHistory()
        }
        iv_cancel_2.setOnClickListener {
            configBean.history.removeAt(configBean.history.size - 1)
            initHistory()
        }
    }

    private fun generateRubberStamp() {
        // The bitmap is three times the preview in each dimension. For example, a 360x480 preview
        // gives a 1080x1440 ARGB_8888 canvas, which the overlay shows zoomed in.
        val bitmap = Bitmap.createBitmap(
                iv_preview.width * 3,
                iv_preview.height * 3,
                Bitmap.Config.ARGB_8888
        )
        val rubberStamp = RubberStamp.Builder()
                .setBitmap(bitmap)
                .setAlpha(alpha)
                .setRotation(rotation.toFloat())
                .setPosition(position)
                .setContent(content)
                .setColor(color)
                .setCount(count)
                .setPadding(dp2px(this, (fontSize * 1.5).toFloat()), dp2px(this, (1.5 * fontSize).toFloat()))
                .setSpacing(0)
                .setFontSize(sp2px(this, fontSize))
                .build()
        // The rendered bitmap is delivered on the main thread before it is set on the image view.
        Observable.just(rubberStamper.render(rubberStamp))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    iv_rubber.setImageBitmap(it)
                    // Resets the overlay's state, then applies a 3x zoom around the view's pivot
                    // to a copy of that state and writes it back. updateState makes the view apply
                    // it.
                    if (reset) {
                        iv_rubber.controller.resetState()
                        val state = iv_rubber.controller.state.copy()
                        state.zoomBy(3f, iv_rubber.pivotX, iv_rubber.pivotY)
                        iv_rubber.controller.state.set(state)
                        iv_rubber.controller.updateState()
                        reset = !reset
                    }
                }
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    /**
     * alpha becomes the bar's progress, so its range is whatever maximum the bar has.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        alpha = sb_alpha.progress
        generateRubberStamp()
    }


    /**
     * Restores the original constraints and shows the tabs and stamp again. It then re-shows
     * whichever scroller matches the selected tab, since the tab listener does not fire here.
     */
    private fun resetAnimation() {
        TransitionManager.beginDelayedTransition(cl_mark_setting)
        resetConstraintSet.applyTo(cl_mark_setting)
        rb_content.visibility = View.VISIBLE
        rb_style.visibility = View.VISIBLE
        iv_rubber.visibility = View.VISIBLE
        when (rg_setting.checkedRadioButtonId) {
            R.id.rb_content -> {
                scroller_content.visibility = View.VISIBLE
                scroller_style.visibility = View.GONE
            }
            R.id.rb_style -> {
                scroller_content.visibility = View.GONE
                scroller_style.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The single popup is shared by all rows. The confirm listener is replaced on every call, so
     * it always writes to the view passed in this time.
     */
    private fun showPopup(view: TextView) {
        if (contentPopup == null) {
            contentPopup = PreviewPopup(this)
        }
        val temp = view.text.toString().trim()
        val editText = contentPopup!!.inputView
        // The generic content row starts with an empty field. A preset row starts with its current
        // text and the caret at the end.
        if (view.id == R.id.tv_content) {
            editText.setText("")
        } else {
            editText.setText(temp)
            editText.setSelection(temp.length)
        }
        editText.isFocusable = true
        // Confirming non-blank text updates the tapped row, the stamp content and the history,
        // then re-renders.
        contentPopup!!.contentView.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            if (editText.text.toString().trim().isNotEmpty()) {
                view.text = editText.text.toString().trim()
                content = editText.text.toString().trim()
                generateRubberStamp()
                setHistory(content)
                // For the preset rows, the slot takes the new text. A blank input leaves the
                // slot, the stamp and the history unchanged.
                val str = editText.text.toString().trim()
                when (view.id) {
                    R.id.tv_content_1 -> {
                        configBean.contents[0] = str
                    }
                    R.id.tv_content_2 -> {
                        configBean.contents[1] = str
                    }
                    R.id.tv_content_3 -> {
                        configBean.contents[2] = str
                    }
                }
            }
            // The popup closes on confirm whether or not anything was applied.
            contentPopup!!.dismiss()
        }
        contentPopup!!.show()
    }

    /**
     * Passing false applies the layout without a transition. It places ll_setting
     * between rl_preview and the parent bottom.
     */
    private fun applyAnimation(anima: Boolean = true) {
        if (anima) {
            TransitionManager.beginDelayedTransition(cl_mark_setting)
        }
        // Both constraints tie ll_setting and rl_preview to each other, so the preview shrinks to
        // fit above the panel. Repeated calls reconnect the same anchors.
        applyConstraintSet.connect(R.id.ll_setting, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        applyConstraintSet.connect(R.id.ll_setting, ConstraintSet.TOP, R.id.rl_preview, ConstraintSet.BOTTOM)
        applyConstraintSet.connect(R.id.rl_preview, ConstraintSet.BOTTOM, R.id.ll_setting, ConstraintSet.TOP)
        applyConstraintSet.applyTo(cl_mark_setting)
        // The tabs become INVISIBLE, so they still take up space, while the stamp becomes GONE.
        rb_content.visibility = View.INVISIBLE
        rb_style.visibility = View.INVISIBLE
        iv_rubber.visibility = View.GONE
    }

    /**
     * Both the back icon and the system back path end here, so the config is saved after any edits
     * made since the last export.
     */
    override fun finish() {
        super.finish()
        SPUtils.getInstance().put("config_rubber_new", gson.toJson(configBean))
    }
}
