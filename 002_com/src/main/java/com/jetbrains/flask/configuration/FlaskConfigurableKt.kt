/*
 * Holds the settings display name and maps a nullable enabled flag onto the checkbox states, with
 * null becoming DONT_CARE.
 */
@file:JvmName("FlaskConfigurableKt")

package com.jetbrains.flask.configuration

import com.intellij.util.ui.ThreeStateCheckBox

const val FLASK_NAME: String = "Flask"

internal fun stateByValue(value: Boolean?) = when (value) {
    true -> ThreeStateCheckBox.State.SELECTED
    false -> ThreeStateCheckBox.State.NOT_SELECTED
    else -> ThreeStateCheckBox.State.DONT_CARE
}
