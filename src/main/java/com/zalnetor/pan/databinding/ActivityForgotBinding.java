/*
 * Holds typed references to the views of the activity_forgot layout, so callers can reach its
 * sixteen required views without their own findViewById calls. An instance is built in one order:
 * inflate creates the view tree, bind looks up each view, and the private constructor stores them.
 * bind stops at the first id it cannot find and throws, so any instance that exists has every
 * field set to a non-null view. The single-argument inflate delegates to the three-argument one
 * with no parent.
 */
package com.zalnetor.pan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public final class ActivityForgotBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot; the cast in bind fixes its type as LinearLayout, so
   * a layout whose root is another type cannot be bound.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputLayout accountBox;

  @NonNull
  public final TextInputEditText accountInput;

  @NonNull
  public final TextInputLayout codeBox;

  @NonNull
  public final TextInputEditText codeInput;

  @NonNull
  public final LinearLayout codeRow;

  @NonNull
  public final MaterialButton nextBtn;

  @NonNull
  public final TextInputLayout pwd2Box;

  @NonNull
  public final TextInputEditText pwd2Input;

  @NonNull
  public final TextInputLayout pwdBox;

  @NonNull
  public final TextInputEditText pwdInput;

  @NonNull
  public final RadioButton rbMail;

  @NonNull
  public final RadioButton rbPhone;

  @NonNull
  public final MaterialButton resetBtn;

  @NonNull
  public final MaterialButton sendBtn;

  @NonNull
  public final TextView tipText;

  @NonNull
  public final RadioGroup wayGroup;

  /**
   * Private, so bind is the only way to create an instance. It stores each argument as given and
   * checks nothing itself.
   */
  private ActivityForgotBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputLayout accountBox, @NonNull TextInputEditText accountInput,
      @NonNull TextInputLayout codeBox, @NonNull TextInputEditText codeInput,
      @NonNull LinearLayout codeRow, @NonNull MaterialButton nextBtn,
      @NonNull TextInputLayout pwd2Box, @NonNull TextInputEditText pwd2Input,
      @NonNull TextInputLayout pwdBox, @NonNull TextInputEditText pwdInput,
      @NonNull RadioButton rbMail, @NonNull RadioButton rbPhone, @NonNull MaterialButton resetBtn,
      @NonNull MaterialButton sendBtn, @NonNull TextView tipText, @NonNull RadioGroup wayGroup) {
    this.rootView = rootView;
    this.accountBox = accountBox;
    this.accountInput = accountInput;
    this.codeBox = codeBox;
    this.codeInput = codeInput;
    this.codeRow = codeRow;
    this.nextBtn = nextBtn;
    this.pwd2Box = pwd2Box;
    this.pwd2Input = pwd2Input;
    this.pwdBox = pwdBox;
    this.pwdInput = pwdInput;
    this.rbMail = rbMail;
    this.rbPhone = rbPhone;
    this.resetBtn = resetBtn;
    this.sendBtn = sendBtn;
    this.tipText = tipText;
    this.wayGroup = wayGroup;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent the inflater has no ViewGroup to build the root's layout params from, so
   * the root's layout_ attributes are not applied until the caller adds it somewhere.
   */
  @NonNull
  public static ActivityForgotBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityForgotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root's layout params suit it, but attaching is always deferred
    // to the next step. If attachToParent is true, parent must be non-null, because addView is
    // called on it.
    View root = inflater.inflate(R.layout.activity_forgot, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so if a view is missing the exception is thrown while the
    // root is already inside parent.
    return bind(root);
  }

  @NonNull
  public static ActivityForgotBinding bind(@NonNull View rootView) {
    // Holds the id being looked up. After a break, it is the first id that was not found.
    int id;
    // Any failed lookup breaks out of this labelled block, skipping the return and reaching the
    // error path. The label and the String below can share a name because labels have their own
    // namespace.
    missingId: {
      id = R.id.accountBox;
      // Lookups run in a fixed order. For example, if codeBox is absent, accountBox and
      // accountInput are found, id is left at R.id.codeBox, and no later view is looked up.
      TextInputLayout accountBox = ViewBindings.findChildViewById(rootView, id);
      if (accountBox == null) {
        break missingId;
      }

      id = R.id.accountInput;
      TextInputEditText accountInput = ViewBindings.findChildViewById(rootView, id);
      if (accountInput == null) {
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

      id = R.id.codeRow;
      LinearLayout codeRow = ViewBindings.findChildViewById(rootView, id);
      if (codeRow == null) {
        break missingId;
      }

      id = R.id.nextBtn;
      MaterialButton nextBtn = ViewBindings.findChildViewById(rootView, id);
      if (nextBtn == null) {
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

      id = R.id.rbMail;
      RadioButton rbMail = ViewBindings.findChildViewById(rootView, id);
      if (rbMail == null) {
        break missingId;
      }

      id = R.id.rbPhone;
      RadioButton rbPhone = ViewBindings.findChildViewById(rootView, id);
      if (rbPhone == null) {
        break missingId;
      }

      id = R.id.resetBtn;
      MaterialButton resetBtn = ViewBindings.findChildViewById(rootView, id);
      if (resetBtn == null) {
        break missingId;
      }

      id = R.id.sendBtn;
      MaterialButton sendBtn = ViewBindings.findChildViewById(rootView, id);
      if (sendBtn == null) {
        break missingId;
      }

      id = R.id.tipText;
      TextView tipText = ViewBindings.findChildViewById(rootView, id);
      if (tipText == null) {
        break missingId;
      }

      id = R.id.wayGroup;
      RadioGroup wayGroup = ViewBindings.findChildViewById(rootView, id);
      if (wayGroup == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups found a view. The cast throws ClassCastException if
      // the root is not a LinearLayout.
      return new ActivityForgotBinding((LinearLayout) rootView, accountBox, accountInput, codeBox,
          codeInput, codeRow, nextBtn, pwd2Box, pwd2Input, pwdBox, pwdInput, rbMail, rbPhone,
          resetBtn, sendBtn, tipText, wayGroup);
    }
    // getResourceName turns the int id into its full package:type/entry name, so the message reads
    // as a name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first absent view is reported, even when several are absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
