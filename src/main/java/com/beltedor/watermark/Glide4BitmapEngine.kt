package com.beltedor.watermark

import com.zhihu.matisse.engine.ImageEngine

/**
 * The image engine handed to the picker.
 */
class Glide4BitmapEngine : ImageEngine
