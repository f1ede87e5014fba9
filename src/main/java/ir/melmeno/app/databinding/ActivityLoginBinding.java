/*
 * Binds the sign-in screen: a ScrollView root with phone and password inputs, a login button, a
 * progress bar, an error view, two links, a logo image and three app-specific widgets
 * (ShineImageView, FlowGradientText). Both inflate overloads inflate the layout and pass its root
 * to bind. bind checks all eleven ids in alphabetical order, casts each to its declared class, and
 * constructs the binding only after every lookup succeeds. A built instance therefore exposes
 * eleven non-null views plus the root.
 */
package ir.melmeno.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ir.melmeno.app.R;
import ir.melmeno.app.ui.widget.FlowGradientText;
import ir.melmeno.app.ui.widget.ShineImageView;

/**
 * ViewBinding for {@code activity_login.xml} so the activity
 * uses {@code binding.x} directly instead of {@code findViewById}.
 */
public final class ActivityLoginBinding implements ViewBinding {
    /**
     * Private root, returned by getRoot as a ScrollView.
     */
    @NonNull private final ScrollView rootView;

    /**
     * Public views are final and set once by the constructor. They stay valid for as long as the
     * hierarchy passed to bind is in use.
     */
    @NonNull
    public final TextView errorText;
    @NonNull
    public final TextView forgotPasswordLink;
    @NonNull
    public final Button loginButton;
    @NonNull
    public final ProgressBar loginProgress;
    @NonNull
    public final ImageView logoImage;
    /**
     * Declared as the app's ShineImageView, so the layout must use that class for this id or bind
     * fails on the cast.
     */
    @NonNull
    public final ShineImageView logoWordmark;
    @NonNull
    public final EditText passwordInput;
    @NonNull
    public final EditText phoneInput;
    @NonNull
    public final TextView registerLink;
    /**
     * Both slogans must be FlowGradientText instances in the layout, for the same cast reason as
     * logoWordmark.
     */
    @NonNull
    public final FlowGradientText slogan1;
    @NonNull
    public final FlowGradientText slogan2;

    /**
     * Private; only bind calls it, after null-checking every argument. The order must line up with
     * the call in bind, because the several TextView and EditText parameters would accept each
     * other's values without a compile error.
     */
    private ActivityLoginBinding(@NonNull ScrollView rootView,
                                  @NonNull TextView errorText,
                                  @NonNull TextView forgotPasswordLink,
                                  @NonNull Button loginButton,
                                  @NonNull ProgressBar loginProgress,
                                  @NonNull ImageView logoImage,
                                  @NonNull ShineImageView logoWordmark,
                                  @NonNull EditText passwordInput,
                                  @NonNull EditText phoneInput,
                                  @NonNull TextView registerLink,
                                  @NonNull FlowGradientText slogan1,
                                  @NonNull FlowGradientText slogan2) {
        this.rootView = rootView;
        this.errorText = errorText;
        this.forgotPasswordLink = forgotPasswordLink;
        this.loginButton = loginButton;
        this.loginProgress = loginProgress;
        this.logoImage = logoImage;
        this.logoWordmark = logoWordmark;
        this.passwordInput = passwordInput;
        this.phoneInput = phoneInput;
        this.registerLink = registerLink;
        this.slogan1 = slogan1;
        this.slogan2 = slogan2;
    }

    @NonNull
    @Override
    public ScrollView getRoot() { return rootView; }

    /**
     * No parent and no attachment, so the result suits setContentView(binding.getRoot()).
     */
    @NonNull
    public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
                                                ViewGroup parent,
                                                boolean attachToParent) {
        // Passing parent with attachToRoot false applies the parent's layout params while keeping
        // the returned view as the layout root that bind expects.
        View view = inflater.inflate(R.layout.activity_login, parent, false);
        // Requires a non-null parent whenever attachToParent is true.
        if (attachToParent) parent.addView(view);
        return bind(view);
    }

    /**
     * The view must be the layout's ScrollView root, otherwise the cast at the end throws
     * ClassCastException. The first id that cannot be found ends the method with a
     * NullPointerException naming it. For example, if both loginButton and slogan2 are absent,
     * only loginButton is reported.
     */
    @NonNull
    public static ActivityLoginBinding bind(@NonNull View view) {
        int id = R.id.errorText;
        TextView errorText = (TextView) ViewBindings.findChildViewById(view, id);
        if (errorText == null) throw missing(view, id);
        id = R.id.forgotPasswordLink;
        TextView forgotPasswordLink = (TextView) ViewBindings.findChildViewById(view, id);
        if (forgotPasswordLink == null) throw missing(view, id);
        id = R.id.loginButton;
        // Typed as Button, not TextView, so the layout element for this id must be a Button or a
        // subclass of it.
        Button loginButton = (Button) ViewBindings.findChildViewById(view, id);
        if (loginButton == null) throw missing(view, id);
        id = R.id.loginProgress;
        ProgressBar loginProgress = (ProgressBar) ViewBindings.findChildViewById(view, id);
        if (loginProgress == null) throw missing(view, id);
        id = R.id.logoImage;
        ImageView logoImage = (ImageView) ViewBindings.findChildViewById(view, id);
        if (logoImage == null) throw missing(view, id);
        id = R.id.logoWordmark;
        ShineImageView logoWordmark = (ShineImageView) ViewBindings.findChildViewById(view, id);
        if (logoWordmark == null) throw missing(view, id);
        id = R.id.passwordInput;
        EditText passwordInput = (EditText) ViewBindings.findChildViewById(view, id);
        if (passwordInput == null) throw missing(view, id);
        id = R.id.phoneInput;
        EditText phoneInput = (EditText) ViewBindings.findChildViewById(view, id);
        if (phoneInput == null) throw missing(view, id);
        id = R.id.registerLink;
        TextView registerLink = (TextView) ViewBindings.findChildViewById(view, id);
        if (registerLink == null) throw missing(view, id);
        id = R.id.slogan1;
        FlowGradientText slogan1 = (FlowGradientText) ViewBindings.findChildViewById(view, id);
        if (slogan1 == null) throw missing(view, id);
        id = R.id.slogan2;
        FlowGradientText slogan2 = (FlowGradientText) ViewBindings.findChildViewById(view, id);
        if (slogan2 == null) throw missing(view, id);

        // Reached only when all eleven lookups returned non-null, which is what makes every public
        // field safe to dereference.
        return new ActivityLoginBinding((ScrollView) view, errorText, forgotPasswordLink,
                loginButton, loginProgress, logoImage, logoWordmark, passwordInput, phoneInput,
                registerLink, slogan1, slogan2);
    }

    /**
     * Builds the missing-view exception with the id's full resource name, so bind can throw it at
     * each check in a single statement.
     */
    private static NullPointerException missing(View v, int id) {
        return new NullPointerException("Missing required view with ID: "
                + v.getResources().getResourceName(id));
    }
}
