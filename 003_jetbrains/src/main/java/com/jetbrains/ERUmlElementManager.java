/*
 * Supplies the diagram's element handling for Python classes. It turns the current editor or
 * project-view selection into a module-level root element, and renders node titles, member names,
 * types and icons. Node members come from the subclass's getElements as name/type string pairs;
 * getNodeItems sorts them by name and the item methods render them as gray-typed field rows.
 * Subclasses supply getModule and getElements, and an ERDummyModelInit stands for a whole module,
 * shown by its module name with a "#" prefix in titles.
 */
package com.jetbrains;

import com.intellij.diagram.AbstractDiagramElementManager;
import com.intellij.diagram.presentation.DiagramState;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.ui.SimpleColoredText;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.PlatformIcons;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyTargetExpression;

import java.awt.Color;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

public abstract class ERUmlElementManager extends AbstractDiagramElementManager<PyClass> {
  /**
   * Returns null when no module is found or no directory can be derived. Otherwise it returns a
   * new ERDummyModelInit for the module, carrying the directory the selection lives in.
   */
  public PyClass findInDataContext(DataContext dataContext) {
    Module module = getModule(dataContext);
    PsiElement element = CommonDataKeys.PSI_ELEMENT.getData(dataContext);

    if (module != null) {
      ERDummyModelInit umlElement = new ERDummyModelInit(module);

      PsiDirectory directory = null;
      if (element != null) {
        // A directory is used as is; a file or any other element gives its containing directory.
        if (element instanceof PsiDirectory) {
          directory = (PsiDirectory)element;
        }
        else if (element instanceof PsiFile) {
          directory = ((PsiFile)element).getContainingDirectory();
        }
        else {
          final PsiFile file = element.getContainingFile();
          // An element outside any file ends the lookup here, without trying PSI_FILE below.
          if (file == null) {
            return null;
          }
          directory = file.getContainingDirectory();
        }
      }
      else {
        // With no selected element, the open file, if there is one, supplies the directory.
        PsiFile psiFile = CommonDataKeys.PSI_FILE.getData(dataContext);
        if (psiFile != null) directory = psiFile.getContainingDirectory();
      }

      if (directory != null) {
        umlElement.setElement(directory);
        return umlElement;
      }
    }

    return null;
  }

  @Nullable
  protected abstract Module getModule(DataContext dataContext);

  public String getElementTitle(PyClass element) {
    if (element instanceof ERDummyModelInit) {
      // The "#" prefix matches the form ERUmlVfsResolver produces and parses for module roots.
      return "#" +((ERDummyModelInit) element).getModule().getName();
    }
    return element.getQualifiedName();
  }

  @Override public SimpleColoredText getItemName(Object element, DiagramState presentation) {
    String text = "";
    if (element instanceof ERDummyModelInit) {
      return new SimpleColoredText(((ERDummyModelInit) element).getModule().getName(), SimpleTextAttributes.REGULAR_ATTRIBUTES);
    }
    if (element instanceof PyClass) {
      PyClass pyClass = (PyClass)element;
      // Walks outward through enclosing classes, so a class Inner declared inside Outer is shown
      // as "Outer.Inner".
      PyClass parentClass = PsiTreeUtil.getParentOfType(pyClass, PyClass.class);
      while (parentClass != null) {
        text += parentClass.getName() + ".";
        parentClass = PsiTreeUtil.getParentOfType(parentClass, PyClass.class);
      }
      text += ((PyClass)element).getName();
    }
    else if (element instanceof PyFunction) {
      // Functions show their parameter text, so save declared with (self) reads "save(self)".
      text += ((PyFunction)element).getName() + ((PyFunction)element).getParameterList().getText();
    }
    else if (element instanceof PyTargetExpression) {
      text += ((PyTargetExpression)element).getName();
    }
    else if (element instanceof Map.Entry) {
      text = (String)((Map.Entry)element).getKey();
    }
    // A Map.Entry with a null key leaves text null here, so it falls back to an empty name.
    if (text == null) {
      text = "";
    }
    return new SimpleColoredText(text, SimpleTextAttributes.REGULAR_ATTRIBUTES);
  }

  public SimpleColoredText getItemType(Object element) {
    if (element instanceof Map.Entry) {
      // The entry value is the member's type, for example "Query", drawn in gray beside the name.
      return new SimpleColoredText((String)((Map.Entry)element).getValue(), new SimpleTextAttributes(SimpleTextAttributes.STYLE_PLAIN, Color.GRAY));
    }
    return super.getItemType(element);
  }

  @Nullable
  public String getNodeTooltip(PyClass element) {
    return null;
  }

  public Icon getItemIcon(Object element, DiagramState presentation) {
    if (element instanceof Map.Entry) {
      return PlatformIcons.FIELD_ICON;
    }
    return super.getItemIcon(element, presentation);
  }

  public Object[] getNodeItems(PyClass parent) {
    // The list is sorted in place, so getElements must return a mutable list; an empty one yields
    // the shared empty array.
    final List<Map.Entry<String,String>> elements = getElements(parent);
    Collections.sort(elements, (final Object o, final Object o1) -> {
      if (o instanceof Map.Entry && o1 instanceof Map.Entry) {
        return ((String)((Map.Entry)o).getKey()).compareTo((String)((Map.Entry)o1).getKey());
      }
      return 0;
    });

    return elements.isEmpty() ? PsiElement.EMPTY_ARRAY : elements.toArray();
  }

  protected abstract List<Map.Entry<String, String>> getElements(PyClass parent);
}
