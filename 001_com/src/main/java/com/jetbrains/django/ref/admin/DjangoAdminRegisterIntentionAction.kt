/*
 * Offers an intention on the name identifier of a Django model class that registers the model in
 * its app's admin module. getPresentation decides whether the intention is available. perform
 * resolves the app and stops with an informational message if an admin class already exists.
 * Otherwise it takes one of three routes: create admin.py when the app has no admin module, let
 * the user choose when the admin module is a package's __init__.py, or write straight into the
 * existing admin file.
 */
package com.jetbrains.django.ref.admin

import com.intellij.modcommand.ActionContext
import com.intellij.modcommand.ModChooseAction
import com.intellij.modcommand.ModCommand
import com.intellij.modcommand.ModDisplayMessage
import com.intellij.modcommand.Presentation
import com.intellij.modcommand.PsiBasedModCommandAction
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.elementType
import com.jetbrains.django.facet.DjangoFacet
import com.jetbrains.django.model.applications.DjangoUnnamedApplicationModelUtil
import com.jetbrains.django.model.modelApi.DjangoModelClass
import com.jetbrains.django.ui.DjangoBundle
import com.jetbrains.python.PyTokenTypes
import com.jetbrains.python.PythonLanguage
import com.jetbrains.python.psi.PyClass
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.psi.types.TypeEvalContext

class DjangoAdminRegisterIntentionAction : PsiBasedModCommandAction<PsiElement>(PsiElement::class.java) {

  override fun getFamilyName(): String {
    return DjangoBundle.message("django.register.model.in.admin.intention.action")
  }

  /**
   * Returns null, which hides the intention, unless the element has a Django facet and is the name
   * of a model class.
   */
  override fun getPresentation(context: ActionContext, element: PsiElement): Presentation? {
    if (!DjangoFacet.isPresent(element)) return null
    if (!isModelClassIdentifier(element)) return null
    return super.getPresentation(context, element)
  }

  override fun perform(context: ActionContext, element: PsiElement): ModCommand {
    val originalFile = element.containingFile.originalFile
    // If the file is not inside a Django app, or the identifier does not name a model class, no
    // change is made.
    val module = DjangoUnnamedApplicationModelUtil.createFromFileInsideApp(originalFile) ?: return ModCommand.nop()
    val djangoAppAdminModule = module.admin
    val psiClass = getModelClass(element) ?: return ModCommand.nop()

    // Shows the existing admin class name instead of adding a second registration. A class with no
    // name falls back to a name generated from an empty string.
    if (DjangoAdminModelUtil.isModelAdminIsAlreadyDefinedInAdminModule(psiClass, module)) {
      val name = psiClass.pyClass.name ?: ""
      val adminClassName = DjangoAdminModelUtil.generateAdminClassName(name)

      return ModDisplayMessage(
        DjangoBundle.message("django.register.model.in.admin.already.defined", adminClassName),
        ModDisplayMessage.MessageKind.INFORMATION)
    }

    // With no admin module, a new admin.py is created in the app's root folder.
    return if (djangoAppAdminModule == null) {
      val applicationRootFolder = module.applicationRootFolder
      registerAdminModelInNewAdminFile(context, psiClass, applicationRootFolder)
    }
    else if ("__init__.py" == djangoAppAdminModule.name) {
      registerAdminModelWithChooseAction(psiClass, djangoAppAdminModule)
    }
    else {
      registerAdminModelInFile(context, psiClass, djangoAppAdminModule)
    }
  }

  private fun isModelClassIdentifier(element: PsiElement): Boolean {
    if (element.elementType != PyTokenTypes.IDENTIFIER) return false
    // Only an identifier directly under a class qualifies, matching what perform accepts.
    val containingClass = element.parent as? PyClass ?: return false
    val context = TypeEvalContext.codeAnalysis(element.project, element.containingFile)
    return DjangoModelClass.isModelClass(containingClass, context)
  }

  private fun registerAdminModelWithChooseAction(modelClass: DjangoModelClass, adminInitFile: PsiFile): ModCommand {
    // Returns nop if the __init__ file has no parent directory. Otherwise it builds one choice for
    // each Python file in that directory except __init__.py. It also adds a choice to create a
    // file named after the model, but only when a name can be generated and no existing file
    // already has that name.
    val adminDirectory = adminInitFile.parent ?: return ModCommand.nop()

    val files = adminDirectory.files
    val availablePythonFiles = files.filter { it.language is PythonLanguage }.filterNot { "__init__.py" == it.name }
    val title = DjangoBundle.message("django.popup.register.in.variant.title")
    val actionsByFiles = availablePythonFiles.map {
      DjangoAdminRegisterInFileAction(it, adminInitFile, modelClass)
    }

    val actions = actionsByFiles.plusIfNotNull {
      val newAdminFileName = DjangoAdminModelUtil.generateDjangoModelClassNameToAdminFileName(modelClass)
      if (newAdminFileName != null && availablePythonFiles.none { it.name == newAdminFileName })
        DjangoAdminRegisterInNewFileAction(adminDirectory, newAdminFileName, adminInitFile, modelClass)
      else null
    }

    return ModChooseAction(title, actions)
  }

  /**
   * Appends the block's result only when it is not null. The block runs exactly once.
   */
  private fun <T : Any> List<T>.plusIfNotNull(block: () -> T?): List<T> {
    block()?.let {
      return this + it
    }
    return this
  }

  private fun registerAdminModelInFile(context: ActionContext,
                                       modelClass: DjangoModelClass,
                                       adminModelFile: PyFile): ModCommand {
    // Runs the action at once with no init file, because here the admin module is a single file
    // rather than a package.
    return DjangoAdminRegisterInFileAction(adminModelFile, null, modelClass).perform(context)
  }

  private fun registerAdminModelInNewAdminFile(
    context: ActionContext,
    modelClass: DjangoModelClass,
    moduleRootFolder: PsiDirectory): ModCommand {

    // Runs the new-file action at once with the fixed name admin.py and no init file.
    return DjangoAdminRegisterInNewFileAction(moduleRootFolder, "admin.py", null, modelClass).perform(context)
  }

  /**
   * Applies the same identifier-directly-under-a-class check as isModelClassIdentifier. It then
   * wraps the class as a DjangoModelClass, or returns null when the class is not a model.
   */
  private fun getModelClass(psiElement: PsiElement): DjangoModelClass? {
    // must be class name identifier
    if (psiElement.elementType != PyTokenTypes.IDENTIFIER) return null

    if (psiElement.parent !is PyClass) return null

    val pc = psiElement.parent as PyClass

    val context = TypeEvalContext.codeAnalysis(psiElement.project, psiElement.containingFile)

    return DjangoModelClass.createIfModel(pc, context)
  }


}
