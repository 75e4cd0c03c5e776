// Stand-in for the IDE host's FoldingBuilder: a language's folding regions (lang.foldingBuilder).
package com.intellij.lang.folding;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Document;

public interface FoldingBuilder {
  FoldingDescriptor[] buildFoldRegions(ASTNode node, Document document);

  String getPlaceholderText(ASTNode node);

  boolean isCollapsedByDefault(ASTNode node);
}
