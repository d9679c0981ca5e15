package com.jetbrains.rd.ui.bedsl.extensions

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeGridElement
import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.rd.ui.bedsl.dsl.getUnitSize
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.AddRemove
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.IViewableList
import javax.swing.JComponent

// Keeps both properties equal while the lifetime lives; other takes this property's value first.
fun <T> IProperty<T>.bind(lifetime: Lifetime, other: IProperty<T>) {
  advise(lifetime) { other.value = it }
  other.change.advise(lifetime) { value = it }
}

// Calls the handler for each present and added item with a lifetime that ends when the item is removed;
// when the lifetime ends, the items still present are reported removed, last first.
fun <T> IViewableList<T>.view(lifetime: Lifetime, handler: (Lifetime, Int, T, AddRemove) -> Unit) {
  val items = mutableListOf<Pair<LifetimeDefinition, T>>()
  adviseAddRemove(lifetime) { kind, index, value ->
    val itemLifetime = when (kind) {
      AddRemove.Add -> lifetime.createNested().also { items.add(index, it to value) }
      AddRemove.Remove -> items.removeAt(index).first.also { it.terminate() }
    }
    handler(itemLifetime, index, value, kind)
  }
  lifetime.onTermination {
    while (items.isNotEmpty()) {
      val (itemLifetime, value) = items.removeAt(items.lastIndex)
      handler(itemLifetime, items.size, value, AddRemove.Remove)
    }
  }
}

fun <C : JComponent> BeControl.bindFocus(lifetime: Lifetime, component: C, getFocusTarget: (C) -> JComponent) {
  focus.advise(lifetime) { getFocusTarget(component).requestFocusInWindow() }
}

fun BeGrid.addElement(control: BeControl, sizing: BeSizingType = BeSizingType.Fit) {
  items.set(items.valueOrEmpty() + BeGridElement(control, getUnitSize(sizing, 1)))
}

inline fun <reified T : BeControl> BeControl.descendantsOfType(): Sequence<T> = descendantsOfType(T::class.java)
