/*
 * Binds the activity_admin_users layout, rooted in a SwipeRefreshLayout, to typed fields: a search
 * input, a filter spinner, a row of four tab TextViews, a result count, an empty-state text and a
 * users container. inflate creates the tree and hands its root to bind. bind checks ten children
 * by id in a fixed order, throws for the first one absent, and takes swipeRefresh from the root
 * itself.
 */
package ir.melmeno.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ir.melmeno.app.R;

public final class ActivityAdminUsersBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final TextView emptyStateText;

  @NonNull
  public final Spinner fieldFilterSpinner;

  @NonNull
  public final TextView resultCountText;

  @NonNull
  public final EditText searchInput;

  /**
   * Refers to the root view, not to a child found by id, so it is the same object getRoot returns.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  /**
   * Both tabsRow and each tab are held, so callers can reach a tab directly without walking
   * tabsRow's children.
   */
  @NonNull
  public final TextView tabAdmin;

  @NonNull
  public final TextView tabAdvisor;

  @NonNull
  public final TextView tabPlain;

  @NonNull
  public final TextView tabStudent;

  @NonNull
  public final LinearLayout tabsRow;

  @NonNull
  public final LinearLayout usersContainer;

  private ActivityAdminUsersBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull TextView emptyStateText, @NonNull Spinner fieldFilterSpinner,
      @NonNull TextView resultCountText, @NonNull EditText searchInput,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull TextView tabAdmin,
      @NonNull TextView tabAdvisor, @NonNull TextView tabPlain, @NonNull TextView tabStudent,
      @NonNull LinearLayout tabsRow, @NonNull LinearLayout usersContainer) {
    this.rootView = rootView;
    this.emptyStateText = emptyStateText;
    this.fieldFilterSpinner = fieldFilterSpinner;
    this.resultCountText = resultCountText;
    this.searchInput = searchInput;
    this.swipeRefresh = swipeRefresh;
    this.tabAdmin = tabAdmin;
    this.tabAdvisor = tabAdvisor;
    this.tabPlain = tabPlain;
    this.tabStudent = tabStudent;
    this.tabsRow = tabsRow;
    this.usersContainer = usersContainer;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAdminUsersBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the result detached, with no parent's layout params applied to the
    // root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAdminUsersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching uses addView below, so bind receives the
    // inflated root and a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_admin_users, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAdminUsersBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The lookup order decides the reported id: with emptyStateText present but searchInput and
      // tabPlain both missing, the message names searchInput. A view of another class under this
      // id fails the implicit cast with ClassCastException.
      id = R.id.emptyStateText;
      TextView emptyStateText = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateText == null) {
        break missingId;
      }

      id = R.id.fieldFilterSpinner;
      Spinner fieldFilterSpinner = ViewBindings.findChildViewById(rootView, id);
      if (fieldFilterSpinner == null) {
        break missingId;
      }

      id = R.id.resultCountText;
      TextView resultCountText = ViewBindings.findChildViewById(rootView, id);
      if (resultCountText == null) {
        break missingId;
      }

      id = R.id.searchInput;
      EditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      // This cast sits between lookups. With a root of another type, a missing emptyStateText,
      // fieldFilterSpinner, resultCountText or searchInput still throws the missing-view exception
      // first; only when those four exist does ClassCastException come from here.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      // Lookups resume after the cast, so the tab ids are checked only once the root type has
      // held.
      id = R.id.tabAdmin;
      TextView tabAdmin = ViewBindings.findChildViewById(rootView, id);
      if (tabAdmin == null) {
        break missingId;
      }

      id = R.id.tabAdvisor;
      TextView tabAdvisor = ViewBindings.findChildViewById(rootView, id);
      if (tabAdvisor == null) {
        break missingId;
      }

      id = R.id.tabPlain;
      TextView tabPlain = ViewBindings.findChildViewById(rootView, id);
      if (tabPlain == null) {
        break missingId;
      }

      id = R.id.tabStudent;
      TextView tabStudent = ViewBindings.findChildViewById(rootView, id);
      if (tabStudent == null) {
        break missingId;
      }

      id = R.id.tabsRow;
      LinearLayout tabsRow = ViewBindings.findChildViewById(rootView, id);
      if (tabsRow == null) {
        break missingId;
      }

      id = R.id.usersContainer;
      LinearLayout usersContainer = ViewBindings.findChildViewById(rootView, id);
      if (usersContainer == null) {
        break missingId;
      }

      // Reached after all ten lookups succeed; swipeRefresh and the cast root are passed as two
      // arguments naming one object.
      return new ActivityAdminUsersBinding((SwipeRefreshLayout) rootView, emptyStateText,
          fieldFilterSpinner, resultCountText, searchInput, swipeRefresh, tabAdmin, tabAdvisor,
          tabPlain, tabStudent, tabsRow, usersContainer);
    }
    // The message carries the full resource name, for example "ir.melmeno.app:id/tabsRow".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
