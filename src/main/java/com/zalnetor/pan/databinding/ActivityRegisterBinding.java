/*
 * Binds the activity_register layout to 20 typed child fields under a LinearLayout root. Both
 * inflate overloads end in bind. bind resolves every child by its own ID in a fixed order, and
 * only when all are found does it call the private constructor. If any child is absent, bind
 * throws a NullPointerException naming that ID. The binding holds each TextInputLayout and the
 * TextInputEditText that shares its name prefix as separate fields, so callers reach either one
 * directly.
 */
package com.zalnetor.pan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zalnetor.pan.R;

public final class ActivityRegisterBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton backBtn;

  /**
   * Each *Box field and its matching *Input field come from two different IDs, and bind checks
   * each one on its own, so the layout must define both IDs for every pair (code, invite, nick,
   * phone, pwd, pwd2).
   */
  @NonNull
  public final TextInputLayout codeBox;

  @NonNull
  public final TextInputEditText codeInput;

  @NonNull
  public final TextInputLayout inviteBox;

  @NonNull
  public final TextInputEditText inviteInput;

  @NonNull
  public final TextInputLayout nickBox;

  @NonNull
  public final TextInputEditText nickInput;

  @NonNull
  public final TextInputLayout phoneBox;

  @NonNull
  public final TextInputEditText phoneInput;

  /**
   * policyCheck is typed CheckBox and the three policyLink* fields are plain TextViews; bind
   * requires all four, so removing any of them from activity_register makes bind throw.
   */
  @NonNull
  public final CheckBox policyCheck;

  @NonNull
  public final TextView policyLinkAgreement;

  @NonNull
  public final TextView policyLinkPrivacy;

  @NonNull
  public final TextView policyLinkStatement;

  @NonNull
  public final TextInputLayout pwd2Box;

  @NonNull
  public final TextInputEditText pwd2Input;

  @NonNull
  public final TextInputLayout pwdBox;

  @NonNull
  public final TextInputEditText pwdInput;

  @NonNull
  public final MaterialButton regBtn;

  @NonNull
  public final MaterialButton sendCodeBtn;

  @NonNull
  public final TextView tipText;

  /**
   * The constructor is private, so instances come only from bind, which passes 21 references that
   * are already non-null; it stores them unchanged in argument order, and that order must match
   * the call at the end of bind.
   */
  private ActivityRegisterBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton backBtn, @NonNull TextInputLayout codeBox,
      @NonNull TextInputEditText codeInput, @NonNull TextInputLayout inviteBox,
      @NonNull TextInputEditText inviteInput, @NonNull TextInputLayout nickBox,
      @NonNull TextInputEditText nickInput, @NonNull TextInputLayout phoneBox,
      @NonNull TextInputEditText phoneInput, @NonNull CheckBox policyCheck,
      @NonNull TextView policyLinkAgreement, @NonNull TextView policyLinkPrivacy,
      @NonNull TextView policyLinkStatement, @NonNull TextInputLayout pwd2Box,
      @NonNull TextInputEditText pwd2Input, @NonNull TextInputLayout pwdBox,
      @NonNull TextInputEditText pwdInput, @NonNull MaterialButton regBtn,
      @NonNull MaterialButton sendCodeBtn, @NonNull TextView tipText) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.codeBox = codeBox;
    this.codeInput = codeInput;
    this.inviteBox = inviteBox;
    this.inviteInput = inviteInput;
    this.nickBox = nickBox;
    this.nickInput = nickInput;
    this.phoneBox = phoneBox;
    this.phoneInput = phoneInput;
    this.policyCheck = policyCheck;
    this.policyLinkAgreement = policyLinkAgreement;
    this.policyLinkPrivacy = policyLinkPrivacy;
    this.policyLinkStatement = policyLinkStatement;
    this.pwd2Box = pwd2Box;
    this.pwd2Input = pwd2Input;
    this.pwdBox = pwdBox;
    this.pwdInput = pwdInput;
    this.regBtn = regBtn;
    this.sendCodeBtn = sendCodeBtn;
    this.tipText = tipText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attach, so the root gets no layout parameters from a parent and is
    // left for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false the inflater may still read parent's layout parameters; attachment happens
    // only through the explicit addView, which needs a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.activity_register, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRegisterBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out of this block with id still set to the ID that failed. For
    // example, if phoneInput is absent, the first eight lookups (backBtn through phoneBox)
    // succeed, the ninth returns null, the error names phoneInput, and the eleven views after it
    // are never searched.
    missingId: {
      id = R.id.backBtn;
      MaterialButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.codeBox;
      TextInputLayout codeBox = ViewBindings.findChildViewById(rootView, id);
      if (codeBox == null) {
        break missingId;
      }

      id = R.id.codeInput;
      TextInputEditText codeInput = ViewBindings.findChildViewById(rootView, id);
      if (codeInput == null) {
        break missingId;
      }

      id = R.id.inviteBox;
      TextInputLayout inviteBox = ViewBindings.findChildViewById(rootView, id);
      if (inviteBox == null) {
        break missingId;
      }

      id = R.id.inviteInput;
      TextInputEditText inviteInput = ViewBindings.findChildViewById(rootView, id);
      if (inviteInput == null) {
        break missingId;
      }

      id = R.id.nickBox;
      TextInputLayout nickBox = ViewBindings.findChildViewById(rootView, id);
      if (nickBox == null) {
        break missingId;
      }

      id = R.id.nickInput;
      TextInputEditText nickInput = ViewBindings.findChildViewById(rootView, id);
      if (nickInput == null) {
        break missingId;
      }

      id = R.id.phoneBox;
      TextInputLayout phoneBox = ViewBindings.findChildViewById(rootView, id);
      if (phoneBox == null) {
        break missingId;
      }

      id = R.id.phoneInput;
      TextInputEditText phoneInput = ViewBindings.findChildViewById(rootView, id);
      if (phoneInput == null) {
        break missingId;
      }

      // The lookup's generic result is cast to the declared type on assignment, so a view with
      // this ID that is not a CheckBox fails with ClassCastException here instead of returning
      // null.
      id = R.id.policyCheck;
      CheckBox policyCheck = ViewBindings.findChildViewById(rootView, id);
      if (policyCheck == null) {
        break missingId;
      }

      id = R.id.policyLinkAgreement;
      TextView policyLinkAgreement = ViewBindings.findChildViewById(rootView, id);
      if (policyLinkAgreement == null) {
        break missingId;
      }

      id = R.id.policyLinkPrivacy;
      TextView policyLinkPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (policyLinkPrivacy == null) {
        break missingId;
      }

      id = R.id.policyLinkStatement;
      TextView policyLinkStatement = ViewBindings.findChildViewById(rootView, id);
      if (policyLinkStatement == null) {
        break missingId;
      }

      id = R.id.pwd2Box;
      TextInputLayout pwd2Box = ViewBindings.findChildViewById(rootView, id);
      if (pwd2Box == null) {
        break missingId;
      }

      id = R.id.pwd2Input;
      TextInputEditText pwd2Input = ViewBindings.findChildViewById(rootView, id);
      if (pwd2Input == null) {
        break missingId;
      }

      id = R.id.pwdBox;
      TextInputLayout pwdBox = ViewBindings.findChildViewById(rootView, id);
      if (pwdBox == null) {
        break missingId;
      }

      id = R.id.pwdInput;
      TextInputEditText pwdInput = ViewBindings.findChildViewById(rootView, id);
      if (pwdInput == null) {
        break missingId;
      }

      id = R.id.regBtn;
      MaterialButton regBtn = ViewBindings.findChildViewById(rootView, id);
      if (regBtn == null) {
        break missingId;
      }

      id = R.id.sendCodeBtn;
      MaterialButton sendCodeBtn = ViewBindings.findChildViewById(rootView, id);
      if (sendCodeBtn == null) {
        break missingId;
      }

      id = R.id.tipText;
      TextView tipText = ViewBindings.findChildViewById(rootView, id);
      if (tipText == null) {
        break missingId;
      }

      // Reached only when all 20 lookups succeed; a root that is not a LinearLayout throws
      // ClassCastException at this cast.
      return new ActivityRegisterBinding((LinearLayout) rootView, backBtn, codeBox, codeInput,
          inviteBox, inviteInput, nickBox, nickInput, phoneBox, phoneInput, policyCheck,
          policyLinkAgreement, policyLinkPrivacy, policyLinkStatement, pwd2Box, pwd2Input, pwdBox,
          pwdInput, regBtn, sendCodeBtn, tipText);
    }
    // id still holds the failed lookup's value, which getResourceName turns into its
    // package:type/entry name for the message; the exception type is NullPointerException even
    // though nothing null was dereferenced.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
