/*
 * Wraps the advisor profile layout into typed references for an avatar, several text fields,
 * reserve and waitlist controls, a review input with its submit control, and a reviews list. The
 * inflate methods build the tree and pass it to bind. bind looks up eleven children by id in
 * declaration order and treats the root as the refresh container. The private constructor stores
 * all twelve references, so getRoot and swipeRefresh return the same object. A single absent child
 * prevents any binding from being made.
 */
package ir.melmeno.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ir.melmeno.app.R;

public final class ActivityAdvisorProfileBinding implements ViewBinding {
  /**
   * Top of the tree returned by getRoot, and the same object as swipeRefresh.
   */
  @NonNull
  private final SwipeRefreshLayout rootView;

  /**
   * An ImageView, so bind needs a view of that class or a subclass under this id.
   */
  @NonNull
  public final ImageView avatarImage;

  @NonNull
  public final TextView bioText;

  @NonNull
  public final TextView fieldText;

  @NonNull
  public final TextView konkurText;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView reserveButton;

  /**
   * The only editable field in the binding; the submit control next to it is typed as a plain
   * TextView.
   */
  @NonNull
  public final EditText reviewInput;

  @NonNull
  public final TextView reviewSubmitButton;

  /**
   * A LinearLayout, so the view with this id must be of that class or a subclass.
   */
  @NonNull
  public final LinearLayout reviewsContainer;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView waitlistButton;

  @NonNull
  public final TextView workFieldText;

  private ActivityAdvisorProfileBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull ImageView avatarImage, @NonNull TextView bioText, @NonNull TextView fieldText,
      @NonNull TextView konkurText, @NonNull TextView nameText, @NonNull TextView reserveButton,
      @NonNull EditText reviewInput, @NonNull TextView reviewSubmitButton,
      @NonNull LinearLayout reviewsContainer, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull TextView waitlistButton, @NonNull TextView workFieldText) {
    this.rootView = rootView;
    this.avatarImage = avatarImage;
    this.bioText = bioText;
    this.fieldText = fieldText;
    this.konkurText = konkurText;
    this.nameText = nameText;
    this.reserveButton = reserveButton;
    this.reviewInput = reviewInput;
    this.reviewSubmitButton = reviewSubmitButton;
    this.reviewsContainer = reviewsContainer;
    this.swipeRefresh = swipeRefresh;
    this.waitlistButton = waitlistButton;
    this.workFieldText = workFieldText;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAdvisorProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout parameters from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAdvisorProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so a given parent only supplies layout parameters; with attachToParent
    // true, a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_advisor_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAdvisorProfileBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // The lookups stop at the first absent view; for example, if nameText and reviewInput are both
    // missing, only nameText is reported because it comes earlier.
    missingId: {
      id = R.id.avatarImage;
      ImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = R.id.bioText;
      TextView bioText = ViewBindings.findChildViewById(rootView, id);
      if (bioText == null) {
        break missingId;
      }

      id = R.id.fieldText;
      TextView fieldText = ViewBindings.findChildViewById(rootView, id);
      if (fieldText == null) {
        break missingId;
      }

      id = R.id.konkurText;
      TextView konkurText = ViewBindings.findChildViewById(rootView, id);
      if (konkurText == null) {
        break missingId;
      }

      id = R.id.nameText;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.reserveButton;
      TextView reserveButton = ViewBindings.findChildViewById(rootView, id);
      if (reserveButton == null) {
        break missingId;
      }

      id = R.id.reviewInput;
      EditText reviewInput = ViewBindings.findChildViewById(rootView, id);
      if (reviewInput == null) {
        break missingId;
      }

      id = R.id.reviewSubmitButton;
      TextView reviewSubmitButton = ViewBindings.findChildViewById(rootView, id);
      if (reviewSubmitButton == null) {
        break missingId;
      }

      id = R.id.reviewsContainer;
      LinearLayout reviewsContainer = ViewBindings.findChildViewById(rootView, id);
      if (reviewsContainer == null) {
        break missingId;
      }

      // The root cast sits between lookups, so a root that is not a SwipeRefreshLayout throws
      // ClassCastException here, before waitlistButton or workFieldText is checked; in that case a
      // missing one of those two is never reported.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      // These two lookups run only after the root cast has succeeded.
      id = R.id.waitlistButton;
      TextView waitlistButton = ViewBindings.findChildViewById(rootView, id);
      if (waitlistButton == null) {
        break missingId;
      }

      id = R.id.workFieldText;
      TextView workFieldText = ViewBindings.findChildViewById(rootView, id);
      if (workFieldText == null) {
        break missingId;
      }

      // Every lookup has succeeded by now, and the root is cast again for the constructor's first
      // argument.
      return new ActivityAdvisorProfileBinding((SwipeRefreshLayout) rootView, avatarImage, bioText,
          fieldText, konkurText, nameText, reserveButton, reviewInput, reviewSubmitButton,
          reviewsContainer, swipeRefresh, waitlistButton, workFieldText);
    }
    // The name has the form package:type/entry, for example "ir.melmeno.app:id/waitlistButton".
    String missingId = rootView.getResources().getResourceName(id);
    // Callers receive a NullPointerException naming the first view in check order that could not
    // be found.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
