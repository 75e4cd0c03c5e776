/*
 * Keeps one application-wide Jinja2 editor setting, stored in other.xml. The component is its own
 * state object, so loadState copies the loaded fields onto this instance.
 */
package com.jetbrains.jinja2

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.util.xmlb.XmlSerializerUtil

@State(name = "Jinja2CodeInsightSettings", storages = [Storage("other.xml")])
class Jinja2CodeInsightSettings : PersistentStateComponent<Jinja2CodeInsightSettings> {

  override fun getState(): Jinja2CodeInsightSettings = this

  override fun loadState(state: Jinja2CodeInsightSettings) = XmlSerializerUtil.copyBean(state, this)

  /**
   * Defaults to true until a saved value is loaded.
   */
  var JINJA2_AUTOINSERT_TAG_CLOSE: Boolean = true

  companion object {
    /**
     * Each access fetches the application-level service.
     */
    val instance: Jinja2CodeInsightSettings
      get() = ApplicationManager.getApplication().getService(Jinja2CodeInsightSettings::class.java)
  }
}
