/*
 * Binds the activity_admin_survey_questions layout, whose root is a SwipeRefreshLayout, to typed
 * fields: an items container, an empty-state text, an add button, and new-entry controls made of
 * two spinners and two EditText inputs. inflate builds the tree and passes its root to bind. bind
 * looks up seven children by id in a fixed order, throws for the first one absent, and takes
 * swipeRefresh from the root itself.
 */
package ir.melmeno.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ir.melmeno.app.R;

public final class ActivityAdminSurveyQuestionsBinding implements ViewBinding {
  /**
   * Private; getRoot returns it typed as SwipeRefreshLayout, and swipeRefresh below refers to the
   * same object.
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
  public final Spinner newAppliesToSpinner;

  /**
   * Only the view is held; reading and checking its text is left to code using the binding.
   */
  @NonNull
  public final EditText newOrderInput;

  @NonNull
  public final EditText newTextInput;

  @NonNull
  public final Spinner newTypeSpinner;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  private ActivityAdminSurveyQuestionsBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull TextView addButton, @NonNull TextView emptyStateText,
      @NonNull LinearLayout itemsContainer, @NonNull Spinner newAppliesToSpinner,
      @NonNull EditText newOrderInput, @NonNull EditText newTextInput,
      @NonNull Spinner newTypeSpinner, @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.addButton = addButton;
    this.emptyStateText = emptyStateText;
    this.itemsContainer = itemsContainer;
    this.newAppliesToSpinner = newAppliesToSpinner;
    this.newOrderInput = newOrderInput;
    this.newTextInput = newTextInput;
    this.newTypeSpinner = newTypeSpinner;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAdminSurveyQuestionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attaching, so the root comes back detached and without a parent's
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAdminSurveyQuestionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind gets the inflated root; a true attachToParent relies on a
    // non-null parent for addView.
    View root = inflater.inflate(R.layout.activity_admin_survey_questions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAdminSurveyQuestionsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // If addButton exists but itemsContainer and newTypeSpinner are both missing, the block
      // exits at itemsContainer and newTypeSpinner is never checked. A view found under an id but
      // of another class throws ClassCastException on assignment.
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

      id = R.id.newAppliesToSpinner;
      Spinner newAppliesToSpinner = ViewBindings.findChildViewById(rootView, id);
      if (newAppliesToSpinner == null) {
        break missingId;
      }

      id = R.id.newOrderInput;
      EditText newOrderInput = ViewBindings.findChildViewById(rootView, id);
      if (newOrderInput == null) {
        break missingId;
      }

      id = R.id.newTextInput;
      EditText newTextInput = ViewBindings.findChildViewById(rootView, id);
      if (newTextInput == null) {
        break missingId;
      }

      id = R.id.newTypeSpinner;
      Spinner newTypeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (newTypeSpinner == null) {
        break missingId;
      }

      // Needs no lookup, so it cannot be the missing view; a root of another type throws
      // ClassCastException here instead.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      // The root is passed twice, as rootView and as swipeRefresh, both naming the same object.
      return new ActivityAdminSurveyQuestionsBinding((SwipeRefreshLayout) rootView, addButton,
          emptyStateText, itemsContainer, newAppliesToSpinner, newOrderInput, newTextInput,
          newTypeSpinner, swipeRefresh);
    }
    // The message names the full resource, such as "ir.melmeno.app:id/itemsContainer".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
