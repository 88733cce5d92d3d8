/*
 * Binds the fragment_share layout: the button that saves another's share, above the list of own shares.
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

/**
 * Holds direct references to the three views of fragment_share, so callers need no findViewById.
 * Instances come only from bind, since the constructor is private.
 */
public final class FragmentShareBinding implements ViewBinding {
  /**
   * The inflated root, returned by getRoot; bind casts it to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton saveBtn;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final RecyclerView list;

  private FragmentShareBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton saveBtn, @NonNull TextView emptyText, @NonNull RecyclerView list) {
    this.rootView = rootView;
    this.saveBtn = saveBtn;
    this.emptyText = emptyText;
    this.list = list;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShareBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is neither attached nor given layout params from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed to the inflater, so the parent only supplies layout params. Attaching, when
    // asked for, happens on the next line, and a true attachToParent with a null parent throws
    // NullPointerException there.
    View root = inflater.inflate(R.layout.fragment_share, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShareBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up, so that after a failed lookup it names the missing
    // view.
    int id;
    // Each lookup breaks out of this block at the first view not found among the root's
    // descendants; the views after it are not looked up.
    missingId: {
      id = R.id.saveBtn;
      MaterialButton saveBtn = ViewBindings.findChildViewById(rootView, id);
      if (saveBtn == null) {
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

      // Reached only when all three views were found. A root that is not a LinearLayout throws
      // ClassCastException here.
      return new FragmentShareBinding((LinearLayout) rootView, saveBtn, emptyText, list);
    }
    // Turns the missing id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
