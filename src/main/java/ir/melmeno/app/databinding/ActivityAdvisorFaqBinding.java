/*
 * Wraps the advisor FAQ layout into typed references to an item list, an empty-state message and
 * the refresh container. Either inflate method builds the tree and passes it to bind, which looks
 * up the two children by id. bind then treats the root as the refresh view and hands everything to
 * the private constructor. As a result, getRoot and swipeRefresh return one object.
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

public final class ActivityAdvisorFaqBinding implements ViewBinding {
  /**
   * Top of the tree and getRoot's value; the same object is stored in swipeRefresh.
   */
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final TextView emptyStateText;

  @NonNull
  public final LinearLayout itemsContainer;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  private ActivityAdvisorFaqBinding(@NonNull SwipeRefreshLayout rootView,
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
  public static ActivityAdvisorFaqBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout parameters from a container and stays
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAdvisorFaqBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so that a given parent only lends layout parameters; a true attachToParent
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_advisor_faq, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAdvisorFaqBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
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

      // The refresh field is the root cast, not a child lookup; a root of another type throws
      // ClassCastException after both children are found.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      return new ActivityAdvisorFaqBinding((SwipeRefreshLayout) rootView, emptyStateText,
          itemsContainer, swipeRefresh);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // With both children absent, the message names emptyStateText, since it is checked first.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
