/*
 * Checks the plug-in from the Lua side. Each test drives the global vungle table with Lua chunks
 * through lua() and then reads two records: the events the Lua listener received, joined by
 * commas, and the SDK stub's log lines under its tag. The stub SDK plays its one cached ad inside
 * the display call, so all of a show call's events are recorded before show returns. Runtime life
 * calls (suspend, resume, exit) are checked through the pause and resume lines that the SDK logs.
 */
package plugin.vungle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaRuntime;
import com.vungle.sdk.VunglePub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.luaj.vm2.LuaError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

// Each test loads the plug-in as the engine does, into a runtime of its own, and exits it at the end.
@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest {
    /**
     * Kept so that requireFailsWithoutAnActivity can destroy the activity, which clears the one
     * CoronaEnvironment hands out.
     */
    private ActivityController<CoronaActivity> activity;
    private CoronaRuntime runtime;

    @Before
    public void load() {
        activity = Robolectric.buildActivity(CoronaActivity.class).setup();
        runtime = new CoronaRuntime();
        // The chunk defines the globals that events() reads, and require finds the plug-in through
        // the searcher that the runtime adds.
        runtime.run("events = {}\nfunction listener(e) events[#events + 1] = e end\n"
                + "vungle = require 'plugin.vungle'", "load");
    }

    @After
    public void exit() {
        runtime.exit();
    }

    private String lua(String code) {
        // Runs in the same Lua state as load(), so its globals are visible; the first result comes
        // back through tojstring, so booleans read "true" or "false".
        return runtime.getLuaState().run(code, "test");
    }

    private String events() {
        // Gives "" when no event has arrived; table.concat only accepts strings and numbers, so
        // every recorded event must be one of these.
        return lua("return table.concat(events, ',')");
    }

    private static List<String> log(String tag) {
        // Only the messages are kept, in the order they were logged.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private static String last(List<String> log) {
        // Throws on an empty list, so calling it also asserts that something was logged.
        return log.get(log.size() - 1);
    }

    @Test
    public void requireGivesTheFourFunctions() {
        assertEquals("function function function function", lua("return type(vungle.init) .. ' ' .. "
                + "type(vungle.show) .. ' ' .. type(vungle.isVideoAvailable) .. ' ' .. type(vungle.setMuted)"));
    }

    @Test
    public void requireFailsWithoutAnActivity() {
        // Destroying the activity leaves CoronaEnvironment with null, and the new runtime becomes
        // the one that listeners are added to.
        activity.destroy();
        LuaError error = assertThrows(LuaError.class,
                () -> new CoronaRuntime().run("require 'plugin.vungle'", "load"));
        // The message is checked with contains because the loader's failure reaches Lua wrapped in
        // a LuaError.
        assertTrue(error.getMessage(), error.getMessage().contains("Activity cannot be null."));
    }

    @Test
    public void initStartsTheSdkAndTellsTheListener() {
        assertEquals("true", lua("return vungle.init('app-1', true, listener)"));
        assertEquals("didInitializeVungle", events());
        List<String> sdk = log("VunglePub");
        // The order matters: the SDK is started first, then its sound is set, then its listener is
        // set.
        assertEquals(List.of("init appId app-1, one ad cached", "sound off", "event listener set"), sdk);
    }

    @Test
    public void initNeedsAnAppIdRunsOnceAndKeepsOnlyAListener() {
        assertEquals("false", lua("return vungle.init()"));
        // 42 is not a listener, yet init still succeeds; no event can reach Lua afterwards because
        // no Lua function was kept.
        assertEquals("true", lua("return vungle.init('app-1', false, 42)"));
        // A second init is refused even though it brings a valid listener, so that listener never
        // hears anything and events() stays "".
        assertEquals("false", lua("return vungle.init('app-2', false, listener)"));
        assertEquals("", events());
        // Exactly one init line proves that the SDK was started by the one successful call only.
        assertEquals(1, log("VunglePub").stream().filter(line -> line.startsWith("init")).count());
    }

    @Test
    public void showPlaysTheReadyAdOnceThenSaysNoVideo() {
        lua("vungle.init('app-1', false, listener)");
        // The first show uses the one cached ad, and the whole run of start, full view and end
        // events arrives before show returns.
        assertEquals("true", lua("return vungle.show(true)"));
        assertTrue(log("VunglePub").contains("playing incentivized ad of app-1 with sound off"));
        // With no ad left, show returns false, and the listener gets "no video" in place of the ad
        // events.
        assertEquals("false", lua("return vungle.show(false)"));
        assertEquals("didInitializeVungle,onVungleAdStart,vungleMoviePlayedFull,vungleViewDidDisappear,no video",
                events());
        assertEquals("no ad to play", last(log("VunglePub")));
    }

    @Test
    public void isVideoAvailableSaysWhetherAnAdIsReadyAndSendsAnEventWhenAsked() {
        lua("vungle.init('app-1', false, listener)");
        // Without an argument no event is sent; with true, a "videoReady" event is sent while an
        // ad is cached.
        assertEquals("true", lua("return vungle.isVideoAvailable()"));
        assertEquals("true", lua("return vungle.isVideoAvailable(true)"));
        lua("vungle.show()");
        // Once the cached ad has been played, the answer is false and the event becomes
        // "hideVideo".
        assertEquals("false", lua("return vungle.isVideoAvailable(true)"));
        assertEquals("didInitializeVungle,videoReady,onVungleAdStart,vungleMoviePlayedFull,vungleViewDidDisappear,"
                + "hideVideo", events());
    }

    @Test
    public void setMutedTurnsTheSoundOff() {
        lua("vungle.init('app-1', false, listener)");
        assertEquals("true", lua("return vungle.setMuted(true)"));
        assertEquals("sound off", last(log("VunglePub")));
    }

    @Test
    public void aViewAboveFourFifthsIsFull() {
        lua("vungle.init('app-1', false, listener)");
        // The listener is called as the SDK would call it. Here 12 of 15 is exactly 0.8, which
        // counts as partial; 13 of 15 is about 0.87, which is full. So the limit is strictly
        // greater than four fifths.
        VunglePub.eventListener.onVungleView(12, 15);
        VunglePub.eventListener.onVungleView(13, 15);
        assertEquals("didInitializeVungle,vungleMoviePlayedPartially,vungleMoviePlayedFull", events());
    }

    @Test
    public void suspendPausesTheSdkAndResumeResumesItWithEventsStillArriving() {
        lua("vungle.init('app-1', false, listener)");
        runtime.suspend();
        assertEquals("pause", last(log("VunglePub")));
        runtime.resume();
        assertEquals("resume", last(log("VunglePub")));
        // An SDK event that comes after resume still reaches the Lua listener.
        VunglePub.eventListener.onVungleAdEnd();
        assertEquals("didInitializeVungle,vungleViewDidDisappear", events());
    }

    @Test
    public void exitPausesTheSdkAndEventsAfterItGoNowhere() {
        lua("vungle.init('app-1', false, listener)");
        // exit is called here as well as in the After method, so the runtime's listeners hear
        // onExiting twice.
        runtime.exit();
        assertEquals("pause", last(log("VunglePub")));
        // Once the runtime has exited the plug-in has no dispatcher, so the event is logged under
        // the Corona tag and never reaches Lua.
        VunglePub.eventListener.onVungleAdStart();
        assertEquals("didInitializeVungle", events());
        assertEquals("LuaLoader(Vungle) Can't do anything without a dispatcher!", last(log("Corona")));
    }
}
