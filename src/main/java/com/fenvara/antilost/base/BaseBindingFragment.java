/*
 * Base for fragments hosted by MainActivity; it inflates a view binding from the subclass's
 * generic type and ties the fragment to the activity's BLE state. onCreateView takes the service
 * from the activity and hands the activity back-navigation and refresh callbacks that forward to
 * toComeBack and refreshChildView. It then runs init, setUpView, setUpData and refreshView in that
 * order before returning the root view. The activity, service and broadcast are fetched lazily and
 * cached, which assumes the host is a MainActivity.
 */
package com.fenvara.antilost.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

import com.dylanc.viewbinding.base.ViewBindingUtil;
import com.fenvara.antilost.ble.BleBroadcast;
import com.fenvara.antilost.ble.BleService;
import com.fenvara.antilost.ui.activity.MainActivity;

public abstract class BaseBindingFragment<VB extends ViewBinding> extends Fragment {
    /**
     * Null until onCreateView has run.
     */
    private VB binding;
    private Context mContext;
    private MainActivity mainActivity;
    public BleService mService;
    private BleBroadcast bleBroadcast;

    public VB getBinding() {
        return binding;
    }

    /**
     * Calls getActivity again on every call while the cached value is null; a host that is not a
     * MainActivity makes the cast throw.
     */
    public MainActivity getMainActivity() {
        if (mainActivity == null) {
            mainActivity = ((MainActivity) getActivity());
        }
        return mainActivity;
    }

    /**
     * Takes the activity's broadcast on first use; a value passed to setBleBroadcast beforehand
     * takes precedence.
     */
    public BleBroadcast getBleBroadcast() {
        if (bleBroadcast == null) {
            bleBroadcast = getMainActivity().getBleBroadcast();
        }
        return bleBroadcast;
    }

    public void setBleBroadcast(BleBroadcast bleBroadcast) {
        this.bleBroadcast = bleBroadcast;
    }

    public BleService getService() {
        if (mService == null) {
            mService = getMainActivity().getMService();
        }
        return mService;
    }

    public void setService(BleService mService) {
        this.mService = mService;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        binding = ViewBindingUtil.inflateWithGeneric(this, getLayoutInflater());
        mContext = getContext();
        mainActivity = getMainActivity();
        // Runs on every view creation, so a previously cached service is replaced by the
        // activity's current one.
        setService(getMainActivity().getMService());

        getMainActivity().setComeBack(new BaseBindingActivity.ComeBack() {
            @Override
            public void comeBack() {
                toComeBack();
            }
        });

        getMainActivity().setRefreshData(new BaseBindingActivity.RefreshData() {
            @Override
            public void refreshData(String mac, int code) {
                refreshChildView(mac, code);
            }
        });

        // These hooks run after the binding exists, so subclasses can use getBinding inside them.
        init();
        setUpView();
        setUpData();
        refreshView();
        return binding.getRoot();
    }

    protected  void init(){

    }

    protected void setMap(Bundle savedInstanceState) {

    }

    protected abstract void setUpView();

    protected abstract void setUpData();

    protected abstract void refreshView();

    protected abstract void refreshChildView(String mac, int code);

    protected abstract void toComeBack();

    protected void homeRefreshView() {

    }
}
