/*
 * An activity that gets photos from a live camera preview or the album, in a single-photo mode or
 * a two-slot mode with top and bottom halves, and passes the result on to MarkSettingActivity as a
 * compressed file. The shared field mIndex selects the target: 0 is the single view, 2 is the top
 * slot and 3 is the bottom slot. Captured frames, album results and retakes are all routed by that
 * value. The camera is stopped once the current mode has its images and is restarted on resume or
 * retake. The gesture views allow zoom and rotation, and tv_next renders what they show into a
 * file.
 */
package com.beltedor.watermark

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.PointF
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Toast

import com.alexvasilkov.gestures.GestureController
import com.blankj.utilcode.util.ImageUtils.clip
import com.blankj.utilcode.util.SPUtils
import com.beltedor.watermark.popup.GifPopup
import com.beltedor.watermark.popup.ModePopup
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraLogger
import com.otaliastudios.cameraview.CameraUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zxy.tiny.Tiny
import com.zxy.tiny.callback.FileWithBitmapCallback

import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_camera.*

class CameraActivity : AppCompatActivity(), ModePopup.ChooseMode {

    // Created on the first tap of tv_choose_mode and reused after that. The activity registers
    // itself as the popup's ChooseMode callback, so choosing a mode calls chooseSingle or
    // chooseDouble below.
    private var popupWindow: ModePopup? = null
    // 0 means single mode, 2 the top slot and 3 the bottom slot. The value is also passed to
    // Matisse as the request code, so onActivityResult puts the picked image into the slot that
    // was current when the picker opened.
    var mIndex = 0

    // Runs after every decoded capture and every non-empty album result, and shows the popup only
    // while the stored flag is not true.
    private fun showGif() {
        if (!SPUtils.getInstance().getBoolean("config_show_gif")) {
            GifPopup(this).show()
        }
    }

