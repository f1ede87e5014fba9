/*
 * Binds the admin settlement layout: an empty-state text, a generate button and a settlements
 * container inside a SwipeRefreshLayout root. Callers inflate through either overload or hand an
 * existing tree to bind. bind looks up the three children in that order and throws
 * NullPointerException naming the first one absent.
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
 * Every field is final and non-null after construction; the root is stored twice, as rootView and
 * swipeRefresh.
 */
public final class ActivityAdminSettlementBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final TextView emptyStateText;

  @NonNull
  public final TextView generateButton;

  @NonNull
  public final LinearLayout settlementsContainer;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  private ActivityAdminSettlementBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull TextView emptyStateText, @NonNull TextView generateButton,
      @NonNull LinearLayout settlementsContainer, @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.emptyStateText = emptyStateText;
    this.generateButton = generateButton;
    this.settlementsContainer = settlementsContainer;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  /**
   * Uses no parent and never attaches the result.
   */
  @NonNull
  public static ActivityAdminSettlementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates detached, then adds the root to parent only when asked; a null parent with
   * attachToParent true throws from addView.
   */
  @NonNull
  public static ActivityAdminSettlementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_admin_settlement, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAdminSettlementBinding bind(@NonNull View rootView) {
    int id;
    // Leaving the block by break skips the return and falls through to the throw.
    missingId: {
      id = R.id.emptyStateText;
      TextView emptyStateText = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateText == null) {
        break missingId;
      }

      id = R.id.generateButton;
      TextView generateButton = ViewBindings.findChildViewById(rootView, id);
      if (generateButton == null) {
        break missingId;
      }

      id = R.id.settlementsContainer;
      LinearLayout settlementsContainer = ViewBindings.findChildViewById(rootView, id);
      if (settlementsContainer == null) {
        break missingId;
      }

      // The root is reused instead of searched for; a root of another view type fails this cast.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      return new ActivityAdminSettlementBinding((SwipeRefreshLayout) rootView, emptyStateText,
          generateButton, settlementsContainer, swipeRefresh);
    }
    // If generateButton were missing, id would still hold R.id.generateButton and the message
    // would end with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
