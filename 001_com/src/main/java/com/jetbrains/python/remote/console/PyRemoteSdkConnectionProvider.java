/*
 * Exposes Python interpreters as remote connectors for SSH-based features. collectRemoteConnectors
 * walks the Python SDKs and wraps those with remote SDK data, or with an SSH target configuration,
 * in a connector. getRemoteConnector resolves either the project's current interpreter
 * (DEFAULT_SDK) or an interpreter by SDK id (REMOTE_SDK). Both list connector kinds share the
 * SdkConnector base, which reports the SDK id, the SDK name and the REMOTE_SDK type. Each subclass
 * supplies credentials and a connector key from its own data, while the current interpreter is
 * wrapped in PyRemoteSdkConnector instead.
 */
package com.jetbrains.python.remote.console;

import com.intellij.execution.target.TargetEnvironmentConfiguration;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.CredentialsType;
import com.intellij.remote.RemoteConnectionType;
import com.intellij.remote.RemoteConnector;
import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.RemoteSdkProperties;
import com.intellij.remote.ext.CredentialsLanguageContribution;
import com.intellij.util.Consumer;
import com.jetbrains.plugins.remotesdk.SshConnectionProvider;
import com.jetbrains.plugins.remotesdk.console.RemoteDataProducer;
import com.jetbrains.plugins.remotesdk.target.ssh.target.SshTargetEnvironmentConfigurationBase;
import com.jetbrains.python.PyBundle;
import com.jetbrains.python.remote.PyCredentialsContribution;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase;
import com.jetbrains.python.remote.PySshInterpreterBundle;
import com.jetbrains.python.sdk.PythonSdkUtil;
import com.jetbrains.python.target.PyTargetAwareAdditionalData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @noinspection deprecation
 */
public class PyRemoteSdkConnectionProvider implements SshConnectionProvider {
  /**
   * Delegates to collectRemoteInterpreters, so callers get a newly built list on each call.
   */
  @Override
  public @NotNull Collection<? extends RemoteConnector> collectRemoteConnectors() {
    return collectRemoteInterpreters();
  }

  /**
   * Builds connectors in the order of PythonSdkUtil.getAllSdks. Remote SDK data yields a
   * RemoteInterpreterConnector, and target-aware data yields an SshTargetInterpreterConnector only
   * when its configuration is an SshTargetEnvironmentConfigurationBase. SDKs with any other
   * additional data, or none, are left out, and the list is empty when no SDK qualifies.
   */
  private static @NotNull List<RemoteConnector> collectRemoteInterpreters() {
    List<RemoteConnector> result = new ArrayList<>();
    for (Sdk sdk : PythonSdkUtil.getAllSdks()) {
      SdkAdditionalData additionalData = sdk.getSdkAdditionalData();
      if (additionalData instanceof PyRemoteSdkAdditionalDataBase) {
        CredentialsType<?> type = ((PyRemoteSdkAdditionalDataBase)additionalData).getRemoteConnectionType();
        // skip interpreters whose credentials type cannot start remote processes
        boolean isRemoteProcessSupported = CredentialsLanguageContribution.EP_NAME.getExtensionList().stream()
          .filter(o -> o != null)
          .filter(o -> o.getType().equals(type))
          .filter(o -> o instanceof PyCredentialsContribution)
          .map(o -> (PyCredentialsContribution)o)
          .anyMatch(Predicate.not(o -> o.isRemoteProcessStartSupported()));
        // The flag is true when at least one PyCredentialsContribution registered for this
        // credentials type reports that starting remote processes is unsupported. When no
        // contribution matches the type, anyMatch gives false and the interpreter is kept.
        if (isRemoteProcessSupported) {
          continue;
        }
        result.add(new RemoteInterpreterConnector(sdk, (PyRemoteSdkAdditionalDataBase)additionalData));
      }
      else if (additionalData instanceof PyTargetAwareAdditionalData) {
        TargetEnvironmentConfiguration configuration = ((PyTargetAwareAdditionalData)additionalData).getTargetEnvironmentConfiguration();
        // Target configurations that are not SSH ones are dropped, since the connector reads its
        // credentials from the SSH configuration.
        if (configuration instanceof SshTargetEnvironmentConfigurationBase) {
          result.add(new SshTargetInterpreterConnector(sdk,
                                                       (PyTargetAwareAdditionalData)additionalData,
                                                       (SshTargetEnvironmentConfigurationBase)configuration));
        }
      }
    }
    return result;
  }

  /**
   * Returns null in these cases: a type other than the two handled, no current SDK found, a
   * current SDK that is not a PyRemoteSdkAdditionalData one, or no SDK with a matching id.
   */
  @Override
  public @Nullable RemoteConnector getRemoteConnector(@NotNull RemoteConnectionType type,
                                                      @Nullable String id,
                                                      @NotNull Project project,
                                                      @Nullable Module module) {
    if (type == RemoteConnectionType.DEFAULT_SDK) {
      SdkAdditionalData data = getCurrentSdkAdditionalData(project, module);
      if (data != null) {
        if (data instanceof PyRemoteSdkAdditionalData) {
          return new PyRemoteSdkConnector((PyRemoteSdkAdditionalData)data);
        }
        else {
          // After the warning, control falls through to the final return null, so the caller still
          // gets null once the user has been told.
          Messages.showWarningDialog(project, PySshInterpreterBundle.message("remote.connection.error.current.interpreter.is.not.remote"),
                                     RemoteDataProducer.NO_HOST_TO_CONNECT_SUPPLIER.get());
        }
      }
    }
    else if (type == RemoteConnectionType.REMOTE_SDK) {
      // The first SDK in getAllSdks order whose remote SDK id equals id is returned. Only
      // PyRemoteSdkAdditionalDataBase data is matched here, so SSH-target connectors from
      // collectRemoteInterpreters are not found by this branch.
      for (Sdk sdk : PythonSdkUtil.getAllSdks()) {
        SdkAdditionalData data = sdk.getSdkAdditionalData();
        if (data instanceof PyRemoteSdkAdditionalDataBase &&
            StringUtil.equals(id, ((PyRemoteSdkAdditionalDataBase)data).getSdkId())) {
          return new RemoteInterpreterConnector(sdk, (PyRemoteSdkAdditionalDataBase)data);
        }
      }
    }
    return null;
  }

