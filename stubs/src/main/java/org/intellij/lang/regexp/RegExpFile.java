// Stand-in for the IDE host's RegExpFile: a regular expression file; its groups are read from the text ("(" not
// escaped and outside a character class; "(?:", look-arounds and flags are not capturing; "(?P<n>" and "(?<n>" are
// named). A group's pattern is its inner regex, with its text.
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
        int start = name != null ? i + 2 + rest.indexOf('>') : i + 1;
        for (String prefix : new String[]{"?:", "?=", "?!", "?<=", "?<!"}) {
          if (name == null && rest.startsWith(prefix)) start += prefix.length();
        }
        String groupName = name;
        boolean isCapturing = capturing;
        String inner = text.substring(start, groupEnd(text, i));
        groups.add(new RegExpGroup() {
          private final RegExpGroup myGroup = this;
          private final RegExpPattern myPattern = new RegExpPattern() {
            @Override public String getText() { return inner; }
            @Override public ASTNode getNode() { return null; }
            @Override public com.intellij.psi.PsiElement getParent() { return myGroup; }
          };
          @Override public String getGroupName() { return groupName; }
          @Override public boolean isCapturing() { return isCapturing; }
          // Only two types exist here: unnamed groups, even non-capturing ones and look-arounds,
          // report CAPTURING_GROUP, and both named forms report PYTHON_NAMED_GROUP, whereas the
          // host's parser gives each kind its own type.
          @Override public Type getType() { return groupName != null ? Type.PYTHON_NAMED_GROUP : Type.CAPTURING_GROUP; }
          @Override public RegExpPattern getPattern() { return myPattern; }
          // Has no AST node here, unlike the host's parsed regex elements, which each have one.
          @Override public ASTNode getNode() { return null; }
          @Override public com.intellij.psi.PsiElement getParent() { return RegExpFile.this; }
        });
      }
    }
    return groups;
  }

  /** The offset of the ")" that closes the group opened at {@code open}, else the text's end. */
  private static int groupEnd(String text, int open) {
    int depth = 0;
    boolean inClass = false;
    for (int i = open + 1; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '\\') i++;
      else if (c == '[') inClass = true;
      else if (c == ']') inClass = false;
      else if (c == '(' && !inClass) depth++;
      else if (c == ')' && !inClass && depth-- == 0) return i;
    }
    return text.length();
  }
}
