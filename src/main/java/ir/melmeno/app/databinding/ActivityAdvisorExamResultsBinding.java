/*
 * Wraps the advisor exam results layout into typed references to a student spinner, an item list,
 * an empty-state message and the refresh container. The inflate methods build the tree and pass it
 * to bind; bind looks up three children by id and then treats the root itself as the refresh view.
 * The private constructor stores the views, so the root and swipeRefresh end up holding the same
 * object.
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

public final class ActivityAdvisorExamResultsBinding implements ViewBinding {
  /**
   * Top of the tree returned by getRoot; identical to swipeRefresh.
   */
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final TextView emptyStateText;

  @NonNull
  public final LinearLayout itemsContainer;

  /**
   * A Spinner, so a view of another class under this id does not satisfy the field's type.
   */
  @NonNull
  public final Spinner studentSpinner;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  private ActivityAdvisorExamResultsBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull TextView emptyStateText, @NonNull LinearLayout itemsContainer,
      @NonNull Spinner studentSpinner, @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.emptyStateText = emptyStateText;
    this.itemsContainer = itemsContainer;
    this.studentSpinner = studentSpinner;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAdvisorExamResultsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout parameters from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAdvisorExamResultsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so a given parent only lends layout parameters; attaching with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.activity_advisor_exam_results, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAdvisorExamResultsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // The three lookups run in declaration order; with itemsContainer and studentSpinner both
    // absent, the message names itemsContainer.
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

      id = R.id.studentSpinner;
      Spinner studentSpinner = ViewBindings.findChildViewById(rootView, id);
      if (studentSpinner == null) {
        break missingId;
      }

      // Reuses the root instead of a child lookup; a root that is not a SwipeRefreshLayout throws
      // ClassCastException only after all three children were found.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      return new ActivityAdvisorExamResultsBinding((SwipeRefreshLayout) rootView, emptyStateText,
          itemsContainer, studentSpinner, swipeRefresh);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name of the first view that could not be found.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
