// Stand-in for the IDE host's PyImportedNameDefiner: an element that defines names by importing them. A dialect's
// import element that resolves the names it brings in itself overrides multiResolveName; the file's names include
// what it gives (the stand-in resolves Python's own imports itself: none).
package com.jetbrains.python.psi;

import com.jetbrains.python.psi.resolve.RatedResolveResult;

import java.util.List;

public interface PyImportedNameDefiner extends PyElement {
  default List<RatedResolveResult> multiResolveName(String name) {
    return List.of();
  }
}
