/*
 * Binds the advisors screen to typed fields. It holds a search field, five chip text views, an
 * empty-state text and an items container, all under a SwipeRefreshLayout root. Both inflate
 * overloads end in bind, which makes eight child lookups in a fixed order and constructs the
 * binding only if every one succeeds. The root itself is never looked up; it is cast and stored
 * twice, as rootView and as swipeRefresh.
 */
package ir.melmeno.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ir.melmeno.app.R;

public final class ActivityAdvisorsBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final TextView chipAvailable;

  @NonNull
  public final TextView chipGenderAll;

  @NonNull
  public final TextView chipGenderFemale;

  @NonNull
  public final TextView chipGenderMale;

  @NonNull
  public final TextView chipSortRating;

  @NonNull
  public final TextView emptyStateText;

  @NonNull
  public final LinearLayout itemsContainer;

  /**
   * This is the only EditText here; every other child is a TextView or a LinearLayout.
   */
  @NonNull
  public final EditText searchInput;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  /**
   * Private, so instances come only from bind, which passes a non-null view for every argument.
   * The arguments are positional and several share the TextView type, so reordering them would
   * still compile but would bind the wrong views.
   */
  private ActivityAdvisorsBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull TextView chipAvailable, @NonNull TextView chipGenderAll,
      @NonNull TextView chipGenderFemale, @NonNull TextView chipGenderMale,
      @NonNull TextView chipSortRating, @NonNull TextView emptyStateText,
      @NonNull LinearLayout itemsContainer, @NonNull EditText searchInput,
      @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.chipAvailable = chipAvailable;
    this.chipGenderAll = chipGenderAll;
    this.chipGenderFemale = chipGenderFemale;
    this.chipGenderMale = chipGenderMale;
    this.chipSortRating = chipSortRating;
    this.emptyStateText = emptyStateText;
    this.itemsContainer = itemsContainer;
    this.searchInput = searchInput;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root's layout attributes are not turned into layout
   * parameters until the root is added to a container.
   */
  @NonNull
  public static ActivityAdvisorsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAdvisorsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed even when attachToParent is true. That way inflate returns the layout
    // root, not the parent, and bind needs the root.
    View root = inflater.inflate(R.layout.activity_advisors, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAdvisorsBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the error.
    int id;
    // Each step stores the id before searching, so a break leaves id on the view that was not
    // found. A tree holding the seven earlier ids but lacking searchInput fails with searchInput's
    // name.
    missingId: {
      id = R.id.chipAvailable;
      TextView chipAvailable = ViewBindings.findChildViewById(rootView, id);
      if (chipAvailable == null) {
        break missingId;
      }

      id = R.id.chipGenderAll;
      TextView chipGenderAll = ViewBindings.findChildViewById(rootView, id);
      if (chipGenderAll == null) {
        break missingId;
      }

      id = R.id.chipGenderFemale;
      TextView chipGenderFemale = ViewBindings.findChildViewById(rootView, id);
      if (chipGenderFemale == null) {
        break missingId;
      }

      id = R.id.chipGenderMale;
      TextView chipGenderMale = ViewBindings.findChildViewById(rootView, id);
      if (chipGenderMale == null) {
        break missingId;
      }

      id = R.id.chipSortRating;
      TextView chipSortRating = ViewBindings.findChildViewById(rootView, id);
      if (chipSortRating == null) {
        break missingId;
      }

      id = R.id.emptyStateText;
      TextView emptyStateText = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateText == null) {
        break missingId;
      }

      id = R.id.itemsContainer;
      LinearLayout itemsContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemsContainer == null) {
        break missingId;
      }

      id = R.id.searchInput;
      EditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      // This cast happens after all eight lookups. A wrong root type that still contains every id
      // ends in ClassCastException, not in the error below.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      return new ActivityAdvisorsBinding((SwipeRefreshLayout) rootView, chipAvailable, chipGenderAll,
          chipGenderFemale, chipGenderMale, chipSortRating, emptyStateText, itemsContainer,
          searchInput, swipeRefresh);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is used for a missing view; no partially filled binding is ever
    // returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
