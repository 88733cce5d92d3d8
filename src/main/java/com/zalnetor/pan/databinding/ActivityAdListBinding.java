/*
 * Gives typed access to the ad list screen. inflate builds R.layout.activity_ad_list and passes
 * the root to bind, which finds four child views by id and pairs them with the ScrollView root.
 * bind either returns with every field set or throws, naming the first missing id.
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

public final class ActivityAdListBinding implements ViewBinding {
    private final ScrollView rootView;
    public final LinearLayout adList;
    public final TextView adTip;
    public final TextView tabLive;
    public final TextView tabOld;

    private ActivityAdListBinding(ScrollView rootView, LinearLayout adList, TextView adTip, TextView tabLive, TextView tabOld) {
        this.rootView = rootView;
        this.adList = adList;
        this.adTip = adTip;
        this.tabLive = tabLive;
        this.tabOld = tabOld;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityAdListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityAdListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Parent supplies layout params only. Attaching happens on the next lines, so the layout
        // root, not the parent, is what gets bound.
        View root = inflater.inflate(R.layout.activity_ad_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityAdListBinding bind(@NonNull View rootView) {
        // Any missing view breaks out with its id, which is reported below.
        int id;
        // Each lookup sets id first, so after a break id names exactly the view that was missing.
        missingId: {
            id = R.id.adList;
            LinearLayout adList = ViewBindings.findChildViewById(rootView, id);
            if (adList == null) {
                break missingId;
            }

            id = R.id.adTip;
            TextView adTip = ViewBindings.findChildViewById(rootView, id);
            if (adTip == null) {
                break missingId;
            }

            id = R.id.tabLive;
            TextView tabLive = ViewBindings.findChildViewById(rootView, id);
            if (tabLive == null) {
                break missingId;
            }

            id = R.id.tabOld;
            TextView tabOld = ViewBindings.findChildViewById(rootView, id);
            if (tabOld == null) {
                break missingId;
            }

            // The cast fails with ClassCastException unless the layout root is a ScrollView.
            // Lookups run adList, adTip, tabLive, tabOld, so if adTip and tabOld are both missing
            // only adTip is reported.
            return new ActivityAdListBinding((ScrollView) rootView, adList, adTip, tabLive, tabOld);
        }
        // Resolves the id to its package:type/entry name for the message, such as
        // com.zalnetor.pan:id/tabLive.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
