// Stand-in for androidx.databinding:viewbinding, which no registry reachable here serves:
// only the members the generated bindings call.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
