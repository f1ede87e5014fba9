/*
 * Binds the chat screen layout to typed fields. inflate loads R.layout.fragment_chat and hands its
 * root to bind. bind looks up twelve child views by id and passes them, with the root, to the
 * private constructor. Because bind is the only path to the constructor, an instance exists only
 * when every field refers to a view. A missing child view stops binding with a
 * NullPointerException that names the first absent id, and a root that is not a LinearLayout fails
 * at the cast.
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

public final class FragmentChatBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView attachButton;

  @NonNull
  public final ImageView callButton;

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

  @NonNull
  public final TextView sendButton;

  /**
   * Only bind calls this, after every lookup has succeeded, so all arguments are already known to
   * be non-null views.
   */
  private FragmentChatBinding(@NonNull LinearLayout rootView, @NonNull ImageView attachButton,
      @NonNull ImageView callButton, @NonNull ImageView chatAvatarImage,
      @NonNull TextView chatAvatarText, @NonNull TextView chatEmptyText,
      @NonNull TextView chatNameText, @NonNull TextView chatStatusText,
      @NonNull EditText messageInput, @NonNull LinearLayout messagesContainer,
      @NonNull ScrollView messagesScroll, @NonNull ImageView micButton,
      @NonNull TextView sendButton) {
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
  public static FragmentChatBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attachment, so the root gets no layout params from a container and
    // the caller must add getRoot to a view tree itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout params for the root from it.
    // Attachment is left to the step below, so the returned view is the layout root itself, which
    // bind needs.
    View root = inflater.inflate(R.layout.fragment_chat, parent, false);
    // With attachToParent true the root is added by hand, so this path needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs right after inflation, so a layout that lacks any required id fails here and
    // not later.
    return bind(root);
  }

  @NonNull
  public static FragmentChatBinding bind(@NonNull View rootView) {
    // Any missing required view breaks out to the error below with its id.
    int id;
    // Lookups run in this fixed order, so when several views are missing only the first is
    // reported: with both attachButton and sendButton absent, the error names attachButton.
    missingId: {
      id = R.id.attachButton;
      // findChildViewById returns null when no view under rootView has this id. The result is
      // assigned to the declared widget type, so a view of another class under this id throws
      // ClassCastException.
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

      // Reaching this line means all twelve lookups returned views. The cast requires the layout
      // root itself to be a LinearLayout.
      return new FragmentChatBinding((LinearLayout) rootView, attachButton, callButton,
          chatAvatarImage, chatAvatarText, chatEmptyText, chatNameText, chatStatusText, messageInput,
          messagesContainer, messagesScroll, micButton, sendButton);
    }
    // getResourceName turns the numeric id into its full package:type/entry resource name, so the
    // message shows a readable name and not a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
