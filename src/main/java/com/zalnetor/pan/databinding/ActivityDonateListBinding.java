/*
 * Exposes the donation list screen as typed fields. inflate builds R.layout.activity_donate_list,
 * then bind finds the adSlot, donateList and donateTip views beneath the ScrollView root and
 * passes them to the private constructor. Any missing view makes bind throw, so a returned
 * instance has all three fields set.
 */
package com.zalnetor.pan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnetor.pan.R;

public final class ActivityDonateListBinding implements ViewBinding {
    private final ScrollView rootView;
    public final TextView adSlot;
    public final LinearLayout donateList;
    public final TextView donateTip;

    private ActivityDonateListBinding(ScrollView rootView, TextView adSlot, LinearLayout donateList, TextView donateTip) {
        this.rootView = rootView;
        this.adSlot = adSlot;
        this.donateList = donateList;
        this.donateTip = donateTip;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityDonateListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDonateListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Parent is used only for layout params here. The root is added to it on the next lines
        // when requested.
        View root = inflater.inflate(R.layout.activity_donate_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityDonateListBinding bind(@NonNull View rootView) {
        // Any missing view breaks out with its id, which is reported below.
        int id;
        // Views are checked in the order adSlot, donateList, donateTip. The first missing one ends
        // the block with id still set to it.
        missingId: {
            id = R.id.adSlot;
            TextView adSlot = ViewBindings.findChildViewById(rootView, id);
            if (adSlot == null) {
                break missingId;
            }

            id = R.id.donateList;
            LinearLayout donateList = ViewBindings.findChildViewById(rootView, id);
            if (donateList == null) {
                break missingId;
            }

            id = R.id.donateTip;
            TextView donateTip = ViewBindings.findChildViewById(rootView, id);
            if (donateTip == null) {
                break missingId;
            }

            // Requires the layout root to be a ScrollView, or the cast throws ClassCastException.
            return new ActivityDonateListBinding((ScrollView) rootView, adSlot, donateList, donateTip);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // The message carries the resolved name, for example com.zalnetor.pan:id/donateTip, instead
        // of the raw integer.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
