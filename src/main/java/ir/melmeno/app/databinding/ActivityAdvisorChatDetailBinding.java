/*
 * Binds the activity_advisor_chat_detail layout, rooted in a LinearLayout, to typed final fields:
 * four ImageViews, five TextViews, an EditText, a LinearLayout and a ScrollView. inflate builds
 * the tree and passes its root to bind. bind looks up these twelve children by id in a fixed
 * order, throws for the first one absent, and otherwise hands all of them to the private
 * constructor.
 */
package ir.melmeno.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ir.melmeno.app.R;

public final class ActivityAdvisorChatDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The binding only holds views; it sets no listeners, text or images on any of them, so that
   * work belongs to the caller.
   */
  @NonNull
  public final ImageView attachButton;

  @NonNull
  public final ImageView callButton;

  /**
   * chatAvatarImage and chatAvatarText are both required, so the layout must contain each even if
   * a caller shows only one.
   */
  @NonNull
  public final ImageView chatAvatarImage;

  @NonNull
  public final TextView chatAvatarText;

  @NonNull
  public final TextView chatEmptyText;

  @NonNull
  public final TextView chatNameText;

  @NonNull
  public final TextView chatStatusText;

  @NonNull
  public final EditText messageInput;

  @NonNull
  public final LinearLayout messagesContainer;

  @NonNull
  public final ScrollView messagesScroll;

  @NonNull
  public final ImageView micButton;

  /**
   * sendButton is a TextView while attachButton, micButton and callButton are ImageViews. Changing
   * one of these types means changing the field, the constructor parameter and the bind lookup
   * together.
   */
  @NonNull
  public final TextView sendButton;

  private ActivityAdvisorChatDetailBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView attachButton, @NonNull ImageView callButton,
      @NonNull ImageView chatAvatarImage, @NonNull TextView chatAvatarText,
      @NonNull TextView chatEmptyText, @NonNull TextView chatNameText,
      @NonNull TextView chatStatusText, @NonNull EditText messageInput,
      @NonNull LinearLayout messagesContainer, @NonNull ScrollView messagesScroll,
      @NonNull ImageView micButton, @NonNull TextView sendButton) {
    this.rootView = rootView;
    this.attachButton = attachButton;
    this.callButton = callButton;
    this.chatAvatarImage = chatAvatarImage;
    this.chatAvatarText = chatAvatarText;
    this.chatEmptyText = chatEmptyText;
    this.chatNameText = chatNameText;
    this.chatStatusText = chatStatusText;
    this.messageInput = messageInput;
    this.messagesContainer = messagesContainer;
    this.messagesScroll = messagesScroll;
    this.micButton = micButton;
    this.sendButton = sendButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAdvisorChatDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root detached and without any parent's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAdvisorChatDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind receives the inflated LinearLayout rather than the parent.
    // A true attachToParent relies on a non-null parent for the addView call.
    View root = inflater.inflate(R.layout.activity_advisor_chat_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAdvisorChatDetailBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The order decides the reported id: if callButton and micButton are both absent, the block
      // exits at callButton and micButton is never checked. A view found under an id but of
      // another class fails the implicit cast with ClassCastException.
      id = R.id.attachButton;
      ImageView attachButton = ViewBindings.findChildViewById(rootView, id);
      if (attachButton == null) {
        break missingId;
      }

      id = R.id.callButton;
      ImageView callButton = ViewBindings.findChildViewById(rootView, id);
      if (callButton == null) {
        break missingId;
      }

      id = R.id.chatAvatarImage;
      ImageView chatAvatarImage = ViewBindings.findChildViewById(rootView, id);
      if (chatAvatarImage == null) {
        break missingId;
      }

      id = R.id.chatAvatarText;
      TextView chatAvatarText = ViewBindings.findChildViewById(rootView, id);
      if (chatAvatarText == null) {
        break missingId;
      }

      id = R.id.chatEmptyText;
      TextView chatEmptyText = ViewBindings.findChildViewById(rootView, id);
      if (chatEmptyText == null) {
        break missingId;
      }

      id = R.id.chatNameText;
      TextView chatNameText = ViewBindings.findChildViewById(rootView, id);
      if (chatNameText == null) {
        break missingId;
      }

      id = R.id.chatStatusText;
      TextView chatStatusText = ViewBindings.findChildViewById(rootView, id);
      if (chatStatusText == null) {
        break missingId;
      }

      // messageInput is the only EditText here; the binding reads nothing from it.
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

      id = R.id.micButton;
      ImageView micButton = ViewBindings.findChildViewById(rootView, id);
      if (micButton == null) {
        break missingId;
      }

      id = R.id.sendButton;
      TextView sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      // Reached only after all twelve lookups succeed; the cast then requires the layout root to
      // be a LinearLayout, or ClassCastException follows.
      return new ActivityAdvisorChatDetailBinding((LinearLayout) rootView, attachButton, callButton,
          chatAvatarImage, chatAvatarText, chatEmptyText, chatNameText, chatStatusText, messageInput,
          messagesContainer, messagesScroll, micButton, sendButton);
    }
    // getResourceName yields package:type/entry, so the message reads like "Missing required view
    // with ID: ir.melmeno.app:id/callButton".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
