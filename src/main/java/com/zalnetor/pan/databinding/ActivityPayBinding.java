/*
 * Binds the activity_pay layout, whose root is a ScrollView rather than a LinearLayout, and
 * exposes its eighteen required views as final fields. The flow is the same in both entry points:
 * inflate produces the tree, bind resolves each id in a fixed order, and only a complete set
 * reaches the private constructor. The first id that cannot be found is turned into its resource
 * name and thrown as a NullPointerException, so every field of a returned binding is a non-null
 * view.
 */
package com.zalnetor.pan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.zalnetor.pan.R;

public final class ActivityPayBinding implements ViewBinding {
  /**
   * Typed as ScrollView, matching the cast in bind and the return type of getRoot.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView aliImage;

  @NonNull
  public final TextView aliLabel;

  @NonNull
  public final MaterialButton aliSaveBtn;

  @NonNull
  public final TextView descText;

  @NonNull
  public final TextView noteText;

  @NonNull
  public final LinearLayout packsBox;

  @NonNull
  public final TextView packsText;

  @NonNull
  public final MaterialButton rechargeBtn;

  @NonNull
  public final MaterialButton reportBtn;

  @NonNull
  public final TextView subText;

  @NonNull
  public final TextView sysText;

  @NonNull
  public final TextView tipText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final LinearLayout usageBox;

  @NonNull
  public final TextView usageText;

  @NonNull
  public final ImageView wxImage;

  @NonNull
  public final TextView wxLabel;

  @NonNull
  public final MaterialButton wxSaveBtn;

  /**
   * Stores the views as given. Being private, it can only be reached from bind with
   * already-checked arguments.
   */
  private ActivityPayBinding(@NonNull ScrollView rootView, @NonNull ImageView aliImage,
      @NonNull TextView aliLabel, @NonNull MaterialButton aliSaveBtn, @NonNull TextView descText,
      @NonNull TextView noteText, @NonNull LinearLayout packsBox, @NonNull TextView packsText,
      @NonNull MaterialButton rechargeBtn, @NonNull MaterialButton reportBtn,
      @NonNull TextView subText, @NonNull TextView sysText, @NonNull TextView tipText,
      @NonNull TextView titleText, @NonNull LinearLayout usageBox, @NonNull TextView usageText,
      @NonNull ImageView wxImage, @NonNull TextView wxLabel, @NonNull MaterialButton wxSaveBtn) {
    this.rootView = rootView;
    this.aliImage = aliImage;
    this.aliLabel = aliLabel;
    this.aliSaveBtn = aliSaveBtn;
    this.descText = descText;
    this.noteText = noteText;
    this.packsBox = packsBox;
    this.packsText = packsText;
    this.rechargeBtn = rechargeBtn;
    this.reportBtn = reportBtn;
    this.subText = subText;
    this.sysText = sysText;
    this.tipText = tipText;
    this.titleText = titleText;
    this.usageBox = usageBox;
    this.usageText = usageText;
    this.wxImage = wxImage;
    this.wxLabel = wxLabel;
    this.wxSaveBtn = wxSaveBtn;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPayBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false. The root is left detached and without parent layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attachToRoot false gives the root parent-appropriate layout
    // params while still returning the root itself.
    View root = inflater.inflate(R.layout.activity_pay, parent, false);
    // A true flag with a null parent fails here on addView, before any view is bound.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPayBinding bind(@NonNull View rootView) {
    // Tracks the id currently being resolved, which becomes the subject of the error message if
    // its lookup fails.
    int id;
    // A failed lookup leaves the block through break, skipping the constructor call at its end.
    missingId: {
      id = R.id.aliImage;
      // Each lookup searches under rootView. For example, with aliImage and aliLabel present but
      // aliSaveBtn absent, the third check breaks with id set to R.id.aliSaveBtn.
      ImageView aliImage = ViewBindings.findChildViewById(rootView, id);
      if (aliImage == null) {
        break missingId;
      }

      id = R.id.aliLabel;
      TextView aliLabel = ViewBindings.findChildViewById(rootView, id);
      if (aliLabel == null) {
        break missingId;
      }

      id = R.id.aliSaveBtn;
      MaterialButton aliSaveBtn = ViewBindings.findChildViewById(rootView, id);
      if (aliSaveBtn == null) {
        break missingId;
      }

      id = R.id.descText;
      TextView descText = ViewBindings.findChildViewById(rootView, id);
      if (descText == null) {
        break missingId;
      }

      id = R.id.noteText;
      TextView noteText = ViewBindings.findChildViewById(rootView, id);
      if (noteText == null) {
        break missingId;
      }

      id = R.id.packsBox;
      LinearLayout packsBox = ViewBindings.findChildViewById(rootView, id);
      if (packsBox == null) {
        break missingId;
      }

      id = R.id.packsText;
      TextView packsText = ViewBindings.findChildViewById(rootView, id);
      if (packsText == null) {
        break missingId;
      }

      id = R.id.rechargeBtn;
      MaterialButton rechargeBtn = ViewBindings.findChildViewById(rootView, id);
      if (rechargeBtn == null) {
        break missingId;
      }

      id = R.id.reportBtn;
      MaterialButton reportBtn = ViewBindings.findChildViewById(rootView, id);
      if (reportBtn == null) {
        break missingId;
      }

      id = R.id.subText;
      TextView subText = ViewBindings.findChildViewById(rootView, id);
      if (subText == null) {
        break missingId;
      }

      id = R.id.sysText;
      TextView sysText = ViewBindings.findChildViewById(rootView, id);
      if (sysText == null) {
        break missingId;
      }

      id = R.id.tipText;
      TextView tipText = ViewBindings.findChildViewById(rootView, id);
      if (tipText == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.usageBox;
      LinearLayout usageBox = ViewBindings.findChildViewById(rootView, id);
      if (usageBox == null) {
        break missingId;
      }

      id = R.id.usageText;
      TextView usageText = ViewBindings.findChildViewById(rootView, id);
      if (usageText == null) {
        break missingId;
      }

      id = R.id.wxImage;
      ImageView wxImage = ViewBindings.findChildViewById(rootView, id);
      if (wxImage == null) {
        break missingId;
      }

      id = R.id.wxLabel;
      TextView wxLabel = ViewBindings.findChildViewById(rootView, id);
      if (wxLabel == null) {
        break missingId;
      }

      id = R.id.wxSaveBtn;
      MaterialButton wxSaveBtn = ViewBindings.findChildViewById(rootView, id);
      if (wxSaveBtn == null) {
        break missingId;
      }

      // Reached only when all eighteen views were found. A root that is not a ScrollView still
      // fails here with ClassCastException.
      return new ActivityPayBinding((ScrollView) rootView, aliImage, aliLabel, aliSaveBtn, descText,
          noteText, packsBox, packsText, rechargeBtn, reportBtn, subText, sysText, tipText,
          titleText, usageBox, usageText, wxImage, wxLabel, wxSaveBtn);
    }
    // Resolves the failing id to its package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    // Only one missing view is ever named per failure, the earliest one in lookup order.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
