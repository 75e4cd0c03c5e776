/*
 * Quick fix that inserts a Django load tag for a tag or filter library whose registering
 * decorators were found. The candidate decorators are held as smart pointers and turned into
 * dotted module paths below templatetags when the fix runs. One candidate, or unit test mode, is
 * applied directly in a write command, several candidates open a chooser popup, and a non-physical
 * preview file is edited in place. The tag goes after a leading extends tag, otherwise at the top
 * of the file.
 */
package com.jetbrains.django.lang.template.inspection

import com.intellij.codeInsight.intention.FileModifier
import com.intellij.codeInsight.intention.HighPriorityAction
import com.intellij.codeInspection.LocalQuickFixOnPsiElement
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.ui.dsl.builder.listCellRenderer
import com.jetbrains.django.lang.template.DjangoTemplateElementGenerator
import com.jetbrains.django.ui.DjangoBundle
import com.jetbrains.jinja2.template.psi.DjangoTemplatePsiUtil
import com.jetbrains.jinja2.template.psi.impl.DjangoTagElementImpl
import com.jetbrains.python.PythonFileType
import com.jetbrains.python.psi.impl.PyPsiUtils
import com.jetbrains.python.psi.resolve.QualifiedNameFinder
import org.jetbrains.annotations.TestOnly

class DjangoAddLoadTagQuickFix(element: PsiElement, decorated: List<PsiElement>) : LocalQuickFixOnPsiElement(element), HighPriorityAction {
  /**
   * Smart pointers follow PSI changes between building and running the fix, and the annotation
   * lets preview copies keep this field as is.
   */
  @FileModifier.SafeFieldForPreview
  private val smartCandidates: List<SmartPsiElementPointer<PsiElement>> = decorated.map { SmartPointerManager.createPointer(it) }

  override fun getFamilyName(): String = DjangoBundle.message("django.add.load.tag.family.name")

  /**
   * With one candidate the text names its module path, and a pointer that no longer resolves
   * throws here.
   */
  override fun getText(): String = if (smartCandidates.size == 1) {
    val firstElem = smartCandidates.first().element ?: error("No valid psi element for fix")
    PyPsiUtils.assertValid(firstElem)
    DjangoBundle.message(
      "django.add.load.tag.suggestion.single.result", findQNameForLoadTag(firstElem))
  } else {
    DjangoBundle.message("django.add.load.tag.suggestion.several.results")
  }

  override fun isAvailable(): Boolean = startElement.isValid && smartCandidates.isNotEmpty()

  override fun invoke(project: Project, file: PsiFile, startElement: PsiElement, endElement: PsiElement) {

    // Pointers that no longer resolve and files with no path below templatetags are dropped.
    val candidates = smartCandidates.asSequence()
      .mapNotNull { it.element }
      .onEach(PyPsiUtils::assertValid)
      .mapNotNull(this::findQNameForLoadTag)
      .toList()

    if (candidates.isEmpty()) return

    if (!file.isPhysical) {
      // non-physical file, e.g. during preview
      addLoadTag(candidates.first())
      return
    }
    // Tests cannot pick from a popup, so the first candidate is taken.
    if (ApplicationManager.getApplication().isUnitTestMode || candidates.size == 1) {
      runWriteAction(project, file, candidates.first())
    }
    else {
      showSelectDialog(project, file, candidates)
    }
  }

  private fun findQNameForLoadTag(element: PsiElement): String? {
    val qualifiedName = QualifiedNameFinder.findShortestImportableQName(element.containingFile as PsiFileSystemItem) ?: return null
    // Keeps the components after templatetags: app.templatetags.my_tags gives my_tags, and a path
    // with no templatetags component or nothing after it gives null.
    return qualifiedName.components.dropWhile { it != "templatetags" }.drop(1)
      .takeIf { it.isNotEmpty() }?.joinToString(separator = ".")
  }

  private fun showSelectDialog(project: Project, file: PsiFile, candidates: List<String>) {
    // the popup is positioned using the data context of the focused component
    DataManager.getInstance().dataContextFromFocusAsync.onSuccess { dataContext: DataContext ->
      JBPopupFactory.getInstance().createPopupChooserBuilder(candidates)
        .setRenderer(listCellRenderer {
          // Every entry shows the Python file icon next to its dotted module path.
          icon = PythonFileType.INSTANCE.icon
          text = it
        })
        .setTitle(DjangoBundle.message("django.add.load.tag.suggestion.several.results"))
        .setItemChosenCallback { filename -> runWriteAction(project, file, filename) }
        .setNamerForFiltering { it }
        .createPopup()
        .showInBestPositionFor(dataContext) }
  }

  private fun runWriteAction(project: Project, file: PsiFile, filename: String) {
    // The edit runs as one undoable command titled with the family name.
    WriteCommandAction.writeCommandAction(project, file)
      .withName(familyName)
      .run { addLoadTag(filename) }
  }

  private fun addLoadTag(filename: String) {
    // to avoid code style issues we generate two copies of a tag in a template file and then add one and then the other
    val copiedBlocks = DjangoTemplateElementGenerator.getInstance(startElement.project)
      .createTempFile("{% load $filename %}\n{% load $filename %}")
      .firstChild.children

    // The first child of the file body, past comments and whitespace, decides where the tag goes.
    val firstTemplateTag = startElement.containingFile.firstChild.firstChild
      .let { DjangoTemplatePsiUtil.skipCommentsAndWhitespaces(it, false) }

    val fileBody = startElement.containingFile.firstChild
    // The parsed copies are tag, newline, tag: indices 0 and 1 put the newline after the inserted
    // tag, and indices 1 and 2 put it before, so a newline always separates the new tag from its
    // neighbour.
    if (firstTemplateTag is DjangoTagElementImpl && firstTemplateTag.tagName == "extends") {
      // if file is extending another file, we need to place {% load %} behind {% extends %}
      fileBody.addRangeAfter(copiedBlocks[1], copiedBlocks[2], firstTemplateTag)
    } else {
      fileBody.addRangeBefore(copiedBlocks[0], copiedBlocks[1], fileBody.firstChild)
    }
  }

  @TestOnly
  fun fixSources(): List<String> {
    // Throws if any pointer no longer resolves.
    return smartCandidates.mapNotNull { findQNameForLoadTag(it.element!!) }
  }
}
