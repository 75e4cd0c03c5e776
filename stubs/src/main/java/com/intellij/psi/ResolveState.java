// Stand-in for the IDE host's ResolveState: what a resolve walk passes along (nothing here).
package com.intellij.psi;

public final class ResolveState {
  private static final ResolveState INITIAL = new ResolveState();

  public static ResolveState initial() {
    return INITIAL;
  }
}
