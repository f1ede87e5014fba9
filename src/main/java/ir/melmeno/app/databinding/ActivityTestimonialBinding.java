/*
 * Turns the activity_testimonial layout into typed references: a ScrollView root holding a
 * description text, a form container, a message input, a state-message text and a submit button.
 * Both inflate overloads end in bind, which checks the five children in ID name order and only
 * then calls the private constructor, so every field is non-null. The class holds references only
 * and sets no text or visibility on them.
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

public final class ActivityTestimonialBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView descText;

  @NonNull
  public final LinearLayout formContainer;

  @NonNull
  public final EditText messageInput;

  @NonNull
  public final TextView stateMessageText;

  @NonNull
  public final TextView submitButton;

  private ActivityTestimonialBinding(@NonNull ScrollView rootView, @NonNull TextView descText,
      @NonNull LinearLayout formContainer, @NonNull EditText messageInput,
      @NonNull TextView stateMessageText, @NonNull TextView submitButton) {
    this.rootView = rootView;
    this.descText = descText;
    this.formContainer = formContainer;
    this.messageInput = messageInput;
    this.stateMessageText = stateMessageText;
    this.submitButton = submitButton;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTestimonialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTestimonialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the flag below decides. A parent passed here only supplies
    // layout params, and a true flag with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_testimonial, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTestimonialBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // Each step sets id first, so when a lookup is null the break carries that ID out of the
    // block.
    missingId: {
      id = R.id.descText;
      TextView descText = ViewBindings.findChildViewById(rootView, id);
      if (descText == null) {
        break missingId;
      }

      id = R.id.formContainer;
      LinearLayout formContainer = ViewBindings.findChildViewById(rootView, id);
      if (formContainer == null) {
        break missingId;
      }

      id = R.id.messageInput;
      // Assigning to EditText casts the result, so another widget class at this ID throws
      // ClassCastException rather than a missing-view error.
      EditText messageInput = ViewBindings.findChildViewById(rootView, id);
      if (messageInput == null) {
        break missingId;
      }

      id = R.id.stateMessageText;
      TextView stateMessageText = ViewBindings.findChildViewById(rootView, id);
      if (stateMessageText == null) {
        break missingId;
      }

      id = R.id.submitButton;
      TextView submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      // Reached only with all five children found; the ScrollView cast then fails with
      // ClassCastException if the root is another type.
      return new ActivityTestimonialBinding((ScrollView) rootView, descText, formContainer,
          messageInput, stateMessageText, submitButton);
    }
    // Example: with descText present and formContainer missing, id is R.id.formContainer and the
    // exception names it; messageInput and later views go unchecked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
