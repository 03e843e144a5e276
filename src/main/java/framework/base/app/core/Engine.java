package framework.base.app.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import engine.Board;
import engine.app.core.runtime.Panel;
import engine.ui.view.View;

/**
 * MIDlet base: settings, record stores, images, sounds, views and the frame loop.
 */
public abstract class Engine extends MIDlet implements Runnable {

  /** Width of the full screen. */
  public static int screenWidth;

  /** Height of the full screen. */
  public static int screenHeight;

  /** The running MIDlet, set on its first start. */
  protected static Engine midlet;

  /** View shown now. */
  public static View view;

  /** Id of the current view, or -1 before the first. */
  private static int viewId = -1;

  /** Settings: /app.properties, then the values of the current section. */
  protected static final Hashtable values = new Hashtable();

  /** Values saved in the record store of the current section. */
  private static Hashtable saved = new Hashtable();

  /** Name of the current settings section and of its record store. */
  private static String section;

  /** Images loaded so far, by path. */
  private static final Hashtable images = new Hashtable();

  /** Source of random numbers. */
  private static final Random rnd = new Random();

  /** Thread running the frame loop, or null when stopped. */
  private static volatile Thread loop;

  /** Whether a frame is queued and has not run yet. */
  private static volatile boolean framePending;

  /** Player of the last sound effect, closed as the next one plays. */
  private static Player effect;

  /**
   * Starts the MIDlet: the first time reads the settings, measures the screen and shows the main
   * view; every time starts the frame loop.
   */
  protected void startApp() {
    if (midlet == null) {
      midlet = this;
      readProperties(getClass().getResourceAsStream("/app.properties"));
      View measure = new View();
      measure.setFullScreenMode(true);
      screenWidth = measure.getWidth();
      screenHeight = measure.getHeight();
      showView(getValue("view.main"));
    }
    loop = new Thread(this);
    loop.start();
  }

  /**
   * Pauses the MIDlet: the board shown is paused (it saves) and the loop stops.
   */
  protected void pauseApp() {
    stop();
  }

  /**
   * Ends the MIDlet as pauseApp does.
   *
   * @param unconditional Ignored.
   */
  protected void destroyApp(boolean unconditional) {
    stop();
  }

  /**
   * Pauses the board shown and stops the frame loop.
   */
  private static void stop() {
    if (view instanceof Board) {
      ((Board) view).pause();
    }
    loop = null;
  }

  /**
   * On the loop thread queues a frame about every 40 ms; queued, runs the frame: the current
   * view's update, then its repaint.
   */
  public void run() {
    if (Thread.currentThread() != loop) {
      framePending = false;
      view.update();
      view.repaint();
      return;
    }
    while (Thread.currentThread() == loop) {
      if (!framePending) {
        framePending = true;
        Display.getDisplay(this).callSerially(this);
      }
      delay(40);
    }
  }

