package ir.melmeno.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ir.melmeno.app.R;

/**
 * Bindings for: res/layout/activity_admin_daily_tip.xml.
 */
@SuppressWarnings("all")
public final class ActivityAdminDailyTipBinding implements ViewBinding {
  /**
   * Binds the daily tip screen. The root doubles as swipeRefresh, so both fields hold the same
   * SwipeRefreshLayout.
   */
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final TextView addButton;

  @NonNull
  public final TextView emptyStateText;

  @NonNull
  public final LinearLayout itemsContainer;

  @NonNull
  public final EditText newTipInput;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  private ActivityAdminDailyTipBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull TextView addButton, @NonNull TextView emptyStateText,
      @NonNull LinearLayout itemsContainer, @NonNull EditText newTipInput,
      @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.addButton = addButton;
    this.emptyStateText = emptyStateText;
    this.itemsContainer = itemsContainer;
    this.newTipInput = newTipInput;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAdminDailyTipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAdminDailyTipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here so the returned view is the layout root that bind expects.
    View root = inflater.inflate(R.layout.activity_admin_daily_tip, parent, false);
    // attachToParent true with a null parent throws a NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAdminDailyTipBinding bind(@NonNull View rootView) {
    // Holds the ID of the current lookup, so the error below names the first missing view. Lookups
    // run in field order: addButton, emptyStateText, itemsContainer, newTipInput.
    int id;
    missingId: {
      id = R.id.addButton;
      TextView addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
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

      id = R.id.newTipInput;
      EditText newTipInput = ViewBindings.findChildViewById(rootView, id);
      if (newTipInput == null) {
        break missingId;
      }

      // The root is cast, not searched for. A root that is not a SwipeRefreshLayout throws
      // ClassCastException instead of the missing-view error.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      return new ActivityAdminDailyTipBinding((SwipeRefreshLayout) rootView, addButton,
          emptyStateText, itemsContainer, newTipInput, swipeRefresh);
    }
    // Reached only after a break; the message gives the full resource name of the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
