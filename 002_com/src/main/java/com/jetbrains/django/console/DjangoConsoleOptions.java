package com.jetbrains.django.console;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.util.xmlb.XmlSerializerUtil;
import com.jetbrains.python.console.PyConsoleOptions;

import org.jetbrains.annotations.NotNull;

@State(name = "DjangoConsoleOptions",
      storages = {@Storage("$WORKSPACE_FILE$")})
public class DjangoConsoleOptions implements PersistentStateComponent<PyConsoleOptions.PyConsoleSettings> {
  public static DjangoConsoleOptions getInstance(Project project) {
    return ServiceManager.getService(project, DjangoConsoleOptions.class);
  }

  private final PyConsoleOptions.PyConsoleSettings myState = new PyConsoleOptions.PyConsoleSettings(DjangoAwarePythonConsoleRunnerFactory.DJANGO_CONSOLE_START_COMMAND);

  @NotNull
  @Override
  public PyConsoleOptions.PyConsoleSettings getState() {
    return myState;
  }

  @Override
  public void loadState(@NotNull PyConsoleOptions.PyConsoleSettings state) {
    // Copies into the existing object so references already handed out by getState stay current.
    XmlSerializerUtil.copyBean(state, myState);
  }
}
