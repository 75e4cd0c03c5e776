/*
 * Application-wide persistent options for Python duplicate detection, stored in other.xml under
 * the name PyDuplocatorSettings through its public fields. getState hands out the instance itself
 * and loadState copies loaded values into it, so anyone holding the object from getInstance sees
 * restored values.
 */
package com.jetbrains.python.duplocator;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;

import org.jetbrains.annotations.NotNull;

@State(name = "PyDuplocatorSettings", storages = @Storage("other.xml"))
public class PyDuplocatorSettings implements PersistentStateComponent<PyDuplocatorSettings> {
  public boolean DISTINGUISH_VARIABLES = false;
  public boolean DISTINGUISH_FIELDS = false;
  public boolean DISTINGUISH_METHODS = true;
  public boolean DISTINGUISH_FUNCTIONS = true;
  public boolean DISTINGUISH_LITERALS = true;
  /**
   * PyDuplicatesProfile reports this as the lower bound and DISCARD_COST as the discard cost.
   */
  public int LOWER_BOUND = 10;
  public int DISCARD_COST = 0;

  public static PyDuplocatorSettings getInstance() {
    return ApplicationManager.getApplication().getService(PyDuplocatorSettings.class);
  }

  @Override
  public PyDuplocatorSettings getState() {
    return this;
  }

  @Override
  public void loadState(final @NotNull PyDuplocatorSettings object) {
    // Copies into this instance rather than replacing it, keeping existing references valid.
    XmlSerializerUtil.copyBean(object, this);
  }
}
