/*
 * Binds the item_transfer layout, one transfer row: the name, its state, a progress bar and the action button.
 */
package com.zalnetor.pan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.zalnetor.pan.R;

/**
 * Keeps the five views of a transfer row, found once in bind. A row always carries both actionBtn
 * and cancelBtn, since bind refuses a layout lacking either.
 */
public final class ItemTransferBinding implements ViewBinding {
  /**
   * Root of the row, returned by getRoot; bind requires it to be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView state;

  @NonNull
  public final ProgressBar bar;

  @NonNull
  public final MaterialButton actionBtn;

  @NonNull
  public final MaterialButton cancelBtn;

  private ItemTransferBinding(@NonNull LinearLayout rootView, @NonNull TextView name, @NonNull TextView state, @NonNull ProgressBar bar, @NonNull MaterialButton actionBtn, @NonNull MaterialButton cancelBtn) {
    this.rootView = rootView;
    this.name = name;
    this.state = state;
    this.bar = bar;
    this.actionBtn = actionBtn;
    this.cancelBtn = cancelBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTransferBinding inflate(@NonNull LayoutInflater inflater) {
    // Parentless inflation: the row is created detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTransferBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false so the parent only lends layout params. When attachToParent is
    // true the row is added on the next line, and a null parent then throws NullPointerException.
    View root = inflater.inflate(R.layout.item_transfer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTransferBinding bind(@NonNull View rootView) {
    // Tracks the id under lookup; when one is missing it is what the error names.
    int id;
    // Views are sought in the order name, state, bar, actionBtn, cancelBtn among the root's
    // descendants. The first one not found breaks out, so for example a missing bar stops the
    // search before either button.
    missingId: {
      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.state;
      TextView state = ViewBindings.findChildViewById(rootView, id);
      if (state == null) {
        break missingId;
      }

      id = R.id.bar;
      ProgressBar bar = ViewBindings.findChildViewById(rootView, id);
      if (bar == null) {
        break missingId;
      }

      id = R.id.actionBtn;
      MaterialButton actionBtn = ViewBindings.findChildViewById(rootView, id);
      if (actionBtn == null) {
        break missingId;
      }

      id = R.id.cancelBtn;
      MaterialButton cancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (cancelBtn == null) {
        break missingId;
      }

      // Reached only when all five views were found. The root must be a LinearLayout, or this cast
      // throws ClassCastException.
      return new ItemTransferBinding((LinearLayout) rootView, name, state, bar, actionBtn, cancelBtn);
    }
    // Resolves the missing id to its resource name for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
