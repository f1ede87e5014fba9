/*
 * Binds the password-reset screen, whose ScrollView root holds three inputs, two action views, a
 * message view and two stage containers. The inflate overloads create that layout and pass its
 * root to bind. bind resolves the eight ids one by one, throws on the first one it cannot find,
 * and only then calls the private constructor. A finished instance therefore has every public
 * field non-null.
 */
package ir.melmeno.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ir.melmeno.app.R;

/**
 * ViewBinding for {@code activity_forgot_password.xml} so the
 * activity can use {@code binding.x} instead of {@code findViewById}.
 */
public final class ActivityForgotPasswordBinding implements ViewBinding {
    /**
     * Private root returned by getRoot, typed as ScrollView so callers need no cast.
     */
    @NonNull private final ScrollView rootView;

    /**
     * The public views are assigned only in the constructor and never change, so one binding stays
     * tied to a single inflated hierarchy.
     */
    @NonNull
    public final TextView messageText;
    @NonNull
    public final EditText newPasswordInput;
    @NonNull
    public final EditText otpInput;
    @NonNull
    public final EditText phoneInput;
    @NonNull
    public final LinearLayout phoneStage;
    @NonNull
    public final TextView requestOtpButton;
    @NonNull
    public final TextView resetButton;
    @NonNull
    public final LinearLayout resetStage;

    /**
     * Argument order must match the call in bind. Three parameters are EditText and four are
     * TextView, so misordering them would compile and quietly swap inputs.
     */
    private ActivityForgotPasswordBinding(@NonNull ScrollView rootView,
                                           @NonNull TextView messageText,
                                           @NonNull EditText newPasswordInput,
                                           @NonNull EditText otpInput,
                                           @NonNull EditText phoneInput,
                                           @NonNull LinearLayout phoneStage,
                                           @NonNull TextView requestOtpButton,
                                           @NonNull TextView resetButton,
                                           @NonNull LinearLayout resetStage) {
        this.rootView = rootView;
        this.messageText = messageText;
        this.newPasswordInput = newPasswordInput;
        this.otpInput = otpInput;
        this.phoneInput = phoneInput;
        this.phoneStage = phoneStage;
        this.requestOtpButton = requestOtpButton;
        this.resetButton = resetButton;
        this.resetStage = resetStage;
    }

    @NonNull
    @Override
    public ScrollView getRoot() { return rootView; }

    @NonNull
    public static ActivityForgotPasswordBinding inflate(@NonNull LayoutInflater inflater) {
        // Null parent and no attachment, which suits an activity that passes getRoot to
        // setContentView.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityForgotPasswordBinding inflate(@NonNull LayoutInflater inflater,
                                                         ViewGroup parent,
                                                         boolean attachToParent) {
        // Inflates against the parent without attaching, so the layout params apply and the
        // returned view is the layout's own root, not the parent.
        View view = inflater.inflate(R.layout.activity_forgot_password, parent, false);
        // A true attachToParent requires a non-null parent, otherwise addView is called on null.
        if (attachToParent) parent.addView(view);
        return bind(view);
    }

    /**
     * The view must be the ScrollView root of this layout, or the cast in the return throws
     * ClassCastException. Each lookup searches below that root, and the ids are checked
     * alphabetically, so the first absent one in that order is the one named in the error.
     */
    @NonNull
    public static ActivityForgotPasswordBinding bind(@NonNull View view) {
        int id = R.id.messageText;
        TextView messageText = (TextView) ViewBindings.findChildViewById(view, id);
        if (messageText == null) throw missing(view, id);
        id = R.id.newPasswordInput;
        EditText newPasswordInput = (EditText) ViewBindings.findChildViewById(view, id);
        if (newPasswordInput == null) throw missing(view, id);
        id = R.id.otpInput;
        EditText otpInput = (EditText) ViewBindings.findChildViewById(view, id);
        if (otpInput == null) throw missing(view, id);
        id = R.id.phoneInput;
        EditText phoneInput = (EditText) ViewBindings.findChildViewById(view, id);
        if (phoneInput == null) throw missing(view, id);
        id = R.id.phoneStage;
        LinearLayout phoneStage = (LinearLayout) ViewBindings.findChildViewById(view, id);
        if (phoneStage == null) throw missing(view, id);
        id = R.id.requestOtpButton;
        TextView requestOtpButton = (TextView) ViewBindings.findChildViewById(view, id);
        if (requestOtpButton == null) throw missing(view, id);
        id = R.id.resetButton;
        TextView resetButton = (TextView) ViewBindings.findChildViewById(view, id);
        if (resetButton == null) throw missing(view, id);
        id = R.id.resetStage;
        LinearLayout resetStage = (LinearLayout) ViewBindings.findChildViewById(view, id);
        if (resetStage == null) throw missing(view, id);

        // Only reached once all eight lookups succeed, so no field can be null.
        return new ActivityForgotPasswordBinding((ScrollView) view, messageText,
                newPasswordInput, otpInput, phoneInput, phoneStage, requestOtpButton,
                resetButton, resetStage);
    }

    /**
     * Builds the exception with the readable resource name, such as the package:type/entry form,
     * so that bind can throw it inline.
     */
    private static NullPointerException missing(View v, int id) {
        return new NullPointerException("Missing required view with ID: "
                + v.getResources().getResourceName(id));
    }
}
