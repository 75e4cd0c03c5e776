/*
 * Locates REST framework settings in two places. One is the installed rest_framework.settings
 * module, resolved from the Django module's import context. The other is a REST_FRAMEWORK dict
 * literal written in a project's settings. Settings completion uses both.
 */
package com.jetbrains.django.packages.restFramework

import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.QualifiedName
import com.jetbrains.django.model.modelApi.DjangoModelApi
import com.jetbrains.python.psi.PyAssignmentStatement
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.psi.PySequenceExpression
import com.jetbrains.python.psi.PyTargetExpression
import com.jetbrains.python.psi.resolve.PyResolveImportUtil

object DrfSettingsPsiUtils {

  /**
   * Resolves the REST framework settings file and returns its top-level attribute named [settingsField], if any.
   */
  fun DjangoModelApi.resolveDrfSettingsAndFindField(settingsField: String): PyTargetExpression? {
    val context = PyResolveImportUtil.fromModule(djangoModule)
    val drfSettingsFilePath = DjangoRestFrameworkNames.SETTINGS_FILE

    val name = QualifiedName.fromDottedString(drfSettingsFilePath)
    val resolveQualifiedName = PyResolveImportUtil.resolveQualifiedName(name, context)

    // Only the first resolve result is used. If it is not a Python file, null is returned.
    val settingsFile = resolveQualifiedName.firstOrNull() as? PyFile ?: return null

    return settingsFile.topLevelAttributes.firstOrNull { it.name == settingsField }
  }

  fun PsiElement.isRestFrameworkSettingsDefinition(): Boolean {
    // The search is strict, so it starts above this element. For a string inside `REST_FRAMEWORK =
    // {'A': 1}` it finds that dict. A string in a nested dict finds the inner dict, whose parent
    // is not an assignment, so the result is false.
    val dictValue = PsiTreeUtil.getParentOfType(this,
                                                PySequenceExpression::class.java,
                                                true)

    val dictAssignment = dictValue?.parent as? PyAssignmentStatement
    val dictAssignmentTarget = dictAssignment?.targets?.firstOrNull {
      it.name == DjangoRestFrameworkNames.SETTINGS_FIELD
    } as? PyTargetExpression ?: return false

    // Any target named REST_FRAMEWORK in that assignment counts, even among chained targets.
    return true
  }
}
