/*
 * Wraps a Mako statement-list node as a Python statement list, changing only the debug string from
 * the parent.
 */
package com.jetbrains.mako.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.impl.PyStatementListImpl;

import org.jetbrains.annotations.NotNull;

public class MakoStatementList extends PyStatementListImpl {
    public MakoStatementList(@NotNull ASTNode node) {
        super(node);
    }

    @Override
    public String toString() {
        return "MakoStatementList";
    }
}
