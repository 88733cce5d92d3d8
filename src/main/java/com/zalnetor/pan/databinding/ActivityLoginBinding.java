/*
 * Gives typed access to the twenty-three required views of the activity_login layout, whose root
 * must be a LinearLayout. Callers either inflate the layout through one of the two inflate methods
 * or pass an existing view tree to bind. Both routes end in bind, which resolves every id before
 * the private constructor runs. A missing view ends the whole bind with a NullPointerException
 * naming that view, so no partly filled binding can reach the caller.
 */
package com.zalnetor.pan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zalnetor.pan.R;

public final class ActivityLoginBinding implements ViewBinding {
  /**
   * Returned by getRoot. Typically it is passed to setContentView or added to a parent, since the
   * other fields are views inside it.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * None of these public fields is ever null after construction, because bind refuses to construct
   * when any lookup returns null.
   */
  @NonNull
  public final LinearLayout codeArea;

  @NonNull
  public final TextInputLayout codeBox;

  @NonNull
  public final TextInputEditText codeInput;

  @NonNull
  public final MaterialButton forgotBtn;

  @NonNull
  public final MaterialButton freezeBtn;

  @NonNull
  public final MaterialButton fusionBtn;

  @NonNull
  public final MaterialButton loginBtn;

  @NonNull
  public final RadioGroup modeGroup;

  @NonNull
  public final TextInputLayout phoneBox;

  @NonNull
  public final TextInputEditText phoneInput;

  @NonNull
  public final CheckBox policyCheck;

  @NonNull
  public final TextView policyLinkAgreement;

  @NonNull
  public final TextView policyLinkPrivacy;

  @NonNull
  public final TextView policyLinkStatement;

  @NonNull
  public final LinearLayout pwdArea;

  @NonNull
  public final TextInputLayout pwdBox;

  @NonNull
  public final TextInputEditText pwdInput;

  @NonNull
  public final RadioButton rbCode;

  @NonNull
  public final RadioButton rbPwd;

  @NonNull
  public final MaterialButton regBtn;

  @NonNull
  public final MaterialButton sendCodeBtn;

  @NonNull
  public final TextView tipText;

  @NonNull
  public final TextInputLayout userBox;

  @NonNull
  public final TextInputEditText userInput;

