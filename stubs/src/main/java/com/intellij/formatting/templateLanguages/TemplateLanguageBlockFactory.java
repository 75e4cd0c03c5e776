// Stand-in for the IDE host's TemplateLanguageBlockFactory: makes the formatting block of a template node.
package com.intellij.formatting.templateLanguages;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.psi.codeStyle.CodeStyleSettings;

import java.util.List;

public interface TemplateLanguageBlockFactory {
  TemplateLanguageBlock createTemplateLanguageBlock(ASTNode node, Wrap wrap, Alignment alignment,
                                                    List<DataLanguageBlockWrapper> foreignChildren, CodeStyleSettings settings);
}
