// Stand-in for the IDE host's RegExpFile: a regular expression file (no regexp parser here: it has no groups).
package org.intellij.lang.regexp;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.psi.FileViewProvider;
import org.intellij.lang.regexp.psi.RegExpGroup;
import java.util.Collections;
import java.util.List;

public abstract class RegExpFile extends PsiFileBase {
  protected RegExpFile(FileViewProvider viewProvider, com.intellij.lang.Language language) {
    super(viewProvider, language);
  }

  public List<RegExpGroup> getGroups() {
    return Collections.emptyList();
  }
}
