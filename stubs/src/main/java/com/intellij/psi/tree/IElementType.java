// Stand-in for the IDE host's IElementType: a token or node type, numbered as it is made.
package com.intellij.psi.tree;

import com.intellij.lang.Language;

import java.util.ArrayList;
import java.util.List;

public class IElementType {
  private static final List<IElementType> ALL = new ArrayList<>();
  private final String myDebugName;
  private final Language myLanguage;
  private final short myIndex;

  public IElementType(String debugName, Language language) {
    myDebugName = debugName;
    myLanguage = language == null ? Language.ANY : language;
    synchronized (ALL) {
      // Past 32767 types this cast wraps to a negative index; the IDE host throws instead once the
      // short range is used up.
      myIndex = (short)ALL.size();
      ALL.add(this);
    }
  }

  public String getDebugName() {
    return myDebugName;
  }

  public Language getLanguage() {
    return myLanguage;
  }

  public final short getIndex() {
    return myIndex;
  }

  @Override
  public String toString() {
    return myDebugName;
  }
}
