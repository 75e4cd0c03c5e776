// Stand-in for the Docker plug-in's DockerComposeSettingsEditor: the Compose section of a run configuration; it
// shows the interpreter the service runs and keeps the Compose settings in the configuration's copyable user data.
package com.intellij.docker.remote.compose.run.configuration;

import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.util.ui.FormBuilder;
import java.util.function.Function;
import javax.swing.JComponent;
import javax.swing.JLabel;

public final class DockerComposeSettingsEditor<S extends UserDataHolderBase> extends SettingsEditor<S> {
  private final Function<S, Sdk> mySdkProvider;
  private final JLabel myInterpreter = new JLabel();

  private DockerComposeSettingsEditor(Function<S, Sdk> sdkProvider) {
    mySdkProvider = sdkProvider;
  }

  public static <S extends UserDataHolderBase> SettingsEditor<S> createEditor(Function<S, Sdk> sdkProvider) {
    return new DockerComposeSettingsEditor<>(sdkProvider);
  }

  @Override
  protected JComponent createEditor() {
    return new FormBuilder().addLabeledComponent("Interpreter:", myInterpreter).getPanel();
  }

  @Override
  protected void resetEditorFrom(S s) {
    Sdk sdk = mySdkProvider.apply(s);
    myInterpreter.setText(sdk == null ? "" : sdk.getName());
  }

  @Override
  protected void applyEditorTo(S s) {
    if (s.getCopyableUserData(DockerComposeSettings.KEY) == null) s.putCopyableUserData(DockerComposeSettings.KEY, new DockerComposeSettings());
  }
}
