/*
 * Wraps the account screen layout in a typed holder. inflate builds the view tree from
 * R.layout.activity_account and hands the root to bind. bind looks up eighteen child views by id
 * and stores them in final public fields beside the ScrollView root. Callers can either inflate
 * through this class or pass an already inflated root to bind. Either way, every field is non-null
 * once an instance exists, because bind throws instead of returning a partial holder.
 */
package com.zalnetor.pan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.zalnetor.pan.R;

public final class ActivityAccountBinding implements ViewBinding {
    /**
     * Layout root, kept private and exposed only through getRoot. bind casts the given view to
     * ScrollView, so the layout must have a ScrollView at its top.
     */
    private final ScrollView rootView;
    /**
     * Each public view is found by bind using the R.id entry of the same name, and none of them is
     * the root itself.
     */
    public final TextView accHead;
    public final TextView balanceValue;
    public final MaterialButton deleteBtn;
    public final LinearLayout forgotRow;
    public final TextView mailAction;
    public final LinearLayout mailRow;
    public final TextView mailValue;
    public final LinearLayout nickRow;
    public final TextView nickValue;
    public final TextView orderText;
    public final LinearLayout phoneRow;
    public final TextView phoneValue;
    public final TextView punishValue;
    public final LinearLayout pwdRow;
    public final TextView pwdValue;
    public final LinearLayout sysIdRow;
    public final TextView sysIdValue;
    public final TextView vipValue;

    /**
     * Private so that instances come only from bind, which has already checked every argument for
     * null. The constructor itself does no checks.
     */
    private ActivityAccountBinding(ScrollView rootView, TextView accHead, TextView balanceValue, MaterialButton deleteBtn, LinearLayout forgotRow, TextView mailAction, LinearLayout mailRow, TextView mailValue, LinearLayout nickRow, TextView nickValue, TextView orderText, LinearLayout phoneRow, TextView phoneValue, TextView punishValue, LinearLayout pwdRow, TextView pwdValue, LinearLayout sysIdRow, TextView sysIdValue, TextView vipValue) {
        this.rootView = rootView;
        this.accHead = accHead;
        this.balanceValue = balanceValue;
        this.deleteBtn = deleteBtn;
        this.forgotRow = forgotRow;
        this.mailAction = mailAction;
        this.mailRow = mailRow;
        this.mailValue = mailValue;
        this.nickRow = nickRow;
        this.nickValue = nickValue;
        this.orderText = orderText;
        this.phoneRow = phoneRow;
        this.phoneValue = phoneValue;
        this.punishValue = punishValue;
        this.pwdRow = pwdRow;
        this.pwdValue = pwdValue;
        this.sysIdRow = sysIdRow;
        this.sysIdValue = sysIdValue;
        this.vipValue = vipValue;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        // Returns the inflated layout root, not any parent it was added to.
        return rootView;
    }

