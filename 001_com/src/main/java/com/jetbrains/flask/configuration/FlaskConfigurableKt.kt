/*
 * Shared helpers for the Flask settings UI: the help topic id and a mapping from a nullable
 * Boolean onto checkbox states.
 */
@file:JvmName("FlaskConfigurableKt")

package com.jetbrains.flask.configuration

import com.intellij.util.ui.ThreeStateCheckBox

internal const val FLASK_HELP_ID = "settings.frameworks.flask"

internal fun stateByValue(value: Boolean?) = when (value) {
    true -> ThreeStateCheckBox.State.SELECTED
    false -> ThreeStateCheckBox.State.NOT_SELECTED
    // Null means the user never chose.
    null -> ThreeStateCheckBox.State.DONT_CARE
}