  /**
   * Adds the key=value lines of a stream to the settings, skipping blank lines and # comments.
   *
   * @param in Stream to read.
   */
  private static void readProperties(InputStream in) {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      for (int b = in.read(); b != -1; b = in.read()) {
        bytes.write(b);
      }
      String text = new String(bytes.toByteArray(), "UTF-8") + "\n";
      for (int start = 0, end; (end = text.indexOf('\n', start)) != -1; start = end + 1) {
        String line = text.substring(start, end).trim();
        int eq = line.indexOf('=');
        if (!line.startsWith("#") && eq > 0) {
          values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns a setting.
   *
   * @param key Name of the setting.
   * @param def Value when the setting is missing.
   * @return The setting's value, or def.
   */
  public static String getString(String key, String def) {
    String value = (String) values.get(key);
    return value == null ? def : value;
  }

  /**
   * Returns a setting as a number.
   *
   * @param key Name of the setting.
   * @param def Value when the setting is missing.
   * @return The setting's value, or def.
   */
  public static int getInt(String key, int def) {
    String value = getString(key, null);
    return value == null ? def : Integer.parseInt(value);
  }

  /**
   * Returns a setting that holds an id, such as a view's.
   *
   * @param key Name of the setting.
   * @return The id, 0 when missing.
   */
  public static int getValue(String key) {
    return getInt(key, 0);
  }

  /**
   * Makes a section current and adds the values saved in its record store to the settings.
   *
   * @param name Name of the section and of its record store.
   */
  public static void setSection(String name) {
    section = name;
    saved = new Hashtable();
    byte[] data = readStore(name);
    if (data == null) {
      return;
    }
    try {
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
      for (int n = in.readInt(); n > 0; n--) {
        saved.put(in.readUTF(), in.readUTF());
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    for (Enumeration keys = saved.keys(); keys.hasMoreElements();) {
      Object key = keys.nextElement();
      values.put(key, saved.get(key));
    }
  }

  /**
   * Sets a value and writes the section's saved values to its record store.
   *
   * @param key Name of the value.
   * @param value Value to keep.
   */
  public static void setString(String key, String value) {
    values.put(key, value);
    saved.put(key, value);
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeInt(saved.size());
      for (Enumeration keys = saved.keys(); keys.hasMoreElements();) {
        String name = (String) keys.nextElement();
        out.writeUTF(name);
        out.writeUTF((String) saved.get(name));
      }
      writeStore(section, bytes.toByteArray());
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns the data of a record store.
   *
   * @param name Name of the store.
   * @return Its first record, or null when the store is missing or empty.
   */
  public static byte[] readStore(String name) {
    try {
      RecordStore store = RecordStore.openRecordStore(name, false);
      byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
      store.closeRecordStore();
      return data;
    } catch (RecordStoreException e) {
      return null;
    }
  }

  /**
   * Replaces the data of a record store.
   *
   * @param name Name of the store.
   * @param data Data to keep as its only record.
   */
  public static void writeStore(String name, byte[] data) {
    deleteStore(name);
    try {
      RecordStore store = RecordStore.openRecordStore(name, true);
      store.addRecord(data, 0, data.length);
      store.closeRecordStore();
    } catch (RecordStoreException e) {
      e.printStackTrace();
    }
  }

  /**
   * Deletes a record store; a missing store is no error.
   *
   * @param name Name of the store.
   */
  public static void deleteStore(String name) {
    try {
      RecordStore.deleteRecordStore(name);
    } catch (RecordStoreException e) {
      // Nothing to delete
    }
  }

  /**
   * Shows a view, unless it is already current: the current one is closed, and the class named by
   * view.id is created anew, opened and shown with its title.
   *
   * @param id Id of the view.
   */
  public static void showView(int id) {
    if (id == viewId) {
      return;
    }
    if (view != null) {
      view.close();
    }
    viewId = id;
    String name = getString("view." + id, null);
    Object content = null;
    try {
      if (name != null) {
        content = Class.forName(name).newInstance();
      }
    } catch (Exception e) {
      throw new RuntimeException(e.toString());
    }
    View next = content instanceof View ? (View) content
        : new View((Panel) content, getInt("view." + id + ".next", -1));
    next.open();
    next.setTitle(getString("view." + id + ".title", null));
    Display.getDisplay(midlet).setCurrent(next);
    view = next;
  }

  /**
   * Loads an image once; later calls return the same image.
   *
   * @param path Resource path of the image.
   * @return The image.
   */
  public static Image loadImage(String path) {
    Image image = (Image) images.get(path);
    if (image == null) {
      try {
        image = Image.createImage(path);
      } catch (IOException e) {
        throw new RuntimeException(path);
      }
      images.put(path, image);
    }
    return image;
  }

  /**
   * Limits drawing to a rectangle.
   *
   * @param g Graphics to limit.
   * @param x Left edge.
   * @param y Top edge.
   * @param w Width.
   * @param h Height.
   */
  public static void setClip(Graphics g, int x, int y, int w, int h) {
    g.setClip(x, y, w, h);
  }

  /**
   * Lets drawing cover the whole screen again.
   *
   * @param g Graphics to reset.
   */
  public static void resetClip(Graphics g) {
    g.setClip(0, 0, screenWidth, screenHeight);
  }

  /**
   * Tells the phase of blinking things, which toggles about every 300 ms.
   *
   * @return Whether blinking things show now.
   */
  public static boolean isBlinkOn() {
    return System.currentTimeMillis() / 300 % 2 == 0;
  }

  /**
   * Returns a random number.
   *
   * @param n Number of possible values.
   * @return A number from 0 to n - 1.
   */
  public static int random(int n) {
    return rnd.nextInt(n);
  }

  /**
   * Tells whether sound is on.
   *
   * @return Whether the setting sound is other than 0.
   */
  public static boolean isSoundEnabled() {
    return getInt("sound", 0) != 0;
  }

  /**
   * Plays the WAV named by a setting when sound is on, closing the last effect's player first;
   * failures are ignored.
   *
   * @param key Setting that names the sound.
   */
  public static void playEffect(String key) {
    if (isSoundEnabled()) {
      try {
        if (effect != null) {
          effect.close();
        }
        effect = Manager.createPlayer(Engine.class.getResourceAsStream(getString(key, null)),
            "audio/x-wav");
        effect.start();
      } catch (Exception e) {
        // Sound is optional
      }
    }
  }

  /**
   * Sleeps.
   *
   * @param ms Time to sleep in milliseconds.
   */
  public static void delay(int ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
      // Wake early
    }
  }
}
