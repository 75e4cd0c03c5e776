// Stand-in for the IDE host's BaseState: options held in delegated properties; two states are equal when their values are.
package com.intellij.openapi.components

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class BaseState {
  private val values = LinkedHashMap<String, Any?>()

  private fun <T> stored(default: T): ReadWriteProperty<BaseState, T> = object : ReadWriteProperty<BaseState, T> {
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: BaseState, property: KProperty<*>): T =
      if (values.containsKey(property.name)) values[property.name] as T else default

    override fun setValue(thisRef: BaseState, property: KProperty<*>, value: T) {
      values[property.name] = value
    }
  }

  protected fun string(defaultValue: String? = null): ReadWriteProperty<BaseState, String?> = stored(defaultValue)

  protected fun <T : Enum<*>> enum(defaultValue: T): ReadWriteProperty<BaseState, T> = stored(defaultValue)

  protected fun property(defaultValue: Boolean): ReadWriteProperty<BaseState, Boolean> = stored(defaultValue)

  override fun equals(other: Any?): Boolean = other is BaseState && other.javaClass == javaClass && other.values == values

  override fun hashCode(): Int = values.hashCode()
}
