/*
 * Lets a Lua script be tried against the plug-in on a desktop JVM, with Robolectric standing in
 * for Android and the stub engine classes standing in for Corona.
 */
package plugin.vungle;

import java.nio.file.Files;
import java.nio.file.Paths;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// The start, not a test: does the engine's part for the Lua script named by -Dscript=
// (example/main.lua by default), then suspends, resumes and exits its runtime.
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        // Sends Android log output to standard output, so the script's effects show in the
        // console, including the SDK stub's lines under its tag.
        ShadowLog.stream = System.out;
        // The activity has to exist before the script runs, because requiring the plug-in fails
        // when there is no live activity.
        Robolectric.buildActivity(CoronaActivity.class).setup();
        CoronaRuntime runtime = new CoronaRuntime();
        String script = System.getProperty("script", "example/main.lua");
        // The path, default or given, is resolved against the working directory.
        runtime.run(Files.readString(Paths.get(script)), script);
        runtime.suspend();
        runtime.resume();
        runtime.exit();
    }
}
