/*
 * Holds the qualified names of App Engine datastore classes and webapp modules, used to match
 * Python types by name. MODEL, GQL_QUERY and BASE_QUERY are built from MODEL_PACKAGE.
 */
package com.jetbrains.appengine.util;

public class AppEngineTypes {
  private AppEngineTypes() {
  }

  public static final String MODEL_PACKAGE = "google.appengine.ext.db";

  public static final String BASE_MODEL_CLASS = "Model";

  /**
   * Evaluates to "google.appengine.ext.db.Model", which isModelDescendant compares with a class's
   * qualified name.
   */
  public static final String MODEL = MODEL_PACKAGE + "." + BASE_MODEL_CLASS;

  public static final String BASE_GQL_QUERY_CLASS = "GqlQuery";

  public static final String GQL_QUERY = MODEL_PACKAGE + "." + BASE_GQL_QUERY_CLASS;

  public static final String BASE_QUERY = MODEL_PACKAGE + "._BaseQuery";

  public static final String REQUEST_HANDLER = "RequestHandler";

  public static final String OLD_WEBAPP = "google.appengine.ext.webapp";

  public static final String WEBAPP = "webapp2";

  public static final String REQUEST = "request";

  public static final String RESPONSE = "response";
}
