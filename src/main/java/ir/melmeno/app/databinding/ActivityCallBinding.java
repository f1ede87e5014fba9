/*
 * Binds the call screen to typed fields under a LinearLayout root: five text views for name,
 * avatar, status and timer, three text-view buttons, two image buttons and two action-row
 * containers. Both inflate overloads hand the new tree to bind. Bind checks all eleven ids in
 * field order and returns a binding only if each is found. No field other than the private root
 * refers to the root view.
 */
package ir.melmeno.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ir.melmeno.app.R;

public final class ActivityCallBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView acceptButton;

  /**
   * One of two LinearLayout rows; the other is incomingActionsRow. Both are bound as containers,
   * so callers can work on a whole row at once.
   */
  @NonNull
  public final LinearLayout activeActionsRow;

  @NonNull
  public final TextView callAvatarText;

  @NonNull
  public final TextView callNameText;

  @NonNull
  public final TextView callStatusText;

  @NonNull
  public final TextView callTimerText;

  @NonNull
  public final TextView declineButton;

  @NonNull
  public final TextView hangupButton;

  @NonNull
  public final LinearLayout incomingActionsRow;

  /**
   * muteButton and speakerButton are ImageViews, while acceptButton, declineButton and
   * hangupButton are TextViews; code that sets text or images must match these types.
   */
  @NonNull
  public final ImageView muteButton;

  @NonNull
  public final ImageView speakerButton;

  /**
   * Private and positional. bind supplies the twelve views in exactly this order, root first, and
   * several neighbouring parameters share a type.
   */
  private ActivityCallBinding(@NonNull LinearLayout rootView, @NonNull TextView acceptButton,
      @NonNull LinearLayout activeActionsRow, @NonNull TextView callAvatarText,
      @NonNull TextView callNameText, @NonNull TextView callStatusText,
      @NonNull TextView callTimerText, @NonNull TextView declineButton,
      @NonNull TextView hangupButton, @NonNull LinearLayout incomingActionsRow,
      @NonNull ImageView muteButton, @NonNull ImageView speakerButton) {
    this.rootView = rootView;
    this.acceptButton = acceptButton;
    this.activeActionsRow = activeActionsRow;
    this.callAvatarText = callAvatarText;
    this.callNameText = callNameText;
    this.callStatusText = callStatusText;
    this.callTimerText = callTimerText;
    this.declineButton = declineButton;
    this.hangupButton = hangupButton;
    this.incomingActionsRow = incomingActionsRow;
    this.muteButton = muteButton;
    this.speakerButton = speakerButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only informs the layout parameters during inflation. attachToParent true then adds
   * the root by hand, so a null parent is not allowed in that case.
   */
  @NonNull
  public static ActivityCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_call, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCallBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the error.
    int id;
    // Lookups stop at the first null. For example, a tree missing only muteButton and
    // speakerButton fails naming muteButton, and the speakerButton lookup is never made.
    missingId: {
      id = R.id.acceptButton;
      TextView acceptButton = ViewBindings.findChildViewById(rootView, id);
      if (acceptButton == null) {
        break missingId;
      }

      id = R.id.activeActionsRow;
      LinearLayout activeActionsRow = ViewBindings.findChildViewById(rootView, id);
      if (activeActionsRow == null) {
        break missingId;
      }

      id = R.id.callAvatarText;
      TextView callAvatarText = ViewBindings.findChildViewById(rootView, id);
      if (callAvatarText == null) {
        break missingId;
      }

      id = R.id.callNameText;
      TextView callNameText = ViewBindings.findChildViewById(rootView, id);
      if (callNameText == null) {
        break missingId;
      }

      id = R.id.callStatusText;
      TextView callStatusText = ViewBindings.findChildViewById(rootView, id);
      if (callStatusText == null) {
        break missingId;
      }

      id = R.id.callTimerText;
      TextView callTimerText = ViewBindings.findChildViewById(rootView, id);
      if (callTimerText == null) {
        break missingId;
      }

      id = R.id.declineButton;
      TextView declineButton = ViewBindings.findChildViewById(rootView, id);
      if (declineButton == null) {
        break missingId;
      }

      id = R.id.hangupButton;
      TextView hangupButton = ViewBindings.findChildViewById(rootView, id);
      if (hangupButton == null) {
        break missingId;
      }

      id = R.id.incomingActionsRow;
      LinearLayout incomingActionsRow = ViewBindings.findChildViewById(rootView, id);
      if (incomingActionsRow == null) {
        break missingId;
      }

      id = R.id.muteButton;
      ImageView muteButton = ViewBindings.findChildViewById(rootView, id);
      if (muteButton == null) {
        break missingId;
      }

      id = R.id.speakerButton;
      ImageView speakerButton = ViewBindings.findChildViewById(rootView, id);
      if (speakerButton == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all eleven lookups succeed, so a wrong root
      // type surfaces as ClassCastException only when every id is present.
      return new ActivityCallBinding((LinearLayout) rootView, acceptButton, activeActionsRow,
          callAvatarText, callNameText, callStatusText, callTimerText, declineButton, hangupButton,
          incomingActionsRow, muteButton, speakerButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message joins the fixed prefix with the resource name found from the last id that was
    // tried.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
