/*
 * Changes a Mako tag attribute's value by parsing a throwaway template. The template is an inherit
 * tag with the same attribute name and the new value. The freshly parsed attribute is then swapped
 * into the tree in place of the old one.
 */
package com.jetbrains.mako.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.AbstractElementManipulator;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileFactory;
import com.jetbrains.mako.MakoFileType;
import com.jetbrains.mako.MakoLanguage;
import com.jetbrains.mako.psi.impl.MakoFile;
import com.jetbrains.mako.psi.impl.MakoTag;
import com.jetbrains.mako.psi.impl.MakoTagAttribute;

import org.jetbrains.annotations.NotNull;

public class MakoTagAttributeManipulator extends AbstractElementManipulator<MakoTagAttribute> {
  @Override
  public MakoTagAttribute handleContentChange(@NotNull final MakoTagAttribute element,
                                              @NotNull final TextRange range,
                                              final String newContent) {
    // The range argument is not used; newContent becomes the whole value. For example, the name
    // file and the content base.mako produce the text <%inherit file="base.mako"></%inherit>.
    final MakoFile makoFile = (MakoFile)PsiFileFactory.getInstance(element.getProject())
      .createFileFromText("temp." + MakoFileType.INSTANCE.getDefaultExtension(),
                          MakoLanguage.INSTANCE,
                          "<%inherit " + element.getName() + "=\"" + newContent + "\"></%inherit>");
    final PsiElement tagBlock = makoFile.getFirstChild();
    final PsiElement tag = tagBlock.getFirstChild();
    // If the temporary file's first grandchild is not a MakoTag, the original element is returned
    // unchanged.
    if (tag instanceof MakoTag) {
      // The temporary tag is written with a single attribute, so index 0 is the rewritten one.
      final MakoTagAttribute tagAttrubute = ((MakoTag)tag).getAttributes()[0];
      return (MakoTagAttribute)element.replace(tagAttrubute);
    }
    return element;
  }

}
