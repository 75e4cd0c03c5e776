// Stand-in for the web-deployment plug-in's WDBundle: its texts (the key and its values here).
package com.jetbrains.plugins.webDeployment;

import java.util.Arrays;

public final class WDBundle {
  private WDBundle() {
  }

  /**
   * This stub hands back the key itself, with any params appended, rather than the text the bundle
   * holds for that key.
   */
  public static String message(String key, Object... params) {
    return params.length == 0 ? key : key + " " + Arrays.toString(params);
  }
}
