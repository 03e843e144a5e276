package game;

import static org.junit.Assert.assertTrue;

import engine.Cell;
import framework.base.app.core.Engine;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Boots the game once in the headless emulator and drives it between its frames. */
final class Play {

  /** Thread that runs the steps and the frames. */
  private static Thread eventThread;

  /** The first view the program showed. */
  static final GameScreen first;

  static {
    Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
        "--resizableDevice", "360", "640", "engine.app.core.runtime.App"});
    // Polled directly: a step run on the event thread would wait for this class to initialise.
    for (int i = 0; i < 500 && !(Engine.view instanceof GameScreen); i++) {
      Engine.delay(20);
    }
    first = (GameScreen) Engine.view;
  }

  /** Runs a step on the event thread, between frames, and returns its result. */
  @SuppressWarnings("unchecked")
  static <T> T call(Callable<T> step) {
    if (Thread.currentThread() == eventThread) {
      try {
        return step.call();
      } catch (Exception e) {
        throw new AssertionError(e);
      }
    }
    Object[] result = new Object[2];
    CountDownLatch done = new CountDownLatch(1);
    Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> {
      eventThread = Thread.currentThread();
      try {
        result[0] = step.call();
      } catch (Throwable t) {
        result[1] = t;
      }
      done.countDown();
    });
    try {
      assertTrue("step timed out", done.await(10, TimeUnit.SECONDS));
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
    if (result[1] != null) {
      throw new AssertionError(result[1]);
    }
    return (T) result[0];
  }

  /** Polls a condition between frames until it holds, for at most 10 s. */
  static void waitUntil(Callable<Boolean> condition) {
    long end = System.currentTimeMillis() + 10000;
    while (!call(condition)) {
      assertTrue("condition not met in time", System.currentTimeMillis() < end);
      Engine.delay(20);
    }
  }

  /** Leaves the current view and opens a new game. */
  static GameScreen newGame() {
    return call(() -> {
      Engine.showView(2);
      Engine.setString("game.resume", "");
      Engine.showView(0);
      return (GameScreen) Engine.view;
    });
  }

  /** Colour of the known layout at an index: pairs in a row, shifted by one each row. */
  static int pattern(int index) {
    return (index % 8 / 2 + index / 8) % 6;
  }

  /** Gives every cell its colour from pattern, then the given index and colour pairs. */
  static void layout(GameScreen game, int... overrides) {
    call(() -> {
      for (int i = 0; i < 64; i++) {
        game.getCell(i).setColor(pattern(i));
      }
      for (int i = 0; i < overrides.length; i += 2) {
        game.getCell(overrides[i]).setColor(overrides[i + 1]);
      }
      return null;
    });
  }

  /** Taps a cell: press and release on it. */
  static void tap(GameScreen game, int index) {
    call(() -> {
      Cell cell = game.getCell(index);
      game.forwardCell(index, cell);
      game.forwardCell(-1, cell);
      return null;
    });
  }

  /** Taps one cell, then another. */
  static void swap(GameScreen game, int a, int b) {
    tap(game, a);
    tap(game, b);
  }

  /** Waits until nothing on the board moves and no dialog is on. */
  static void waitIdle(GameScreen game) {
    waitUntil(() -> !game.isAnimating());
  }

  /** Presses, drags and releases through the host, waiting for each event to run. */
  static void touch(int[]... points) {
    DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
    for (int i = 0; i < points.length; i++) {
      int x = points[i][0];
      int y = points[i][1];
      if (i == 0) {
        display.pointerPressed(x, y);
      } else {
        display.pointerDragged(x, y);
      }
      call(() -> null);
    }
    display.pointerReleased(points[points.length - 1][0], points[points.length - 1][1]);
    call(() -> null);
  }

  /** Paints a view into an image off screen. */
  static void paint(GameScreen game) {
    call(() -> {
      game.paint(Image.createImage(360, 640).getGraphics());
      return null;
    });
  }

  /** Counts the effects of a class on the board. */
  static int effects(GameScreen game, Class<?> type) {
    return call(() -> {
      int count = 0;
      for (Object effect : (Vector<?>) get(game, "effects")) {
        count += type.isInstance(effect) ? 1 : 0;
      }
      return count;
    });
  }

  /** Reads a field of the game's own, hidden from other classes. */
  static Object get(Object target, String name) throws Exception {
    return field(target, name).get(target);
  }

  /** Sets a field of the game's own, hidden from other classes. */
  static void set(Object target, String name, Object value) {
    call(() -> {
      field(target, name).set(target, value);
      return null;
    });
  }

  /** Puts a player that only notes being closed into a field; returns that note. */
  static boolean[] fakePlayer(Object target, String name) {
    boolean[] closed = new boolean[1];
    set(target, name, Proxy.newProxyInstance(Player.class.getClassLoader(),
        new Class<?>[] {Player.class}, (proxy, method, args) -> {
          closed[0] |= method.getName().equals("close");
          return null;
        }));
    return closed;
  }

  /** Finds a field in a class or its superclasses. */
  private static Field field(Object target, String name) throws Exception {
    for (Class<?> type = target.getClass(); ; type = type.getSuperclass()) {
      try {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
      } catch (NoSuchFieldException e) {
        if (type.getSuperclass() == null) {
          throw e;
        }
      }
    }
  }

  /** Tells whether any run of three or more stands on the board. */
  static boolean hasGroup(GameScreen game) {
    return call(() -> {
      for (int i = 0; i < 64; i++) {
        if (game.horizontalGroup(i).length >= 3 || game.verticalGroup(i).length >= 3) {
          return true;
        }
      }
      return false;
    });
  }
}
