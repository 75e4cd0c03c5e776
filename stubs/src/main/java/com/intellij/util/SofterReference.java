// Stand-in for the IDE host's SofterReference: a value the garbage collector may drop when memory runs low.
package com.intellij.util;

import java.lang.ref.SoftReference;

public class SofterReference<T> extends SoftReference<T> {
  public SofterReference(T referent) {
    super(referent);
  }
}
