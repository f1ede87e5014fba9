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
 * Bindings for: res/layout/activity_admin_access.xml.
 */
@SuppressWarnings("all")
public final class ActivityAdminAccessBinding implements ViewBinding {
  /**
   * Binds the admin access layout. The root is also exposed as swipeRefresh, so rootView and
   * swipeRefresh always refer to the same SwipeRefreshLayout.
   */
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final LinearLayout adminsContainer;

  @NonNull
  public final TextView createButton;

  @NonNull
  public final TextView emptyStateText;

  @NonNull
  public final EditText newNameInput;

  @NonNull
  public final EditText newPasswordInput;

  @NonNull
  public final LinearLayout newPermsContainer;

  @NonNull
  public final EditText newPhoneInput;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  private ActivityAdminAccessBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull LinearLayout adminsContainer, @NonNull TextView createButton,
      @NonNull TextView emptyStateText, @NonNull EditText newNameInput,
      @NonNull EditText newPasswordInput, @NonNull LinearLayout newPermsContainer,
      @NonNull EditText newPhoneInput, @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.adminsContainer = adminsContainer;
    this.createButton = createButton;
    this.emptyStateText = emptyStateText;
    this.newNameInput = newNameInput;
    this.newPasswordInput = newPasswordInput;
    this.newPermsContainer = newPermsContainer;
    this.newPhoneInput = newPhoneInput;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAdminAccessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAdminAccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself. This keeps the return value the layout root,
    // not the parent, so bind always receives the view it expects.
    View root = inflater.inflate(R.layout.activity_admin_access, parent, false);
    // With attachToParent true, parent must be non-null, otherwise addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAdminAccessBinding bind(@NonNull View rootView) {
    // id holds the last ID looked up. After a break it names the first required view that was
    // absent.
    int id;
    // Every view is required. Lookups run in field order and stop at the first miss, so a partly
    // bound instance is never built.
    missingId: {
      id = R.id.adminsContainer;
      LinearLayout adminsContainer = ViewBindings.findChildViewById(rootView, id);
      if (adminsContainer == null) {
        break missingId;
      }

      id = R.id.createButton;
      TextView createButton = ViewBindings.findChildViewById(rootView, id);
      if (createButton == null) {
        break missingId;
      }

      id = R.id.emptyStateText;
      TextView emptyStateText = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateText == null) {
        break missingId;
      }

      id = R.id.newNameInput;
      EditText newNameInput = ViewBindings.findChildViewById(rootView, id);
      if (newNameInput == null) {
        break missingId;
      }

      id = R.id.newPasswordInput;
      EditText newPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (newPasswordInput == null) {
        break missingId;
      }

      id = R.id.newPermsContainer;
      LinearLayout newPermsContainer = ViewBindings.findChildViewById(rootView, id);
      if (newPermsContainer == null) {
        break missingId;
      }

      id = R.id.newPhoneInput;
      EditText newPhoneInput = ViewBindings.findChildViewById(rootView, id);
      if (newPhoneInput == null) {
        break missingId;
      }

      // There is no lookup here because the root is cast directly. A root that is not a
      // SwipeRefreshLayout throws ClassCastException, not the missing-view error.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      return new ActivityAdminAccessBinding((SwipeRefreshLayout) rootView, adminsContainer,
          createButton, emptyStateText, newNameInput, newPasswordInput, newPermsContainer,
          newPhoneInput, swipeRefresh);
    }
    // Reached only through a break. The message carries the full resource name, e.g.
    // "ir.melmeno.app:id/newPhoneInput".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