    // Only inflates the layout and wires listeners here. Starting the camera is left to onResume.
    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_camera)

        initView()
    }

    // All three gesture views get rotation on top of zoom. The listeners below show each view's
    // reset button only when a state change comes from the user's own gesture, so animated resets
    // do not bring the button back.
    private fun initView() {
        iv_single.controller.settings.setRotationEnabled(true)
        iv_top.controller.settings.setRotationEnabled(true)
        iv_bottom.controller.settings.setRotationEnabled(true)
        iv_single.controller.setOnStateSourceChangeListener(object : GestureController.OnStateSourceChangeListener {
            override fun onStateSourceChanged(source: GestureController.StateSource?) {
                if (source == GestureController.StateSource.USER) {
                    btn_original.visibility = View.VISIBLE
                }
            }
        })
        iv_top.controller.setOnStateSourceChangeListener(object : GestureController.OnStateSourceChangeListener {
            override fun onStateSourceChanged(source: GestureController.StateSource?) {
                if (source == GestureController.StateSource.USER) {
                    btn_original_top.visibility = View.VISIBLE
                }
            }
        })
        iv_bottom.controller.setOnStateSourceChangeListener(object : GestureController.OnStateSourceChangeListener {
            override fun onStateSourceChanged(source: GestureController.StateSource?) {
                if (source == GestureController.StateSource.USER) {
                    btn_original_bottom.visibility = View.VISIBLE
                }
            }
        })


        // Limits the camera library's logging to warnings and above.
        CameraLogger.setLogLevel(CameraLogger.LEVEL_WARNING)
        // Each capture is decoded asynchronously, and the decoded bitmap is routed by the value of
        // mIndex when decoding finishes.
        cv_picture.addCameraListener(object : CameraListener() {
            override fun onPictureTaken(jpeg: ByteArray?) {
                CameraUtils.decodeBitmap(jpeg, object : CameraUtils.BitmapCallback {

                    override fun onBitmapReady(bitmap: Bitmap) {
                        // In single mode the camera stops as soon as one frame arrives. In double
                        // mode it keeps running until both slots hold a drawable, so the other
                        // half can still be shot.
                        when (mIndex) {
                            0 -> {
                                iv_single.setImageBitmap(bitmap)
                                iv_single.visibility = View.VISIBLE
                                tv_next.visibility = View.VISIBLE
                                cv_picture.stop()
                            }
                            2 -> {
                                // map the mask's inner area from view coordinates to bitmap pixels
                                val left =
                                    bitmap.width * view_mask_top.paddingLeft / cl_double.width
                                // Integer math, multiplied before dividing. With a 3000×4000
                                // bitmap, cl_double at 1000×2000 and paddingTop 20, the result is
                                // 4000*20/2000 = 40 bitmap rows.
                                val top =
                                    bitmap.height * view_mask_top.paddingTop / cl_double.height
                                // This assumes cl_double spans the whole frame proportionally.
                                // With a 3000-px bitmap, a 1000-px cl_double and a 1000-px mask
                                // with 20 px padding on each side, the width is 3000*960/1000 =
                                // 2880.
                                val width =
                                    bitmap.width * (view_mask_top.width - view_mask_top.paddingLeft - view_mask_top.paddingRight) / cl_double.width
                                val height =
                                    bitmap.height * (view_mask_top.height - view_mask_top.paddingTop - view_mask_top.paddingBottom) / cl_double.height


                                // The final true makes clip recycle the full decoded bitmap after
                                // cropping. The new local shadows the decoded one, so only the
                                // crop is used below.
                                val bitmap = clip(bitmap, left, top, width, height, true)

                                iv_top.setImageBitmap(bitmap)
                                iv_top.visibility = View.VISIBLE
                                // tv_next appears, and the camera stops, only once the other half
                                // already holds an image.
                                if (iv_bottom.drawable != null) {
                                    tv_next.visibility = View.VISIBLE
                                    cv_picture.stop()
                                }
                            }
                            3 -> {
                                // the bottom mask starts below the top mask
                                val left =
                                    bitmap.width * view_mask_bottom.paddingLeft / cl_double.width
                                // Adds the top mask's full height to the bottom mask's padding.
                                // With bitmap height 4000, cl_double 2000, top mask 1000 and
                                // paddingTop 10, the result is 4000*1010/2000 = 2020.
                                val top =
                                    bitmap.height * (view_mask_top.height + view_mask_bottom.paddingTop) / cl_double.height
                                val width =
                                    bitmap.width * (view_mask_bottom.width - view_mask_bottom.paddingLeft - view_mask_bottom.paddingRight) / cl_double.width
                                val height =
                                    bitmap.height * (view_mask_bottom.height - view_mask_bottom.paddingTop - view_mask_bottom.paddingBottom) / cl_double.height


                                val bitmap = clip(bitmap, left, top, width, height, true)

                                iv_bottom.setImageBitmap(bitmap)
                                iv_bottom.visibility = View.VISIBLE
                                if (iv_top.drawable != null) {
                                    tv_next.visibility = View.VISIBLE
                                    cv_picture.stop()
                                }
                            }
                        }
                        // Called for every decoded frame, whatever the mode.
                        showGif()

                    }


                })
            }
        })

        tv_choose_mode.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (popupWindow == null) {
                    popupWindow = ModePopup(this@CameraActivity)
                    popupWindow!!.setChooseMode(this@CameraActivity)
                }
                // Shown below the toolbar on every tap. Reusing the instance keeps the callback
                // registration made above.
                popupWindow!!.showAsDropDown(toolbar)
            }
        })

        tv_album.setOnClickListener(object : View.OnClickListener {
            @SuppressLint("CheckResult")
            override fun onClick(v: View?) {
                // Asks for storage write permission each time the album button is tapped, and
                // opens the picker only when it is granted.
                RxPermissions(this@CameraActivity).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(object : Consumer<Boolean> {
                        override fun accept(granted: Boolean) {
                            if (granted) {
                                // Configured for exactly one image with no numbered selection.
                                // forResult(mIndex) ties the result to the current slot.
                                Matisse.from(this@CameraActivity)
                                    .choose(MimeType.ofImage(), false)
                                    .countable(false)
                                    .maxSelectable(1)
                                    .imageEngine(Glide4BitmapEngine())
                                    .thumbnailScale(0.9f)
                                    .gridExpectedSize(
                                        resources.getDimensionPixelSize(
                                            R.dimen.grid_expected_size
                                        )
                                    )
                                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                    .forResult(mIndex)
                            } else {
                                // On denial the user sees only a short toast and nothing else
                                // changes.
                                Toast.makeText(this@CameraActivity, "需要权限", Toast.LENGTH_SHORT)
                                    .show()
                            }
                        }
                    })
            }

        })

        iv_picture.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Taps are ignored while the camera is stopped, for example after the single photo
                // was taken.
                if (cv_picture.isStarted()) {
                    cv_picture.capturePicture()
                }
            }
        })

        tv_retake.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Affects only the current slot. The gesture state is reset and the view hidden,
                // but its drawable is not cleared, so the drawable != null checks elsewhere still
                // see the old image.
                when (mIndex) {
                    0 -> {
                        iv_single.controller.resetState()
                        btn_original.visibility = View.GONE
                        iv_single.visibility = View.GONE
                        // The camera is started only if it is not running yet. This mirrors the
                        // guard in chooseDouble.
                        if (!cv_picture.isStarted()) {
                            cv_picture.start()
                        }
                    }
                    2 -> {
                        iv_top.controller.resetState()
                        btn_original_top.visibility = View.GONE
                        iv_top.visibility = View.GONE
                        if (!cv_picture.isStarted()) {
                            cv_picture.start()
                        }
                    }
                    3 -> {
                        iv_bottom.controller.resetState()
                        btn_original_bottom.visibility = View.GONE
                        iv_bottom.visibility = View.GONE
                        if (!cv_picture.isStarted()) {
                            cv_picture.start()
                        }
                    }
                }
            }

        })

        // Returns the image to its base fit. The current state is copied so animateStateTo can
        // move from the present state to the target.
        btn_original.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val stateController = iv_single.controller.stateController
                val toState = iv_single.controller.state.copy()
                val pivot = getPivot()

                // The minimum zoom is computed for the copied state, then rotation goes to 0
                // around the same viewport-centre pivot.
                toState.zoomTo(stateController.getMinZoom(toState), pivot.x, pivot.y)
                toState.rotateTo(0f, pivot.x, pivot.y)
                // Sets the controller's pivot to the same point so the animation centres on it.
                iv_single.controller.setPivot(pivot.x, pivot.y)
                iv_single.controller.animateStateTo(toState)
                // The button stays hidden until the next user gesture triggers the listener in
                // initView.
                btn_original.visibility = View.GONE
            }
        })

        btn_original_top.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val stateController = iv_top.controller.stateController
                val toState = iv_top.controller.state.copy()
                val pivot = getTopPivot()

                toState.zoomTo(stateController.getMinZoom(toState), pivot.x, pivot.y)
                toState.rotateTo(0f, pivot.x, pivot.y)
                iv_top.controller.setPivot(pivot.x, pivot.y)
                iv_top.controller.animateStateTo(toState)
                btn_original_top.visibility = View.GONE
            }
        })

        btn_original_bottom.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val stateController = iv_bottom.controller.stateController
                val toState = iv_bottom.controller.state.copy()
                val pivot = getBottomPivot()

                toState.zoomTo(stateController.getMinZoom(toState), pivot.x, pivot.y)
                toState.rotateTo(0f, pivot.x, pivot.y)
                iv_bottom.controller.setPivot(pivot.x, pivot.y)
                iv_bottom.controller.animateStateTo(toState)
                btn_original_bottom.visibility = View.GONE
            }
        })

        // The two filter views alternate, and exactly one of them is visible in double mode. The
        // visible one covers the slot that is not selected, and tapping it selects that slot: here
        // the bottom, so mIndex becomes 3.
        view_filter_bottom.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                v!!.visibility = View.GONE
                view_filter_top.visibility = View.VISIBLE
                mIndex = 3
            }

        })

        // The mirror of the handler above: selects the top slot (2) and shows the bottom filter.
        view_filter_top.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                v!!.visibility = View.GONE
                view_filter_bottom.visibility = View.VISIBLE
                mIndex = 2
            }

        })

        tv_next.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Shown before any check, so it also opens when the required images are missing.
                val progressDialog: ProgressDialog = ProgressDialog.show(
                    this@CameraActivity,
                    "加载中...", ""
                )
                // The dialog is dismissed only from the compression callbacks. If neither branch
                // runs, it stays open.
                when (mIndex) {
                    0 -> {
                        if (iv_single.drawable != null) {
                            // The drawing cache captures the view as rendered, so the user's zoom
                            // and rotation end up in the output rather than in the raw source
                            // bitmap.
                            iv_single.isDrawingCacheEnabled = true
                            val bitmap = iv_single.drawingCache

                            // Quality 100 with sampling kept asks Tiny to store the bitmap without
                            // downscaling or further quality loss.
                            val options = Tiny.FileCompressOptions()
                            options.isKeepSampling = true
                            options.quality = 100
                            Tiny.getInstance()
                                .source(bitmap)
                                .asFile()
                                .withOptions(options)
                                .compress(object : FileWithBitmapCallback {
                                    override fun callback(
                                        isSuccess: Boolean,
                                        jpegBitmap: Bitmap?,
                                        file: String?,
                                        t: Throwable?
                                    ) {
                                        // Dismissed first, on both success and failure.
                                        progressDialog.dismiss()
                                        if (isSuccess) {
                                            // Replaces the activity's own intent property before
                                            // starting the next screen. The compressed file path
                                            // travels as "extra_data".
                                            intent = Intent(
                                                this@CameraActivity,
                                                MarkSettingActivity::class.java
                                            )
                                            intent.putExtra("extra_data", file)
                                            startActivity(intent)
                                        } else {
                                            Toast.makeText(this@CameraActivity, "处理失败", Toast.LENGTH_SHORT).show()
                                        }
                                        // In single mode the cache is turned off only after
                                        // compression reports back.
                                        iv_single.isDrawingCacheEnabled = false
                                    }

                                })
                        }
                    }
                    in 2..3 -> {
                        // Both halves must be loaded. Otherwise nothing is compressed.
                        if (iv_top.drawable != null && iv_bottom.drawable != null) {
                            // Both filters are hidden before the halves are captured.
                            view_filter_bottom.visibility = View.GONE
                            view_filter_top.visibility = View.GONE
                            iv_top.isDrawingCacheEnabled = true
                            iv_bottom.isDrawingCacheEnabled = true
                            val top = iv_top.drawingCache
                            val bottom = iv_bottom.drawingCache

                            // Joins the two cached halves, using the divider dimension truncated
                            // to whole pixels as the spacing.
                            val target = joinBitmap(top, bottom, resources.getDimension(R.dimen.photo_divider).toInt())
                            val options = Tiny.FileCompressOptions()
                            options.isKeepSampling = true
                            options.quality = 100
                            // Uses the same options as single mode, applied to the joined bitmap.
                            Tiny.getInstance().source(target).asFile()
                                .withOptions(options)
                                .compress(object : FileWithBitmapCallback {

                                    override fun callback(
                                        isSuccess: Boolean,
                                        jpegBitmap: Bitmap?,
                                        file: String?,
                                        t: Throwable?
                                    ) {
                                        progressDialog.dismiss()
                                        if (isSuccess) {
                                            intent = Intent(
                                                this@CameraActivity,
                                                MarkSettingActivity::class.java
                                            )
                                            intent.putExtra("extra_data", file)
                                            startActivity(intent)
                                        } else {
                                            Toast.makeText(this@CameraActivity, "处理失败", Toast.LENGTH_SHORT).show()
                                        }
                                    }

                                })
                            // These run right after compress is called, without waiting for its
                            // callback, unlike the single-mode branch.
                            iv_top.isDrawingCacheEnabled = false
                            iv_bottom.isDrawingCacheEnabled = false
                        }
                    }
                }
            }
        })
    }

    // Handles only successful picker results. data is force-unwrapped, so RESULT_OK is expected to
    // come with data.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            val list = Matisse.obtainResult(data!!)
            // An empty selection leaves everything unchanged.
            if (list.isNotEmpty()) {
                when (requestCode) {
                    0 -> {
                        showGif()
                        // Only single mode stops the camera here. The double-mode branches leave
                        // it running, unlike the capture path.
                        cv_picture.stop()
                        GlideApp.with(this).load(list[0]).into(iv_single)
                        iv_single.visibility = View.VISIBLE
                        tv_next.visibility = View.VISIBLE
                        btn_original.visibility = View.GONE
                    }
                    2 -> {
                        showGif()
                        GlideApp.with(this).load(list[0]).into(iv_top)
                        iv_top.visibility = View.VISIBLE
                        // Matches the capture path: tv_next is offered only when the other half
                        // already has an image.
                        if (iv_bottom.drawable != null) {
                            tv_next.visibility = View.VISIBLE
                        }
                        btn_original_top.visibility = View.GONE
                    }
                    3 -> {
                        showGif()
                        GlideApp.with(this).load(list[0]).into(iv_bottom)
                        iv_bottom.visibility = View.VISIBLE
                        if (iv_top.drawable != null) {
                            tv_next.visibility = View.VISIBLE
                        }
                        btn_original_bottom.visibility = View.GONE
                    }
                }
            }

        }
    }

    // Resets to the single layout and always starts the camera, then makes the single view the
    // target.
    override fun chooseSingle() {
        iv_single.visibility = View.GONE
        btn_original.visibility = View.GONE
        cv_picture.start()
        tv_next.visibility = View.GONE
        cl_single.visibility = View.VISIBLE
        cl_double.visibility = View.GONE

        mIndex = 0
    }

    // Starts the camera only if it is stopped, clears both halves' views and buttons, and shows
    // the bottom filter so the top slot (2) is selected first.
    override fun chooseDouble() {
        if (!cv_picture.isStarted())
            cv_picture.start()
        iv_bottom.visibility = View.GONE
        iv_top.visibility = View.GONE
        btn_original_top.visibility = View.GONE
        btn_original_bottom.visibility = View.GONE
        view_filter_top.visibility = View.GONE
        tv_next.visibility = View.GONE
        view_filter_bottom.visibility = View.VISIBLE
        cl_single.visibility = View.GONE
        cl_double.visibility = View.VISIBLE

        mIndex = 2
    }

    // Returns the centre of the single view's viewport. For example, a 1080×1440 viewport gives
    // (540, 720).
    private fun getPivot(): PointF {
        val point = PointF()
        val settings = iv_single.controller.settings

        point.x = 0.5f * settings.viewportW
        point.y = 0.5f * settings.viewportH
        return point
    }

    private fun getTopPivot(): PointF {
        // The pivot is the centre of the viewport given by the controller settings. The top
        // and bottom pivots follow the same rule for their own views.
        val point = PointF()
        val settings = iv_top.controller.settings

        point.x = 0.5f * settings.viewportW
        point.y = 0.5f * settings.viewportH
        return point

    }

    private fun getBottomPivot(): PointF {
        val point = PointF()
        val settings = iv_bottom.controller.settings

        point.x = 0.5f * settings.viewportW
        point.y = 0.5f * settings.viewportH
        return point

    }

    @SuppressLint("CheckResult")
    override fun onResume() {
        super.onResume()
        // Restarts the camera only when the current mode still lacks images. In double mode the
        // empty branch leaves it stopped once both halves are filled.
        when (mIndex) {
            0 -> {
                if (iv_single.drawable == null)
                    cv_picture.start()
            }
            2, 1, 3 -> {
                if (iv_top.drawable != null && iv_bottom.drawable != null) {

                } else
                    cv_picture.start()
            }
        }

    }

    @SuppressLint("CheckResult")
    override fun onPause() {
        super.onPause()
        // This runs on every pause regardless of mode. onResume decides whether to call
        // cv_picture.start() again.
        cv_picture.stop()
    }

    // Releases the camera view's resources when the activity is destroyed.
    override fun onDestroy() {
        super.onDestroy()
        cv_picture.destroy()
    }
}
