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
 * Bindings for: res/layout/activity_admin_broadcast.xml.
 */
@SuppressWarnings("all")
public final class ActivityAdminBroadcastBinding implements ViewBinding {
  /**
   * Binds the broadcast screen: 22 required child views plus the root. The root is also exposed as
   * swipeRefresh, so both fields hold the same object.
   */
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final TextView channelPush;

  @NonNull
  public final TextView channelSms;

  @NonNull
  public final TextView channelTelegram;

  @NonNull
  public final Spinner discountCodeSpinner;

  @NonNull
  public final Spinner fieldFilterSpinner;

  @NonNull
  public final Spinner gradeFilterSpinner;

  @NonNull
  public final Spinner hasAdvisorFilterSpinner;

  @NonNull
  public final LinearLayout historyContainer;

  @NonNull
  public final TextView historyEmptyText;

  @NonNull
  public final EditText notifBodyInput;

  @NonNull
  public final EditText notifTitleInput;

  @NonNull
  public final EditText notifUrlInput;

  @NonNull
  public final LinearLayout notifWrap;

  @NonNull
  public final TextView recipientCountText;

  @NonNull
  public final TextView resultText;

  @NonNull
  public final Spinner roleFilterSpinner;

  @NonNull
  public final TextView sendButton;

  @NonNull
  public final LinearLayout smsDiscountWrap;

  @NonNull
  public final EditText smsFreeText;

  @NonNull
  public final Spinner smsTypeSpinner;

  @NonNull
  public final LinearLayout smsTypeWrap;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final EditText telegramText;

