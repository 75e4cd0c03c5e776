/*
 * Maps each parsed node to its PSI class by comparing the node's element type with the Chameleon
 * element types. References, defines, repeats, attributes, code blocks, attribute values and
 * substitutions each get a dedicated class. Every other type falls back to a plain
 * ChameleonPsiElement, so no node is left without a PSI element.
 * ChameleonParserDefinition.createElement delegates to this method for each node.
 */
package com.jetbrains.pyramid.templates.parser;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.pyramid.templates.psi.ChameleonAttribute;
import com.jetbrains.pyramid.templates.psi.ChameleonAttributeValue;
import com.jetbrains.pyramid.templates.psi.ChameleonCodeBlock;
import com.jetbrains.pyramid.templates.psi.ChameleonDefine;
import com.jetbrains.pyramid.templates.psi.ChameleonElementTypes;
import com.jetbrains.pyramid.templates.psi.ChameleonPsiElement;
import com.jetbrains.pyramid.templates.psi.ChameleonReferenceExpression;
import com.jetbrains.pyramid.templates.psi.ChameleonRepeat;
import com.jetbrains.pyramid.templates.psi.ChameleonSubstitution;

public class ChameleonASTFactory extends ASTFactory implements ChameleonElementTypes {
    public PsiElement create(final ASTNode node) {
        IElementType type = node.getElementType();
        // Element types are singleton instances, so identity comparison is enough to tell the
        // types apart.
        if (type == CHAMELEON_REFERENCE) {
            return new ChameleonReferenceExpression(node);
        }
        else if (type == CHAMELEON_DEFINE) {
            return new ChameleonDefine(node);
        }
        else if (type == CHAMELEON_REPEAT) {
            return new ChameleonRepeat(node);
        }
        else if (type == CHAMELEON_ATTRIBUTE) {
            return new ChameleonAttribute(node);
        }
        else if (type == CODE_BLOCK) {
            return new ChameleonCodeBlock(node);
        }
        else if (type == CHAMELEON_ATTRIBUTE_VALUE) {
            return new ChameleonAttributeValue(node);
        }
        else if (type == SUBSTITUTION) {
            // Matches the node that the parser closes with done(SUBSTITUTION) in
            // parseSubstitution, so each ${...} becomes a ChameleonSubstitution.
            return new ChameleonSubstitution(node);
        }
        return new ChameleonPsiElement(node);
    }
}
