/*
 * Wraps the exam attempt detail layout, whose root is a scroll view, into typed references to one
 * input field and five text views, one of which serves as the save control. The inflate methods
 * build the tree and pass it to bind. bind looks up all six children by id in a fixed order, and
 * the constructor stores them so callers never search the tree again. A tree that lacks any of the
 * six views yields no binding, only an exception.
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

public final class ActivityAdvisorExamAttemptDetailBinding implements ViewBinding {
  /**
   * Top of the tree, returned by getRoot; it is the only field not found by a child lookup.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText analysisInput;

  @NonNull
  public final TextView correctText;

  @NonNull
  public final TextView percentText;

  /**
   * Typed as TextView, so any view of that class or a subclass carrying this id satisfies bind.
   */
  @NonNull
  public final TextView saveButton;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView wrongText;

  private ActivityAdvisorExamAttemptDetailBinding(@NonNull ScrollView rootView,
      @NonNull EditText analysisInput, @NonNull TextView correctText, @NonNull TextView percentText,
      @NonNull TextView saveButton, @NonNull TextView titleText, @NonNull TextView wrongText) {
    this.rootView = rootView;
    this.analysisInput = analysisInput;
    this.correctText = correctText;
    this.percentText = percentText;
    this.saveButton = saveButton;
    this.titleText = titleText;
    this.wrongText = wrongText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAdvisorExamAttemptDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout parameters from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAdvisorExamAttemptDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false here so that the parent lends only layout parameters; attaching
    // happens below, and only when asked, which requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_advisor_exam_attempt_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAdvisorExamAttemptDetailBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Lookups run in the order the fields are declared, and the first absent view ends the search;
    // if percentText and wrongText are both missing, the message names percentText.
    missingId: {
      id = R.id.analysisInput;
      EditText analysisInput = ViewBindings.findChildViewById(rootView, id);
      if (analysisInput == null) {
        break missingId;
      }

      id = R.id.correctText;
      TextView correctText = ViewBindings.findChildViewById(rootView, id);
      if (correctText == null) {
        break missingId;
      }

      id = R.id.percentText;
      TextView percentText = ViewBindings.findChildViewById(rootView, id);
      if (percentText == null) {
        break missingId;
      }

      id = R.id.saveButton;
      TextView saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.wrongText;
      TextView wrongText = ViewBindings.findChildViewById(rootView, id);
      if (wrongText == null) {
        break missingId;
      }

      // The root is cast only after all six children are found, so a root that is not a ScrollView
      // throws ClassCastException rather than the missing-view error.
      return new ActivityAdvisorExamAttemptDetailBinding((ScrollView) rootView, analysisInput,
          correctText, percentText, saveButton, titleText, wrongText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Callers see a NullPointerException whose message carries the full resource name of the
    // absent view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
