/*
 * Binds the admin settlement detail layout: a period title, an empty-state text, a rows container
 * and three total texts, all inside a SwipeRefreshLayout root. The inflate overloads build the
 * tree and call bind. bind resolves the six children in a fixed order, casts the root partway
 * through, and returns only when every view is present. The root is shared as both getRoot() and
 * swipeRefresh.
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

/**
 * Instances exist only through bind, so no public field is ever null.
 */
public final class ActivityAdminSettlementDetailBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final TextView emptyStateText;

  @NonNull
  public final TextView periodTitleText;

  @NonNull
  public final LinearLayout rowsContainer;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView totalAdvisorText;

  @NonNull
  public final TextView totalInstituteText;

  @NonNull
  public final TextView totalRevenueText;

  private ActivityAdminSettlementDetailBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull TextView emptyStateText, @NonNull TextView periodTitleText,
      @NonNull LinearLayout rowsContainer, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull TextView totalAdvisorText, @NonNull TextView totalInstituteText,
      @NonNull TextView totalRevenueText) {
    this.rootView = rootView;
    this.emptyStateText = emptyStateText;
    this.periodTitleText = periodTitleText;
    this.rowsContainer = rowsContainer;
    this.swipeRefresh = swipeRefresh;
    this.totalAdvisorText = totalAdvisorText;
    this.totalInstituteText = totalInstituteText;
    this.totalRevenueText = totalRevenueText;
  }

  /**
   * Returns the root cast in bind, the same object as swipeRefresh.
   */
  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and no attaching.
   */
  @NonNull
  public static ActivityAdminSettlementDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater never attaches; addView runs only when attachToParent is true, and then needs a
   * non-null parent.
   */
  @NonNull
  public static ActivityAdminSettlementDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_admin_settlement_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAdminSettlementDetailBinding bind(@NonNull View rootView) {
    // Updated before every lookup; after a break it holds the id whose lookup returned null.
    int id;
    missingId: {
      id = R.id.emptyStateText;
      TextView emptyStateText = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateText == null) {
        break missingId;
      }

      id = R.id.periodTitleText;
      TextView periodTitleText = ViewBindings.findChildViewById(rootView, id);
      if (periodTitleText == null) {
        break missingId;
      }

      id = R.id.rowsContainer;
      LinearLayout rowsContainer = ViewBindings.findChildViewById(rootView, id);
      if (rowsContainer == null) {
        break missingId;
      }

      // The cast sits between the lookups, so a root of the wrong type throws ClassCastException
      // before the three total texts are checked.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      id = R.id.totalAdvisorText;
      TextView totalAdvisorText = ViewBindings.findChildViewById(rootView, id);
      if (totalAdvisorText == null) {
        break missingId;
      }

      id = R.id.totalInstituteText;
      TextView totalInstituteText = ViewBindings.findChildViewById(rootView, id);
      if (totalInstituteText == null) {
        break missingId;
      }

      id = R.id.totalRevenueText;
      TextView totalRevenueText = ViewBindings.findChildViewById(rootView, id);
      if (totalRevenueText == null) {
        break missingId;
      }

      // The cast root fills both the rootView and swipeRefresh parameters.
      return new ActivityAdminSettlementDetailBinding((SwipeRefreshLayout) rootView, emptyStateText,
          periodTitleText, rowsContainer, swipeRefresh, totalAdvisorText, totalInstituteText,
          totalRevenueText);
    }
    // The thrown message names the view by resource name, e.g.
    // ir.melmeno.app:id/totalAdvisorText.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so a layout lacking any of the six ids fails at bind time
    // instead of leaving a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
