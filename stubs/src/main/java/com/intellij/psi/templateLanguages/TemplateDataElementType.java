// Stand-in for the IDE host's TemplateDataElementType: the root type of a template file's data-language tree, which
// sees the template's text outside the given template-text type as outer elements.
package com.intellij.psi.templateLanguages;

import com.intellij.lang.Language;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;

public class TemplateDataElementType extends IFileElementType {
  private final IElementType myTemplateElementType;
  private final IElementType myOuterElementType;

  public TemplateDataElementType(String debugName, Language language, IElementType templateElementType,
                                 IElementType outerElementType) {
    super(debugName, language);
    myTemplateElementType = templateElementType;
    myOuterElementType = outerElementType;
  }

  public IElementType getTemplateElementType() {
    return myTemplateElementType;
  }

  public IElementType getOuterElementType() {
    return myOuterElementType;
  }
}
