/*
 * Turns the activity_rank_estimate layout into typed references: a ScrollView root and fourteen
 * required children. These are three calc buttons, a call-to-action button, two result texts with
 * their subject containers, a rank result box with its range and sub texts, and three tab views.
 * Both inflate overloads end in bind, and a root inflated elsewhere can go to bind directly. bind
 * resolves every child under the root before it calls the private constructor, so an instance
 * never holds a null view. The references are final, so one binding serves one inflated tree for
 * its whole life.
 */
package ir.melmeno.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ir.melmeno.app.R;

public final class ActivityRankEstimateBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView calcFinalButton;

  @NonNull
  public final TextView calcKonkurButton;

  @NonNull
  public final TextView calcRankButton;

  @NonNull
  public final TextView ctaButton;

  @NonNull
  public final TextView finalResultText;

  @NonNull
  public final LinearLayout finalSubjectsContainer;

  @NonNull
  public final TextView konkurResultText;

  @NonNull
  public final LinearLayout konkurSubjectsContainer;

  @NonNull
  public final TextView rankRangeText;

  @NonNull
  public final LinearLayout rankResultBox;

  @NonNull
  public final TextView rankSubText;

  @NonNull
  public final TextView tabExperimental;

  @NonNull
  public final TextView tabHumanities;

  @NonNull
  public final TextView tabMath;

  /**
   * Private, so the only way in is bind, which passes it views already checked for null; it just
   * stores them.
   */
  private ActivityRankEstimateBinding(@NonNull ScrollView rootView,
      @NonNull TextView calcFinalButton, @NonNull TextView calcKonkurButton,
      @NonNull TextView calcRankButton, @NonNull TextView ctaButton,
      @NonNull TextView finalResultText, @NonNull LinearLayout finalSubjectsContainer,
      @NonNull TextView konkurResultText, @NonNull LinearLayout konkurSubjectsContainer,
      @NonNull TextView rankRangeText, @NonNull LinearLayout rankResultBox,
      @NonNull TextView rankSubText, @NonNull TextView tabExperimental,
      @NonNull TextView tabHumanities, @NonNull TextView tabMath) {
    this.rootView = rootView;
    this.calcFinalButton = calcFinalButton;
    this.calcKonkurButton = calcKonkurButton;
    this.calcRankButton = calcRankButton;
    this.ctaButton = ctaButton;
    this.finalResultText = finalResultText;
    this.finalSubjectsContainer = finalSubjectsContainer;
    this.konkurResultText = konkurResultText;
    this.konkurSubjectsContainer = konkurSubjectsContainer;
    this.rankRangeText = rankRangeText;
    this.rankResultBox = rankResultBox;
    this.rankSubText = rankSubText;
    this.tabExperimental = tabExperimental;
    this.tabHumanities = tabHumanities;
    this.tabMath = tabMath;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRankEstimateBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no parent layout params and is attached nowhere; the caller
    // places getRoot itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRankEstimateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params; attaching is
    // always false here and is done by hand below.
    View root = inflater.inflate(R.layout.activity_rank_estimate, parent, false);
    // With attachToParent true the parent must be non-null, or addView throws
    // NullPointerException. The view joins the parent before bind runs, so a bind failure leaves
    // it attached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRankEstimateBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // id is set before every lookup, so on a break it still holds the ID that came back null;
    // falling through to the return means all fourteen were found.
    missingId: {
      id = R.id.calcFinalButton;
      // findChildViewById searches the views under rootView. Assigning its result to TextView
      // casts it, so a view of another class at this ID throws ClassCastException rather than
      // breaking out.
      TextView calcFinalButton = ViewBindings.findChildViewById(rootView, id);
      if (calcFinalButton == null) {
        break missingId;
      }

      id = R.id.calcKonkurButton;
      TextView calcKonkurButton = ViewBindings.findChildViewById(rootView, id);
      if (calcKonkurButton == null) {
        break missingId;
      }

      id = R.id.calcRankButton;
      TextView calcRankButton = ViewBindings.findChildViewById(rootView, id);
      if (calcRankButton == null) {
        break missingId;
      }

      id = R.id.ctaButton;
      TextView ctaButton = ViewBindings.findChildViewById(rootView, id);
      if (ctaButton == null) {
        break missingId;
      }

      id = R.id.finalResultText;
      TextView finalResultText = ViewBindings.findChildViewById(rootView, id);
      if (finalResultText == null) {
        break missingId;
      }

      id = R.id.finalSubjectsContainer;
      LinearLayout finalSubjectsContainer = ViewBindings.findChildViewById(rootView, id);
      if (finalSubjectsContainer == null) {
        break missingId;
      }

      id = R.id.konkurResultText;
      TextView konkurResultText = ViewBindings.findChildViewById(rootView, id);
      if (konkurResultText == null) {
        break missingId;
      }

      id = R.id.konkurSubjectsContainer;
      LinearLayout konkurSubjectsContainer = ViewBindings.findChildViewById(rootView, id);
      if (konkurSubjectsContainer == null) {
        break missingId;
      }

      id = R.id.rankRangeText;
      TextView rankRangeText = ViewBindings.findChildViewById(rootView, id);
      if (rankRangeText == null) {
        break missingId;
      }

      id = R.id.rankResultBox;
      LinearLayout rankResultBox = ViewBindings.findChildViewById(rootView, id);
      if (rankResultBox == null) {
        break missingId;
      }

      id = R.id.rankSubText;
      TextView rankSubText = ViewBindings.findChildViewById(rootView, id);
      if (rankSubText == null) {
        break missingId;
      }

      id = R.id.tabExperimental;
      TextView tabExperimental = ViewBindings.findChildViewById(rootView, id);
      if (tabExperimental == null) {
        break missingId;
      }

      id = R.id.tabHumanities;
      TextView tabHumanities = ViewBindings.findChildViewById(rootView, id);
      if (tabHumanities == null) {
        break missingId;
      }

      id = R.id.tabMath;
      TextView tabMath = ViewBindings.findChildViewById(rootView, id);
      if (tabMath == null) {
        break missingId;
      }

      // The ScrollView cast comes only after all lookups, so a layout whose root is some other
      // container passes them and fails here with ClassCastException.
      return new ActivityRankEstimateBinding((ScrollView) rootView, calcFinalButton,
          calcKonkurButton, calcRankButton, ctaButton, finalResultText, finalSubjectsContainer,
          konkurResultText, konkurSubjectsContainer, rankRangeText, rankResultBox, rankSubText,
          tabExperimental, tabHumanities, tabMath);
    }
    // Example: with every view up to tabExperimental present and tabHumanities absent, id is
    // R.id.tabHumanities at the break. The message ends in its full resource name, and tabMath is
    // never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
