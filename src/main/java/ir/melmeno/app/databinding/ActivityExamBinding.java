/*
 * Wraps the exam screen's view hierarchy in one object that holds a typed reference to each of
 * eighteen views plus the FrameLayout root, and it fails fast if any expected id is absent.
 * Callers either use an inflate overload, which inflates the layout and hands the new root to
 * bind, or call bind directly on a view they already have. bind looks up every id in a fixed order
 * and casts each result to its declared widget type. It builds the binding only when all lookups
 * succeed, so no constructed instance ever holds a null field.
 */
package ir.melmeno.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ir.melmeno.app.R;

/**
 * ViewBinding for {@code activity_exam.xml}. Provides typed
 * references to every view id in the layout so the activity can use
 * {@code binding.x} directly instead of {@code findViewById}.
 */
public final class ActivityExamBinding implements ViewBinding {
    /**
     * Root of the bound hierarchy. It is kept private and reachable only through getRoot, which
     * narrows ViewBinding's View return type to FrameLayout.
     */
    @NonNull private final FrameLayout rootView;

    /**
     * Each public field is final and assigned once by the constructor. Because bind refuses to
     * build an instance unless every lookup found its view, callers can use these fields without
     * null checks.
     */
    @NonNull public final LinearLayout attemptsHistoryContainer;
    @NonNull public final TextView attemptsHistoryTitle;
    @NonNull public final TextView backButton;
    @NonNull public final ProgressBar examProgressBar;
    @NonNull public final TextView examTitleText;
    @NonNull public final TextView hintBox;
    @NonNull public final TextView nextButton;
    @NonNull public final LinearLayout pageNavContainer;
    @NonNull public final TextView percentText;
    @NonNull public final TextView prevButton;
    @NonNull public final TextView progressText;
    @NonNull public final LinearLayout questionsContainer;
    @NonNull public final TextView rawPercentText;
    @NonNull public final ScrollView resultContainer;
    @NonNull public final TextView retakeButton;
    @NonNull public final LinearLayout statsGrid;
    @NonNull public final LinearLayout takingContainer;
    @NonNull public final TextView timerText;

    /**
     * Private, so instances come only from bind, either directly or through inflate, which is what
     * backs the non-null promise. The argument order must match the call in bind: many parameters
     * share a type, so swapping two TextViews would still compile and would silently misassign
     * views.
     */
    private ActivityExamBinding(@NonNull FrameLayout rootView,
                                 @NonNull LinearLayout attemptsHistoryContainer,
                                 @NonNull TextView attemptsHistoryTitle,
                                 @NonNull TextView backButton,
                                 @NonNull ProgressBar examProgressBar,
                                 @NonNull TextView examTitleText,
                                 @NonNull TextView hintBox,
                                 @NonNull TextView nextButton,
                                 @NonNull LinearLayout pageNavContainer,
                                 @NonNull TextView percentText,
                                 @NonNull TextView prevButton,
                                 @NonNull TextView progressText,
                                 @NonNull LinearLayout questionsContainer,
                                 @NonNull TextView rawPercentText,
                                 @NonNull ScrollView resultContainer,
                                 @NonNull TextView retakeButton,
                                 @NonNull LinearLayout statsGrid,
                                 @NonNull LinearLayout takingContainer,
                                 @NonNull TextView timerText) {
        this.rootView = rootView;
        this.attemptsHistoryContainer = attemptsHistoryContainer;
        this.attemptsHistoryTitle = attemptsHistoryTitle;
        this.backButton = backButton;
        this.examProgressBar = examProgressBar;
        this.examTitleText = examTitleText;
        this.hintBox = hintBox;
        this.nextButton = nextButton;
        this.pageNavContainer = pageNavContainer;
        this.percentText = percentText;
        this.prevButton = prevButton;
        this.progressText = progressText;
        this.questionsContainer = questionsContainer;
        this.rawPercentText = rawPercentText;
        this.resultContainer = resultContainer;
        this.retakeButton = retakeButton;
        this.statsGrid = statsGrid;
        this.takingContainer = takingContainer;
        this.timerText = timerText;
    }

    /**
     * Returns exactly the view that bind received and cast, so for inflated bindings it is the
     * freshly inflated layout root.
     */
    @NonNull @Override public FrameLayout getRoot() { return rootView; }

