// Stand-in for the host Python plug-in's PyCredentialsContribution: what Python supports on one credentials type.
package com.jetbrains.python.remote;

public interface PyCredentialsContribution<T> {
  boolean isValid(T credentials);

  boolean isPackageManagementEnabled();

  boolean isSpecificCoverageAttach();

  boolean isSpecificCoveragePatch();

  boolean isRemoteProcessStartSupported();
}
