/*
 * Stand-in for the EasyPhotos library's photo entry, written from this project's caller
 * (PictureBottomDialog reads path): the file of a taken or picked picture.
 */
package com.huantansheng.easyphotos.models.album.entity;

public class Photo {
    public String path;

    public Photo(String path) {
        this.path = path;
    }
}
