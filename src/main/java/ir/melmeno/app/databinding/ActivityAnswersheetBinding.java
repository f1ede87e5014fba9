/*
 * Binds the answer-sheet layout to typed fields. The layout has a FrameLayout root and twenty-four
 * children: containers, number and name inputs, status texts and clickable rows. Callers obtain an
 * instance from an inflate overload or from bind on an existing tree. Bind resolves all
 * twenty-four ids in alphabetical field order and either returns a complete binding or throws
 * naming the first missing id. Unlike the swipe-refresh layouts, the root is not also exposed as a
 * public field; getRoot is the only way to reach it.
 */
package ir.melmeno.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ir.melmeno.app.R;

public final class ActivityAnswersheetBinding implements ViewBinding {
  /**
   * Reached only through getRoot; there is no public field that duplicates it.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView correctionCalcButton;

  @NonNull
  public final LinearLayout correctionContainer;

  @NonNull
  public final LinearLayout correctionQuestionsContainer;

  /**
   * This one is a LinearLayout rather than a TextView, so callers get the whole row as a single
   * view.
   */
  @NonNull
  public final LinearLayout downloadPdfButton;

  /**
   * One of four EditText fields, along with examNameInput, sheetNumberInput and startNumberInput.
   * These are the only inputs the binding exposes.
   */
  @NonNull
  public final EditText endNumberInput;

  @NonNull
  public final LinearLayout entryContainer;

  @NonNull
  public final TextView entryFinishButton;

  @NonNull
  public final TextView entryHeaderText;

  @NonNull
  public final TextView entryProgressText;

  @NonNull
  public final LinearLayout entryQuestionsContainer;

  @NonNull
  public final EditText examNameInput;

  /**
   * Typed as ScrollView, as setupContainer is; code that swaps content or scroll position must use
   * these two references directly.
   */
  @NonNull
  public final ScrollView resultContainer;

  @NonNull
  public final LinearLayout sendTelegramButton;

  @NonNull
  public final ScrollView setupContainer;

  @NonNull
  public final TextView setupErrorText;

  @NonNull
  public final TextView sheetBackButton;

  @NonNull
  public final TextView sheetNewButton;

  @NonNull
  public final EditText sheetNumberInput;

  @NonNull
  public final TextView sheetPercentText;

  @NonNull
  public final TextView sheetRawPercentText;

  @NonNull
  public final TextView sheetSaveStatusText;

  @NonNull
  public final LinearLayout sheetStatsGrid;

  @NonNull
  public final TextView startButton;

  @NonNull
  public final EditText startNumberInput;

