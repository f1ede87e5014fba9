/*
 * Holds typed references to the views of the activity_percent_calculator layout: a ScrollView root
 * with three EditText inputs, a calculate control, a results row and two percentage TextViews.
 * bind checks the seven child IDs in alphabetical order and only then constructs the binding. Both
 * inflate overloads end in bind, so no field is ever null. The binding does no calculation; it
 * only exposes the views.
 */
package ir.melmeno.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ir.melmeno.app.R;

public final class ActivityPercentCalculatorBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView pcCalcButton;

  @NonNull
  public final EditText pcCorrectInput;

  @NonNull
  public final TextView pcPercentText;

  @NonNull
  public final TextView pcRawPercentText;

  /**
   * Bound only as a LinearLayout; this binding gives no access to its children except through the
   * separately bound fields.
   */
  @NonNull
  public final LinearLayout pcResultsRow;

  @NonNull
  public final EditText pcTotalInput;

  @NonNull
  public final EditText pcWrongInput;

  private ActivityPercentCalculatorBinding(@NonNull ScrollView rootView,
      @NonNull TextView pcCalcButton, @NonNull EditText pcCorrectInput,
      @NonNull TextView pcPercentText, @NonNull TextView pcRawPercentText,
      @NonNull LinearLayout pcResultsRow, @NonNull EditText pcTotalInput,
      @NonNull EditText pcWrongInput) {
    this.rootView = rootView;
    this.pcCalcButton = pcCalcButton;
    this.pcCorrectInput = pcCorrectInput;
    this.pcPercentText = pcPercentText;
    this.pcRawPercentText = pcRawPercentText;
    this.pcResultsRow = pcResultsRow;
    this.pcTotalInput = pcTotalInput;
    this.pcWrongInput = pcWrongInput;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPercentCalculatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPercentCalculatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but attach false gives the root layout params from parent without
    // adding it. The explicit addView then attaches it, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_percent_calculator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPercentCalculatorBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing child view.
    int id;
    // id always holds the ID of the lookup in progress, so a break leaves it on the first missing
    // view; if pcTotalInput and pcWrongInput were both absent, pcTotalInput is reported.
    missingId: {
      id = R.id.pcCalcButton;
      // The calculate control is found as a TextView, so a layout view with this ID must be a
      // TextView or a subclass of it, or the assignment throws ClassCastException.
      TextView pcCalcButton = ViewBindings.findChildViewById(rootView, id);
      if (pcCalcButton == null) {
        break missingId;
      }

      id = R.id.pcCorrectInput;
      EditText pcCorrectInput = ViewBindings.findChildViewById(rootView, id);
      if (pcCorrectInput == null) {
        break missingId;
      }

      id = R.id.pcPercentText;
      TextView pcPercentText = ViewBindings.findChildViewById(rootView, id);
      if (pcPercentText == null) {
        break missingId;
      }

      id = R.id.pcRawPercentText;
      TextView pcRawPercentText = ViewBindings.findChildViewById(rootView, id);
      if (pcRawPercentText == null) {
        break missingId;
      }

      id = R.id.pcResultsRow;
      LinearLayout pcResultsRow = ViewBindings.findChildViewById(rootView, id);
      if (pcResultsRow == null) {
        break missingId;
      }

      id = R.id.pcTotalInput;
      EditText pcTotalInput = ViewBindings.findChildViewById(rootView, id);
      if (pcTotalInput == null) {
        break missingId;
      }

      id = R.id.pcWrongInput;
      EditText pcWrongInput = ViewBindings.findChildViewById(rootView, id);
      if (pcWrongInput == null) {
        break missingId;
      }

      // Runs only after all seven lookups succeed; the ScrollView cast is the last check on the
      // root's type.
      return new ActivityPercentCalculatorBinding((ScrollView) rootView, pcCalcButton,
          pcCorrectInput, pcPercentText, pcRawPercentText, pcResultsRow, pcTotalInput,
          pcWrongInput);
    }
    // Converts the numeric ID to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
