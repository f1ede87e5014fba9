/*
 * Binds the admin questions layout to typed references for a back button, a title, an empty-state
 * text and an item container under a SwipeRefreshLayout root. Either inflate overload builds the
 * tree and passes it to bind, which checks the four child ids in order and fails on the first
 * missing one; the root doubles as swipeRefresh.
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
 * Instances come only from bind, so every public field is non-null once a caller holds one.
 */
public final class ActivityAdminQuestionsBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final TextView backButton;

  @NonNull
  public final TextView emptyStateText;

  @NonNull
  public final LinearLayout itemsContainer;

  @NonNull
  public final TextView screenTitleText;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  private ActivityAdminQuestionsBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull TextView backButton, @NonNull TextView emptyStateText,
      @NonNull LinearLayout itemsContainer, @NonNull TextView screenTitleText,
      @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.emptyStateText = emptyStateText;
    this.itemsContainer = itemsContainer;
    this.screenTitleText = screenTitleText;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form: no parent, nothing attached.
   */
  @NonNull
  public static ActivityAdminQuestionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passes false to the inflater and attaches manually; attachToParent true with a null parent
   * fails in addView.
   */
  @NonNull
  public static ActivityAdminQuestionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_admin_questions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAdminQuestionsBinding bind(@NonNull View rootView) {
    // id always names the lookup in progress, so after a break it identifies which of backButton,
    // emptyStateText, itemsContainer or screenTitleText was missing.
    int id;
    missingId: {
      id = R.id.backButton;
      TextView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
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

      // The root itself, cast; a root that is not a SwipeRefreshLayout throws ClassCastException,
      // but only after all four child lookups have succeeded.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      return new ActivityAdminQuestionsBinding((SwipeRefreshLayout) rootView, backButton,
          emptyStateText, itemsContainer, screenTitleText, swipeRefresh);
    }
    // Turns the numeric id into its resource name for the message, e.g.
    // ir.melmeno.app:id/itemsContainer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