  /**
   * Takes twenty-five positional arguments, the root first and then the children in field order.
   * Many share the TextView or LinearLayout type, so a swapped pair still compiles but binds the
   * wrong views.
   */
  private ActivityAnswersheetBinding(@NonNull FrameLayout rootView,
      @NonNull TextView correctionCalcButton, @NonNull LinearLayout correctionContainer,
      @NonNull LinearLayout correctionQuestionsContainer, @NonNull LinearLayout downloadPdfButton,
      @NonNull EditText endNumberInput, @NonNull LinearLayout entryContainer,
      @NonNull TextView entryFinishButton, @NonNull TextView entryHeaderText,
      @NonNull TextView entryProgressText, @NonNull LinearLayout entryQuestionsContainer,
      @NonNull EditText examNameInput, @NonNull ScrollView resultContainer,
      @NonNull LinearLayout sendTelegramButton, @NonNull ScrollView setupContainer,
      @NonNull TextView setupErrorText, @NonNull TextView sheetBackButton,
      @NonNull TextView sheetNewButton, @NonNull EditText sheetNumberInput,
      @NonNull TextView sheetPercentText, @NonNull TextView sheetRawPercentText,
      @NonNull TextView sheetSaveStatusText, @NonNull LinearLayout sheetStatsGrid,
      @NonNull TextView startButton, @NonNull EditText startNumberInput) {
    this.rootView = rootView;
    this.correctionCalcButton = correctionCalcButton;
    this.correctionContainer = correctionContainer;
    this.correctionQuestionsContainer = correctionQuestionsContainer;
    this.downloadPdfButton = downloadPdfButton;
    this.endNumberInput = endNumberInput;
    this.entryContainer = entryContainer;
    this.entryFinishButton = entryFinishButton;
    this.entryHeaderText = entryHeaderText;
    this.entryProgressText = entryProgressText;
    this.entryQuestionsContainer = entryQuestionsContainer;
    this.examNameInput = examNameInput;
    this.resultContainer = resultContainer;
    this.sendTelegramButton = sendTelegramButton;
    this.setupContainer = setupContainer;
    this.setupErrorText = setupErrorText;
    this.sheetBackButton = sheetBackButton;
    this.sheetNewButton = sheetNewButton;
    this.sheetNumberInput = sheetNumberInput;
    this.sheetPercentText = sheetPercentText;
    this.sheetRawPercentText = sheetRawPercentText;
    this.sheetSaveStatusText = sheetSaveStatusText;
    this.sheetStatsGrid = sheetStatsGrid;
    this.startButton = startButton;
    this.startNumberInput = startNumberInput;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAnswersheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAnswersheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so the inflater returns the layout root itself. When attachToParent is true,
    // the later addView requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_answersheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAnswersheetBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the error.
    int id;
    // Up to twenty-four separate searches run below rootView, each stopping the block at its first
    // null. If startButton and examNameInput were both missing, examNameInput would be named,
    // because it is looked up earlier.
    missingId: {
      id = R.id.correctionCalcButton;
      TextView correctionCalcButton = ViewBindings.findChildViewById(rootView, id);
      if (correctionCalcButton == null) {
        break missingId;
      }

      id = R.id.correctionContainer;
      LinearLayout correctionContainer = ViewBindings.findChildViewById(rootView, id);
      if (correctionContainer == null) {
        break missingId;
      }

      id = R.id.correctionQuestionsContainer;
      LinearLayout correctionQuestionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (correctionQuestionsContainer == null) {
        break missingId;
      }

      id = R.id.downloadPdfButton;
      LinearLayout downloadPdfButton = ViewBindings.findChildViewById(rootView, id);
      if (downloadPdfButton == null) {
        break missingId;
      }

      id = R.id.endNumberInput;
      EditText endNumberInput = ViewBindings.findChildViewById(rootView, id);
      if (endNumberInput == null) {
        break missingId;
      }

      id = R.id.entryContainer;
      LinearLayout entryContainer = ViewBindings.findChildViewById(rootView, id);
      if (entryContainer == null) {
        break missingId;
      }

      id = R.id.entryFinishButton;
      TextView entryFinishButton = ViewBindings.findChildViewById(rootView, id);
      if (entryFinishButton == null) {
        break missingId;
      }

      id = R.id.entryHeaderText;
      TextView entryHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (entryHeaderText == null) {
        break missingId;
      }

      id = R.id.entryProgressText;
      TextView entryProgressText = ViewBindings.findChildViewById(rootView, id);
      if (entryProgressText == null) {
        break missingId;
      }

      id = R.id.entryQuestionsContainer;
      LinearLayout entryQuestionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (entryQuestionsContainer == null) {
        break missingId;
      }

      id = R.id.examNameInput;
      EditText examNameInput = ViewBindings.findChildViewById(rootView, id);
      if (examNameInput == null) {
        break missingId;
      }

      // This lookup and the setupContainer one expect ScrollView views; a view with the right id
      // but another type is not reported as missing here.
      id = R.id.resultContainer;
      ScrollView resultContainer = ViewBindings.findChildViewById(rootView, id);
      if (resultContainer == null) {
        break missingId;
      }

      id = R.id.sendTelegramButton;
      LinearLayout sendTelegramButton = ViewBindings.findChildViewById(rootView, id);
      if (sendTelegramButton == null) {
        break missingId;
      }

      id = R.id.setupContainer;
      ScrollView setupContainer = ViewBindings.findChildViewById(rootView, id);
      if (setupContainer == null) {
        break missingId;
      }

      id = R.id.setupErrorText;
      TextView setupErrorText = ViewBindings.findChildViewById(rootView, id);
      if (setupErrorText == null) {
        break missingId;
      }

      id = R.id.sheetBackButton;
      TextView sheetBackButton = ViewBindings.findChildViewById(rootView, id);
      if (sheetBackButton == null) {
        break missingId;
      }

      id = R.id.sheetNewButton;
      TextView sheetNewButton = ViewBindings.findChildViewById(rootView, id);
      if (sheetNewButton == null) {
        break missingId;
      }

      id = R.id.sheetNumberInput;
      EditText sheetNumberInput = ViewBindings.findChildViewById(rootView, id);
      if (sheetNumberInput == null) {
        break missingId;
      }

      id = R.id.sheetPercentText;
      TextView sheetPercentText = ViewBindings.findChildViewById(rootView, id);
      if (sheetPercentText == null) {
        break missingId;
      }

      id = R.id.sheetRawPercentText;
      TextView sheetRawPercentText = ViewBindings.findChildViewById(rootView, id);
      if (sheetRawPercentText == null) {
        break missingId;
      }

      id = R.id.sheetSaveStatusText;
      TextView sheetSaveStatusText = ViewBindings.findChildViewById(rootView, id);
      if (sheetSaveStatusText == null) {
        break missingId;
      }

      // sheetStatsGrid is expected to be a LinearLayout.
      id = R.id.sheetStatsGrid;
      LinearLayout sheetStatsGrid = ViewBindings.findChildViewById(rootView, id);
      if (sheetStatsGrid == null) {
        break missingId;
      }

      id = R.id.startButton;
      TextView startButton = ViewBindings.findChildViewById(rootView, id);
      if (startButton == null) {
        break missingId;
      }

      id = R.id.startNumberInput;
      EditText startNumberInput = ViewBindings.findChildViewById(rootView, id);
      if (startNumberInput == null) {
        break missingId;
      }

      // The FrameLayout cast runs only after every lookup has succeeded. A tree that both lacks an
      // id and has a different root type therefore reports the missing id, not a
      // ClassCastException.
      return new ActivityAnswersheetBinding((FrameLayout) rootView, correctionCalcButton,
          correctionContainer, correctionQuestionsContainer, downloadPdfButton, endNumberInput,
          entryContainer, entryFinishButton, entryHeaderText, entryProgressText,
          entryQuestionsContainer, examNameInput, resultContainer, sendTelegramButton,
          setupContainer, setupErrorText, sheetBackButton, sheetNewButton, sheetNumberInput,
          sheetPercentText, sheetRawPercentText, sheetSaveStatusText, sheetStatsGrid, startButton,
          startNumberInput);
    }
    // id still holds the value set just before the failed lookup. getResourceName maps that number
    // to its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
