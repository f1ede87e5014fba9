/*
 * Binds the exam list layout, whose root is a SwipeRefreshLayout, to typed fields. inflate loads
 * R.layout.fragment_exam and passes the root to bind. bind looks up the empty-state text and the
 * exam container by id, then reuses the root as swipeRefresh. A missing child ends binding with a
 * NullPointerException that names it, and swipeRefresh and getRoot refer to the same object.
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

public final class FragmentExamBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final TextView emptyStateText;

  @NonNull
  public final LinearLayout examsContainer;

  /**
   * Same object as rootView, because bind reuses the root and does not search for it.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  private FragmentExamBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull TextView emptyStateText, @NonNull LinearLayout examsContainer,
      @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.emptyStateText = emptyStateText;
    this.examsContainer = examsContainer;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentExamBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentExamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attachment happens below, and only when
    // attachToParent asks for it.
    View root = inflater.inflate(R.layout.fragment_exam, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentExamBinding bind(@NonNull View rootView) {
    // Any missing required view breaks out to the error below with its id.
    int id;
    missingId: {
      id = R.id.emptyStateText;
      TextView emptyStateText = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateText == null) {
        break missingId;
      }

      id = R.id.examsContainer;
      LinearLayout examsContainer = ViewBindings.findChildViewById(rootView, id);
      if (examsContainer == null) {
        break missingId;
      }

      // The root is cast instead of looked up, so this view can never be the reported missing id;
      // a root of another type throws ClassCastException.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      return new FragmentExamBinding((SwipeRefreshLayout) rootView, emptyStateText, examsContainer,
          swipeRefresh);
    }
    // Reached only when one of the two lookups broke out of the block, with id holding that
    // lookup's value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