    @NonNull
    public static ActivityAccountBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attaching, so the root gets no layout params from a
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityAccountBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Parent is passed only so the inflater can build layout params for the root. Attaching is
        // left false here and done by hand below, so the result is always the layout's own root
        // rather than the parent.
        View root = inflater.inflate(R.layout.activity_account, parent, false);
        if (attachToParent) {
            // Relies on parent being non-null whenever attachToParent is true.
            parent.addView(root);
        }
        // Binding runs after attaching, so a lookup failure still throws after the root has
        // already joined the parent.
        return bind(root);
    }

    @NonNull
    public static ActivityAccountBinding bind(@NonNull View rootView) {
        // Any missing view breaks out with its id, which is reported below.
        int id;
        // Reaching the end of this labeled block without returning means some lookup failed, and
        // id then holds the id that failed.
        missingId: {
            id = R.id.accHead;
            // findChildViewById searches below the root, skipping the root itself, and yields null
            // rather than throwing when no view carries the id.
            TextView accHead = ViewBindings.findChildViewById(rootView, id);
            if (accHead == null) {
                break missingId;
            }

            id = R.id.balanceValue;
            TextView balanceValue = ViewBindings.findChildViewById(rootView, id);
            if (balanceValue == null) {
                break missingId;
            }

            id = R.id.deleteBtn;
            MaterialButton deleteBtn = ViewBindings.findChildViewById(rootView, id);
            if (deleteBtn == null) {
                break missingId;
            }

            id = R.id.forgotRow;
            LinearLayout forgotRow = ViewBindings.findChildViewById(rootView, id);
            if (forgotRow == null) {
                break missingId;
            }

            id = R.id.mailAction;
            TextView mailAction = ViewBindings.findChildViewById(rootView, id);
            if (mailAction == null) {
                break missingId;
            }

            id = R.id.mailRow;
            LinearLayout mailRow = ViewBindings.findChildViewById(rootView, id);
            if (mailRow == null) {
                break missingId;
            }

            id = R.id.mailValue;
            TextView mailValue = ViewBindings.findChildViewById(rootView, id);
            if (mailValue == null) {
                break missingId;
            }

            id = R.id.nickRow;
            LinearLayout nickRow = ViewBindings.findChildViewById(rootView, id);
            if (nickRow == null) {
                break missingId;
            }

            id = R.id.nickValue;
            TextView nickValue = ViewBindings.findChildViewById(rootView, id);
            if (nickValue == null) {
                break missingId;
            }

            id = R.id.orderText;
            TextView orderText = ViewBindings.findChildViewById(rootView, id);
            if (orderText == null) {
                break missingId;
            }

            id = R.id.phoneRow;
            LinearLayout phoneRow = ViewBindings.findChildViewById(rootView, id);
            if (phoneRow == null) {
                break missingId;
            }

            id = R.id.phoneValue;
            TextView phoneValue = ViewBindings.findChildViewById(rootView, id);
            if (phoneValue == null) {
                break missingId;
            }

            id = R.id.punishValue;
            TextView punishValue = ViewBindings.findChildViewById(rootView, id);
            if (punishValue == null) {
                break missingId;
            }

            id = R.id.pwdRow;
            LinearLayout pwdRow = ViewBindings.findChildViewById(rootView, id);
            if (pwdRow == null) {
                break missingId;
            }

            id = R.id.pwdValue;
            TextView pwdValue = ViewBindings.findChildViewById(rootView, id);
            if (pwdValue == null) {
                break missingId;
            }

            id = R.id.sysIdRow;
            LinearLayout sysIdRow = ViewBindings.findChildViewById(rootView, id);
            if (sysIdRow == null) {
                break missingId;
            }

            id = R.id.sysIdValue;
            TextView sysIdValue = ViewBindings.findChildViewById(rootView, id);
            if (sysIdValue == null) {
                break missingId;
            }

            id = R.id.vipValue;
            TextView vipValue = ViewBindings.findChildViewById(rootView, id);
            if (vipValue == null) {
                break missingId;
            }

            // Lookups run in field order, so when several views are missing only the first is
            // reported. For example, with both deleteBtn and vipValue absent, the exception names
            // deleteBtn. The cast requires the root to be a ScrollView and throws
            // ClassCastException otherwise.
            return new ActivityAccountBinding((ScrollView) rootView, accHead, balanceValue,
                    deleteBtn, forgotRow, mailAction, mailRow, mailValue, nickRow, nickValue,
                    orderText, phoneRow, phoneValue, punishValue, pwdRow, pwdValue, sysIdRow,
                    sysIdValue, vipValue);
        }
        // getResourceName turns the numeric id into its package:type/entry form, such as
        // com.zalnetor.pan:id/accHead, so the message names the view rather than a number.
        String missingId = rootView.getResources().getResourceName(id);
        // A layout that lacks any required view fails here at bind time, instead of later when a
        // field is used.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
