/*
 * Gives a way to build a lifecycle dumper: create passes an owner that is both a LifecycleOwner
 * and a ViewModelStoreOwner, together with its ViewModelStore, to LifecycleDumperImpl.
 */
package lifecycle;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelStoreOwner;

import java.io.PrintWriter;

public abstract class LifecycleDumper {
    public static <T extends LifecycleOwner & ViewModelStoreOwner> LifecycleDumper create(T owner) {
        return new LifecycleDumperImpl(owner, owner.getViewModelStore());
    }

    @Deprecated
    public abstract void dump(String str, PrintWriter printWriter);
}
