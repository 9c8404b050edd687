/*
 * Bitmap helpers: joinBitmap stacks two pictures, compositeBitmap stretches a mark over a copy,
 * and dp2px and sp2px convert layout units to whole pixels by truncating any fraction.
 */
package com.beltedor.watermark

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.util.TypedValue

/** The top bitmap above the bottom one, a gap of divider pixels between, as wide as the wider. */
fun joinBitmap(top: Bitmap, bottom: Bitmap, divider: Int): Bitmap {
    // Example: a 300x200 top, a 320x100 bottom and divider 10 give a 320x310 result, with the
    // bottom drawn from y 210; pixels that neither picture covers stay transparent.
    val result = Bitmap.createBitmap(
            Math.max(top.width, bottom.width),
            top.height + divider + bottom.height,
            Bitmap.Config.ARGB_8888
    )
    val canvas = Canvas(result)
    canvas.drawBitmap(top, 0f, 0f, null)
    canvas.drawBitmap(bottom, 0f, (top.height + divider).toFloat(), null)
    return result
}

/** A copy of this bitmap with the mark drawn over it, scaled to its size. */
fun Bitmap.compositeBitmap(mark: Bitmap): Bitmap {
    // A Canvas only draws into a mutable bitmap, hence the mutable copy; the receiver itself is
    // never drawn on.
    val result = copy(Bitmap.Config.ARGB_8888, true)
    Canvas(result).drawBitmap(mark, null, Rect(0, 0, width, height), null)
    return result
}

fun dp2px(context: Context, dp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toInt()

fun sp2px(context: Context, sp: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), context.resources.displayMetrics).toInt()
