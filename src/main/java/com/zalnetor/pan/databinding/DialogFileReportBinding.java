/*
 * Gives typed access to the eight required views of layout dialog_file_report, whose root is a
 * ScrollView, among them five RadioButtons and a RadioGroup. inflate builds the tree and hands it
 * to bind, or bind wraps a tree inflated elsewhere. bind resolves every view by id before
 * constructing the binding and throws a NullPointerException naming the first missing one. The
 * radio buttons and reasonGroup are each looked up from rootView, so every field refers to its
 * view directly rather than through the group.
 */
package com.zalnetor.pan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnetor.pan.R;

public final class DialogFileReportBinding implements ViewBinding {
  /**
   * Typed as ScrollView; bind casts the given view to it and fails with ClassCastException for any
   * other root type.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText descEdit;

  @NonNull
  public final TextView fileName;

  @NonNull
  public final RadioButton rFraud;

  @NonNull
  public final RadioButton rIllegal;

  @NonNull
  public final RadioButton rMalware;

  @NonNull
  public final RadioButton rOther;

  @NonNull
  public final RadioButton rPorn;

  /**
   * Found by its own id like the buttons. bind sets no checked state or listener, so the selection
   * is whatever the layout declares.
   */
  @NonNull
  public final RadioGroup reasonGroup;

  private DialogFileReportBinding(@NonNull ScrollView rootView, @NonNull EditText descEdit,
      @NonNull TextView fileName, @NonNull RadioButton rFraud, @NonNull RadioButton rIllegal,
      @NonNull RadioButton rMalware, @NonNull RadioButton rOther, @NonNull RadioButton rPorn,
      @NonNull RadioGroup reasonGroup) {
    this.rootView = rootView;
    this.descEdit = descEdit;
    this.fileName = fileName;
    this.rFraud = rFraud;
    this.rIllegal = rIllegal;
    this.rMalware = rMalware;
    this.rOther = rOther;
    this.rPorn = rPorn;
    this.reasonGroup = reasonGroup;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFileReportBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is inflated without parent layout params and
    // left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFileReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false. parent, when given, only shapes the root's layout params, and
    // addView below attaches it, which requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_file_report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFileReportBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // Lookups follow field-name order, where capital letters sort first, so rFraud through rPorn
    // are checked before reasonGroup. If two views are missing, only the earlier one is named.
    missingId: {
      id = R.id.descEdit;
      EditText descEdit = ViewBindings.findChildViewById(rootView, id);
      if (descEdit == null) {
        break missingId;
      }

      id = R.id.fileName;
      TextView fileName = ViewBindings.findChildViewById(rootView, id);
      if (fileName == null) {
        break missingId;
      }

      id = R.id.rFraud;
      RadioButton rFraud = ViewBindings.findChildViewById(rootView, id);
      if (rFraud == null) {
        break missingId;
      }

      id = R.id.rIllegal;
      RadioButton rIllegal = ViewBindings.findChildViewById(rootView, id);
      if (rIllegal == null) {
        break missingId;
      }

      id = R.id.rMalware;
      RadioButton rMalware = ViewBindings.findChildViewById(rootView, id);
      if (rMalware == null) {
        break missingId;
      }

      id = R.id.rOther;
      RadioButton rOther = ViewBindings.findChildViewById(rootView, id);
      if (rOther == null) {
        break missingId;
      }

      id = R.id.rPorn;
      RadioButton rPorn = ViewBindings.findChildViewById(rootView, id);
      if (rPorn == null) {
        break missingId;
      }

      id = R.id.reasonGroup;
      RadioGroup reasonGroup = ViewBindings.findChildViewById(rootView, id);
      if (reasonGroup == null) {
        break missingId;
      }

      return new DialogFileReportBinding((ScrollView) rootView, descEdit, fileName, rFraud,
          rIllegal, rMalware, rOther, rPorn, reasonGroup);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
