/*
 * Binds the activity_report layout, whose root is a ScrollView, to 15 typed child fields. The two
 * inflate overloads build the tree and pass its root to bind. bind resolves each child by ID in
 * field order and throws a NullPointerException that names the first missing ID. Callers use the
 * fields directly and reach the ScrollView through getRoot.
 */
package com.zalnetor.pan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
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

public final class ActivityReportBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * amountEdit and timeEdit are plain EditText fields, and balanceRechargeChk and useBalanceChk
   * are CheckBoxes; each is resolved by its own ID, so all four IDs must exist in activity_report.
   */
  @NonNull
  public final EditText amountEdit;

  @NonNull
  public final CheckBox balanceRechargeChk;

  @NonNull
  public final TextView balanceText;

  @NonNull
  public final TextView orderText;

  @NonNull
  public final MaterialButton packBtn;

  @NonNull
  public final TextView packText;

  @NonNull
  public final RadioButton payAli;

  /**
   * payGroup is held next to the RadioButtons payAli and payWx, and all three are found by
   * separate IDs, so callers can reach either button without going through the group.
   */
  @NonNull
  public final RadioGroup payGroup;

  @NonNull
  public final RadioButton payWx;

  @NonNull
  public final MaterialButton refreshBtn;

  @NonNull
  public final TextView resultText;

  @NonNull
  public final MaterialButton submitBtn;

  @NonNull
  public final TextView sysText;

  @NonNull
  public final EditText timeEdit;

  @NonNull
  public final CheckBox useBalanceChk;

  /**
   * The constructor is private and only stores the 16 references bind passes in, root first; the
   * argument order here must line up with the call at the end of bind.
   */
  private ActivityReportBinding(@NonNull ScrollView rootView, @NonNull EditText amountEdit,
      @NonNull CheckBox balanceRechargeChk, @NonNull TextView balanceText,
      @NonNull TextView orderText, @NonNull MaterialButton packBtn, @NonNull TextView packText,
      @NonNull RadioButton payAli, @NonNull RadioGroup payGroup, @NonNull RadioButton payWx,
      @NonNull MaterialButton refreshBtn, @NonNull TextView resultText,
      @NonNull MaterialButton submitBtn, @NonNull TextView sysText, @NonNull EditText timeEdit,
      @NonNull CheckBox useBalanceChk) {
    this.rootView = rootView;
    this.amountEdit = amountEdit;
    this.balanceRechargeChk = balanceRechargeChk;
    this.balanceText = balanceText;
    this.orderText = orderText;
    this.packBtn = packBtn;
    this.packText = packText;
    this.payAli = payAli;
    this.payGroup = payGroup;
    this.payWx = payWx;
    this.refreshBtn = refreshBtn;
    this.resultText = resultText;
    this.submitBtn = submitBtn;
    this.sysText = sysText;
    this.timeEdit = timeEdit;
    this.useBalanceChk = useBalanceChk;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityReportBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no parent layout parameters, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only informs layout parameters here; the view joins parent only through addView,
    // which throws NullPointerException if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.activity_report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityReportBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The lookup order sets which ID is reported: payGroup is looked up eighth, after payAli and
    // before payWx, so if both payGroup and payWx are absent, the message names payGroup.
    missingId: {
      id = R.id.amountEdit;
      EditText amountEdit = ViewBindings.findChildViewById(rootView, id);
      if (amountEdit == null) {
        break missingId;
      }

      id = R.id.balanceRechargeChk;
      CheckBox balanceRechargeChk = ViewBindings.findChildViewById(rootView, id);
      if (balanceRechargeChk == null) {
        break missingId;
      }

      id = R.id.balanceText;
      TextView balanceText = ViewBindings.findChildViewById(rootView, id);
      if (balanceText == null) {
        break missingId;
      }

      id = R.id.orderText;
      TextView orderText = ViewBindings.findChildViewById(rootView, id);
      if (orderText == null) {
        break missingId;
      }

      id = R.id.packBtn;
      MaterialButton packBtn = ViewBindings.findChildViewById(rootView, id);
      if (packBtn == null) {
        break missingId;
      }

      id = R.id.packText;
      TextView packText = ViewBindings.findChildViewById(rootView, id);
      if (packText == null) {
        break missingId;
      }

      id = R.id.payAli;
      RadioButton payAli = ViewBindings.findChildViewById(rootView, id);
      if (payAli == null) {
        break missingId;
      }

      id = R.id.payGroup;
      RadioGroup payGroup = ViewBindings.findChildViewById(rootView, id);
      if (payGroup == null) {
        break missingId;
      }

      id = R.id.payWx;
      RadioButton payWx = ViewBindings.findChildViewById(rootView, id);
      if (payWx == null) {
        break missingId;
      }

      id = R.id.refreshBtn;
      MaterialButton refreshBtn = ViewBindings.findChildViewById(rootView, id);
      if (refreshBtn == null) {
        break missingId;
      }

      id = R.id.resultText;
      TextView resultText = ViewBindings.findChildViewById(rootView, id);
      if (resultText == null) {
        break missingId;
      }

      id = R.id.submitBtn;
      MaterialButton submitBtn = ViewBindings.findChildViewById(rootView, id);
      if (submitBtn == null) {
        break missingId;
      }

      id = R.id.sysText;
      TextView sysText = ViewBindings.findChildViewById(rootView, id);
      if (sysText == null) {
        break missingId;
      }

      id = R.id.timeEdit;
      EditText timeEdit = ViewBindings.findChildViewById(rootView, id);
      if (timeEdit == null) {
        break missingId;
      }

      id = R.id.useBalanceChk;
      CheckBox useBalanceChk = ViewBindings.findChildViewById(rootView, id);
      if (useBalanceChk == null) {
        break missingId;
      }

      // Runs only once all 15 children are non-null; a root of any other class throws
      // ClassCastException here.
      return new ActivityReportBinding((ScrollView) rootView, amountEdit, balanceRechargeChk,
          balanceText, orderText, packBtn, packText, payAli, payGroup, payWx, refreshBtn, resultText,
          submitBtn, sysText, timeEdit, useBalanceChk);
    }
    // id holds the ID whose lookup broke out of the block, and getResourceName gives its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
