// Stand-in for the host Python plug-in's PyImplicitImportNameDefiner: a statement that brings names in.
package com.jetbrains.python.psi;

import com.jetbrains.python.psi.resolve.RatedResolveResult;

import java.util.List;

public interface PyImplicitImportNameDefiner extends PyElement {
  Iterable<PyElement> iterateNames();

  List<RatedResolveResult> multiResolveName(String name);
}
