/*
 * Registers web2py reference nodes as expression tokens for the Python dialect support.
 */
package com.jetbrains.web2py.templates.ref;

import com.intellij.psi.tree.TokenSet;
import com.jetbrains.python.PythonDialectsTokenSetContributorBase;
import com.jetbrains.web2py.templates.psi.Web2PyElementTypes;

import org.jetbrains.annotations.NotNull;

public class Web2PyTokenSetContributor extends PythonDialectsTokenSetContributorBase{
    @NotNull
    @Override
    public TokenSet getExpressionTokens() {
        // Only this one element type is contributed.
        return TokenSet.create(Web2PyElementTypes.WEB2PY_REFERENCE);
    }

}
