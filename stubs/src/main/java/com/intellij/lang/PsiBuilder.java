// Stand-in for the IDE host's PsiBuilder: only what this plug-in calls. PsiBuilderImpl does the work.
package com.intellij.lang;

import com.intellij.openapi.project.Project;
import com.intellij.psi.tree.IElementType;

public interface PsiBuilder {
  Project getProject();

  CharSequence getOriginalText();

  IElementType getTokenType();

  String getTokenText();

  int getCurrentOffset();

  void advanceLexer();

  IElementType lookAhead(int steps);

  void remapCurrentToken(IElementType type);

  void setTokenTypeRemapper(ITokenTypeRemapper remapper);

  boolean eof();

  Marker mark();

  void error(String messageText);

  ASTNode getTreeBuilt();

  void setDebugMode(boolean dbgMode);

  void enforceCommentTokens(com.intellij.psi.tree.TokenSet tokens);

  interface Marker {
    Marker precede();

    void drop();

    void rollbackTo();

    void done(IElementType type);

    void collapse(IElementType type);

    void doneBefore(IElementType type, Marker before);

    void doneBefore(IElementType type, Marker before, String errorMessage);

    void error(String message);

    void errorBefore(String message, Marker before);
  }
}
