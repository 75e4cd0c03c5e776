/*
 * PSI element for a call to a tag that is not predefined. It exposes the tag's name, namespace,
 * qualified name and attribute arguments, plus a reference for resolving the call. Every name
 * accessor goes through getNameNode, which finds the tag-name element either inside the first
 * child or directly under this element.
 */
package com.jetbrains.mako.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.mako.MakoTokenTypes;
import com.jetbrains.mako.psi.MakoTagBlock;
import com.jetbrains.mako.ref.MakoCallReference;
import com.jetbrains.mako.validation.MakoElementVisitor;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MakoCall extends MakoPsiElement implements MakoTagBlock {
  @Nullable
  private PsiElement getNameNode() {
    // The lookup order is: a qualified name under the first child, then a qualified name as a
    // direct child, then a plain tag name as a direct child. It returns null when there is no
    // child or no name.
    final PsiElement child = getFirstChild();
    if (child == null) return null;
    ASTNode nameNode = child.getNode().findChildByType(MakoTokenTypes.MAKO_QUALIFIED_TAG_NAME);
    if (nameNode != null) return nameNode.getPsi();
    PsiElement firstChild = findChildByType(MakoTokenTypes.MAKO_QUALIFIED_TAG_NAME);
    if (firstChild != null) return firstChild;
    return findChildByType(MakoTokenTypes.MAKO_TAG_NAME);
  }

  @Override
  @NotNull
  public String getName() {
    final PsiElement name = getNameNode();
    if (name == null) return "";
    // For a qualified name the last child is the function part, so ns:func gives func. A name
    // ending in a colon, such as ns:, gives an empty string. A plain name token has no children,
    // so its whole text is returned.
    final PsiElement last = name.getLastChild();
    if (last != null) {
      if (last.getNode().getElementType() == MakoTokenTypes.MAKO_TAG_NAME) return last.getText();
      if (last.getNode().getElementType() == MakoTokenTypes.MAKO_COLON) return "";
    }
    return name.getText();
  }

  public String getNamespace() {
    final PsiElement name = getNameNode();
    if (name == null) return null;

    // The namespace is the first child when that child is a tag-name token, as ns in ns:func. An
    // unqualified name has no children, so it gives null.
    final PsiElement first = name.getFirstChild();
    if (first != null && first.getNode().getElementType() == MakoTokenTypes.MAKO_TAG_NAME) return first.getText();
    return null;
  }

  public String getQualifiedName() {
    final PsiElement name = getNameNode();
    return name == null ? null : name.getText();
  }

  @NotNull
  public MakoTagAttribute[] getArguments() {
    // PsiTreeUtil returns null when there are no matching children, so an empty array is
    // substituted.
    MakoTagAttribute[] attrs = PsiTreeUtil.getChildrenOfType(this, MakoTagAttribute.class);
    return attrs == null ? new MakoTagAttribute[0] : attrs;
  }

  @NotNull
  public Set<String> getArgumentsNames() {
    // Duplicate attribute names collapse into one entry.
    Set<String> result = new HashSet<String>();
    for (MakoTagAttribute attribute : getArguments()) {
      result.add(attribute.getName());
    }
    return result;
  }

  public MakoCall(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public String toString() {
    return "MakoCall";
  }

  @NotNull
  @Override
  public MakoCallReference getReference() {
    // A new reference object is created on every call.
    return new MakoCallReference(this);
  }

  public TextRange getNameRange() {
    final PsiElement nameNode = getNameNode();
    // The empty range stands in when no name element is found.
    return nameNode == null ? TextRange.EMPTY_RANGE : nameNode.getTextRange();
  }

  @Override
  protected void acceptMakoVisitor(final MakoElementVisitor visitor) {
    visitor.visitMakoCall(this);
  }
}
