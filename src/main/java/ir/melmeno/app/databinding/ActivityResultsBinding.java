/*
 * Turns the activity_results layout into typed references: a SwipeRefreshLayout root holding two
 * LinearLayout lists, each with its empty-state text, and a new-sheet button. The root is exposed
 * twice, through getRoot and the swipeRefresh field, and both point at the same object. Both
 * inflate overloads end in bind, which finds the five children before building the instance.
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

public final class ActivityResultsBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final LinearLayout examAttemptsContainer;

  @NonNull
  public final TextView examsEmptyText;

  @NonNull
  public final TextView newSheetButton;

  @NonNull
  public final LinearLayout sheetsContainer;

  @NonNull
  public final TextView sheetsEmptyText;

  /**
   * Same instance as rootView, since bind fills both from the one root; setting refresh state or a
   * listener on either affects both.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  private ActivityResultsBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull LinearLayout examAttemptsContainer, @NonNull TextView examsEmptyText,
      @NonNull TextView newSheetButton, @NonNull LinearLayout sheetsContainer,
      @NonNull TextView sheetsEmptyText, @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.examAttemptsContainer = examAttemptsContainer;
    this.examsEmptyText = examsEmptyText;
    this.newSheetButton = newSheetButton;
    this.sheetsContainer = sheetsContainer;
    this.sheetsEmptyText = sheetsEmptyText;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityResultsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityResultsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; attaching is handled below and needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_results, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityResultsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // Five lookups run in ID name order, with id tracking the current one so that a break reports
    // it.
    missingId: {
      id = R.id.examAttemptsContainer;
      LinearLayout examAttemptsContainer = ViewBindings.findChildViewById(rootView, id);
      if (examAttemptsContainer == null) {
        break missingId;
      }

      id = R.id.examsEmptyText;
      TextView examsEmptyText = ViewBindings.findChildViewById(rootView, id);
      if (examsEmptyText == null) {
        break missingId;
      }

      id = R.id.newSheetButton;
      TextView newSheetButton = ViewBindings.findChildViewById(rootView, id);
      if (newSheetButton == null) {
        break missingId;
      }

      id = R.id.sheetsContainer;
      LinearLayout sheetsContainer = ViewBindings.findChildViewById(rootView, id);
      if (sheetsContainer == null) {
        break missingId;
      }

      id = R.id.sheetsEmptyText;
      TextView sheetsEmptyText = ViewBindings.findChildViewById(rootView, id);
      if (sheetsEmptyText == null) {
        break missingId;
      }

      // No lookup for swipeRefresh: it is the root itself, taken by cast. A root of any other
      // class throws ClassCastException here, after all five children were found.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      return new ActivityResultsBinding((SwipeRefreshLayout) rootView, examAttemptsContainer,
          examsEmptyText, newSheetButton, sheetsContainer, sheetsEmptyText, swipeRefresh);
    }
    // Example: if examAttemptsContainer exists but examsEmptyText does not, id is
    // R.id.examsEmptyText at the break and the rest are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
