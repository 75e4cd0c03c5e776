// Stand-in for the IDE host's ProjectJdkTable: the SDKs registered in the application.
package com.intellij.openapi.projectRoots;

import java.util.ArrayList;
import java.util.List;

public class ProjectJdkTable {
  private static final ProjectJdkTable INSTANCE = new ProjectJdkTable();
  private final List<Sdk> mySdks = new ArrayList<>();

  public static ProjectJdkTable getInstance() {
    return INSTANCE;
  }

  public synchronized Sdk[] getAllJdks() {
    return mySdks.toArray(new Sdk[0]);
  }

  /**
   * Unlike the IDE, which needs a write action and tells JDK_TABLE_TOPIC listeners, adding or
   * removing here sends no event.
   */
  public synchronized void addJdk(Sdk sdk) {
    mySdks.add(sdk);
  }

  public synchronized void removeJdk(Sdk sdk) {
    mySdks.remove(sdk);
  }

  public synchronized Sdk findJdk(String name) {
    for (Sdk sdk : mySdks) if (sdk.getName().equals(name)) return sdk;
    return null;
  }

  public static final com.intellij.util.messages.Topic<Listener> JDK_TABLE_TOPIC =
    com.intellij.util.messages.Topic.create("Project JDK table", Listener.class);

  /** Listens to SDKs added, removed and renamed. */
  public interface Listener {
    default void jdkAdded(Sdk jdk) { }
    default void jdkRemoved(Sdk jdk) { }
    default void jdkNameChanged(Sdk jdk, String previousName) { }
  }
}
