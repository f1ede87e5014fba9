/*
 * Turns the activity_survey layout into typed references: a ScrollView root holding an intro text,
 * an empty-state text, a questions container and a submit button. Both inflate overloads end in
 * bind, which checks the four children in ID name order and builds the instance only when all
 * exist. No view is changed here; questionsContainer comes back as the layout left it.
 */
package ir.melmeno.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ir.melmeno.app.R;

public final class ActivitySurveyBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView emptyStateText;

  @NonNull
  public final TextView introText;

  @NonNull
  public final LinearLayout questionsContainer;

  @NonNull
  public final TextView submitButton;

  /**
   * Private; bind passes it the root already cast to ScrollView and four non-null children.
   */
  private ActivitySurveyBinding(@NonNull ScrollView rootView, @NonNull TextView emptyStateText,
      @NonNull TextView introText, @NonNull LinearLayout questionsContainer,
      @NonNull TextView submitButton) {
    this.rootView = rootView;
    this.emptyStateText = emptyStateText;
    this.introText = introText;
    this.questionsContainer = questionsContainer;
    this.submitButton = submitButton;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySurveyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySurveyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only shapes the root's layout params since attach is false; the flag
    // below does the adding and then requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_survey, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySurveyBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // id holds the ID of the lookup in progress, so a break carries it to the message.
    missingId: {
      id = R.id.emptyStateText;
      TextView emptyStateText = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateText == null) {
        break missingId;
      }

      id = R.id.introText;
      TextView introText = ViewBindings.findChildViewById(rootView, id);
      if (introText == null) {
        break missingId;
      }

      id = R.id.questionsContainer;
      LinearLayout questionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (questionsContainer == null) {
        break missingId;
      }

      id = R.id.submitButton;
      TextView submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      // The ScrollView cast follows the four lookups, so a wrong root type throws
      // ClassCastException here.
      return new ActivitySurveyBinding((ScrollView) rootView, emptyStateText, introText,
          questionsContainer, submitButton);
    }
    // Example: if introText is missing after emptyStateText has passed, id is R.id.introText and
    // neither questionsContainer nor submitButton is looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
