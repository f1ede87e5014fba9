/*
 * Binds the activity_advisor_account layout, a ScrollView root with the EditText inputs cardInput
 * and shebaInput and the saveButton TextView. inflate builds the tree and passes its root to bind.
 * bind verifies the three children in a fixed order and either throws for the first one absent or
 * wraps them.
 */
package ir.melmeno.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ir.melmeno.app.R;

public final class ActivityAdvisorAccountBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Only the view is held; its text is read and checked by code that uses the binding, not here.
   */
  @NonNull
  public final EditText cardInput;

  @NonNull
  public final TextView saveButton;

  @NonNull
  public final EditText shebaInput;

  private ActivityAdvisorAccountBinding(@NonNull ScrollView rootView, @NonNull EditText cardInput,
      @NonNull TextView saveButton, @NonNull EditText shebaInput) {
    this.rootView = rootView;
    this.cardInput = cardInput;
    this.saveButton = saveButton;
    this.shebaInput = shebaInput;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAdvisorAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root stays detached and gets no parent's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAdvisorAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind gets the ScrollView itself; attaching happens through
    // addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_advisor_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAdvisorAccountBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Checks run cardInput, saveButton, shebaInput; with only the last two missing, the message
      // names saveButton. A view of another class under one of these ids throws ClassCastException
      // on assignment.
      id = R.id.cardInput;
      EditText cardInput = ViewBindings.findChildViewById(rootView, id);
      if (cardInput == null) {
        break missingId;
      }

      id = R.id.saveButton;
      TextView saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.shebaInput;
      EditText shebaInput = ViewBindings.findChildViewById(rootView, id);
      if (shebaInput == null) {
        break missingId;
      }

      // Reached only when all three exist; the cast then requires the root to be a ScrollView.
      return new ActivityAdvisorAccountBinding((ScrollView) rootView, cardInput, saveButton,
          shebaInput);
    }
    // The message names the full resource, such as "ir.melmeno.app:id/saveButton".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
