/*
 * Binds the activity_admin_survey_jobs layout, a ScrollView root holding one required GridLayout
 * with id tilesGrid. inflate creates the tree, and bind checks for that single child, throwing
 * when it is absent and otherwise wrapping both views.
 */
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

public final class ActivityAdminSurveyJobsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final GridLayout tilesGrid;

  private ActivityAdminSurveyJobsBinding(@NonNull ScrollView rootView,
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
  public static ActivityAdminSurveyJobsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAdminSurveyJobsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind receives the ScrollView itself. Attaching, when asked, goes
    // through addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_admin_survey_jobs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAdminSurveyJobsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.tilesGrid;
      GridLayout tilesGrid = ViewBindings.findChildViewById(rootView, id);
      if (tilesGrid == null) {
        break missingId;
      }

      // Reached only when tilesGrid exists; the cast then requires the root to be a ScrollView.
      return new ActivityAdminSurveyJobsBinding((ScrollView) rootView, tilesGrid);
    }
    // With a single lookup, id can only hold tilesGrid here, so the message always names that
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
