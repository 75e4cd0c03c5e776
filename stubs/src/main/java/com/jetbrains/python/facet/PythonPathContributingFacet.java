// Stand-in for the host Python plug-in's PythonPathContributingFacet.
package com.jetbrains.python.facet;

import java.util.List;

public interface PythonPathContributingFacet {
  List<String> getAdditionalPythonPath();

  boolean acceptRootAsTopLevelPackage();
}
