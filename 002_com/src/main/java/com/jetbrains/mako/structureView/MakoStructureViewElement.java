/*
 * Builds the structure-view node for a Mako PSI element: the file root, or a nested Mako function,
 * namespace, code block, tag block or call. getPresentation labels the node. getChildren walks the
 * PSI tree through collectChildren in three steps. It first gathers the XML elements that the
 * template data language parses inside Mako statement lists and template text. It then adds Mako
 * children not enclosed by one of those XML tags, and finally adds the XML tags as
 * MakoXmlTagTreeElement nodes. Children are keyed by text offset in a TreeMap, so they come out in
 * offset order, and a later entry at the same offset replaces an earlier one.
 */
package com.jetbrains.mako.structureView;

import com.google.common.collect.Lists;
import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.util.treeView.smartTree.TreeElement;
import com.intellij.lang.ASTNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ArrayUtil;
import com.intellij.util.PlatformIcons;
import com.jetbrains.mako.MakoElementTypes;
import com.jetbrains.mako.MakoTokenTypes;
import com.jetbrains.mako.psi.MakoTagBlock;
import com.jetbrains.mako.psi.impl.MakoCall;
import com.jetbrains.mako.psi.impl.MakoCodeBlock;
import com.jetbrains.mako.psi.impl.MakoFunction;
import com.jetbrains.mako.psi.impl.MakoNamespace;
import com.jetbrains.mako.psi.impl.MakoTag;
import com.jetbrains.mako.psi.impl.MakoTagAttribute;
import com.jetbrains.mako.psi.impl.MakoTagBlockImpl;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MakoStructureViewElement implements StructureViewTreeElement {

  /**
   * The PSI element this node stands for; navigation and presentation both delegate to it.
   */
  private final NavigatablePsiElement myElement;
  /**
   * Gives access to the template data language tree, used to find XML elements inside Mako ranges;
   * handed on to every child node.
   */
  private final TemplateLanguageFileViewProvider myViewProvider;

  public MakoStructureViewElement(NavigatablePsiElement element, TemplateLanguageFileViewProvider viewProvider) {
    myElement = element;
    myViewProvider = viewProvider;
  }

  public NavigatablePsiElement getValue() {
    return myElement;
  }

  public void navigate(boolean requestFocus) {
    myElement.navigate(requestFocus);
  }

  public boolean canNavigate() {
    return myElement.canNavigate();
  }

  public boolean canNavigateToSource() {
    return myElement.canNavigateToSource();
  }

  @NotNull
  public ItemPresentation getPresentation() {
    final ItemPresentation presentation = new ItemPresentation() {
      public String getPresentableText() {
        // Fallback label for element types not matched below: the element's name, or its full text
        // when the name is null, empty or only spaces.
        String name = myElement.getName();
        String nameToPresent = !StringUtil.isEmptyOrSpaces(name) ? name : myElement.getText();
        String unnamed = "<unnamed>";
        if(myElement instanceof MakoCodeBlock) {
          return "python code block ";
        }
        if(myElement instanceof MakoFunction) {
          return "def";
        }
        else if(myElement instanceof MakoNamespace) {
          return "namespace";
        }
        else if(myElement instanceof MakoCall) {
          // A call is labelled by its qualified name, or "<unnamed>" when that is null.
          return StringUtil.notNullize(((MakoCall)myElement).getQualifiedName(), unnamed);
        }
        else if (myElement instanceof MakoTagBlockImpl) {
            return StringUtil.notNullize(myElement.getName(), unnamed);
        }

        return nameToPresent;
      }

      @Nullable
      public String getLocationString() {
        // For an opening tag with attributes name="a" and args="b" this returns name="a" args="b"
        // followed by a trailing space; elements that are not tag blocks get no location string.
        if (myElement instanceof MakoTagBlock) {
            // Shows the attributes of the opening tag, space separated
            StringBuilder result = new StringBuilder();
            NavigatablePsiElement openTag = PsiTreeUtil.getChildOfType(myElement, MakoTag.class);
            // When the block has no MakoTag child, attributes are looked up directly on the block
            // itself.
            if (openTag == null) {
                openTag = myElement;
            }
            List<MakoTagAttribute> attributes = PsiTreeUtil.getChildrenOfTypeAsList(openTag, MakoTagAttribute.class);
            for (MakoTagAttribute attr: attributes) {
                result.append(attr.getText()).append(" ");
            }
            return result.toString();
        }
        return null;
      }

      public Icon getIcon(boolean open) {
          return PlatformIcons.XML_TAG_ICON;
      }
    };

    return presentation;
  }

  @NotNull
  public TreeElement[] getChildren() {
    // The PSI of an invalid element can no longer be read, so the node reports no children instead
    // of walking it.
    if(!myElement.isValid())
    {
      TreeElement[] elements = EMPTY_ARRAY;

      return elements;
    }

    // Keyed by text offset so the result comes out in offset order; xmlElements is shared across
    // the whole recursive walk.
    Map<Integer, StructureViewTreeElement> children = new TreeMap<Integer, StructureViewTreeElement>();
    List<PsiElement> xmlElements = Lists.newArrayList();
    collectChildren(children, myElement, xmlElements);

    TreeElement[] elements = children.values().toArray(TreeElement.EMPTY_ARRAY);

    return elements;
  }

  private void collectChildren(Map<Integer, StructureViewTreeElement> result, PsiElement element, List<PsiElement> xmlElements) {
      // Children are visited last to first, so when two of them land on the same offset in the
      // map, the one earlier in the file is put later and kept.
      PsiElement[] children = ArrayUtil.reverseArray(element.getChildren());

      // Gather the template data language elements lying inside Mako statement lists and template text
      for(PsiElement child: children)
      {
          ASTNode node = child.getNode();

          if(node.getElementType() == MakoElementTypes.MAKO_STATEMENT_LIST)
          {
              xmlElements.addAll(MakoStructureViewUtil.findAllElementsInsideOfLanguage(child, myViewProvider,
                                                                                       myViewProvider.getTemplateDataLanguage()));
          }
          else if(node.getElementType() == MakoTokenTypes.TEMPLATE_CHARACTERS)
          {
              xmlElements.addAll(MakoStructureViewUtil.findAllElementsInsideTemplateChars(child, myViewProvider,
                                                                                          myViewProvider.getTemplateDataLanguage()));
          }
      }

    // Mako elements nested in an XML tag are shown under that tag instead
    for(PsiElement child : children) {
        // An element inside any collected XmlTag range, including tags gathered at outer recursion
        // levels, is skipped here together with its whole subtree.
        if(!MakoStructureViewUtil.inXmlTag(child, xmlElements)) {
            if(child instanceof MakoFunction || child instanceof MakoNamespace || child instanceof MakoCodeBlock ||
                    child instanceof MakoTagBlockImpl || child instanceof MakoCall) {

                NavigatablePsiElement namedElement = (NavigatablePsiElement) child;
                String name = namedElement.getName();
                String nameToPresent = !StringUtil.isEmptyOrSpaces(name) ? name : namedElement.getText();
                // Elements whose name and text are both blank get no node.
                if (!StringUtil.isEmptyOrSpaces(nameToPresent)) {
                    result.put(namedElement.getTextOffset(), new MakoStructureViewElement(namedElement, myViewProvider));
                }
            }
            else {
                // Any other PSI, such as a statement list, is not shown itself; its Mako
                // descendants are lifted to this level.
                collectChildren(result, child, xmlElements);
            }
        }
    }

    // XML tags are put last, so a tag at the same offset as a Mako element replaces it; collected
    // elements that are not tags are dropped.
    for(PsiElement tag : xmlElements) {
        if(tag instanceof XmlTag) {
          result.put(tag.getTextOffset(), new MakoXmlTagTreeElement((XmlTag)tag, myViewProvider));
        }
    }

  }

}
