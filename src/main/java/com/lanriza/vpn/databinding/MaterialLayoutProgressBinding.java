package com.lanriza.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import com.lanriza.vpn.R;

/**
 * Binding of the loading dialog's layout (material_layout_progress), which has only its root.
 */
public final class MaterialLayoutProgressBinding implements ViewBinding {

    public final FrameLayout rootView;

    public MaterialLayoutProgressBinding(FrameLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static MaterialLayoutProgressBinding inflate(LayoutInflater inflater) {
        return new MaterialLayoutProgressBinding((FrameLayout) inflater.inflate(R.layout.material_layout_progress, null, false));
    }
}
