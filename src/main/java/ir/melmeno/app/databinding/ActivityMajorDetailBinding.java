/*
 * Holds typed references to the views of the activity_major_detail layout, whose ScrollView root
 * holds a cover image, title, badge and description texts, a gallery container with its title, and
 * two call-to-action TextViews. The inflate overloads inflate the layout and pass its root to
 * bind. bind finds the nine children by ID in a fixed order and builds the binding only when every
 * one is present. Nothing is mutable after construction.
 */
package ir.melmeno.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ir.melmeno.app.R;

public final class ActivityMajorDetailBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView coverImage;

  /**
   * Declared as TextView, so the layout may use a TextView or any subclass of it here; a view of
   * an unrelated type fails the cast in bind.
   */
  @NonNull
  public final TextView ctaButton;

  @NonNull
  public final TextView ctaText;

  @NonNull
  public final TextView descText;

  @NonNull
  public final TextView fieldBadgeText;

  /**
   * Only the container is bound; views added to it later are not tracked by this binding.
   */
  @NonNull
  public final LinearLayout galleryContainer;

  @NonNull
  public final TextView galleryTitle;

  @NonNull
  public final TextView longDescText;

  @NonNull
  public final TextView titleText;

  private ActivityMajorDetailBinding(@NonNull ScrollView rootView, @NonNull ImageView coverImage,
      @NonNull TextView ctaButton, @NonNull TextView ctaText, @NonNull TextView descText,
      @NonNull TextView fieldBadgeText, @NonNull LinearLayout galleryContainer,
      @NonNull TextView galleryTitle, @NonNull TextView longDescText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.coverImage = coverImage;
    this.ctaButton = ctaButton;
    this.ctaText = ctaText;
    this.descText = descText;
    this.fieldBadgeText = fieldBadgeText;
    this.galleryContainer = galleryContainer;
    this.galleryTitle = galleryTitle;
    this.longDescText = longDescText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMajorDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMajorDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout params derived from parent.
    // Attachment, if asked for, is the separate addView call, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_major_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMajorDetailBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing child view.
    int id;
    // id is updated before each lookup so the code after the block can name the missing view. The
    // checks run in alphabetical ID order, which decides which view is reported when several are
    // absent.
    missingId: {
      id = R.id.coverImage;
      ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = R.id.ctaButton;
      TextView ctaButton = ViewBindings.findChildViewById(rootView, id);
      if (ctaButton == null) {
        break missingId;
      }

      id = R.id.ctaText;
      TextView ctaText = ViewBindings.findChildViewById(rootView, id);
      if (ctaText == null) {
        break missingId;
      }

      id = R.id.descText;
      TextView descText = ViewBindings.findChildViewById(rootView, id);
      if (descText == null) {
        break missingId;
      }

      id = R.id.fieldBadgeText;
      TextView fieldBadgeText = ViewBindings.findChildViewById(rootView, id);
      if (fieldBadgeText == null) {
        break missingId;
      }

      id = R.id.galleryContainer;
      LinearLayout galleryContainer = ViewBindings.findChildViewById(rootView, id);
      if (galleryContainer == null) {
        break missingId;
      }

      id = R.id.galleryTitle;
      TextView galleryTitle = ViewBindings.findChildViewById(rootView, id);
      if (galleryTitle == null) {
        break missingId;
      }

      id = R.id.longDescText;
      TextView longDescText = ViewBindings.findChildViewById(rootView, id);
      if (longDescText == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root is cast to ScrollView only after all nine lookups pass, so a root of another type
      // surfaces as ClassCastException, not as the missing-view error.
      return new ActivityMajorDetailBinding((ScrollView) rootView, coverImage, ctaButton, ctaText,
          descText, fieldBadgeText, galleryContainer, galleryTitle, longDescText, titleText);
    }
    // Converts the failing ID to its resource name, so the NullPointerException message shows, for
    // example, ir.melmeno.app:id/titleText instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
