// Stand-in for EasyPhotos' ImageEngine (com.huantansheng.easyphotos, not served here). Android's picker draws the
// album itself, so the stand-in loads nothing through an engine.
package com.huantansheng.easyphotos.engine;

public interface ImageEngine {
}
