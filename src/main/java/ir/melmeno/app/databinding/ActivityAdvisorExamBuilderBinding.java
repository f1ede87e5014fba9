/*
 * Wraps the advisor exam builder screen, whose root is a vertical container, into typed references
 * to a title, navigation and continue controls, a selection counter, a bottom bar, an item list
 * and an empty-state message. The inflate methods build the tree and pass it to bind. bind checks
 * eight child ids in turn and hands the found views to the private constructor. Here the refresh
 * container is an ordinary child that bind looks up, unlike sibling bindings whose root doubles as
 * that container. Every field is non-null once construction succeeds.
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

public final class ActivityAdvisorExamBuilderBinding implements ViewBinding {
  /**
   * Top of the tree and the value of getRoot; it is distinct from swipeRefresh, which sits
   * somewhere inside it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView backButton;

  /**
   * A LinearLayout, so bind accepts only a view of that class or a subclass under this id.
   */
  @NonNull
  public final LinearLayout bottomBar;

  @NonNull
  public final TextView continueButton;

  @NonNull
  public final TextView emptyStateText;

  @NonNull
  public final LinearLayout itemsContainer;

  @NonNull
  public final TextView screenTitleText;

  @NonNull
  public final TextView selectedCountText;

  /**
   * Found by child lookup like the other fields, so a layout whose root is this refresh view would
   * fail, because the search covers descendants of the root.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  private ActivityAdvisorExamBuilderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView backButton, @NonNull LinearLayout bottomBar,
      @NonNull TextView continueButton, @NonNull TextView emptyStateText,
      @NonNull LinearLayout itemsContainer, @NonNull TextView screenTitleText,
      @NonNull TextView selectedCountText, @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.bottomBar = bottomBar;
    this.continueButton = continueButton;
    this.emptyStateText = emptyStateText;
    this.itemsContainer = itemsContainer;
    this.screenTitleText = screenTitleText;
    this.selectedCountText = selectedCountText;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAdvisorExamBuilderBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout parameters from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAdvisorExamBuilderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so that a given parent only supplies layout parameters; with
    // attachToParent true, parent must not be null or addView fails.
    View root = inflater.inflate(R.layout.activity_advisor_exam_builder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAdvisorExamBuilderBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Checks run in declaration order and stop at the first absent view; if backButton is missing,
    // none of the other seven ids is examined and the message names backButton.
    missingId: {
      id = R.id.backButton;
      TextView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.bottomBar;
      LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.continueButton;
      TextView continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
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

      id = R.id.screenTitleText;
      TextView screenTitleText = ViewBindings.findChildViewById(rootView, id);
      if (screenTitleText == null) {
        break missingId;
      }

      id = R.id.selectedCountText;
      TextView selectedCountText = ViewBindings.findChildViewById(rootView, id);
      if (selectedCountText == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      // This is the eighth and last lookup, so its absence is reported only when every earlier
      // view was found.
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      // The cast to LinearLayout comes after all lookups; a root of another type throws
      // ClassCastException instead of the missing-view error.
      return new ActivityAdvisorExamBuilderBinding((LinearLayout) rootView, backButton, bottomBar,
          continueButton, emptyStateText, itemsContainer, screenTitleText, selectedCountText,
          swipeRefresh);
    }
    // The name has the form package:type/entry, for example "ir.melmeno.app:id/swipeRefresh"
    // when only the refresh view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException signals the missing view, with the resource name appended to the
    // fixed prefix.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
