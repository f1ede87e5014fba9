/*
 * Turns the activity_saved_tips layout into typed references: a SwipeRefreshLayout root, an items
 * container and an empty-state text. bind, reached from both inflate overloads, checks the two
 * children and then reuses the root as the swipeRefresh field, so getRoot and swipeRefresh return
 * the same object.
 */
package ir.melmeno.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ir.melmeno.app.R;

public final class ActivitySavedTipsBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final TextView emptyStateText;

  @NonNull
  public final LinearLayout itemsContainer;

  /**
   * Same object as rootView; bind assigns both from the one root.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  private ActivitySavedTipsBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull TextView emptyStateText, @NonNull LinearLayout itemsContainer,
      @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.emptyStateText = emptyStateText;
    this.itemsContainer = itemsContainer;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySavedTipsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySavedTipsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_saved_tips, parent, false);
    // Needs a non-null parent when true, else addView throws NullPointerException; the root is
    // added before bind checks its children.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySavedTipsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // Only two lookups; the break leaves id at whichever returned null first, and emptyStateText
    // is checked before itemsContainer.
    missingId: {
      id = R.id.emptyStateText;
      TextView emptyStateText = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateText == null) {
        break missingId;
      }

      id = R.id.itemsContainer;
      LinearLayout itemsContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemsContainer == null) {
        break missingId;
      }

      // The root is cast rather than searched for, so a root of another class throws
      // ClassCastException here, not a missing-view error.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      return new ActivitySavedTipsBinding((SwipeRefreshLayout) rootView, emptyStateText,
          itemsContainer, swipeRefresh);
    }
    // Example: with emptyStateText present and itemsContainer gone, the message names
    // itemsContainer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
