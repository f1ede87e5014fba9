/*
 * Binds the admin plans layout to typed view references, so callers reach the plan list, the
 * discount form and the two tabs without repeated lookups. Both inflate overloads turn the layout
 * resource into a view tree and hand it to bind. bind resolves every required id beneath the root
 * and either returns a fully populated instance or throws, naming the first absent id. The root
 * must be a SwipeRefreshLayout, and that same object is exposed both by getRoot() and as
 * swipeRefresh.
 */
package ir.melmeno.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ir.melmeno.app.R;

/**
 * Holds one final reference per required view, all set once in the private constructor, so an
 * instance exists only after bind has found every view.
 */
public final class ActivityAdminPlansBinding implements ViewBinding {
  /**
   * Same object as swipeRefresh; kept private and returned through getRoot to satisfy the
   * ViewBinding interface.
   */
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final EditText dcCodeInput;

  @NonNull
  public final TextView dcCreateButton;

  @NonNull
  public final EditText dcMaxUsesInput;

  @NonNull
  public final EditText dcMaxUsesPerUserInput;

  @NonNull
  public final EditText dcMinAmountInput;

  @NonNull
  public final EditText dcNoteInput;

  @NonNull
  public final Spinner dcTypeSpinner;

  @NonNull
  public final EditText dcValidDaysInput;

  @NonNull
  public final EditText dcValueInput;

  @NonNull
  public final LinearLayout discountContainer;

  @NonNull
  public final TextView discountEmptyText;

  @NonNull
  public final LinearLayout discountSection;

  @NonNull
  public final LinearLayout plansContainer;

