/*
 * Binds the activity_admin_support_list layout, whose root is itself a SwipeRefreshLayout, to
 * typed view fields. inflate builds the tree and passes its root to bind, which finds three
 * children by id and throws for the first one absent. The swipeRefresh field is not looked up; it
 * is the root cast, so it and getRoot return the same object.
 */
package ir.melmeno.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ir.melmeno.app.R;

public final class ActivityAdminSupportListBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final Spinner categoryFilterSpinner;

  @NonNull
  public final LinearLayout chatsContainer;

  @NonNull
  public final TextView emptyStateText;

  /**
   * Filled from the root rather than by an id lookup, so it can never be the missing view.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  private ActivityAdminSupportListBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull Spinner categoryFilterSpinner, @NonNull LinearLayout chatsContainer,
      @NonNull TextView emptyStateText, @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.categoryFilterSpinner = categoryFilterSpinner;
    this.chatsContainer = chatsContainer;
    this.emptyStateText = emptyStateText;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAdminSupportListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAdminSupportListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only supplies layout params here. Attaching happens through addView so
    // bind still gets the inflated root, and a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_admin_support_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAdminSupportListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The order sets which id is reported: with the spinner present but chatsContainer and
      // emptyStateText both absent, the message names chatsContainer.
      id = R.id.categoryFilterSpinner;
      Spinner categoryFilterSpinner = ViewBindings.findChildViewById(rootView, id);
      if (categoryFilterSpinner == null) {
        break missingId;
      }

      id = R.id.chatsContainer;
      LinearLayout chatsContainer = ViewBindings.findChildViewById(rootView, id);
      if (chatsContainer == null) {
        break missingId;
      }

      id = R.id.emptyStateText;
      TextView emptyStateText = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateText == null) {
        break missingId;
      }

      // A root of any other type fails this cast with ClassCastException rather than the
      // missing-view exception.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      return new ActivityAdminSupportListBinding((SwipeRefreshLayout) rootView,
          categoryFilterSpinner, chatsContainer, emptyStateText, swipeRefresh);
    }
    // The message carries the full resource name, such as "ir.melmeno.app:id/emptyStateText".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
