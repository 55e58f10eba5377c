/*
 * Displays an introduction image, loaded by Glide into the binding's image view, and on back asks
 * the user to confirm before the app process is killed; the refresh and data hooks are left empty.
 */
package com.fenvara.antilost.ui.fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.fenvara.antilost.MyApplication;
import com.fenvara.antilost.R;
import com.fenvara.antilost.base.BaseBindingFragment;
import com.fenvara.antilost.databinding.FragmentIntrolBinding;
import com.fenvara.antilost.ui.dialog.MyDialog;
import com.fenvara.antilost.util.ImageUtil;

public class IntrolFragment extends BaseBindingFragment<FragmentIntrolBinding> {

    @Override
    protected void setUpView() {
        // RGB_565 takes 2 bytes per pixel against 4 for ARGB_8888 and has no alpha, halving memory
        // for the full-size image.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL) // 缓存所有版本的图像
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) // 保持原始尺寸
                .format(DecodeFormat.PREFER_RGB_565); // 使用RGB565格式解码

        Glide.with(getMainActivity())
                .setDefaultRequestOptions(options)
                .load(ImageUtil.getImages(MyApplication.getInstance().getString(R.string.introl)))
                .into(getBinding().ivIntrol);
    }

    @Override
    protected void refreshChildView(String params, int messageAction) {

    }

    @Override
    protected void setUpData() {
    }

    @Override
    protected void refreshView() {

    }

    /**
     * Confirming kills the whole app process through MainActivity; cancelling leaves everything as
     * it was.
     */
    @Override
    protected void toComeBack() {
        //返回,退出app
        MyDialog.getInstance().showPromptSelectDialog(getMainActivity(),
                MyApplication.getInstance().getString(R.string.backapp_title),
                MyApplication.getInstance().getString(R.string.backapp), new MyDialog.DialogCallBack() {
                    @Override
                    public void okCallBack(String value) {
                        getMainActivity().killAppProcess();
                    }

                    @Override
                    public void cancelCallBack() {

                    }
                });
    }
}
