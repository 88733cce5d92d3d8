/*
 * Wraps the container layout, whose root view is itself the FragmentContainerView, so bind does no
 * child lookups and only casts the root.
 */
package com.zalnetor.pan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.zalnetor.pan.R;

public final class ActivityContainerBinding implements ViewBinding {
    private final FragmentContainerView rootView;
    /**
     * Holds the same object as rootView, because the layout has no separate host child.
     */
    public final FragmentContainerView containerHost;

    private ActivityContainerBinding(FragmentContainerView rootView, FragmentContainerView containerHost) {
        this.rootView = rootView;
        this.containerHost = containerHost;
    }

    @Override
    @NonNull
    public FragmentContainerView getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityContainerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_container, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityContainerBinding bind(@NonNull View rootView) {
        // This explicit check replaces the id lookups other bindings use, since the root is the
        // only view needed here. A null root fails with the message rootView.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws ClassCastException if the root of R.layout.activity_container is any other view
        // type.
        FragmentContainerView containerHost = (FragmentContainerView) rootView;

        return new ActivityContainerBinding((FragmentContainerView) rootView, containerHost);
    }
}
