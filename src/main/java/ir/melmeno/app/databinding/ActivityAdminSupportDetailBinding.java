/*
 * Binds the views of the activity_admin_support_detail layout, whose root is a LinearLayout, to
 * typed final fields so callers skip repeated lookups. Either inflate overload builds the view
 * tree and hands its root to bind. bind looks up eight required children by id in a fixed order,
 * throws for the first one absent, and otherwise passes all of them to the private constructor, so
 * every instance holds non-null views of one tree.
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

public final class ActivityAdminSupportDetailBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot, which narrows the interface's View return type to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView chatAvatarText;

  @NonNull
  public final TextView chatMetaText;

  @NonNull
  public final TextView chatNameText;

  @NonNull
  public final EditText messageInput;

  @NonNull
  public final LinearLayout messagesContainer;

  @NonNull
  public final ScrollView messagesScroll;

  @NonNull
  public final TextView sendButton;

  @NonNull
  public final TextView toggleStatusButton;

  private ActivityAdminSupportDetailBinding(@NonNull LinearLayout rootView,
      @NonNull TextView chatAvatarText, @NonNull TextView chatMetaText,
      @NonNull TextView chatNameText, @NonNull EditText messageInput,
      @NonNull LinearLayout messagesContainer, @NonNull ScrollView messagesScroll,
      @NonNull TextView sendButton, @NonNull TextView toggleStatusButton) {
    this.rootView = rootView;
    this.chatAvatarText = chatAvatarText;
    this.chatMetaText = chatMetaText;
    this.chatNameText = chatNameText;
    this.messageInput = messageInput;
    this.messagesContainer = messagesContainer;
    this.messagesScroll = messagesScroll;
    this.sendButton = sendButton;
    this.toggleStatusButton = toggleStatusButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAdminSupportDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root detached and built without any parent's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAdminSupportDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching, so the parent only supplies layout params and
    // bind still receives the inflated root rather than the parent. A true attachToParent
    // therefore needs a non-null parent for the addView call below.
    View root = inflater.inflate(R.layout.activity_admin_support_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAdminSupportDetailBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The lookup order decides which id is reported: if both chatMetaText and sendButton are
      // absent, the block exits at chatMetaText and never checks sendButton. A view with this id
      // but another class fails the implicit cast with ClassCastException.
      id = R.id.chatAvatarText;
      TextView chatAvatarText = ViewBindings.findChildViewById(rootView, id);
      if (chatAvatarText == null) {
        break missingId;
      }

      id = R.id.chatMetaText;
      TextView chatMetaText = ViewBindings.findChildViewById(rootView, id);
      if (chatMetaText == null) {
        break missingId;
      }

      id = R.id.chatNameText;
      TextView chatNameText = ViewBindings.findChildViewById(rootView, id);
      if (chatNameText == null) {
        break missingId;
      }

      id = R.id.messageInput;
      EditText messageInput = ViewBindings.findChildViewById(rootView, id);
      if (messageInput == null) {
        break missingId;
      }

      id = R.id.messagesContainer;
      LinearLayout messagesContainer = ViewBindings.findChildViewById(rootView, id);
      if (messagesContainer == null) {
        break missingId;
      }

      id = R.id.messagesScroll;
      ScrollView messagesScroll = ViewBindings.findChildViewById(rootView, id);
      if (messagesScroll == null) {
        break missingId;
      }

      id = R.id.sendButton;
      TextView sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      id = R.id.toggleStatusButton;
      TextView toggleStatusButton = ViewBindings.findChildViewById(rootView, id);
      if (toggleStatusButton == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeed; the cast then requires the layout root to be
      // a LinearLayout.
      return new ActivityAdminSupportDetailBinding((LinearLayout) rootView, chatAvatarText,
          chatMetaText, chatNameText, messageInput, messagesContainer, messagesScroll, sendButton,
          toggleStatusButton);
    }
    // getResourceName gives the package:type/entry form, so the message reads like "Missing
    // required view with ID: ir.melmeno.app:id/chatMetaText".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
