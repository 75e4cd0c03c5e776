/*
 * Models a Mako function block as a Python function whose name and parameters come from a
 * MakoFunctionSignature rather than from Python syntax. Name, name node and parameter list all go
 * through getSignature, which takes the signature nested in the value of the start tag's name
 * attribute. When the tag, its attributes, that attribute or the nested signature is absent, it
 * falls back to a new signature over the block's own node. The body is the child of the Mako
 * statement-list element type.
 */
package com.jetbrains.mako.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.mako.MakoElementTypes;
import com.jetbrains.mako.psi.MakoTagBlock;
import com.jetbrains.python.psi.PyParameterList;
import com.jetbrains.python.psi.PyStatementList;
import com.jetbrains.python.psi.impl.PyFunctionImpl;
import com.jetbrains.python.psi.stubs.PyFunctionStub;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MakoFunction extends PyFunctionImpl implements MakoTagBlock {
    public MakoFunction(@NotNull final ASTNode node) {
        super(node);
    }

    public MakoFunction(final PyFunctionStub stub) {
        super(stub, MakoElementTypes.MAKO_FUNCTION);
    }

    @NotNull
    @Override
    public PyParameterList getParameterList() {
        MakoFunctionSignature sign = getSignature();
        PyParameterList parameterList = sign.getParameterList();
        return parameterList;
    }

    /**
     * Checks the first MakoTag child's attributes and stops at the first attribute named name,
     * even if its value holds no signature; callers never receive null.
     */
    public MakoFunctionSignature getSignature() {
        MakoTag startTag = (MakoTag) findChildByClass(MakoTag.class);
        if (startTag == null) {
            return new MakoFunctionSignature(getNode());
        }
        MakoTagAttribute[] attributes = startTag.getAttributes();
        if (attributes == null) {
            return new MakoFunctionSignature(getNode());
        }
        for (MakoTagAttribute attr : attributes) {
            if ("name".equals(attr.getName())) {
                MakoTagAttributeValue value = attr.getValue();
                MakoFunctionSignature sign = (MakoFunctionSignature)PsiTreeUtil.getChildOfType(value, MakoFunctionSignature.class);
                return sign != null ? sign : new MakoFunctionSignature(getNode());
            }
        }
        return new MakoFunctionSignature(getNode());
    }

    @Nullable
    @Override
    public ASTNode getNameNode() {
        MakoFunctionSignature sign = getSignature();
        // Null when the chosen signature node has no direct function-name child.
        return sign.getNode().findChildByType(MakoElementTypes.FUNCTION_NAME);
    }

    @NotNull
    @Override
    public String getName() {
        MakoFunctionSignature sign = getSignature();
        String name = sign.getName();
        return name;
    }

    @Override
    public String toString() {
        return "MakoFunction";
    }

    @Override
    public int getTextOffset() {
        // Reports the start of the whole block rather than the position of the function name.
        return getNode().getStartOffset();
    }

    @NotNull
    @Override
    public PyStatementList getStatementList() {
        // With assertions enabled, a block that has no Mako statement-list child fails here, and
        // the message includes the block text.
        final PyStatementList statementList = (PyStatementList)childToPsi(MakoElementTypes.MAKO_STATEMENT_LIST);
        assert statementList != null : "Statement list missing for function " + getText();
        return statementList;
    }
}
