/*
 * Builds and wires up a Django ModelAdmin class for a model. It parses the class from a text
 * template with an admin.register decorator and adds from-imports for the model and
 * django.contrib.admin to the admin file. It also derives a snake_case admin file name from the
 * model name and looks up an existing admin class. The admin class name, which is the model name
 * plus Admin, is the shared key between generation and lookup.
 */
package com.jetbrains.django.ref.admin

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.django.model.applications.DjangoUnnamedApplicationModel
import com.jetbrains.django.model.modelApi.DjangoAdminClass
import com.jetbrains.django.model.modelApi.DjangoModelClass
import com.jetbrains.python.PythonStringUtil
import com.jetbrains.python.codeInsight.imports.AddImportHelper
import com.jetbrains.python.psi.LanguageLevel
import com.jetbrains.python.psi.PyClass
import com.jetbrains.python.psi.PyElementGenerator
import com.jetbrains.python.psi.types.TypeEvalContext
import java.util.Locale

/**
 * Class with utility functions for creation/updating Python PSI tree for Django Admin model class.
 */
object DjangoAdminModelUtil {

  fun generateAdminModelPsiForModel(djangoModelClass: DjangoModelClass): PyClass {
    val modelClassName = djangoModelClass.pyClass.name ?: ""
    val elementFactory = PyElementGenerator.getInstance(djangoModelClass.pyClass.project)
    val code = """
@admin.register($modelClassName)
class ${generateAdminClassName(modelClassName)}(admin.ModelAdmin):
    pass
""".trimIndent()
    // The template is parsed at the model's own language level and must parse to a PyClass.
    return elementFactory.createFromText(LanguageLevel.forElement(djangoModelClass.pyClass), PyClass::class.java, code)
  }

  /**
   * For example, Book gives BookAdmin.
   */
  fun generateAdminClassName(modelClassName: String): String = "${modelClassName}Admin"

  fun updateImportsForAdminModel(adminFile: PsiFile, djangoModelClass: DjangoModelClass, adminModelClassPsi: PsiElement) {
    updateImportForQualifiedName(adminFile, djangoModelClass.pyClass.qualifiedName, adminModelClassPsi)
    updateImportForQualifiedName(adminFile, "django.contrib.admin", adminModelClassPsi)
  }

  fun generateDjangoModelClassNameToAdminFileName(djangoModelClass: DjangoModelClass): String? {
    val djangoModelClassName = djangoModelClass.pyClass.name ?: return null
    val decapitalizedDjangoModelClassName = djangoModelClassName.replaceFirstChar { it.lowercase(Locale.getDefault()) }
    // Worked example: BookAuthor is first decapitalized to bookAuthor, then each A–Z letter
    // becomes an underscore plus its lowercase form, giving book_author.py. Lowercasing the first
    // letter first avoids a leading underscore.
    val underscoredName = UPPER_CASE_MATCHER.replace(decapitalizedDjangoModelClassName) { matchResult -> "_" + matchResult.value.lowercase(
      Locale.ROOT) }
    return "$underscoredName.py"
  }

  private val UPPER_CASE_MATCHER = "[A-Z]".toRegex()


  private fun updateImportForQualifiedName(file: PsiFile, qualifiedName: String, anchor: PsiElement) {
    // The name is split at its last dot, so django.contrib.admin becomes from django.contrib
    // import admin.
    val from = PythonStringUtil.removeLastSuffix(qualifiedName, ".")
    val name = PythonStringUtil.getLastSuffix(qualifiedName, ".")
    AddImportHelper.addOrUpdateFromImportStatement(file, from, name, null, null, anchor)
  }

  fun isModelAdminIsAlreadyDefinedInAdminModule(modelClass: DjangoModelClass, djangoAppModel: DjangoUnnamedApplicationModel): Boolean =
    findModelAdminInModule(modelClass, djangoAppModel) != null

  fun findModelAdminInModule(modelClass: DjangoModelClass, djangoAppModel: DjangoUnnamedApplicationModel): DjangoAdminClass? {
    val typeContext = TypeEvalContext.codeAnalysis(modelClass.pyClass.project, modelClass.pyClass.containingFile)
    val modelClassName = modelClass.pyClass.name ?: return null

    val modelAdminClassName = generateAdminClassName(modelClassName)

    // Matching is by name only, and the first admin class of the app whose name equals the derived
    // one wins. A nameless model returns null.
    return djangoAppModel.getAdminClasses(typeContext).firstOrNull { adminClass -> adminClass.adminClass.name == modelAdminClassName }
  }
}
