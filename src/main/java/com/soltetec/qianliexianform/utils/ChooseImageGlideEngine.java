package com.soltetec.qianliexianform.utils;

import com.huantansheng.easyphotos.engine.ImageEngine;

/**
 * The image engine handed to EasyPhotos' album. Reached both as `instance` and as `getInstance()`.
 */
public class ChooseImageGlideEngine implements ImageEngine {
    public static final ChooseImageGlideEngine instance = new ChooseImageGlideEngine();

    public static ChooseImageGlideEngine getInstance() {
        return instance;
    }
}