  @Override
  public @Nullable @Nls String getSettingCreationDescription() {
    return PySshInterpreterBundle.message("settings.add.python.remote.interpreter");
  }

  @Override
  public @NotNull @Nls String getRadioButtonDescription() {
    return PyBundle.message("settings.default.remote.interpreter");
  }

  /**
   * Ties the configurable to DEFAULT_SDK, the branch of getRemoteConnector that resolves the
   * project's current interpreter.
   */
  @Override
  public @NotNull RemoteConnectionType getTypeForConfigurable() {
    return RemoteConnectionType.DEFAULT_SDK;
  }

  private static @Nullable SdkAdditionalData getCurrentSdkAdditionalData(@NotNull Project project,
                                                                        @Nullable Module contextModule) {
    Sdk sdk = findCurrentSdk(project, contextModule);
    return sdk != null? sdk.getSdkAdditionalData() : null;
  }

  /**
   * Prefers the Python SDK of the context module. Otherwise it scans the project's modules in
   * ModuleManager order and returns the first Python SDK found, or null when no module has one.
   */
  private static @Nullable Sdk findCurrentSdk(@NotNull Project project, @Nullable Module contextModule) {
    Sdk sdk = PythonSdkUtil.findPythonSdk(contextModule);
    if (sdk != null) return sdk;
    return Arrays
      .stream(ModuleManager.getInstance(project).getModules())
      .sequential()
      .map(PythonSdkUtil::findPythonSdk)
      .filter(Objects::nonNull)
      .findFirst()
      .orElse(null);
  }

  /**
   * Shared base for the connectors built by collectRemoteInterpreters. The id comes from the
   * additional data and the name from the SDK, and the type is always REMOTE_SDK, which is the
   * type getRemoteConnector looks up by id. The final modifiers keep subclasses from changing this
   * identity, so they supply only credentials and a connector key.
   */
  private abstract static class SdkConnector<T extends RemoteSdkProperties> implements RemoteConnector {
    private final @NotNull Sdk mySdk;
    protected final @NotNull T mySdkAdditionalData;

    protected SdkConnector(@NotNull Sdk sdk, @NotNull T sdkAdditionalData) {
      mySdk = sdk;
      mySdkAdditionalData = sdkAdditionalData;
    }

    @Override
    public final String getId() {
      return mySdkAdditionalData.getSdkId();
    }

    @Override
    public final @NotNull
    @NlsSafe String getName() {
      return mySdk.getName();
    }

    @Override
    public final @NotNull RemoteConnectionType getType() {
      return RemoteConnectionType.REMOTE_SDK;
    }

    /**
     * Renders the connector as the SDK name wherever it is shown as text.
     */
    @Override
    public @NotNull String toString() {
      return getName();
    }
  }

  private static class RemoteInterpreterConnector extends SdkConnector<PyRemoteSdkAdditionalDataBase> {
    RemoteInterpreterConnector(@NotNull Sdk sdk, @NotNull PyRemoteSdkAdditionalDataBase sdkAdditionalData) {
      super(sdk, sdkAdditionalData);
    }

    /**
     * Hands the consumer to the SDK data, which produces the credentials itself, so delivery
     * happens through the consumer rather than a return value.
     */
    @Override
    public void produceRemoteCredentials(Consumer<? super RemoteCredentials> consumer) {
      mySdkAdditionalData.produceRemoteSdkCredentials(null, true, consumer);
    }

    @Override
    public @NotNull @NonNls Object getConnectorKey() {
      return mySdkAdditionalData.getRemoteSdkDataKey();
    }
  }

  private static class SshTargetInterpreterConnector extends SdkConnector<PyTargetAwareAdditionalData> {
    private final @NotNull SshTargetEnvironmentConfigurationBase mySshTargetConfiguration;

    private SshTargetInterpreterConnector(@NotNull Sdk sdk,
                                          @NotNull PyTargetAwareAdditionalData pyTargetAwareAdditionalData,
                                          @NotNull SshTargetEnvironmentConfigurationBase sshTargetConfiguration) {
      super(sdk, pyTargetAwareAdditionalData);
      mySshTargetConfiguration = sshTargetConfiguration;
    }

    @Override
    public void produceRemoteCredentials(@NotNull Consumer<? super RemoteCredentials> remoteCredentialsConsumer) {
      // Looks up the credentials from the SSH target configuration and passes them to the consumer
      // within this call.
      remoteCredentialsConsumer.consume(mySshTargetConfiguration.findRemoteCredentials(null));
    }

    /**
     * The key is the target configuration object itself, so this connector is keyed by its
     * configuration rather than by its SDK.
     */
    @Override
    public @NotNull Object getConnectorKey() {
      return mySshTargetConfiguration;
    }
  }
}
