/*
 * Binds the placeholder layout. inflate loads R.layout.fragment_placeholder, and bind finds its
 * single placeholderIcon text view and wraps it with the LinearLayout root. Since there is only
 * one view to find, bind throws directly and needs no labelled block.
 */
package ir.melmeno.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ir.melmeno.app.R;

public final class FragmentPlaceholderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView placeholderIcon;

  private FragmentPlaceholderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView placeholderIcon) {
    this.rootView = rootView;
    this.placeholderIcon = placeholderIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPlaceholderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPlaceholderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_placeholder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPlaceholderBinding bind(@NonNull View rootView) {
    // A layout without this id fails at once with a NullPointerException that carries the resource
    // name, so the field is never left null.
    int id = R.id.placeholderIcon;
    TextView placeholderIcon = ViewBindings.findChildViewById(rootView, id);
    if (placeholderIcon == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    // The cast assumes the layout root is a LinearLayout; any other root type throws
    // ClassCastException here.
    return new FragmentPlaceholderBinding((LinearLayout) rootView, placeholderIcon);
  }
}
