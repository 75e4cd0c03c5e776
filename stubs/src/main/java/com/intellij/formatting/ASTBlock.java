// Stand-in for the IDE host's ASTBlock: a formatting block built for an AST node.
package com.intellij.formatting;

import com.intellij.lang.ASTNode;

public interface ASTBlock extends Block {
  ASTNode getNode();
}
