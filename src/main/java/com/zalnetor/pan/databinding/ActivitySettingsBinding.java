/*
 * Binds the activity_settings layout, whose root is a ScrollView, to typed fields for seven
 * MaterialButtons, three RadioButtons, one RadioGroup and three TextViews. inflate builds the tree
 * and passes its root to bind. bind looks up all 14 children by ID in field order, and the first
 * one it cannot find ends the search with a NullPointerException naming that ID. Once bound, the
 * fields and root do not change.
 */
package com.zalnetor.pan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.zalnetor.pan.R;

public final class ActivitySettingsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton checkUpdateBtn;

  @NonNull
  public final MaterialButton donateBtn;

  @NonNull
  public final MaterialButton joinGroupBtn;

  @NonNull
  public final MaterialButton qqBtn;

  /**
   * rbDark, rbFollow and rbLight are held apart from themeGroup, and each has its own ID lookup,
   * so callers can check or set a button directly.
   */
  @NonNull
  public final RadioButton rbDark;

  @NonNull
  public final RadioButton rbFollow;

  @NonNull
  public final RadioButton rbLight;

  @NonNull
  public final MaterialButton rewardBtn;

  @NonNull
  public final MaterialButton siteBtn;

  @NonNull
  public final RadioGroup themeGroup;

  @NonNull
  public final TextView themeTip;

  @NonNull
  public final TextView tipText;

  @NonNull
  public final TextView verText;

  @NonNull
  public final MaterialButton vipBtn;

  /**
   * The constructor is private, so only bind creates instances; it stores 15 already-checked
   * references, root first, in the same order bind passes them.
   */
  private ActivitySettingsBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton checkUpdateBtn, @NonNull MaterialButton donateBtn,
      @NonNull MaterialButton joinGroupBtn, @NonNull MaterialButton qqBtn,
      @NonNull RadioButton rbDark, @NonNull RadioButton rbFollow, @NonNull RadioButton rbLight,
      @NonNull MaterialButton rewardBtn, @NonNull MaterialButton siteBtn,
      @NonNull RadioGroup themeGroup, @NonNull TextView themeTip, @NonNull TextView tipText,
      @NonNull TextView verText, @NonNull MaterialButton vipBtn) {
    this.rootView = rootView;
    this.checkUpdateBtn = checkUpdateBtn;
    this.donateBtn = donateBtn;
    this.joinGroupBtn = joinGroupBtn;
    this.qqBtn = qqBtn;
    this.rbDark = rbDark;
    this.rbFollow = rbFollow;
    this.rbLight = rbLight;
    this.rewardBtn = rewardBtn;
    this.siteBtn = siteBtn;
    this.themeGroup = themeGroup;
    this.themeTip = themeTip;
    this.tipText = tipText;
    this.verText = verText;
    this.vipBtn = vipBtn;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the returned root is not yet in any view
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here, so the inflater never adds the view itself; the addView below does
    // that, and it requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The search stops at the first missing view, so the three radio buttons are looked up before
    // themeGroup; if all four are absent, the error names rbDark, the fifth lookup.
    missingId: {
      id = R.id.checkUpdateBtn;
      MaterialButton checkUpdateBtn = ViewBindings.findChildViewById(rootView, id);
      if (checkUpdateBtn == null) {
        break missingId;
      }

      id = R.id.donateBtn;
      MaterialButton donateBtn = ViewBindings.findChildViewById(rootView, id);
      if (donateBtn == null) {
        break missingId;
      }

      id = R.id.joinGroupBtn;
      MaterialButton joinGroupBtn = ViewBindings.findChildViewById(rootView, id);
      if (joinGroupBtn == null) {
        break missingId;
      }

      id = R.id.qqBtn;
      MaterialButton qqBtn = ViewBindings.findChildViewById(rootView, id);
      if (qqBtn == null) {
        break missingId;
      }

      id = R.id.rbDark;
      RadioButton rbDark = ViewBindings.findChildViewById(rootView, id);
      if (rbDark == null) {
        break missingId;
      }

      id = R.id.rbFollow;
      RadioButton rbFollow = ViewBindings.findChildViewById(rootView, id);
      if (rbFollow == null) {
        break missingId;
      }

      id = R.id.rbLight;
      RadioButton rbLight = ViewBindings.findChildViewById(rootView, id);
      if (rbLight == null) {
        break missingId;
      }

      id = R.id.rewardBtn;
      MaterialButton rewardBtn = ViewBindings.findChildViewById(rootView, id);
      if (rewardBtn == null) {
        break missingId;
      }

      id = R.id.siteBtn;
      MaterialButton siteBtn = ViewBindings.findChildViewById(rootView, id);
      if (siteBtn == null) {
        break missingId;
      }

      id = R.id.themeGroup;
      RadioGroup themeGroup = ViewBindings.findChildViewById(rootView, id);
      if (themeGroup == null) {
        break missingId;
      }

      id = R.id.themeTip;
      TextView themeTip = ViewBindings.findChildViewById(rootView, id);
      if (themeTip == null) {
        break missingId;
      }

      id = R.id.tipText;
      TextView tipText = ViewBindings.findChildViewById(rootView, id);
      if (tipText == null) {
        break missingId;
      }

      id = R.id.verText;
      TextView verText = ViewBindings.findChildViewById(rootView, id);
      if (verText == null) {
        break missingId;
      }

      id = R.id.vipBtn;
      MaterialButton vipBtn = ViewBindings.findChildViewById(rootView, id);
      if (vipBtn == null) {
        break missingId;
      }

      // A root of any class other than ScrollView throws ClassCastException at this cast, after
      // every child has been found.
      return new ActivitySettingsBinding((ScrollView) rootView, checkUpdateBtn, donateBtn,
          joinGroupBtn, qqBtn, rbDark, rbFollow, rbLight, rewardBtn, siteBtn, themeGroup, themeTip,
          tipText, verText, vipBtn);
    }
    // The failing id is resolved to its package:type/entry name for the message, and the error is
    // raised as NullPointerException, so callers that want to catch a missing view must catch that
    // type.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
