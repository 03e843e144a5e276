package framework.base.app.core;

/**
 * Stand-in for the ad network's level hook: no ad service runs here, so it does nothing.
 */
public final class LevelEvents {

  /**
   * Called as an odd level nears its end, before the ad view; nothing to tell here.
   */
  public static void onMilestone() {
  }
}
