package com.jetbrains.appengine;

import java.util.Collection;
import java.util.List;

/**
 * Names App Engine support shares: the appcfg.py console's title and the datastore model base classes.
 */
public final class AppEngineNames {
  /** Qualified names of the datastore model bases a model class derives from. */
  public static final Collection<String> APP_ENGINE_MODELS = List.of("google.appengine.ext.db.Model",
                                                                     "google.appengine.ext.db.Expando",
                                                                     "google.appengine.ext.db.polymodel.PolyModel");

  /**
   * No instances: this class holds only constants and a static getter.
   */
  private AppEngineNames() {
  }

  /**
   * The title of the appcfg.py console, as a fixed string rather than a bundle message.
   */
  public static String getAppConfigName() {
    return "App Config Tool";
  }
}
