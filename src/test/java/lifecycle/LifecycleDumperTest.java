package lifecycle;

import static org.junit.Assert.assertTrue;

import androidx.activity.ComponentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.PrintWriter;
import java.io.StringWriter;

@RunWith(RobolectricTestRunner.class)
public class LifecycleDumperTest {
    @Test
    public void dumpsTheOwnersStateAndStore() {
        // setup() takes the activity through create, start and resume, so the dump should show
        // RESUMED.
        ComponentActivity owner = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        StringWriter out = new StringWriter();
        LifecycleDumper.create(owner).dump("  ", new PrintWriter(out, true));
        String dump = out.toString();
        // The prefix passed to dump starts the output.
        assertTrue(dump, dump.startsWith("  LifecycleDumper{owner=" + owner));
        assertTrue(dump, dump.contains("state=RESUMED"));
        assertTrue(dump, dump.contains("viewModelStore=" + owner.getViewModelStore()));
    }
}
