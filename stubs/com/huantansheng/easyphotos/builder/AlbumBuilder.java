/*
 * Stand-in for the EasyPhotos library's album builder, written from this project's caller
 * (PictureBottomDialog). start() adds a headless fragment to the caller's child fragments; it
 * starts the system camera (ACTION_IMAGE_CAPTURE into a file in the app's external Pictures
 * folder, shared through the FileProvider authority given) or the system picker
 * (ACTION_GET_CONTENT, image/*), and hands the picture's file path to the callback. A picked
 * content Uri is copied into that same folder first.
 */
package com.huantansheng.easyphotos.builder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class AlbumBuilder {
    private static final int REQUEST_CODE = 1;
    private final Fragment fragment;
    private final boolean camera;
    private String fileProviderAuthority;

    public AlbumBuilder(Fragment fragment, boolean camera) {
        this.fragment = fragment;
        this.camera = camera;
    }

    public AlbumBuilder setFileProviderAuthority(String fileProviderAuthority) {
        this.fileProviderAuthority = fileProviderAuthority;
        return this;
    }

    public void start(SelectCallback callback) {
        Context context = fragment.requireContext();
        ResultFragment resultFragment = new ResultFragment();
        resultFragment.callback = callback;
        fragment.getChildFragmentManager().beginTransaction().add(resultFragment, "EasyPhotos").commitNow();
        Intent intent;
        if (camera) {
            resultFragment.photoFile = newPictureFile(context);
            Uri output = FileProvider.getUriForFile(context, fileProviderAuthority, resultFragment.photoFile);
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, output)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        }
        resultFragment.startActivityForResult(intent, REQUEST_CODE);
    }

    static File newPictureFile(Context context) {
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * Receives the camera's or picker's result and removes itself.
     */
    public static class ResultFragment extends Fragment {
        SelectCallback callback;
        File photoFile;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            String path = null;
            if (resultCode == Activity.RESULT_OK) {
                path = photoFile != null ? photoFile.getPath() : pickedPath(data.getData());
            } else if (photoFile != null) {
                photoFile.delete();
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (path == null) {
                callback.onCancel();
                return;
            }
            ArrayList<Photo> photos = new ArrayList<>();
            photos.add(new Photo(path));
            callback.onResult(photos, false);
        }

        private String pickedPath(Uri uri) {
            if (uri == null) {
                return null;
            }
            if ("file".equals(uri.getScheme())) {
                return uri.getPath();
            }
            File file = newPictureFile(requireContext());
            try (InputStream in = requireContext().getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return file.getPath();
            } catch (IOException e) {
                file.delete();
                return null;
            }
        }
    }
}
