package elvidex;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.After;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Starts Mobile3DevMIDlet under MicroEmulator with no window, as the host does:
 * each start loads the game afresh through MicroEmulator's MIDlet class loader,
 * so the test reads the game's state by name. The record store lives in memory
 * and is kept from one start to the next within a test.
 */
public abstract class GameRunner {
    /**
     * Game actions use negative key codes; the digit, '*' and '#' keys are passed as their
     * character codes.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /**
     * JUnit makes a new instance for each test, so each test starts with an empty store and keeps
     * it across stop() and start().
     */
    private final MemoryRecordStoreManager records = new MemoryRecordStoreManager();
    protected Canvas canvas;

    protected Canvas start() throws Exception {
        // The Common instance is read from the Headless "emulator" field, so the store can be set
        // before the MIDlet starts.
        Common common = (Common) get(new Headless(), "emulator");
        common.setRecordStoreManager(records);
        List<String> args = new ArrayList<String>();
        args.add("--quiet");
        args.add("elvidex.Mobile3DevMIDlet");
        common.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        common.initMIDlet(true);
        long end = System.currentTimeMillis() + 5000;
        // Waits up to 5 seconds for the game to put a Canvas on the display.
        while (!(Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof Canvas)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the game did not show its canvas");
            Thread.sleep(5);
        }
        canvas = (Canvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        return canvas;
    }

    @After
    public void stop() {
        // Clearing canvas makes a second call, first from a test and then from @After, do nothing.
        if (canvas != null) {
            MIDletBridge.notifyDestroyed();
            canvas = null;
        }
    }

    /** The value of a dotted path of fields and array indexes from the canvas, e.g. "gameScene.lives", "scenes.11". */
    protected Object game(String path) throws Exception {
        Object value = canvas;
        for (String name : path.split("\\.")) {
            // A part starting with a digit is an array index; any other part is a field, looked up
            // through superclasses.
            value = Character.isDigit(name.charAt(0)) ? java.lang.reflect.Array.get(value, Integer.parseInt(name)) : get(value, name);
        }
        return value;
    }

    protected int gameInt(String path) throws Exception {
        return ((Number) game(path)).intValue();
    }

    /** A static field of a game class, as the running game sees it. */
    protected Object shared(String className, String name) throws Exception {
        // Loaded through the canvas's class loader, because Class.forName from the test's loader
        // would give a separate copy of the class with its own static fields.
        return field(Class.forName(className, true, canvas.getClass().getClassLoader()), name).get(null);
    }

    protected void set(String path, Object value) throws Exception {
        int dot = path.lastIndexOf('.');
        // A path with no dot names a field of the canvas itself.
        Object owner = dot < 0 ? canvas : game(path.substring(0, dot));
        field(owner.getClass(), path.substring(dot + 1)).set(owner, value);
    }

    /** A condition on the running game. */
    protected interface Check {
        boolean holds() throws Exception;
    }

    /** Presses a key and lets it go once the screen has taken it (each screen clears the keys it acts on). */
    protected void press(int key) throws Exception {
        // Maps the key to its slot in keyStates. Negative codes go to 12 and up (UP -1 to 12,
        // SOFT_RIGHT -7 to 18), '*' to 10, '#' to 11, and digits to 0 through 9.
        int index = key < 0 ? 11 - key : key == '*' ? 10 : key == '#' ? 11 : key - '0';
        key("keyPressed", key);
        // Waits up to 3 seconds for the screen to clear the slot, then 30 ms more before the
        // release.
        long end = System.currentTimeMillis() + 3000;
        while (((boolean[]) game("keyStates"))[index] && System.currentTimeMillis() < end) Thread.sleep(5);
        Thread.sleep(30);
        key("keyReleased", key);
    }

    /**
     * Holds a key down until the game shows its effect, then lets it go and waits for the next frame.
     * It is pressed once a new frame has begun, so that the screen last seen is the one that reads it.
     */
    protected void pressUntil(int key, Check effect) throws Exception {
        // A press landing mid-frame could be read by a screen that is about to be replaced.
        nextFrame();
        key("keyPressed", key);
        try {
            await("the effect of key " + key, effect);
        } finally {
            // Released even when the effect never comes, so the key is not left down for later
            // steps.
            key("keyReleased", key);
        }
        nextFrame();
    }

    protected void hold(int key, long ms) throws Exception {
        key("keyPressed", key);
        Thread.sleep(ms);
        key("keyReleased", key);
    }

    protected void key(String method, int key) throws Exception {
        // keyPressed and keyReleased are protected in Canvas, so they are called by reflection.
        Method m = Canvas.class.getDeclaredMethod(method, int.class);
        m.setAccessible(true);
        m.invoke(canvas, key);
    }

    /** Waits until the game shows the given scene. */
    protected void awaitScene(int scene) throws Exception {
        await("scene " + scene, () -> gameInt("currentScene") == scene);
    }

    protected void await(String what, Check check) throws Exception {
        // Allows 15 seconds for any condition; the failure message names the scene the game is in.
        long end = System.currentTimeMillis() + 15000;
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError(what + " not reached, at scene " + gameInt("currentScene"));
            Thread.sleep(5);
        }
    }

    /** Waits for the game loop to start a new frame, so that the frame that was running has ended. */
    protected void nextFrame() throws Exception {
        long now = ((Number) game("elapsedMs")).longValue();
        // A change in elapsedMs is taken as the start of a new frame.
        await("the next frame", () -> ((Number) game("elapsedMs")).longValue() != now);
    }

    /** Starts the game and goes through the language menu and the title (sound off) to the main menu. */
    protected void toMainMenu() throws Exception {
        start();
        awaitScene(11);
        pressUntil(FIRE, () -> gameInt("currentScene") == 1);
        pressUntil(SOFT_RIGHT, () -> !(Boolean) game("scenes.1.inTitle"));
        pressUntil('5', () -> gameInt("currentScene") == 2);
    }

    /** From the main menu: Play, then the world's level list (world 0 lists the tutorial first). */
    protected void levelList(int world) throws Exception {
        pressUntil(FIRE, () -> ((Number) shared("elrelix.GameFlowScreen", "stage")).intValue() == 1);
        for (int i = 1; i <= world; i++) {
            int at = i;
            pressUntil(DOWN, () -> gameInt("scenes.2.menu.selectedIndex") == at);
        }
        pressUntil(FIRE, () -> ((Number) shared("elrelix.GameFlowScreen", "stage")).intValue() == 2);
    }

    /** From the main menu to an entry of a world's level list, through loading until play runs (camera state 6). */
    protected void openLevel(int world, int entry) throws Exception {
        levelList(world);
        for (int i = 1; i <= entry; i++) {
            int at = i;
            pressUntil(DOWN, () -> gameInt("scenes.2.menu.selectedIndex") == at);
        }
        pressUntil(FIRE, () -> gameInt("currentScene") != 2);
        awaitScene(3);
        await("play", () -> ((Number) shared("elvidex.PlayScene", "state")).intValue() == 6);
    }

    private static Object get(Object owner, String name) throws Exception {
        return field(owner.getClass(), name).get(owner);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField sees only the fields a class declares itself, so each superclass is
        // tried in turn.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
