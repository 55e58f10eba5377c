/*
 * Bottom sheet that offers taking a photo, picking one from the album, restoring the picture or
 * cancelling. The two photo options open EasyPhotos from this fragment and pass the first result
 * to the listener as a file Uri. Restore only notifies the listener, and cancel only closes the
 * sheet. The listener comes from the two-argument constructor or from
 * setOnPictureBottomDialogItemClickListener, and each call into it is null-checked.
 */
package com.fenvara.antilost.ui.dialog;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.fenvara.antilost.R;
import com.fenvara.antilost.ui.view.GlideEngine;

import java.io.File;
import java.util.ArrayList;

public class PictureBottomDialog extends DialogFragment implements View.OnClickListener {

    private Activity context;
    private OnPictureBottomDialogItemClickListener listener;

    private TextView tv_take_pictures;
    private TextView tv_select_pictures;
    private TextView tv_restore_pictures;
    private TextView tv_cancel;

    /**
     * The framework recreates a DialogFragment through this constructor; such an instance has no
     * listener until one is set, so its listener calls are skipped.
     */
    public PictureBottomDialog() {
    }

    public PictureBottomDialog(Activity context, OnPictureBottomDialogItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is adjusted in onStart because the dialog and its window exist by then;
        // pinning it to the bottom at full width makes it a bottom sheet.
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_select_icon, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tv_take_pictures = view.findViewById(R.id.tv_take_pictures);
        tv_select_pictures = view.findViewById(R.id.tv_select_pictures);
        tv_restore_pictures = view.findViewById(R.id.tv_restore_pictures);
        tv_cancel = view.findViewById(R.id.tv_cancel);

        tv_take_pictures.setOnClickListener(this);
        tv_select_pictures.setOnClickListener(this);
        tv_restore_pictures.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);


        // This preloads with the Activity the sheet is attached to, which a recreation through the
        // no-argument constructor also has.
        EasyPhotos.preLoad(getActivity());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            // The sheet is not dismissed here, nor after either photo option; only cancel closes
            // it from inside.
            case R.id.tv_restore_pictures:
                if (listener != null) {
                    listener.OnPictureRestorePhotoItemClick();
                }
                break;
            case R.id.tv_select_pictures:
                EasyPhotos.createAlbum(PictureBottomDialog.this, false, true, GlideEngine.getInstance())
                        .start(new SelectCallback() {
                            @Override
                            public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                                File mFile = new File(photos.get(0).path);
                                if (listener != null) {
                                    listener.OnPictureSelectPhotoItemClick(Uri.fromFile(mFile));
                                }
                            }

                            // Backing out of the album sends nothing to the listener.
                            @Override
                            public void onCancel() {

                            }
                        });
                break;
            case R.id.tv_take_pictures:
                // The authority string must match a FileProvider declared in the manifest, through
                // which the camera writes the photo.
                EasyPhotos.createCamera(PictureBottomDialog.this, false)
                        .setFileProviderAuthority("com.fenvara.antilost.picture.download")
                        .start(new SelectCallback() {
                            @Override
                            public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                                // Same handling as the album result, reported as a taken photo
                                // instead.
                                File mFile = new File(photos.get(0).path);
                                if (listener != null) {
                                    listener.OnPictureTakePhotoItemClick(Uri.fromFile(mFile));
                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                break;
        }
    }


    /**
     * Lets a host set or replace the listener, as needed after the sheet was recreated through the
     * no-argument constructor.
     */
    public void setOnPictureBottomDialogItemClickListener(OnPictureBottomDialogItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnPictureBottomDialogItemClickListener {
        void OnPictureRestorePhotoItemClick();

        void OnPictureTakePhotoItemClick(Uri uri);

        void OnPictureSelectPhotoItemClick(Uri uri);
    }
}
