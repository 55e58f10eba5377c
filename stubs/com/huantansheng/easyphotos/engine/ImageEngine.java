/*
 * Stand-in for the EasyPhotos library's image-loading engine, written from this project's caller
 * (PictureBottomDialog hands GlideEngine to createAlbum). The stand-in's album is the system
 * picker, which draws its own thumbnails, so it asks nothing of the engine.
 */
package com.huantansheng.easyphotos.engine;

public interface ImageEngine {
}
