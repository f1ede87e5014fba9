package ir.melmeno.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ir.melmeno.app.R;

/**
 * Bindings for: res/layout/activity_admin_content.xml.
 */
@SuppressWarnings("all")
public final class ActivityAdminContentBinding implements ViewBinding {
  /**
   * The root must be a ScrollView, and tilesGrid is the only view looked up.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final GridLayout tilesGrid;

  private ActivityAdminContentBinding(@NonNull ScrollView rootView,
      @NonNull GridLayout tilesGrid) {
    this.rootView = rootView;
    this.tilesGrid = tilesGrid;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAdminContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAdminContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_admin_content, parent, false);
    // A non-null parent is required when attachToParent is true, otherwise addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAdminContentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tilesGrid;
      GridLayout tilesGrid = ViewBindings.findChildViewById(rootView, id);
      if (tilesGrid == null) {
        break missingId;
      }

      // The root is cast without a check, so a root of another type throws ClassCastException
      // here, after tilesGrid was already found.
      return new ActivityAdminContentBinding((ScrollView) rootView, tilesGrid);
    }
    // Reached only when tilesGrid is missing; the exception names it by full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
