/*
 * Binds the item_trash layout, one recycle-bin row: the name, a subtitle and the restore and purge controls.
 */
package com.zalnetor.pan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnetor.pan.R;

/**
 * Keeps the four text views of a recycle-bin row, found once in bind. Restore and purge are plain
 * TextViews here, not buttons.
 */
public final class ItemTrashBinding implements ViewBinding {
  /**
   * Root of the row, returned by getRoot; bind casts it to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView sub;

  @NonNull
  public final TextView restore;

  @NonNull
  public final TextView purge;

  private ItemTrashBinding(@NonNull LinearLayout rootView, @NonNull TextView name, @NonNull TextView sub, @NonNull TextView restore, @NonNull TextView purge) {
    this.rootView = rootView;
    this.name = name;
    this.sub = sub;
    this.restore = restore;
    this.purge = purge;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTrashBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to take layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTrashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation. Attaching happens next, only if
    // attachToParent is true, and then a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.item_trash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTrashBinding bind(@NonNull View rootView) {
    // Keeps the id under lookup, so a failure can name it.
    int id;
    // Searches name, sub, restore and purge in that order, leaving the block at the first one
    // missing.
    missingId: {
      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.sub;
      TextView sub = ViewBindings.findChildViewById(rootView, id);
      if (sub == null) {
        break missingId;
      }

      id = R.id.restore;
      TextView restore = ViewBindings.findChildViewById(rootView, id);
      if (restore == null) {
        break missingId;
      }

      id = R.id.purge;
      TextView purge = ViewBindings.findChildViewById(rootView, id);
      if (purge == null) {
        break missingId;
      }

      // Only reached when all four views exist; a root that is not a LinearLayout throws
      // ClassCastException here.
      return new ItemTrashBinding((LinearLayout) rootView, name, sub, restore, purge);
    }
    // The missing id's resource name goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
