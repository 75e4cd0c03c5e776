// Stand-in for the IDE host's Kotlin UI DSL: panels (plain JPanels) of rows of cells, laid out one row under another.
package com.intellij.ui.dsl.builder

import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBTextField
import javax.swing.text.JTextComponent
import java.awt.FlowLayout
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import kotlin.reflect.KMutableProperty0

enum class AlignX { LEFT, CENTER, RIGHT, FILL }

interface MutableProperty<T> {
  fun get(): T
  fun set(value: T)
}

fun <T> KMutableProperty0<T>.toMutableProperty(): MutableProperty<T> = object : MutableProperty<T> {
  override fun get(): T = this@toMutableProperty.get()
  override fun set(value: T) = this@toMutableProperty.set(value)
}

/** A component in a row; bindings are applied by [Panel.apply] and read back by [Panel.reset]. */
class Cell<out T : JComponent>(val component: T, private val panel: Panel) {
  fun applyToComponent(task: T.() -> Unit): Cell<T> {
    component.task()
    return this
  }

  fun <V> bind(componentGet: (T) -> V, componentSet: (T, V) -> Unit, prop: MutableProperty<V>): Cell<T> {
    componentSet(component, prop.get())
    panel.onApply { prop.set(componentGet(component)) }
    panel.onReset { componentSet(component, prop.get()) }
    return this
  }

  /**
   * The alignment is ignored here; the UI DSL applies it to the cell.
   */
  fun align(align: AlignX): Cell<T> = this

  /** Calls the listener with the component when the user changes it (a button's click). */
  fun onChanged(listener: (T) -> Unit): Cell<T> {
    (component as? javax.swing.AbstractButton)?.addActionListener { listener(component) }
    return this
  }

  /**
   * No focus is requested here, unlike the UI DSL.
   */
  fun focused(): Cell<T> = this

  /** A comment shown under the component. */
  fun comment(text: String?): Cell<T> {
    if (text != null) (component.parent as? JPanel)?.add(JLabel(text))
    return this
  }
}

fun <T : JTextComponent> Cell<T>.text(text: String): Cell<T> = applyToComponent { this.text = text }

fun Cell<JBCheckBox>.bindSelected(prop: KMutableProperty0<Boolean>): Cell<JBCheckBox> =
  bind({ it.isSelected }, { c, v -> c.isSelected = v }, prop.toMutableProperty())

class Row(private val panel: Panel, label: String?) {
  val component: JPanel = JPanel(FlowLayout(FlowLayout.LEFT)).also { if (label != null) it.add(JLabel(label)) }

  fun <T : JComponent> cell(component: T): Cell<T> {
    this.component.add(component)
    return Cell(component, panel)
  }

  fun checkBox(text: String): Cell<JBCheckBox> = cell(JBCheckBox(text))

  fun textField(): Cell<JBTextField> = cell(JBTextField(20))

  /** The row's components are enabled while the predicate holds. */
  fun enabledIf(predicate: com.intellij.ui.layout.ComponentPredicate): Row {
    fun update(enabled: Boolean) = component.components.forEach { it.isEnabled = enabled }
    update(predicate.invoke())
    predicate.addListener { update(it) }
    return this
  }
}

open class Panel : com.intellij.openapi.ui.DialogPanel() {
  init {
    layout = BoxLayout(this, BoxLayout.Y_AXIS)
  }

  val component: JPanel get() = this
  private val applies = mutableListOf<() -> Unit>()
  private val resets = mutableListOf<() -> Unit>()

  fun row(label: String? = null, init: Row.() -> Unit): Row {
    val row = Row(this, label)
    row.init()
    component.add(row.component)
    return row
  }

  /** Rows added by init, indented (the stand-in lays them out like other rows). */
  fun indent(init: Panel.() -> Unit) = init()

  fun onApply(callback: () -> Unit) { applies += callback }
  fun onReset(callback: () -> Unit) { resets += callback }
  fun apply() = applies.forEach { it() }
  fun reset() = resets.forEach { it() }
}

fun panel(init: Panel.() -> Unit): Panel = Panel().apply(init)
