package com.jetbrains.flask.configuration

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.util.xmlb.XmlSerializerUtil

/**
 * Persists Flask enablement, where null means unset and isFlaskEnabled lets each caller supply the
 * fallback.
 */
@State(name = FLASK_NAME)
data class FlaskConfiguration(
        var enabled: Boolean? = null) : PersistentStateComponent<FlaskConfiguration> {

    override fun getState() = this

    /**
     * Copies the loaded bean's properties onto this instance instead of replacing it.
     */
    override fun loadState(state: FlaskConfiguration) = XmlSerializerUtil.copyBean(state, this)

    fun isFlaskEnabled(defaultValue: Boolean): Boolean = enabled ?: defaultValue
}
