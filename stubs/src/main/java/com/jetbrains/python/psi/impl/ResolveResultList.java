// Stand-in for the host Python plug-in's ResolveResultList.
package com.jetbrains.python.psi.impl;

import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.resolve.RatedResolveResult;

import java.util.ArrayList;

public class ResolveResultList extends ArrayList<RatedResolveResult> {
  public void poke(PsiElement element, int rate) {
    if (element != null) add(new RatedResolveResult(rate, element));
  }
}
