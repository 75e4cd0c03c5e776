package com.jetbrains.mako.validation;

import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.psi.PsiElement;

/**
 * Base of the Mako annotators that MakoLanguage lists: MakoAnnotatingVisitor makes one of each (public no-argument
 * constructor) and hands it every element with the holder to report through.
 */
public abstract class MakoAnnotator extends MakoElementVisitor {
  private AnnotationHolder myHolder;

  /**
   * Set only while annotateElement runs, and null at any other time.
   */
  public AnnotationHolder getHolder() {
    return myHolder;
  }

  /**
   * Synchronized because the one shared instance keeps the holder in a field. The finally clears
   * it even when a visit throws.
   */
  public synchronized void annotateElement(PsiElement element, AnnotationHolder holder) {
    myHolder = holder;
    try {
      element.accept(this);
    }
    finally {
      myHolder = null;
    }
  }
}
