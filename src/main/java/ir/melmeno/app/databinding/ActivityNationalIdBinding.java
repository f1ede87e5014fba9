/*
 * Holds typed references to the views of the activity_national_id layout: a ScrollView root with
 * an ID input field, an error text and a submit control typed as TextView. bind looks up the three
 * children in order and throws if one is missing. Both inflate overloads route through it, so
 * every instance has all three views.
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

public final class ActivityNationalIdBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final EditText nationalIdInput;

  @NonNull
  public final TextView submitButton;

  private ActivityNationalIdBinding(@NonNull ScrollView rootView, @NonNull TextView errorText,
      @NonNull EditText nationalIdInput, @NonNull TextView submitButton) {
    this.rootView = rootView;
    this.errorText = errorText;
    this.nationalIdInput = nationalIdInput;
    this.submitButton = submitButton;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNationalIdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNationalIdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params here; attaching is done by addView when requested,
    // which then needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_national_id, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNationalIdBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing child view.
    int id;
    // Each lookup first records its ID in id, so leaving the block early reports that view; if
    // errorText and submitButton were both absent, errorText is named.
    missingId: {
      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.nationalIdInput;
      EditText nationalIdInput = ViewBindings.findChildViewById(rootView, id);
      if (nationalIdInput == null) {
        break missingId;
      }

      id = R.id.submitButton;
      TextView submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      return new ActivityNationalIdBinding((ScrollView) rootView, errorText, nationalIdInput,
          submitButton);
    }
    // Turns the numeric ID into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
