package lifecycle;

import androidx.lifecycle.g;
import androidx.lifecycle.s_2;

import java.io.PrintWriter;

public abstract class LifecycleDumper {
    public static <T extends g & s_2> LifecycleDumper create(T owner) {
        return new LifecycleDumperImpl(owner, ((s_2) owner).g());
    }

    @Deprecated
    public abstract void dump(String str, PrintWriter printWriter);
}
