/*
 * Binds the admin quotes layout: a text input, an add button, an empty-state text and an item
 * container, all under a SwipeRefreshLayout root that is also exposed as swipeRefresh. inflate
 * creates the tree and bind resolves the four children in order. bind then either throws with the
 * first missing id's name or returns an instance whose fields are all set.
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

/**
 * Immutable holder; its private constructor is reached only after bind's null checks pass.
 */
public final class ActivityAdminQuotesBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final TextView addButton;

  @NonNull
  public final TextView emptyStateText;

  @NonNull
  public final LinearLayout itemsContainer;

  @NonNull
  public final EditText newQuoteInput;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  private ActivityAdminQuotesBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull TextView addButton, @NonNull TextView emptyStateText,
      @NonNull LinearLayout itemsContainer, @NonNull EditText newQuoteInput,
      @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.addButton = addButton;
    this.emptyStateText = emptyStateText;
    this.itemsContainer = itemsContainer;
    this.newQuoteInput = newQuoteInput;
    this.swipeRefresh = swipeRefresh;
  }

  /**
   * Returns the same view as swipeRefresh.
   */
  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  /**
   * Equivalent to the three-argument inflate with a null parent and no attaching.
   */
  @NonNull
  public static ActivityAdminQuotesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is told not to attach; attaching happens here with addView, which requires a
   * non-null parent when attachToParent is true.
   */
  @NonNull
  public static ActivityAdminQuotesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_admin_quotes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAdminQuotesBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup leaves this labelled block early; the only normal exit is the return, so code
    // after the block runs only for a missing view.
    missingId: {
      id = R.id.addButton;
      TextView addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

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

      id = R.id.newQuoteInput;
      EditText newQuoteInput = ViewBindings.findChildViewById(rootView, id);
      if (newQuoteInput == null) {
        break missingId;
      }

      // Cast rather than looked up, and placed after the child checks, so a missing child is
      // reported before a wrong root type.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      return new ActivityAdminQuotesBinding((SwipeRefreshLayout) rootView, addButton, emptyStateText,
          itemsContainer, newQuoteInput, swipeRefresh);
    }
    // Resolves the failing id, e.g. R.id.newQuoteInput, into its full resource name for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
