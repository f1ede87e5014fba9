/*
 * Turns the activity_register layout into typed references: a ScrollView root and eighteen
 * required children. These are two LinearLayout stages, seven EditText inputs, two spinners, a
 * checkbox, and text views used as gender chips, buttons, a resend link and an error text. Both
 * inflate overloads end in bind, which resolves every child before the private constructor runs,
 * so no field is ever null. The class only finds and holds views; it sets no text, adapter,
 * listener or visibility, so what the form shows comes from the layout and from whatever code uses
 * the binding.
 */
package ir.melmeno.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ir.melmeno.app.R;

public final class ActivityRegisterBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * This and phoneStage are both bound at all times; nothing here shows one and hides the other.
   */
  @NonNull
  public final LinearLayout detailsStage;

  @NonNull
  public final TextView errorText;

  /**
   * Bound as a Spinner; this class sets no adapter or selection on it or on gradeSpinner.
   */
  @NonNull
  public final Spinner fieldSpinner;

  /**
   * Each EditText is held as a plain reference; this class sets no input type, filter or text on
   * any of them.
   */
  @NonNull
  public final EditText firstNameInput;

  @NonNull
  public final TextView genderFemaleChip;

  @NonNull
  public final TextView genderMaleChip;

  @NonNull
  public final Spinner gradeSpinner;

  @NonNull
  public final EditText lastNameInput;

  @NonNull
  public final EditText nationalIdInput;

  @NonNull
  public final EditText otpInput;

  @NonNull
  public final EditText password2Input;

  @NonNull
  public final EditText passwordInput;

  @NonNull
  public final EditText phoneInput;

  @NonNull
  public final LinearLayout phoneStage;

  @NonNull
  public final TextView requestOtpButton;

  @NonNull
  public final TextView resendOtpLink;

  @NonNull
  public final TextView submitButton;

  @NonNull
  public final CheckBox termsCheckbox;

  /**
   * Private; bind is the only caller and passes eighteen non-null children plus the root cast to
   * ScrollView.
   */
  private ActivityRegisterBinding(@NonNull ScrollView rootView, @NonNull LinearLayout detailsStage,
      @NonNull TextView errorText, @NonNull Spinner fieldSpinner,
      @NonNull EditText firstNameInput, @NonNull TextView genderFemaleChip,
      @NonNull TextView genderMaleChip, @NonNull Spinner gradeSpinner,
      @NonNull EditText lastNameInput, @NonNull EditText nationalIdInput,
      @NonNull EditText otpInput, @NonNull EditText password2Input,
      @NonNull EditText passwordInput, @NonNull EditText phoneInput,
      @NonNull LinearLayout phoneStage, @NonNull TextView requestOtpButton,
      @NonNull TextView resendOtpLink, @NonNull TextView submitButton,
      @NonNull CheckBox termsCheckbox) {
    this.rootView = rootView;
    this.detailsStage = detailsStage;
    this.errorText = errorText;
    this.fieldSpinner = fieldSpinner;
    this.firstNameInput = firstNameInput;
    this.genderFemaleChip = genderFemaleChip;
    this.genderMaleChip = genderMaleChip;
    this.gradeSpinner = gradeSpinner;
    this.lastNameInput = lastNameInput;
    this.nationalIdInput = nationalIdInput;
    this.otpInput = otpInput;
    this.password2Input = password2Input;
    this.passwordInput = passwordInput;
    this.phoneInput = phoneInput;
    this.phoneStage = phoneStage;
    this.requestOtpButton = requestOtpButton;
    this.resendOtpLink = resendOtpLink;
    this.submitButton = submitButton;
    this.termsCheckbox = termsCheckbox;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for no parent and no attach; the caller has to place getRoot itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the inflater give the root that parent's layout params, while attach
    // stays false so adding is left to the flag below.
    View root = inflater.inflate(R.layout.activity_register, parent, false);
    // parent must be non-null when attachToParent is true, else addView throws
    // NullPointerException. The add happens before bind, so a missing view still leaves the root
    // attached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRegisterBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // id is reassigned ahead of each lookup, so a break carries the ID that failed to the message
    // below; only reaching the return means none was null.
    missingId: {
      id = R.id.detailsStage;
      LinearLayout detailsStage = ViewBindings.findChildViewById(rootView, id);
      if (detailsStage == null) {
        break missingId;
      }

      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.fieldSpinner;
      Spinner fieldSpinner = ViewBindings.findChildViewById(rootView, id);
      if (fieldSpinner == null) {
        break missingId;
      }

      id = R.id.firstNameInput;
      EditText firstNameInput = ViewBindings.findChildViewById(rootView, id);
      if (firstNameInput == null) {
        break missingId;
      }

      id = R.id.genderFemaleChip;
      TextView genderFemaleChip = ViewBindings.findChildViewById(rootView, id);
      if (genderFemaleChip == null) {
        break missingId;
      }

      id = R.id.genderMaleChip;
      TextView genderMaleChip = ViewBindings.findChildViewById(rootView, id);
      if (genderMaleChip == null) {
        break missingId;
      }

      id = R.id.gradeSpinner;
      Spinner gradeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (gradeSpinner == null) {
        break missingId;
      }

      id = R.id.lastNameInput;
      EditText lastNameInput = ViewBindings.findChildViewById(rootView, id);
      if (lastNameInput == null) {
        break missingId;
      }

      id = R.id.nationalIdInput;
      EditText nationalIdInput = ViewBindings.findChildViewById(rootView, id);
      if (nationalIdInput == null) {
        break missingId;
      }

      id = R.id.otpInput;
      EditText otpInput = ViewBindings.findChildViewById(rootView, id);
      if (otpInput == null) {
        break missingId;
      }

      // Lookups run in ASCII order of the ID names, so password2Input is checked before
      // passwordInput. When several views are missing, the one reported is the earliest in that
      // order.
      id = R.id.password2Input;
      EditText password2Input = ViewBindings.findChildViewById(rootView, id);
      if (password2Input == null) {
        break missingId;
      }

      id = R.id.passwordInput;
      EditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.phoneInput;
      EditText phoneInput = ViewBindings.findChildViewById(rootView, id);
      if (phoneInput == null) {
        break missingId;
      }

      id = R.id.phoneStage;
      LinearLayout phoneStage = ViewBindings.findChildViewById(rootView, id);
      if (phoneStage == null) {
        break missingId;
      }

      id = R.id.requestOtpButton;
      TextView requestOtpButton = ViewBindings.findChildViewById(rootView, id);
      if (requestOtpButton == null) {
        break missingId;
      }

      id = R.id.resendOtpLink;
      TextView resendOtpLink = ViewBindings.findChildViewById(rootView, id);
      if (resendOtpLink == null) {
        break missingId;
      }

      id = R.id.submitButton;
      TextView submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.termsCheckbox;
      // The result is cast to CheckBox on assignment, so a different widget at this ID throws
      // ClassCastException instead of taking the missing-view path.
      CheckBox termsCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (termsCheckbox == null) {
        break missingId;
      }

      // The ScrollView cast runs only after all eighteen lookups succeed, so a layout with another
      // root type fails here and not at a missing ID.
      return new ActivityRegisterBinding((ScrollView) rootView, detailsStage, errorText,
          fieldSpinner, firstNameInput, genderFemaleChip, genderMaleChip, gradeSpinner,
          lastNameInput, nationalIdInput, otpInput, password2Input, passwordInput, phoneInput,
          phoneStage, requestOtpButton, resendOtpLink, submitButton, termsCheckbox);
    }
    // Example: if both otpInput and termsCheckbox are absent, the block breaks at otpInput, id is
    // R.id.otpInput, and the message names only that view's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
