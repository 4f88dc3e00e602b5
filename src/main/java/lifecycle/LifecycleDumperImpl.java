package lifecycle;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelStore;

import java.io.PrintWriter;

/**
 * Writes an owner's lifecycle state and its view-model store.
 */
public final class LifecycleDumperImpl extends LifecycleDumper {
    public final LifecycleOwner owner;
    public final ViewModelStore store;

    public LifecycleDumperImpl(LifecycleOwner owner, ViewModelStore store) {
        this.owner = owner;
        this.store = store;
    }

    @Override
    public void dump(String prefix, PrintWriter writer) {
        writer.print(prefix);
        // The owner's lifecycle state is read at each dump, so it is the current one. The owner
        // must not be null.
        writer.print("LifecycleDumper{owner=");
        writer.print(owner);
        writer.print(" state=");
        writer.print(owner.getLifecycle().getCurrentState());
        writer.print(" viewModelStore=");
        writer.print(store);
        writer.println("}");
    }
}
