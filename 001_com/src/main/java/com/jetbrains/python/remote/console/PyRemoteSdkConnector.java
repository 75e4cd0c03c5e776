/*
 * Wraps the remote data of the project's current Python interpreter as a DEFAULT_SDK connector, as
 * built by PyRemoteSdkConnectionProvider.getRemoteConnector. Its name, credentials and key all
 * come from the data held since construction.
 */
package com.jetbrains.python.remote.console;

import com.intellij.openapi.util.NlsSafe;
import com.intellij.remote.RemoteConnectionType;
import com.intellij.remote.RemoteConnector;
import com.intellij.remote.RemoteCredentials;
import com.intellij.util.Consumer;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class PyRemoteSdkConnector implements RemoteConnector {
  private final PyRemoteSdkAdditionalData myData;

  /**
   * Stores the result of data.copy() rather than the object passed in, and every later call reads
   * from that stored value.
   */
  public PyRemoteSdkConnector(final PyRemoteSdkAdditionalData data) {
    myData = data.copy();
  }

  @Override
  public String getId() {
    return "";
  }

  @Override
  public @NotNull
  @NlsSafe String getName() {
    // The name is the SDK id taken from the data, not the SDK's display name.
    return myData.getSdkId();
  }

  @Override
  public @NotNull RemoteConnectionType getType() {
    return RemoteConnectionType.DEFAULT_SDK;
  }

  @Override
  public void produceRemoteCredentials(final Consumer<? super RemoteCredentials> consumer) {
    // Uses the single-argument credentials call, unlike the list connectors, which pass extra
    // arguments.
    myData.produceRemoteSdkCredentials(consumer);
  }

  @Override
  public @NotNull @NonNls Object getConnectorKey() {
    return myData.getRemoteSdkDataKey();
  }
}
