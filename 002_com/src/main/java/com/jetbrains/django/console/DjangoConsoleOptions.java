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

  /** Copied from DjangoAwarePythonConsoleRunnerFactory, which is left out of the build (README). */
  private static final String DJANGO_CONSOLE_START_COMMAND =
    "import sys; print('Python %s on %s' % (sys.version, sys.platform))\n" +
    "import django; print('Django %s' % django.get_version())\n" +
    "sys.path.extend([WORKING_DIR_AND_PYTHON_PATHS])\n" +
    "if 'setup' in dir(django): django.setup()\n" +
    "import django_manage_shell; django_manage_shell.run(PROJECT_ROOT)";

  private final PyConsoleOptions.PyConsoleSettings myState = new PyConsoleOptions.PyConsoleSettings(DJANGO_CONSOLE_START_COMMAND);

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