  /**
   * Private constructor that simply stores the twenty-three views. All validation happens in bind
   * before this is called.
   */
  private ActivityLoginBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout codeArea,
      @NonNull TextInputLayout codeBox, @NonNull TextInputEditText codeInput,
      @NonNull MaterialButton forgotBtn, @NonNull MaterialButton freezeBtn,
      @NonNull MaterialButton fusionBtn,
      @NonNull MaterialButton loginBtn, @NonNull RadioGroup modeGroup,
      @NonNull TextInputLayout phoneBox, @NonNull TextInputEditText phoneInput,
      @NonNull CheckBox policyCheck, @NonNull TextView policyLinkAgreement,
      @NonNull TextView policyLinkPrivacy, @NonNull TextView policyLinkStatement,
      @NonNull LinearLayout pwdArea, @NonNull TextInputLayout pwdBox,
      @NonNull TextInputEditText pwdInput, @NonNull RadioButton rbCode, @NonNull RadioButton rbPwd,
      @NonNull MaterialButton regBtn, @NonNull MaterialButton sendCodeBtn,
      @NonNull TextView tipText, @NonNull TextInputLayout userBox,
      @NonNull TextInputEditText userInput) {
    this.rootView = rootView;
    this.codeArea = codeArea;
    this.codeBox = codeBox;
    this.codeInput = codeInput;
    this.forgotBtn = forgotBtn;
    this.freezeBtn = freezeBtn;
    this.fusionBtn = fusionBtn;
    this.loginBtn = loginBtn;
    this.modeGroup = modeGroup;
    this.phoneBox = phoneBox;
    this.phoneInput = phoneInput;
    this.policyCheck = policyCheck;
    this.policyLinkAgreement = policyLinkAgreement;
    this.policyLinkPrivacy = policyLinkPrivacy;
    this.policyLinkStatement = policyLinkStatement;
    this.pwdArea = pwdArea;
    this.pwdBox = pwdBox;
    this.pwdInput = pwdInput;
    this.rbCode = rbCode;
    this.rbPwd = rbPwd;
    this.regBtn = regBtn;
    this.sendCodeBtn = sendCodeBtn;
    this.tipText = tipText;
    this.userBox = userBox;
    this.userInput = userInput;
  }

  /**
   * The covariant LinearLayout return type saves callers a cast from View.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Equivalent to inflate(inflater, null, false). The returned root has no parent and no layout
   * params from one.
   */
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is hard-coded to false so that the inflater returns the root itself, not the
    // parent. The binding can then be built from the root whether or not it is attached.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    // When true, parent must be non-null, or addView fails with a NullPointerException before any
    // binding happens.
    if (attachToParent) {
      parent.addView(root);
    }
    // Every inflated tree passes through the same checks as a tree bound directly.
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so on the error path it names exactly the view that was not
    // found.
    int id;
    // A labelled block instead of twenty-three nested ifs. A failed lookup breaks out here and
    // jumps past the return to the exception.
    missingId: {
      id = R.id.codeArea;
      // findChildViewById returns null rather than throwing when the id is not under rootView,
      // which is what the null checks rely on.
      LinearLayout codeArea = ViewBindings.findChildViewById(rootView, id);
      if (codeArea == null) {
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

      id = R.id.forgotBtn;
      MaterialButton forgotBtn = ViewBindings.findChildViewById(rootView, id);
      if (forgotBtn == null) {
        break missingId;
      }

      id = R.id.freezeBtn;
      MaterialButton freezeBtn = ViewBindings.findChildViewById(rootView, id);
      if (freezeBtn == null) {
        break missingId;
      }

      id = R.id.fusionBtn;
      MaterialButton fusionBtn = ViewBindings.findChildViewById(rootView, id);
      if (fusionBtn == null) {
        break missingId;
      }

      id = R.id.loginBtn;
      MaterialButton loginBtn = ViewBindings.findChildViewById(rootView, id);
      if (loginBtn == null) {
        break missingId;
      }

      id = R.id.modeGroup;
      RadioGroup modeGroup = ViewBindings.findChildViewById(rootView, id);
      if (modeGroup == null) {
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

      // Example of the order mattering: if both policyCheck and userInput were absent, the break
      // happens here with id set to R.id.policyCheck, and userInput is never looked up or
      // reported.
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

      id = R.id.pwdArea;
      LinearLayout pwdArea = ViewBindings.findChildViewById(rootView, id);
      if (pwdArea == null) {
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

      id = R.id.rbCode;
      RadioButton rbCode = ViewBindings.findChildViewById(rootView, id);
      if (rbCode == null) {
        break missingId;
      }

      id = R.id.rbPwd;
      RadioButton rbPwd = ViewBindings.findChildViewById(rootView, id);
      if (rbPwd == null) {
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

      id = R.id.userBox;
      TextInputLayout userBox = ViewBindings.findChildViewById(rootView, id);
      if (userBox == null) {
        break missingId;
      }

      id = R.id.userInput;
      TextInputEditText userInput = ViewBindings.findChildViewById(rootView, id);
      if (userInput == null) {
        break missingId;
      }

      // Reached only after all twenty-four views were found. The cast on rootView throws
      // ClassCastException if the root is not a LinearLayout, even though every child was present.
      return new ActivityLoginBinding((LinearLayout) rootView, codeArea, codeBox, codeInput,
          forgotBtn, freezeBtn, fusionBtn, loginBtn, modeGroup, phoneBox, phoneInput, policyCheck,
          policyLinkAgreement, policyLinkPrivacy, policyLinkStatement, pwdArea, pwdBox, pwdInput,
          rbCode, rbPwd, regBtn, sendCodeBtn, tipText, userBox, userInput);
    }
    // Converts the failing int id to its package:type/entry resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is used for a missing view. Callers that catch it learn only about
    // the first gap in lookup order.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
