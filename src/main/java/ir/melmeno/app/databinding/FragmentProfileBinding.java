/*
 * Binds the profile layout, whose root is a SwipeRefreshLayout, to typed fields. These cover
 * account details, password inputs, action buttons and a school type spinner. inflate loads
 * R.layout.fragment_profile and hands the root to bind. bind finds fourteen child views by id in a
 * fixed order, reuses the root as swipeRefresh and calls the private constructor. The first
 * missing id ends binding with a NullPointerException that names it, so an instance always has
 * every field set.
 */
package ir.melmeno.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ir.melmeno.app.R;

public final class FragmentProfileBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final EditText birthDateInput;

  @NonNull
  public final EditText cityInput;

  @NonNull
  public final EditText emailInput;

  /**
   * Declared as TextView, so the view with this id must be a TextView or a subclass, or bind
   * throws ClassCastException at the assignment.
   */
  @NonNull
  public final TextView logoutButton;

  @NonNull
  public final EditText newPassword2Input;

  @NonNull
  public final EditText newPasswordInput;

  @NonNull
  public final EditText oldPasswordInput;

  @NonNull
  public final TextView profileNameText;

  @NonNull
  public final TextView profileNationalIdText;

  @NonNull
  public final TextView profilePhoneText;

  @NonNull
  public final EditText provinceInput;

  @NonNull
  public final TextView saveAccountButton;

  @NonNull
  public final TextView savePasswordButton;

  /**
   * Typed as Spinner, so the view with this id must be a Spinner or a subclass for bind to
   * succeed.
   */
  @NonNull
  public final Spinner schoolTypeSpinner;

  /**
   * Holds the layout root, the same reference that getRoot returns.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  /**
   * Argument order must match the call at the end of bind. Many parameters share a type, so a swap
   * would still compile but would wire the wrong view to a field.
   */
  private FragmentProfileBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull EditText birthDateInput, @NonNull EditText cityInput, @NonNull EditText emailInput,
      @NonNull TextView logoutButton, @NonNull EditText newPassword2Input,
      @NonNull EditText newPasswordInput, @NonNull EditText oldPasswordInput,
      @NonNull TextView profileNameText, @NonNull TextView profileNationalIdText,
      @NonNull TextView profilePhoneText, @NonNull EditText provinceInput,
      @NonNull TextView saveAccountButton, @NonNull TextView savePasswordButton,
      @NonNull Spinner schoolTypeSpinner, @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.birthDateInput = birthDateInput;
    this.cityInput = cityInput;
    this.emailInput = emailInput;
    this.logoutButton = logoutButton;
    this.newPassword2Input = newPassword2Input;
    this.newPasswordInput = newPasswordInput;
    this.oldPasswordInput = oldPasswordInput;
    this.profileNameText = profileNameText;
    this.profileNationalIdText = profileNationalIdText;
    this.profilePhoneText = profilePhoneText;
    this.provinceInput = provinceInput;
    this.saveAccountButton = saveAccountButton;
    this.savePasswordButton = savePasswordButton;
    this.schoolTypeSpinner = schoolTypeSpinner;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attachment; the caller adds getRoot to a container itself if
    // needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout root and not the parent, which bind
    // needs in order to search below it and cast it.
    View root = inflater.inflate(R.layout.fragment_profile, parent, false);
    // A true flag with a null parent cannot be attached, so callers must pass a parent whenever
    // they ask for attachment.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProfileBinding bind(@NonNull View rootView) {
    // Any missing required view breaks out to the error below with its id.
    int id;
    missingId: {
      // Lookups follow this order, so if both birthDateInput and cityInput were absent, the error
      // names only birthDateInput.
      id = R.id.birthDateInput;
      EditText birthDateInput = ViewBindings.findChildViewById(rootView, id);
      if (birthDateInput == null) {
        break missingId;
      }

      id = R.id.cityInput;
      EditText cityInput = ViewBindings.findChildViewById(rootView, id);
      if (cityInput == null) {
        break missingId;
      }

      id = R.id.emailInput;
      EditText emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.logoutButton;
      TextView logoutButton = ViewBindings.findChildViewById(rootView, id);
      if (logoutButton == null) {
        break missingId;
      }

      // newPassword2Input is checked before newPasswordInput; changing this order changes only
      // which id a broken layout reports.
      id = R.id.newPassword2Input;
      EditText newPassword2Input = ViewBindings.findChildViewById(rootView, id);
      if (newPassword2Input == null) {
        break missingId;
      }

      id = R.id.newPasswordInput;
      EditText newPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (newPasswordInput == null) {
        break missingId;
      }

      id = R.id.oldPasswordInput;
      EditText oldPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (oldPasswordInput == null) {
        break missingId;
      }

      id = R.id.profileNameText;
      TextView profileNameText = ViewBindings.findChildViewById(rootView, id);
      if (profileNameText == null) {
        break missingId;
      }

      id = R.id.profileNationalIdText;
      TextView profileNationalIdText = ViewBindings.findChildViewById(rootView, id);
      if (profileNationalIdText == null) {
        break missingId;
      }

      id = R.id.profilePhoneText;
      TextView profilePhoneText = ViewBindings.findChildViewById(rootView, id);
      if (profilePhoneText == null) {
        break missingId;
      }

      id = R.id.provinceInput;
      EditText provinceInput = ViewBindings.findChildViewById(rootView, id);
      if (provinceInput == null) {
        break missingId;
      }

      id = R.id.saveAccountButton;
      TextView saveAccountButton = ViewBindings.findChildViewById(rootView, id);
      if (saveAccountButton == null) {
        break missingId;
      }

      id = R.id.savePasswordButton;
      TextView savePasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (savePasswordButton == null) {
        break missingId;
      }

      id = R.id.schoolTypeSpinner;
      Spinner schoolTypeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (schoolTypeSpinner == null) {
        break missingId;
      }

      // There is no lookup here because the root doubles as the refresh view, so it can never be
      // the missing id.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      // Every argument was checked non-null above. rootView and swipeRefresh both receive the same
      // root object, cast once for each parameter.
      return new FragmentProfileBinding((SwipeRefreshLayout) rootView, birthDateInput, cityInput,
          emailInput, logoutButton, newPassword2Input, newPasswordInput, oldPasswordInput,
          profileNameText, profileNationalIdText, profilePhoneText, provinceInput,
          saveAccountButton, savePasswordButton, schoolTypeSpinner, swipeRefresh);
    }
    // Only the id assigned last before the break reaches here. For example, R.id.emailInput is
    // reported if the first two lookups passed and the third failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
