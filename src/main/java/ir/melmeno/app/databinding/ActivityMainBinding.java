/*
 * Holds typed references to the views of the activity_main layout: a FrameLayout root with a
 * fragment container, a GlassBarLayout tab bar and five navigation entries, each made of a
 * LinearLayout, an ImageView and a TextView. Both inflate overloads inflate the layout and hand
 * the root to bind. bind looks up every required child by ID and only then calls the private
 * constructor, so a constructed instance never holds a null view. All fields are final and set
 * once, so the binding is a fixed snapshot of the inflated tree.
 */
package ir.melmeno.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ir.melmeno.app.R;
import ir.melmeno.app.ui.widget.GlassBarLayout;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Kept private and typed as FrameLayout; getRoot exposes it, and bind gets it by casting the
   * view it was given rather than by an ID lookup.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  /**
   * The five navigation entries share one pattern: a LinearLayout container plus icon and label
   * fields, each found separately by its own ID, so renaming one ID in the layout breaks only that
   * lookup.
   */
  @NonNull
  public final LinearLayout navChat;

  @NonNull
  public final ImageView navChatIcon;

  @NonNull
  public final TextView navChatText;

  @NonNull
  public final LinearLayout navHome;

  @NonNull
  public final ImageView navHomeIcon;

  @NonNull
  public final TextView navHomeText;

  @NonNull
  public final LinearLayout navPomodoro;

  @NonNull
  public final ImageView navPomodoroIcon;

  @NonNull
  public final TextView navPomodoroText;

  @NonNull
  public final LinearLayout navProfile;

  @NonNull
  public final ImageView navProfileIcon;

  @NonNull
  public final TextView navProfileText;

  @NonNull
  public final LinearLayout navSchedule;

  @NonNull
  public final ImageView navScheduleIcon;

  @NonNull
  public final TextView navScheduleText;

  /**
   * Declared with the app's own GlassBarLayout type, so the assignment in bind casts the found
   * view to it; a view with this ID but another type fails that cast instead of returning null.
   */
  @NonNull
  public final GlassBarLayout tabBar;

  private ActivityMainBinding(@NonNull FrameLayout rootView,
      @NonNull FragmentContainerView fragmentContainer, @NonNull LinearLayout navChat,
      @NonNull ImageView navChatIcon, @NonNull TextView navChatText, @NonNull LinearLayout navHome,
      @NonNull ImageView navHomeIcon, @NonNull TextView navHomeText,
      @NonNull LinearLayout navPomodoro, @NonNull ImageView navPomodoroIcon,
      @NonNull TextView navPomodoroText, @NonNull LinearLayout navProfile,
      @NonNull ImageView navProfileIcon, @NonNull TextView navProfileText,
      @NonNull LinearLayout navSchedule, @NonNull ImageView navScheduleIcon,
      @NonNull TextView navScheduleText, @NonNull GlassBarLayout tabBar) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.navChat = navChat;
    this.navChatIcon = navChatIcon;
    this.navChatText = navChatText;
    this.navHome = navHome;
    this.navHomeIcon = navHomeIcon;
    this.navHomeText = navHomeText;
    this.navPomodoro = navPomodoro;
    this.navPomodoroIcon = navPomodoroIcon;
    this.navPomodoroText = navPomodoroText;
    this.navProfile = navProfile;
    this.navProfileIcon = navProfileIcon;
    this.navProfileText = navProfileText;
    this.navSchedule = navSchedule;
    this.navScheduleIcon = navScheduleIcon;
    this.navScheduleText = navScheduleText;
    this.tabBar = tabBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for a detached tree: with no parent the root gets no layout params from a container,
   * and nothing is attached.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params for the root
    // from parent, while leaving the attach step to the explicit addView below.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first missing ID; a root that is not a FrameLayout
   * fails the final cast with ClassCastException instead.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing child view.
    int id;
    // Each step stores its ID in id before looking it up, so a break leaves id on the view that
    // was not found; if navHome and tabBar were both missing, only navHome is reported because it
    // is checked first.
    missingId: {
      id = R.id.fragmentContainer;
      // findChildViewById searches only below rootView, not rootView itself, and returns null when
      // rootView is not a ViewGroup, which would make this first lookup fail.
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.navChat;
      LinearLayout navChat = ViewBindings.findChildViewById(rootView, id);
      if (navChat == null) {
        break missingId;
      }

      id = R.id.navChatIcon;
      ImageView navChatIcon = ViewBindings.findChildViewById(rootView, id);
      if (navChatIcon == null) {
        break missingId;
      }

      id = R.id.navChatText;
      TextView navChatText = ViewBindings.findChildViewById(rootView, id);
      if (navChatText == null) {
        break missingId;
      }

      id = R.id.navHome;
      LinearLayout navHome = ViewBindings.findChildViewById(rootView, id);
      if (navHome == null) {
        break missingId;
      }

      id = R.id.navHomeIcon;
      ImageView navHomeIcon = ViewBindings.findChildViewById(rootView, id);
      if (navHomeIcon == null) {
        break missingId;
      }

      id = R.id.navHomeText;
      TextView navHomeText = ViewBindings.findChildViewById(rootView, id);
      if (navHomeText == null) {
        break missingId;
      }

      id = R.id.navPomodoro;
      LinearLayout navPomodoro = ViewBindings.findChildViewById(rootView, id);
      if (navPomodoro == null) {
        break missingId;
      }

      id = R.id.navPomodoroIcon;
      ImageView navPomodoroIcon = ViewBindings.findChildViewById(rootView, id);
      if (navPomodoroIcon == null) {
        break missingId;
      }

      id = R.id.navPomodoroText;
      TextView navPomodoroText = ViewBindings.findChildViewById(rootView, id);
      if (navPomodoroText == null) {
        break missingId;
      }

      id = R.id.navProfile;
      LinearLayout navProfile = ViewBindings.findChildViewById(rootView, id);
      if (navProfile == null) {
        break missingId;
      }

      id = R.id.navProfileIcon;
      ImageView navProfileIcon = ViewBindings.findChildViewById(rootView, id);
      if (navProfileIcon == null) {
        break missingId;
      }

      id = R.id.navProfileText;
      TextView navProfileText = ViewBindings.findChildViewById(rootView, id);
      if (navProfileText == null) {
        break missingId;
      }

      id = R.id.navSchedule;
      LinearLayout navSchedule = ViewBindings.findChildViewById(rootView, id);
      if (navSchedule == null) {
        break missingId;
      }

      id = R.id.navScheduleIcon;
      ImageView navScheduleIcon = ViewBindings.findChildViewById(rootView, id);
      if (navScheduleIcon == null) {
        break missingId;
      }

      id = R.id.navScheduleText;
      TextView navScheduleText = ViewBindings.findChildViewById(rootView, id);
      if (navScheduleText == null) {
        break missingId;
      }

      id = R.id.tabBar;
      GlassBarLayout tabBar = ViewBindings.findChildViewById(rootView, id);
      if (tabBar == null) {
        break missingId;
      }

      // Reached only after all seventeen lookups succeed; the root's type is not checked until
      // this cast.
      return new ActivityMainBinding((FrameLayout) rootView, fragmentContainer, navChat, navChatIcon,
          navChatText, navHome, navHomeIcon, navHomeText, navPomodoro, navPomodoroIcon,
          navPomodoroText, navProfile, navProfileIcon, navProfileText, navSchedule, navScheduleIcon,
          navScheduleText, tabBar);
    }
    // getResourceName turns the numeric ID into its package:type/name form for the message, for
    // example ir.melmeno.app:id/navChat.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
