/*
 * Binds the activity_recycle layout to typed fields. inflate builds the view tree and hands its
 * root to bind. bind finds a button, two text views and a RecyclerView by ID, and throws a
 * NullPointerException naming the first ID it cannot find. Callers then reach each child through
 * the public fields and the LinearLayout root through getRoot.
 */
package com.zalnetor.pan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.zalnetor.pan.R;

public final class ActivityRecycleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton clearBtn;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final TextView tip;

  private ActivityRecycleBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton clearBtn,
      @NonNull TextView emptyText, @NonNull RecyclerView list, @NonNull TextView tip) {
    this.rootView = rootView;
    this.clearBtn = clearBtn;
    this.emptyText = emptyText;
    this.list = list;
    this.tip = tip;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRecycleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRecycleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach set to false, so the inflater can use the parent's layout
    // parameters while the addView below decides attachment; if attachToParent is true and parent
    // is null, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_recycle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRecycleBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in field order and stop at the first null, so id holds the ID of the first
    // missing view; if both emptyText and tip are absent, only emptyText is reported.
    missingId: {
      id = R.id.clearBtn;
      MaterialButton clearBtn = ViewBindings.findChildViewById(rootView, id);
      if (clearBtn == null) {
        break missingId;
      }

      id = R.id.emptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.tip;
      TextView tip = ViewBindings.findChildViewById(rootView, id);
      if (tip == null) {
        break missingId;
      }

      // The cast runs only after all four children are found, so a root that is not a LinearLayout
      // throws ClassCastException here rather than a missing-ID error.
      return new ActivityRecycleBinding((LinearLayout) rootView, clearBtn, emptyText, list, tip);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
