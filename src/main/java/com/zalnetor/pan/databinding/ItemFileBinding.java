/*
 * Binds the item_file layout, one file, folder or share row: an icon glyph, the name, a subtitle and a "more" control.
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
 * Gives one file row's four text views by field, found once in bind, so adapters need not search
 * the row on each use.
 */
public final class ItemFileBinding implements ViewBinding {
  /**
   * Row root handed back by getRoot; bind casts the view it receives to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView icon;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView sub;

  @NonNull
  public final TextView more;

  private ItemFileBinding(@NonNull LinearLayout rootView, @NonNull TextView icon, @NonNull TextView name, @NonNull TextView sub, @NonNull TextView more) {
    this.rootView = rootView;
    this.icon = icon;
    this.name = name;
    this.sub = sub;
    this.more = more;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFileBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the row stays detached and gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only shapes layout params here. The row is added to it just below if
    // attachToParent is true, which throws NullPointerException when parent is null.
    View root = inflater.inflate(R.layout.item_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFileBinding bind(@NonNull View rootView) {
    // Last id looked up; after a failed lookup it is the one reported.
    int id;
    // Lookups run in the order icon, name, sub, more, and the first one missing leaves the block
    // at once.
    missingId: {
      id = R.id.icon;
      TextView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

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

      id = R.id.more;
      TextView more = ViewBindings.findChildViewById(rootView, id);
      if (more == null) {
        break missingId;
      }

      // Built only when all four views exist. A root of any type other than LinearLayout fails
      // this cast with ClassCastException.
      return new ItemFileBinding((LinearLayout) rootView, icon, name, sub, more);
    }
    // The missing view is named by its resource name, not its numeric id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
