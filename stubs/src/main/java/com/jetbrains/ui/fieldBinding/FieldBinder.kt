// Stand-in for the host Python plug-in's FieldBinder: binds Swing fields to properties of a settings object and
// copies values between them.
package com.jetbrains.ui.fieldBinding

import com.intellij.openapi.ui.TextFieldWithBrowseButton
import java.awt.Component
import javax.swing.ButtonModel
import javax.swing.JComponent
import javax.swing.JRadioButton
import javax.swing.text.JTextComponent
import kotlin.reflect.KMutableProperty1

class FieldBinder<T> {
  private val copiesFrom = mutableListOf<(T) -> Unit>()
  private val copiesTo = mutableListOf<(T) -> Unit>()

  /** One of several fields that edit the same text; the active one shows and is read. */
  inner class TextFields(private val add: (JComponent) -> Unit, private val remove: (Component) -> Unit) {
    var active: JComponent? = null
      private set

    fun activate(field: JComponent) {
      val text = active?.let(::textOf)
      active?.let(remove)
      active = field
      add(field)
      if (text != null) setText(field, text)
      field.revalidate()
    }
  }

  fun bindText(property: KMutableProperty1<T, String?>, field: JComponent) {
    copiesFrom += { setText(field, property.get(it) ?: "") }
    copiesTo += { property.set(it, textOf(field).ifEmpty { null }) }
  }

  fun bindText(property: KMutableProperty1<T, String?>, addField: (JComponent) -> Unit, removeField: (Component) -> Unit): TextFields {
    val fields = TextFields(addField, removeField)
    copiesFrom += { target -> fields.active?.let { setText(it, property.get(target) ?: "") } }
    copiesTo += { target -> fields.active?.let { property.set(target, textOf(it).ifEmpty { null }) } }
    return fields
  }

  fun bindBool(property: KMutableProperty1<T, Boolean>, model: ButtonModel) {
    copiesFrom += { model.isSelected = property.get(it) }
    copiesTo += { property.set(it, model.isSelected) }
  }

  fun <E : Enum<*>> bindEnum(property: KMutableProperty1<T, E>, buttons: Map<E, JRadioButton>, initial: E) {
    val group = javax.swing.ButtonGroup()
    buttons.values.forEach(group::add)
    buttons[initial]?.isSelected = true
    copiesFrom += { buttons[property.get(it)]?.isSelected = true }
    copiesTo += { target -> buttons.entries.firstOrNull { it.value.isSelected }?.let { property.set(target, it.key) } }
  }

  fun copyFrom(source: T) = copiesFrom.forEach { it(source) }

  fun copyTo(target: T) = copiesTo.forEach { it(target) }

  private fun textOf(field: Component): String = when (field) {
    is JTextComponent -> field.text
    is TextFieldWithBrowseButton -> field.text
    else -> ""
  }

  private fun setText(field: Component, text: String) = when (field) {
    is JTextComponent -> field.text = text
    is TextFieldWithBrowseButton -> field.text = text
    else -> Unit
  }
}
