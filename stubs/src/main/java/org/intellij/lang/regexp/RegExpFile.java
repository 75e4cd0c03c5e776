// Stand-in for the IDE host's RegExpFile: a regular expression file; its groups are read from the text ("(" not
// escaped and outside a character class; "(?:", look-arounds and flags are not capturing; "(?P<n>" and "(?<n>" are
// named).
package org.intellij.lang.regexp;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.FileViewProvider;
import org.intellij.lang.regexp.psi.RegExpGroup;
import org.intellij.lang.regexp.psi.RegExpPattern;
import java.util.ArrayList;
import java.util.List;

public abstract class RegExpFile extends PsiFileBase {
  protected RegExpFile(FileViewProvider viewProvider, com.intellij.lang.Language language) {
    super(viewProvider, language);
  }

  public List<RegExpGroup> getGroups() {
    List<RegExpGroup> groups = new ArrayList<>();
    String text = getText();
    boolean inClass = false;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '\\') i++;
      else if (c == '[') inClass = true;
      else if (c == ']') inClass = false;
      else if (c == '(' && !inClass) {
        String rest = text.substring(i + 1);
        String name = null;
        boolean capturing = !rest.startsWith("?");
        for (String prefix : new String[]{"?P<", "?<"}) {
          if (rest.startsWith(prefix) && rest.indexOf('>') > 0 && !rest.startsWith("?<=") && !rest.startsWith("?<!")) {
            name = rest.substring(prefix.length(), rest.indexOf('>'));
            capturing = true;
            break;
          }
        }
        String groupName = name;
        boolean isCapturing = capturing;
        groups.add(new RegExpGroup() {
          @Override public String getGroupName() { return groupName; }
          @Override public boolean isCapturing() { return isCapturing; }
          @Override public Type getType() { return groupName != null ? Type.PYTHON_NAMED_GROUP : Type.CAPTURING_GROUP; }
          @Override public RegExpPattern getPattern() { return null; }
          @Override public ASTNode getNode() { return null; }
          @Override public com.intellij.psi.PsiElement getParent() { return RegExpFile.this; }
        });
      }
    }
    return groups;
  }
}
