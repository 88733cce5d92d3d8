/*
 * Binds layout dialog_consent, a LinearLayout holding four required TextViews, to one final field
 * each. Callers either inflate the layout through this class or pass an already inflated root to
 * bind. bind checks the views by id in field-name order and throws a NullPointerException naming
 * the first absent one, so a successfully built binding never holds a null view.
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

public final class DialogConsentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dlgBody;

  @NonNull
  public final TextView dlgLinkAgreement;

  @NonNull
  public final TextView dlgLinkPrivacy;

  @NonNull
  public final TextView dlgLinkStatement;

  private DialogConsentBinding(@NonNull LinearLayout rootView, @NonNull TextView dlgBody,
      @NonNull TextView dlgLinkAgreement, @NonNull TextView dlgLinkPrivacy,
      @NonNull TextView dlgLinkStatement) {
    this.rootView = rootView;
    this.dlgBody = dlgBody;
    this.dlgLinkAgreement = dlgLinkAgreement;
    this.dlgLinkPrivacy = dlgLinkPrivacy;
    this.dlgLinkStatement = dlgLinkStatement;
  }

  /**
   * Declared with the narrower LinearLayout return type, so callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogConsentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogConsentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is always inflated detached and attached only through addView, so a true
    // attachToParent with a null parent throws there.
    View root = inflater.inflate(R.layout.dialog_consent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogConsentBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // For example, with dlgBody and dlgLinkAgreement present but dlgLinkPrivacy absent, the block
    // breaks with id set to R.id.dlgLinkPrivacy, and dlgLinkStatement is never looked up.
    missingId: {
      id = R.id.dlgBody;
      TextView dlgBody = ViewBindings.findChildViewById(rootView, id);
      if (dlgBody == null) {
        break missingId;
      }

      id = R.id.dlgLinkAgreement;
      TextView dlgLinkAgreement = ViewBindings.findChildViewById(rootView, id);
      if (dlgLinkAgreement == null) {
        break missingId;
      }

      id = R.id.dlgLinkPrivacy;
      TextView dlgLinkPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (dlgLinkPrivacy == null) {
        break missingId;
      }

      id = R.id.dlgLinkStatement;
      TextView dlgLinkStatement = ViewBindings.findChildViewById(rootView, id);
      if (dlgLinkStatement == null) {
        break missingId;
      }

      return new DialogConsentBinding((LinearLayout) rootView, dlgBody, dlgLinkAgreement,
          dlgLinkPrivacy, dlgLinkStatement);
    }
    // Only reached through a break; the int id is turned into its full resource name for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
