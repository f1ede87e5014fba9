/*
 * Binds a simple host screen: a LinearLayout root containing a back image, a title and a
 * FrameLayout container. inflate creates the layout and delegates to bind, which resolves the
 * three ids in order and throws on the first one missing, and only then constructs the binding.
 */
package ir.melmeno.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ir.melmeno.app.R;

/**
 * ViewBinding for {@code activity_fragment_host.xml}, giving typed
 * references to {@code hostBack}, {@code hostContainer} and
 * {@code hostTitle} instead of bare {@code findViewById}.
 */
public final class ActivityFragmentHostBinding implements ViewBinding {
    /**
     * Private root exposed through getRoot as a LinearLayout.
     */
    @NonNull private final LinearLayout rootView;

    @NonNull public final ImageView hostBack;
    @NonNull public final FrameLayout hostContainer;
    @NonNull public final TextView hostTitle;

    /**
     * Private, so bind is the only way in, and it has already verified that all three views exist.
     */
    private ActivityFragmentHostBinding(@NonNull LinearLayout rootView,
                                         @NonNull ImageView hostBack,
                                         @NonNull FrameLayout hostContainer,
                                         @NonNull TextView hostTitle) {
        this.rootView = rootView;
        this.hostBack = hostBack;
        this.hostContainer = hostContainer;
        this.hostTitle = hostTitle;
    }

    @NonNull @Override public LinearLayout getRoot() { return rootView; }

    @NonNull
    public static ActivityFragmentHostBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityFragmentHostBinding inflate(@NonNull LayoutInflater inflater,
                                                        ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so that the inflated root, not the parent, is what bind
        // receives. Attachment follows only when requested, and then the parent must be non-null.
        View root = inflater.inflate(R.layout.activity_fragment_host, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * The argument must be the LinearLayout root itself, otherwise the final cast fails. A view
     * with a matching id but the wrong class causes a ClassCastException rather than the
     * missing-view error.
     */
    @NonNull
    public static ActivityFragmentHostBinding bind(@NonNull View view) {
        int id = R.id.hostBack;
        ImageView hostBack = (ImageView) ViewBindings.findChildViewById(view, id);
        if (hostBack == null) throw missing(view, id);
        id = R.id.hostContainer;
        FrameLayout hostContainer = (FrameLayout) ViewBindings.findChildViewById(view, id);
        if (hostContainer == null) throw missing(view, id);
        id = R.id.hostTitle;
        TextView hostTitle = (TextView) ViewBindings.findChildViewById(view, id);
        if (hostTitle == null) throw missing(view, id);

        return new ActivityFragmentHostBinding((LinearLayout) view, hostBack, hostContainer, hostTitle);
    }

    /**
     * Returned rather than thrown so call sites read throw missing(...). The message carries the
     * resolved resource name of the absent id.
     */
    private static NullPointerException missing(View v, int id) {
        return new NullPointerException("Missing required view with ID: "
                + v.getResources().getResourceName(id));
    }
}
