// Stand-in for the IDE host's RemoteSdkProperties: what identifies a remote SDK.
package com.intellij.remote;

public interface RemoteSdkProperties {
  String getSdkId();
}