  /**
   * Parameters follow the alphabetical field order that bind uses. rootView and swipeRefresh
   * receive the same instance.
   */
  private ActivityAdminBroadcastBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull TextView channelPush, @NonNull TextView channelSms, @NonNull TextView channelTelegram,
      @NonNull Spinner discountCodeSpinner, @NonNull Spinner fieldFilterSpinner,
      @NonNull Spinner gradeFilterSpinner, @NonNull Spinner hasAdvisorFilterSpinner,
      @NonNull LinearLayout historyContainer, @NonNull TextView historyEmptyText,
      @NonNull EditText notifBodyInput, @NonNull EditText notifTitleInput,
      @NonNull EditText notifUrlInput, @NonNull LinearLayout notifWrap,
      @NonNull TextView recipientCountText, @NonNull TextView resultText,
      @NonNull Spinner roleFilterSpinner, @NonNull TextView sendButton,
      @NonNull LinearLayout smsDiscountWrap, @NonNull EditText smsFreeText,
      @NonNull Spinner smsTypeSpinner, @NonNull LinearLayout smsTypeWrap,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull EditText telegramText) {
    this.rootView = rootView;
    this.channelPush = channelPush;
    this.channelSms = channelSms;
    this.channelTelegram = channelTelegram;
    this.discountCodeSpinner = discountCodeSpinner;
    this.fieldFilterSpinner = fieldFilterSpinner;
    this.gradeFilterSpinner = gradeFilterSpinner;
    this.hasAdvisorFilterSpinner = hasAdvisorFilterSpinner;
    this.historyContainer = historyContainer;
    this.historyEmptyText = historyEmptyText;
    this.notifBodyInput = notifBodyInput;
    this.notifTitleInput = notifTitleInput;
    this.notifUrlInput = notifUrlInput;
    this.notifWrap = notifWrap;
    this.recipientCountText = recipientCountText;
    this.resultText = resultText;
    this.roleFilterSpinner = roleFilterSpinner;
    this.sendButton = sendButton;
    this.smsDiscountWrap = smsDiscountWrap;
    this.smsFreeText = smsFreeText;
    this.smsTypeSpinner = smsTypeSpinner;
    this.smsTypeWrap = smsTypeWrap;
    this.swipeRefresh = swipeRefresh;
    this.telegramText = telegramText;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAdminBroadcastBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAdminBroadcastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false always returns the layout root itself. If the parent were passed
    // for attaching, the parent would come back and bind would search the wrong tree.
    View root = inflater.inflate(R.layout.activity_admin_broadcast, parent, false);
    // attachToParent true requires a non-null parent, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAdminBroadcastBinding bind(@NonNull View rootView) {
    // id is updated before each lookup, so after a break it identifies exactly the first view that
    // was not found.
    int id;
    // All 22 lookups must succeed. The first null stops the block, and no later view is looked up.
    missingId: {
      id = R.id.channelPush;
      TextView channelPush = ViewBindings.findChildViewById(rootView, id);
      if (channelPush == null) {
        break missingId;
      }

      id = R.id.channelSms;
      TextView channelSms = ViewBindings.findChildViewById(rootView, id);
      if (channelSms == null) {
        break missingId;
      }

      id = R.id.channelTelegram;
      TextView channelTelegram = ViewBindings.findChildViewById(rootView, id);
      if (channelTelegram == null) {
        break missingId;
      }

      id = R.id.discountCodeSpinner;
      Spinner discountCodeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (discountCodeSpinner == null) {
        break missingId;
      }

      id = R.id.fieldFilterSpinner;
      Spinner fieldFilterSpinner = ViewBindings.findChildViewById(rootView, id);
      if (fieldFilterSpinner == null) {
        break missingId;
      }

      id = R.id.gradeFilterSpinner;
      Spinner gradeFilterSpinner = ViewBindings.findChildViewById(rootView, id);
      if (gradeFilterSpinner == null) {
        break missingId;
      }

      id = R.id.hasAdvisorFilterSpinner;
      Spinner hasAdvisorFilterSpinner = ViewBindings.findChildViewById(rootView, id);
      if (hasAdvisorFilterSpinner == null) {
        break missingId;
      }

      id = R.id.historyContainer;
      LinearLayout historyContainer = ViewBindings.findChildViewById(rootView, id);
      if (historyContainer == null) {
        break missingId;
      }

      id = R.id.historyEmptyText;
      TextView historyEmptyText = ViewBindings.findChildViewById(rootView, id);
      if (historyEmptyText == null) {
        break missingId;
      }

      id = R.id.notifBodyInput;
      EditText notifBodyInput = ViewBindings.findChildViewById(rootView, id);
      if (notifBodyInput == null) {
        break missingId;
      }

      id = R.id.notifTitleInput;
      EditText notifTitleInput = ViewBindings.findChildViewById(rootView, id);
      if (notifTitleInput == null) {
        break missingId;
      }

      id = R.id.notifUrlInput;
      EditText notifUrlInput = ViewBindings.findChildViewById(rootView, id);
      if (notifUrlInput == null) {
        break missingId;
      }

      id = R.id.notifWrap;
      LinearLayout notifWrap = ViewBindings.findChildViewById(rootView, id);
      if (notifWrap == null) {
        break missingId;
      }

      id = R.id.recipientCountText;
      TextView recipientCountText = ViewBindings.findChildViewById(rootView, id);
      if (recipientCountText == null) {
        break missingId;
      }

      id = R.id.resultText;
      TextView resultText = ViewBindings.findChildViewById(rootView, id);
      if (resultText == null) {
        break missingId;
      }

      id = R.id.roleFilterSpinner;
      Spinner roleFilterSpinner = ViewBindings.findChildViewById(rootView, id);
      if (roleFilterSpinner == null) {
        break missingId;
      }

      id = R.id.sendButton;
      TextView sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      id = R.id.smsDiscountWrap;
      LinearLayout smsDiscountWrap = ViewBindings.findChildViewById(rootView, id);
      if (smsDiscountWrap == null) {
        break missingId;
      }

      id = R.id.smsFreeText;
      EditText smsFreeText = ViewBindings.findChildViewById(rootView, id);
      if (smsFreeText == null) {
        break missingId;
      }

      id = R.id.smsTypeSpinner;
      Spinner smsTypeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (smsTypeSpinner == null) {
        break missingId;
      }

      id = R.id.smsTypeWrap;
      LinearLayout smsTypeWrap = ViewBindings.findChildViewById(rootView, id);
      if (smsTypeWrap == null) {
        break missingId;
      }

      // This cast sits between lookups but leaves id unchanged, so a later miss still reports
      // telegramText. A root of another type throws ClassCastException here, before telegramText
      // is checked.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      id = R.id.telegramText;
      EditText telegramText = ViewBindings.findChildViewById(rootView, id);
      if (telegramText == null) {
        break missingId;
      }

      // Reached only when every lookup above returned a view.
      return new ActivityAdminBroadcastBinding((SwipeRefreshLayout) rootView, channelPush, channelSms,
          channelTelegram, discountCodeSpinner, fieldFilterSpinner, gradeFilterSpinner,
          hasAdvisorFilterSpinner, historyContainer, historyEmptyText, notifBodyInput, notifTitleInput,
          notifUrlInput, notifWrap, recipientCountText, resultText, roleFilterSpinner, sendButton,
          smsDiscountWrap, smsFreeText, smsTypeSpinner, smsTypeWrap, swipeRefresh, telegramText);
    }
    // getResourceName turns the failing ID into a readable name such as
    // "ir.melmeno.app:id/telegramText" for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
