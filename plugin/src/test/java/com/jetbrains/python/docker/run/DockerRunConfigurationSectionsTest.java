/*
 * Tests the Docker and Compose sections that editor extensions add to Python run configurations,
 * and the run-configuration extension that patches command lines with container settings. A
 * configuration is tied to an SDK only through its home path. The first test types run options
 * into the section's editor and writes the configuration to XML. It reads that XML into a fresh
 * configuration, then patches a command line that already carries a debugger port binding. The
 * other tests cover the defaults with no stored settings and which configurations get which
 * section.
 */
package com.jetbrains.python.docker.run;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.intellij.docker.agent.settings.DockerPortBindingImpl;
import com.intellij.docker.remote.DockerContainerSettings;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.projectRoots.Sdk;
import com.jetbrains.python.docker.DockerSdks;
import com.jetbrains.python.run.AbstractPythonRunConfiguration;
import com.jetbrains.python.run.PyRunConfigurationEditorExtension;
import com.jetbrains.python.run.PyRunConfigurationEditorFactory;
import com.jetbrains.python.run.PythonRunConfiguration;
import com.jetbrains.python.run.PythonRunConfigurationExtension;
import com.jetbrains.pythonpro.HostFixture;
import java.util.List;
import java.util.Objects;
import javax.swing.JTextField;
import org.jdom.Element;
import org.junit.jupiter.api.Test;

/** The Docker and Docker Compose sections of Python run configurations and the settings they keep. */
class DockerRunConfigurationSectionsTest {
  /**
   * The configuration refers to the SDK only by home path, so the SDK must already be registered,
   * which DockerSdks does.
   */
  private static PythonRunConfiguration configuration(Sdk sdk) {
    PythonRunConfiguration configuration = new PythonRunConfiguration(HostFixture.project(), "app");
    configuration.setSdkHome(sdk.getHomePath());
    return configuration;
  }

  /**
   * Each editor extension returns a factory for configurations it accepts and null otherwise;
   * nulls are dropped, so the list holds only applicable sections.
   */
  private static List<PyRunConfigurationEditorFactory> sections(AbstractPythonRunConfiguration<?> configuration) {
    return PyRunConfigurationEditorExtension.EP_NAME.getExtensionList().stream().map(e -> e.accepts(configuration)).filter(Objects::nonNull).toList();
  }

  private static DockerContainerSettingsRunConfigurationExtension extension() {
    // The cast and findExtension assume this extension is registered under the Python
    // run-configuration extension point.
    return (DockerContainerSettingsRunConfigurationExtension)PythonRunConfigurationExtension.EP_NAME.findExtension(DockerContainerSettingsRunConfigurationExtension.class);
  }

  @Test
  void dockerSectionKeepsTheRunOptionsAndTheCommandLineGetsACopyWithItsOwnPorts() throws Exception {
    PythonRunConfiguration configuration = configuration(DockerSdks.docker("Docker", "python:3.11"));
    List<PyRunConfigurationEditorFactory> sections = sections(configuration);
    assertEquals(1, sections.size());
    SettingsEditor<AbstractPythonRunConfiguration<?>> editor = sections.get(0).createEditor(configuration);
    editor.resetFrom(configuration);
    ((JTextField)editor.getComponent().getComponent(3)).setText("-p 127.0.0.1:8000:80 -p 9000 -v /srv/b:/b:ro -e FOO=bar");
    editor.applyTo(configuration);

    Element stored = new Element("configuration");   // written and read through the registered extensions
    configuration.writeExternal(stored);
    PythonRunConfiguration copy = configuration(DockerSdks.docker("Docker", "python:3.11"));
    copy.readExternal(stored);

    GeneralCommandLine commandLine = new GeneralCommandLine("python");
    DockerContainerSettings debuggerPort = new DockerContainerSettings();
    DockerPortBindingImpl port = new DockerPortBindingImpl();
    port.setContainerPort(5678);
    port.setHostPort(5678);
    debuggerPort.setPortBindings(List.of(port));
    commandLine.putUserData(DockerContainerSettings.KEY, debuggerPort);
    // Patching merges the copy's stored options with the settings already on the command line.
    // Ports 8000 and 9000 come from the options and 5678 from the debugger settings set above,
    // giving three bindings in that order.
    extension().patchCommandLine(copy, null, commandLine, "Debug");

    DockerContainerSettings patched = commandLine.getUserData(DockerContainerSettings.KEY);
    // -p 9000 has no host port, which shows as 0:9000.
    assertEquals("[127.0.0.1:8000:80, 0:9000, 5678:5678]", patched.getPortBindings().toString());
    assertEquals("[/srv/b:/b:ro]", patched.getVolumeBindings().toString());
    assertEquals("{FOO=bar}", patched.getEnvVars().toString());
    // The copy still holds two bindings after patching, so the test requires the merge to work on
    // a copy and keep the debugger port out of the stored settings.
    assertEquals(2, copy.getCopyableUserData(DockerContainerSettings.KEY).getPortBindings().size(), "the stored settings stay as they were");
  }

  @Test
  void commandLineOfAConfigurationWithoutSettingsGetsTheDefaults() {
    PythonRunConfiguration configuration = configuration(DockerSdks.docker("Docker", "python:3.11"));
    GeneralCommandLine commandLine = new GeneralCommandLine("python");
    extension().patchCommandLine(configuration, null, commandLine, "Run");
    // With no stored settings the extension still attaches settings; their first volume binding
    // targets /opt/project, the container path of the SDK's mapping.
    assertEquals("/opt/project", commandLine.getUserData(DockerContainerSettings.KEY).getVolumeBindings().get(0).getContainerPath());
  }

  @Test
  void composeSectionOnlyForComposeInterpreters() {
    PythonRunConfiguration compose = configuration(DockerSdks.compose("Docker", "web"));
    List<PyRunConfigurationEditorFactory> sections = sections(compose);
    assertEquals(1, sections.size());
    SettingsEditor<AbstractPythonRunConfiguration<?>> editor = sections.get(0).createEditor(compose);
    editor.resetFrom(compose);
    assertNotNull(editor.getComponent());
    // The Compose section's factory refuses, with IllegalArgumentException, to build an editor for
    // a plain Docker configuration.
    assertThrows(IllegalArgumentException.class, () -> sections.get(0).createEditor(configuration(DockerSdks.docker("Docker", "python:3.11"))));
    // A configuration without a Docker or Compose SDK gets no section at all.
    assertNull(sections(new PythonRunConfiguration(HostFixture.project(), "local")).stream().findFirst().orElse(null));
  }
}