    /**
     * Activity-style entry point: with no parent, nothing is attached, and the inflated root gets
     * no layout params from a container.
     */
    @NonNull
    public static ActivityExamBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityExamBinding inflate(@NonNull LayoutInflater inflater,
                                                ViewGroup parent, boolean attachToParent) {
        // Passing the parent with attachToRoot false lets the parent build layout params from the
        // root's layout attributes while deferring attachment. With true, LayoutInflater would
        // return the parent instead of the inflated root, and bind would then search the wrong
        // view.
        View root = inflater.inflate(R.layout.activity_exam, parent, false);
        // When attachToParent is true, parent must be non-null, otherwise this call throws a
        // NullPointerException.
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * The given view must be the layout root itself and must be a FrameLayout, otherwise the final
     * cast throws ClassCastException. Lookups run in alphabetical id order and stop at the first
     * failure, so if both hintBox and timerText are absent, only hintBox is reported.
     */
    @NonNull
    public static ActivityExamBinding bind(@NonNull View view) {
        // One id variable is reused for every lookup so that each throw reports the id that just
        // failed.
        int id = R.id.attemptsHistoryContainer;
        // If a view with this id exists but is a different widget class, the cast throws
        // ClassCastException instead of the missing-view error.
        LinearLayout attemptsHistoryContainer = (LinearLayout) ViewBindings.findChildViewById(view, id);
        if (attemptsHistoryContainer == null) throw missing(view, id);
        id = R.id.attemptsHistoryTitle;
        TextView attemptsHistoryTitle = (TextView) ViewBindings.findChildViewById(view, id);
        if (attemptsHistoryTitle == null) throw missing(view, id);
        id = R.id.backButton;
        TextView backButton = (TextView) ViewBindings.findChildViewById(view, id);
        if (backButton == null) throw missing(view, id);
        id = R.id.examProgressBar;
        ProgressBar examProgressBar = (ProgressBar) ViewBindings.findChildViewById(view, id);
        if (examProgressBar == null) throw missing(view, id);
        id = R.id.examTitleText;
        TextView examTitleText = (TextView) ViewBindings.findChildViewById(view, id);
        if (examTitleText == null) throw missing(view, id);
        id = R.id.hintBox;
        TextView hintBox = (TextView) ViewBindings.findChildViewById(view, id);
        if (hintBox == null) throw missing(view, id);
        id = R.id.nextButton;
        TextView nextButton = (TextView) ViewBindings.findChildViewById(view, id);
        if (nextButton == null) throw missing(view, id);
        id = R.id.pageNavContainer;
        LinearLayout pageNavContainer = (LinearLayout) ViewBindings.findChildViewById(view, id);
        if (pageNavContainer == null) throw missing(view, id);
        id = R.id.percentText;
        TextView percentText = (TextView) ViewBindings.findChildViewById(view, id);
        if (percentText == null) throw missing(view, id);
        id = R.id.prevButton;
        TextView prevButton = (TextView) ViewBindings.findChildViewById(view, id);
        if (prevButton == null) throw missing(view, id);
        id = R.id.progressText;
        TextView progressText = (TextView) ViewBindings.findChildViewById(view, id);
        if (progressText == null) throw missing(view, id);
        id = R.id.questionsContainer;
        LinearLayout questionsContainer = (LinearLayout) ViewBindings.findChildViewById(view, id);
        if (questionsContainer == null) throw missing(view, id);
        id = R.id.rawPercentText;
        TextView rawPercentText = (TextView) ViewBindings.findChildViewById(view, id);
        if (rawPercentText == null) throw missing(view, id);
        id = R.id.resultContainer;
        ScrollView resultContainer = (ScrollView) ViewBindings.findChildViewById(view, id);
        if (resultContainer == null) throw missing(view, id);
        id = R.id.retakeButton;
        TextView retakeButton = (TextView) ViewBindings.findChildViewById(view, id);
        if (retakeButton == null) throw missing(view, id);
        id = R.id.statsGrid;
        LinearLayout statsGrid = (LinearLayout) ViewBindings.findChildViewById(view, id);
        if (statsGrid == null) throw missing(view, id);
        id = R.id.takingContainer;
        LinearLayout takingContainer = (LinearLayout) ViewBindings.findChildViewById(view, id);
        if (takingContainer == null) throw missing(view, id);
        id = R.id.timerText;
        TextView timerText = (TextView) ViewBindings.findChildViewById(view, id);
        if (timerText == null) throw missing(view, id);
        // Reached only after all eighteen lookups returned non-null, which is what makes the
        // constructor's non-null fields hold.
        return new ActivityExamBinding((FrameLayout) view, attemptsHistoryContainer,
                attemptsHistoryTitle, backButton, examProgressBar, examTitleText, hintBox,
                nextButton, pageNavContainer, percentText, prevButton, progressText,
                questionsContainer, rawPercentText, resultContainer, retakeButton, statsGrid,
                takingContainer, timerText);
    }

    /**
     * Returns the exception rather than throwing it, so each call site can write throw
     * missing(...) and the compiler sees that branch end. getResourceName turns the integer id
     * into its package:type/entry name, which makes the message readable.
     */
    private static NullPointerException missing(View v, int id) {
        return new NullPointerException("Missing required view with ID: "
                + v.getResources().getResourceName(id));
    }
}
