package com.jetbrains.django.structure.ui.action.app

import com.intellij.ide.actions.BaseNavigateToSourceAction

/**
 *
 * Action that gets current structure node selection and opens its file in project view
 *
 * @see BaseNavigateToSourceAction
 */
class DjangoOpenAppInProjectViewAction : BaseNavigateToSourceAction(true)
