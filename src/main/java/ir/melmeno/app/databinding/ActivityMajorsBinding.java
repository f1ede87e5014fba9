/*
 * Holds typed references to the views of the activity_majors layout, whose SwipeRefreshLayout root
 * contains a search field, three tab labels, an items container and an empty-state text. inflate
 * passes the inflated root to bind, which checks each child ID and builds the binding only when
 * all are found. The root is stored twice, as the private rootView and as the public swipeRefresh
 * field.
 */
package ir.melmeno.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ir.melmeno.app.R;

public final class ActivityMajorsBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final TextView emptyStateText;

  @NonNull
  public final LinearLayout itemsContainer;

  @NonNull
  public final EditText searchInput;

  /**
   * Refers to the same object as rootView; bind fills it from the root view itself, not from a
   * lookup.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView tabExperimental;

  @NonNull
  public final TextView tabHumanities;

  @NonNull
  public final TextView tabMath;

  private ActivityMajorsBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull TextView emptyStateText, @NonNull LinearLayout itemsContainer,
      @NonNull EditText searchInput, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull TextView tabExperimental, @NonNull TextView tabHumanities,
      @NonNull TextView tabMath) {
    this.rootView = rootView;
    this.emptyStateText = emptyStateText;
    this.itemsContainer = itemsContainer;
    this.searchInput = searchInput;
    this.swipeRefresh = swipeRefresh;
    this.tabExperimental = tabExperimental;
    this.tabHumanities = tabHumanities;
    this.tabMath = tabMath;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMajorsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMajorsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with parent for layout params but not attached; addView below does the attaching
    // and needs parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_majors, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMajorsBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing child view.
    int id;
    // Each child's ID is written to id just before its lookup, so breaking out leaves id on the
    // first view not found.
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

      id = R.id.searchInput;
      EditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      // swipeRefresh is the layout's root, and findChildViewById only searches below rootView, so
      // it is taken by casting rootView. No ID is checked here, and a root of another type throws
      // ClassCastException at this point.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      id = R.id.tabExperimental;
      TextView tabExperimental = ViewBindings.findChildViewById(rootView, id);
      if (tabExperimental == null) {
        break missingId;
      }

      id = R.id.tabHumanities;
      TextView tabHumanities = ViewBindings.findChildViewById(rootView, id);
      if (tabHumanities == null) {
        break missingId;
      }

      id = R.id.tabMath;
      TextView tabMath = ViewBindings.findChildViewById(rootView, id);
      if (tabMath == null) {
        break missingId;
      }

      return new ActivityMajorsBinding((SwipeRefreshLayout) rootView, emptyStateText,
          itemsContainer, searchInput, swipeRefresh, tabExperimental, tabHumanities, tabMath);
    }
    // The thrown message carries the resource name, for example ir.melmeno.app:id/tabMath when
    // only tabMath is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
