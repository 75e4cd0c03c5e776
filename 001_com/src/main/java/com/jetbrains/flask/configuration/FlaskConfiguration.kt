/*
 * Per-module persistent Flask setting stored under the name Flask. enabled stays null until set,
 * and isFlaskEnabled then falls back to the caller's default.
 */
package com.jetbrains.flask.configuration

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.util.xmlb.XmlSerializerUtil

@State(name = "Flask")
class FlaskConfiguration : PersistentStateComponent<FlaskConfiguration> {
    var enabled: Boolean? = null

    override fun getState() = this
    /**
     * Copies the loaded bean's fields into this instance.
     */
    override fun loadState(state: FlaskConfiguration) = XmlSerializerUtil.copyBean(state, this)

    fun isFlaskEnabled(defaultValue: Boolean) = enabled ?: defaultValue
}
