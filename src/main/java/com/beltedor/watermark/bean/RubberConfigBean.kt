package com.beltedor.watermark.bean

/**
 * The stored watermark texts: the two newest used ones and the three presets.
 */
data class RubberConfigBean(val history: MutableList<String>, val contents: MutableList<String>)
