package com.jetbrains.django.structure.ui.action.model

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.django.structure.data.components.DjangoModelComponent
import com.jetbrains.django.structure.data.components.DjangoModelComponentGroup
import com.jetbrains.django.structure.ui.action.AddCodeInFileAction
import com.jetbrains.django.structure.ui.action.CodeSupplier
import com.jetbrains.django.structure.ui.action.DjangoStructureAbstractAction
import com.jetbrains.django.structure.ui.tree.DjangoAppNode
import com.jetbrains.django.structure.ui.tree.DjangoComponentNode
import com.jetbrains.django.structure.ui.tree.DjangoComponentsGroupNode
import com.jetbrains.django.structure.ui.tree.DjangoEmptyGroupTextNode
import com.jetbrains.django.ui.DjangoBundle
import com.jetbrains.python.PythonLanguage
import com.jetbrains.python.PythonStringUtil
import com.jetbrains.python.codeInsight.imports.AddImportHelper
import com.jetbrains.python.psi.LanguageLevel
import com.jetbrains.python.psi.PyClass
import com.jetbrains.python.psi.PyElementGenerator
import com.jetbrains.python.psi.PyFile

/**
 * Action can be called on any element inside app or group in Django Structure tree.
 * It creates new empty model class *MyModel* with right imports in models module.
 * If models module is not defined, a new file `models.py` is created in application root folder.
 *
 * **models.py doesn't have to be there**, if `models` is defined as module or in some package.
 */
class DjangoCreateNewModelAction : DjangoStructureAbstractAction(), DumbAware {

  /**
   * Builds one or more candidate file edits and lets performActionOrShowPopup run or offer them.
   * Does nothing when the selection is not inside an app.
   */
  override fun actionPerformed(e: AnActionEvent) {
    val appNode = getAppNodeForSelectedNode(e) ?: return

    val modelModule: PyFile? = appNode.value.applicationModel.model

    val project = appNode.project

    val modelCodeSupplier = DjangoModelCodeSupplier(project)

    // Three cases: no models module means a new models.py in the app root, a package means every
    // sibling Python file is a target, and a single file is updated in place.
    val actions: List<AddCodeInFileAction> = if (modelModule == null) {
      // add new Models class to new models.py file
      val applicationRootFolder = appNode.value.applicationModel.applicationRootFolder
      listOf(AddCodeInFileAction.CreateFileAndAddCodeAction(
        "models.py",
        applicationRootFolder,
        modelCodeSupplier)
      )
    }
    else if ("__init__.py" == modelModule.name) {
      // try to get models submodule - __init__ can be from any model submodule in index try to guess which one we use
      val availablePythonFiles = modelModule.parent?.files
        ?.filter { it.language is PythonLanguage } // python files only
        ?.filter { it.name != "__init__.py" } // remove init files

      // A null parent directory gives no actions at all. An empty list is passed on unchanged, so
      // the popup step receives zero variants.
      availablePythonFiles
        ?.map { AddCodeInFileAction.UpdateFileWithCodeAction(it, modelCodeSupplier) } // map to update file action
        ?: emptyList() // no python modules - no actions
    }
    else {
      // models is defined as file - so just add class to it
      listOf(AddCodeInFileAction.UpdateFileWithCodeAction(modelModule, modelCodeSupplier))
    }

    performActionOrShowPopup(
      e,
      DjangoBundle.message("action.django.structure.create.popup.title"),
      actions
    )
  }

  override fun update(e: AnActionEvent) {
    // action is available only for app node, model node or models group node
    e.presentation.isVisible = e.isModelCreationAvailable
  }

  /**
   * The app check comes first, so a model or group node outside any app never shows the action.
   */
  private val AnActionEvent.isModelCreationAvailable: Boolean
    get() {
      // app must be selected
      if (getAppNodeForSelectedNode(this) == null) return false

      val selectedItem = getSelectedNode(this)
      return when {
        selectedItem is DjangoAppNode -> true
        // Component and group nodes qualify only when they wrap model data. Other component kinds
        // such as admin entries return false.
        selectedItem is DjangoComponentNode<*> ->
          selectedItem.value is DjangoModelComponent // model selected
        selectedItem is DjangoEmptyGroupTextNode ->
          selectedItem.value is DjangoModelComponentGroup // models group node is selected
        selectedItem is DjangoComponentsGroupNode<*> ->
          selectedItem.value is DjangoModelComponentGroup // models group node is selected
        else -> false
      }
    }

  /**
   * Produces a class named MyModel that subclasses models.Model. updateImports must add the
   * matching "models" import, or the generated base class is unresolved.
   */
  private class DjangoModelCodeSupplier(private val project: Project) : CodeSupplier {
    companion object {
      private const val DEFAULT_MODEL_NAME = "MyModel"
    }

    override fun generateCode(languageLevel: LanguageLevel): PyClass {
      val elementFactory = PyElementGenerator.getInstance(project)
      val modelCode = """class $DEFAULT_MODEL_NAME(models.Model):
  pass"""
      // The class text is parsed at the target file's language level, so the generated PSI matches
      // that file's syntax.
      return elementFactory.createFromText(languageLevel, PyClass::class.java, modelCode)
    }

    override fun updateImports(psiElement: PsiElement) {
      val containingFile = psiElement.containingFile
      // from django.db import models
      updateImportForQualifiedName(containingFile, "django.db.models", psiElement)
    }

    private fun updateImportForQualifiedName(file: PsiFile,
                                             qualifiedName: String,
                                             anchor: PsiElement) {
      // For "django.db.models" this gives from = "django.db" and name = "models", which produces
      // "from django.db import models".
      val from = PythonStringUtil.removeLastSuffix(qualifiedName, ".")
      val name = PythonStringUtil.getLastSuffix(qualifiedName, ".")
      AddImportHelper.addOrUpdateFromImportStatement(file, from, name,
                                                     null, null, anchor)
    }
  }
}
