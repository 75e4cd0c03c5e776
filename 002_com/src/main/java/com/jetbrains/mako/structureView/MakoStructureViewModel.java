/*
 * Structure-view model for a Mako file. It roots the tree at a MakoStructureViewElement for the
 * file, lets the text-editor base class match the editor position against PsiNamedElement
 * instances, and offers an alphabetical sorter.
 */
package com.jetbrains.mako.structureView;

import com.intellij.ide.structureView.StructureViewModel;
import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.structureView.TextEditorBasedStructureViewModel;
import com.intellij.ide.util.treeView.smartTree.Sorter;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import com.jetbrains.mako.psi.impl.MakoCodeBlock;
import com.jetbrains.mako.psi.impl.MakoFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MakoStructureViewModel extends TextEditorBasedStructureViewModel implements StructureViewModel.ElementInfoProvider {

  private final MakoFile myFile;
  private final TemplateLanguageFileViewProvider myViewProvider;
  /**
   * Only PsiNamedElement instances are considered when the base class matches the editor position
   * to a node.
   */
  private final static Class[] myClasses = new Class[] { PsiNamedElement.class };
  /**
   * Alphabetical sorting is offered on top of the offset order that the tree elements produce.
   */
  private static final Sorter[] mySorters = new Sorter[] {Sorter.ALPHA_SORTER};


  public MakoStructureViewModel(MakoFile file, @Nullable Editor editor, TemplateLanguageFileViewProvider viewProvider) {
    super(editor, file);
    myFile = file;
    myViewProvider = viewProvider;
  }

  protected PsiFile getPsiFile() {
    return myFile;
  }

  @NotNull
  protected Class[] getSuitableClasses() {
    Class[] myClasses = MakoStructureViewModel.myClasses;

    return myClasses;
  }

  @NotNull
  public StructureViewTreeElement getRoot() {
    // A fresh root node is built on each call, so its children are read from the current PSI.
    MakoStructureViewElement element = new MakoStructureViewElement(myFile, myViewProvider);

    return element;
  }


  @NotNull
  @Override
  public Sorter[] getSorters() {
    Sorter[] mySorters = MakoStructureViewModel.mySorters;

    return mySorters;
  }

  public boolean isAlwaysShowsPlus(StructureViewTreeElement element) {
    // Nodes show an expand marker only when they actually have children.
    return false;
  }

  public boolean isAlwaysLeaf(StructureViewTreeElement element) {
    return element instanceof MakoCodeBlock;
  }

}
