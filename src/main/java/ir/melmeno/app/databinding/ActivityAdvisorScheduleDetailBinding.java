/*
 * Binds the schedule-detail layout to typed fields. The layout's root is a SwipeRefreshLayout that
 * holds a days container and three text views. Both inflate overloads build the view tree and pass
 * it to bind. Bind resolves every child by id once and throws at the first one that is absent. The
 * instance holds no state beyond these final references, so the references are only valid for the
 * tree they came from.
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

public final class ActivityAdvisorScheduleDetailBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final LinearLayout daysContainer;

  @NonNull
  public final TextView deleteButton;

  @NonNull
  public final TextView emptyStateText;

  /**
   * bind does not search for this field; it casts the root into it, so swipeRefresh, rootView and
   * getRoot all refer to one instance.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView titleText;

  private ActivityAdvisorScheduleDetailBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull LinearLayout daysContainer, @NonNull TextView deleteButton,
      @NonNull TextView emptyStateText, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.daysContainer = daysContainer;
    this.deleteButton = deleteButton;
    this.emptyStateText = emptyStateText;
    this.swipeRefresh = swipeRefresh;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAdvisorScheduleDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent goes to the inflater only so the root's layout attributes can become layout
   * parameters. Attaching is done here by hand, so parent must be non-null whenever attachToParent
   * is true.
   */
  @NonNull
  public static ActivityAdvisorScheduleDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_advisor_schedule_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAdvisorScheduleDetailBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the error.
    int id;
    missingId: {
      id = R.id.daysContainer;
      LinearLayout daysContainer = ViewBindings.findChildViewById(rootView, id);
      if (daysContainer == null) {
        break missingId;
      }

      id = R.id.deleteButton;
      TextView deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.emptyStateText;
      TextView emptyStateText = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateText == null) {
        break missingId;
      }

      // This cast runs before the titleText lookup. A wrong root type with titleText absent
      // therefore throws ClassCastException, not the missing-view error below.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new ActivityAdvisorScheduleDetailBinding((SwipeRefreshLayout) rootView, daysContainer,
          deleteButton, emptyStateText, swipeRefresh, titleText);
    }
    // Reached only through break, with id holding the first lookup that returned null. For
    // example, if deleteButton and titleText are both absent, the message names deleteButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