  /**
   * Not found by a child lookup: bind assigns the root view itself here, so refresh handling and
   * getRoot act on one view.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView tabDiscounts;

  @NonNull
  public final TextView tabPlans;

  /**
   * Private so instances come only from bind, which has checked each argument against null before
   * calling.
   */
  private ActivityAdminPlansBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull EditText dcCodeInput, @NonNull TextView dcCreateButton,
      @NonNull EditText dcMaxUsesInput, @NonNull EditText dcMaxUsesPerUserInput,
      @NonNull EditText dcMinAmountInput, @NonNull EditText dcNoteInput,
      @NonNull Spinner dcTypeSpinner, @NonNull EditText dcValidDaysInput,
      @NonNull EditText dcValueInput, @NonNull LinearLayout discountContainer,
      @NonNull TextView discountEmptyText, @NonNull LinearLayout discountSection,
      @NonNull LinearLayout plansContainer, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull TextView tabDiscounts, @NonNull TextView tabPlans) {
    this.rootView = rootView;
    this.dcCodeInput = dcCodeInput;
    this.dcCreateButton = dcCreateButton;
    this.dcMaxUsesInput = dcMaxUsesInput;
    this.dcMaxUsesPerUserInput = dcMaxUsesPerUserInput;
    this.dcMinAmountInput = dcMinAmountInput;
    this.dcNoteInput = dcNoteInput;
    this.dcTypeSpinner = dcTypeSpinner;
    this.dcValidDaysInput = dcValidDaysInput;
    this.dcValueInput = dcValueInput;
    this.discountContainer = discountContainer;
    this.discountEmptyText = discountEmptyText;
    this.discountSection = discountSection;
    this.plansContainer = plansContainer;
    this.swipeRefresh = swipeRefresh;
    this.tabDiscounts = tabDiscounts;
    this.tabPlans = tabPlans;
  }

  /**
   * Returns the SwipeRefreshLayout passed to bind, the top of the inflated tree.
   */
  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so nothing is attached and no container shapes the root's layout
   * params.
   */
  @NonNull
  public static ActivityAdminPlansBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater always gets false for attaching and attaching is done by hand with addView. When
   * attachToParent is true, parent must be non-null or addView throws NullPointerException.
   */
  @NonNull
  public static ActivityAdminPlansBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_admin_plans, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves each required id in a fixed order and assigns id before each lookup, so after a
   * failure id still holds the failing one. For example, if dcNoteInput is absent, the checks stop
   * there and the later ids are never searched.
   */
  @NonNull
  public static ActivityAdminPlansBinding bind(@NonNull View rootView) {
    int id;
    // Any null lookup breaks out of this labelled block straight to the throw below; the only
    // normal exit is the return.
    missingId: {
      id = R.id.dcCodeInput;
      EditText dcCodeInput = ViewBindings.findChildViewById(rootView, id);
      if (dcCodeInput == null) {
        break missingId;
      }

      id = R.id.dcCreateButton;
      TextView dcCreateButton = ViewBindings.findChildViewById(rootView, id);
      if (dcCreateButton == null) {
        break missingId;
      }

      id = R.id.dcMaxUsesInput;
      EditText dcMaxUsesInput = ViewBindings.findChildViewById(rootView, id);
      if (dcMaxUsesInput == null) {
        break missingId;
      }

      id = R.id.dcMaxUsesPerUserInput;
      EditText dcMaxUsesPerUserInput = ViewBindings.findChildViewById(rootView, id);
      if (dcMaxUsesPerUserInput == null) {
        break missingId;
      }

      id = R.id.dcMinAmountInput;
      EditText dcMinAmountInput = ViewBindings.findChildViewById(rootView, id);
      if (dcMinAmountInput == null) {
        break missingId;
      }

      id = R.id.dcNoteInput;
      EditText dcNoteInput = ViewBindings.findChildViewById(rootView, id);
      if (dcNoteInput == null) {
        break missingId;
      }

      id = R.id.dcTypeSpinner;
      Spinner dcTypeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (dcTypeSpinner == null) {
        break missingId;
      }

      id = R.id.dcValidDaysInput;
      EditText dcValidDaysInput = ViewBindings.findChildViewById(rootView, id);
      if (dcValidDaysInput == null) {
        break missingId;
      }

      id = R.id.dcValueInput;
      EditText dcValueInput = ViewBindings.findChildViewById(rootView, id);
      if (dcValueInput == null) {
        break missingId;
      }

      id = R.id.discountContainer;
      LinearLayout discountContainer = ViewBindings.findChildViewById(rootView, id);
      if (discountContainer == null) {
        break missingId;
      }

      id = R.id.discountEmptyText;
      TextView discountEmptyText = ViewBindings.findChildViewById(rootView, id);
      if (discountEmptyText == null) {
        break missingId;
      }

      id = R.id.discountSection;
      LinearLayout discountSection = ViewBindings.findChildViewById(rootView, id);
      if (discountSection == null) {
        break missingId;
      }

      id = R.id.plansContainer;
      LinearLayout plansContainer = ViewBindings.findChildViewById(rootView, id);
      if (plansContainer == null) {
        break missingId;
      }

      // Casts the root rather than searching for it; a root of another type throws
      // ClassCastException here, before tabDiscounts and tabPlans are checked.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      id = R.id.tabDiscounts;
      TextView tabDiscounts = ViewBindings.findChildViewById(rootView, id);
      if (tabDiscounts == null) {
        break missingId;
      }

      id = R.id.tabPlans;
      TextView tabPlans = ViewBindings.findChildViewById(rootView, id);
      if (tabPlans == null) {
        break missingId;
      }

      // The root is cast again for the rootView argument, so rootView and swipeRefresh receive the
      // same object.
      return new ActivityAdminPlansBinding((SwipeRefreshLayout) rootView, dcCodeInput,
          dcCreateButton, dcMaxUsesInput, dcMaxUsesPerUserInput, dcMinAmountInput, dcNoteInput,
          dcTypeSpinner, dcValidDaysInput, dcValueInput, discountContainer, discountEmptyText,
          discountSection, plansContainer, swipeRefresh, tabDiscounts, tabPlans);
    }
    // Reached only from a break. The message carries the full resource name, e.g.
    // ir.melmeno.app:id/dcCodeInput.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing with NullPointerException at bind time means a layout lacking a required id is
    // caught here rather than leaving a null field for later use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
