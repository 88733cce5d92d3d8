/*
 * Holds typed references to the fourteen required child views of layout fragment_files under a
 * LinearLayout root, including a SwipeRefreshLayout, a RecyclerView, a ProgressBar and a
 * TextInputEditText. Callers obtain an instance from an inflate overload, which inflates the
 * layout and delegates to bind, or from bind with a tree they inflated themselves. bind resolves
 * each id in field-name order and aborts with a NullPointerException at the first id it cannot
 * find, so construction is all or nothing. Beyond the lookup, the class configures nothing: no
 * adapter, listener or text is set on any view.
 */
package com.zalnetor.pan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.zalnetor.pan.R;

public final class FragmentFilesBinding implements ViewBinding {
  /**
   * Root given to bind; returned unchanged by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton allBtn;

  @NonNull
  public final TextView emptyText;

  /**
   * Only found by id. bind gives it no adapter or layout manager, so these must be supplied by the
   * using code before any items appear.
   */
  @NonNull
  public final RecyclerView list;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final MaterialButton newFolderBtn;

  @NonNull
  public final TextView pathText;

  @NonNull
  public final TextView quotaText;

  @NonNull
  public final MaterialButton recentBtn;

  /**
   * The SwipeRefreshLayout is looked up by id like any other child; bind does not attach a refresh
   * listener.
   */
  @NonNull
  public final SwipeRefreshLayout refresh;

  @NonNull
  public final MaterialButton searchBtn;

  /**
   * Typed as TextInputEditText, the Material subclass of EditText, so its text is read through
   * getText like any EditText.
   */
  @NonNull
  public final TextInputEditText searchInput;

  @NonNull
  public final MaterialButton sortBtn;

  @NonNull
  public final MaterialButton starBtn;

  @NonNull
  public final MaterialButton uploadBtn;

  /**
   * Private, so the only route to an instance is bind, after all fourteen lookups have succeeded.
   */
  private FragmentFilesBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton allBtn,
      @NonNull TextView emptyText, @NonNull RecyclerView list, @NonNull ProgressBar loading,
      @NonNull MaterialButton newFolderBtn, @NonNull TextView pathText,
      @NonNull TextView quotaText, @NonNull MaterialButton recentBtn,
      @NonNull SwipeRefreshLayout refresh, @NonNull MaterialButton searchBtn,
      @NonNull TextInputEditText searchInput, @NonNull MaterialButton sortBtn,
      @NonNull MaterialButton starBtn, @NonNull MaterialButton uploadBtn) {
    this.rootView = rootView;
    this.allBtn = allBtn;
    this.emptyText = emptyText;
    this.list = list;
    this.loading = loading;
    this.newFolderBtn = newFolderBtn;
    this.pathText = pathText;
    this.quotaText = quotaText;
    this.recentBtn = recentBtn;
    this.refresh = refresh;
    this.searchBtn = searchBtn;
    this.searchInput = searchInput;
    this.sortBtn = sortBtn;
    this.starBtn = starBtn;
    this.uploadBtn = uploadBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFilesBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching: the root gets no parent-derived layout params and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFilesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false regardless of attachToParent. parent, if any, only supplies layout
    // params, and the addView call below does the attaching, so a true attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_files, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFilesBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // Each step records the id before looking it up, so the throw after the block knows what
    // failed. For example, with allBtn through pathText found and quotaText missing, the block
    // breaks after seven lookups with id equal to R.id.quotaText.
    missingId: {
      id = R.id.allBtn;
      MaterialButton allBtn = ViewBindings.findChildViewById(rootView, id);
      if (allBtn == null) {
        break missingId;
      }

      id = R.id.emptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.newFolderBtn;
      MaterialButton newFolderBtn = ViewBindings.findChildViewById(rootView, id);
      if (newFolderBtn == null) {
        break missingId;
      }

      id = R.id.pathText;
      TextView pathText = ViewBindings.findChildViewById(rootView, id);
      if (pathText == null) {
        break missingId;
      }

      id = R.id.quotaText;
      TextView quotaText = ViewBindings.findChildViewById(rootView, id);
      if (quotaText == null) {
        break missingId;
      }

      id = R.id.recentBtn;
      MaterialButton recentBtn = ViewBindings.findChildViewById(rootView, id);
      if (recentBtn == null) {
        break missingId;
      }

      id = R.id.refresh;
      SwipeRefreshLayout refresh = ViewBindings.findChildViewById(rootView, id);
      if (refresh == null) {
        break missingId;
      }

      id = R.id.searchBtn;
      MaterialButton searchBtn = ViewBindings.findChildViewById(rootView, id);
      if (searchBtn == null) {
        break missingId;
      }

      id = R.id.searchInput;
      TextInputEditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = R.id.sortBtn;
      MaterialButton sortBtn = ViewBindings.findChildViewById(rootView, id);
      if (sortBtn == null) {
        break missingId;
      }

      id = R.id.starBtn;
      MaterialButton starBtn = ViewBindings.findChildViewById(rootView, id);
      if (starBtn == null) {
        break missingId;
      }

      id = R.id.uploadBtn;
      MaterialButton uploadBtn = ViewBindings.findChildViewById(rootView, id);
      if (uploadBtn == null) {
        break missingId;
      }

      // Casting fails with ClassCastException if the root passed to bind is not a LinearLayout.
      return new FragmentFilesBinding((LinearLayout) rootView, allBtn, emptyText, list, loading,
          newFolderBtn, pathText, quotaText, recentBtn, refresh, searchBtn, searchInput, sortBtn,
          starBtn, uploadBtn);
    }
    // Reached only by break; getResourceName maps the int id to its full name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
