/*
 * Walks a tree of Be UI model controls, either once as a lazy depth-first sequence or live,
 * re-running an action as reactive children change. `descendants()` is the snapshot walk: it
 * yields the control itself, then recurses into children chosen by the control's concrete type.
 * The id lookup, text collection and type filter are all built on it. `applyToLiveDescendants`
 * repeats the same type dispatch but subscribes to properties and lists, giving each subtree a
 * nested `Lifetime` that is ended when that child is replaced or removed. `grouppedFire` merges
 * signal fires through a `MergingUpdateQueue`.
 */
package com.jetbrains.rd.ui.bedsl.extensions

import com.intellij.util.ui.update.MergingUpdateQueue
import com.intellij.util.ui.update.Update
import com.jetbrains.ide.model.uiautomation.BeBehaviorControl
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeCheckbox
import com.jetbrains.ide.model.uiautomation.BeCollapsiblePanel
import com.jetbrains.ide.model.uiautomation.BeComboBox
import com.jetbrains.ide.model.uiautomation.BeContextActionBehavior
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeControlContainer
import com.jetbrains.ide.model.uiautomation.BeDialog
import com.jetbrains.ide.model.uiautomation.BeDynamicControlContainer
import com.jetbrains.ide.model.uiautomation.BeEditorNotificationPanel
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeGridBagLayoutPanel
import com.jetbrains.ide.model.uiautomation.BeGridLayoutPanel
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeMigLayout
import com.jetbrains.ide.model.uiautomation.BeRadioButton
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.ide.model.uiautomation.BeScrollablePanel
import com.jetbrains.ide.model.uiautomation.BeSpanGrid
import com.jetbrains.ide.model.uiautomation.BeSplitControl
import com.jetbrains.ide.model.uiautomation.BeStyleControl
import com.jetbrains.ide.model.uiautomation.BeTabbedControl
import com.jetbrains.ide.model.uiautomation.BeToolWindow
import com.jetbrains.ide.model.uiautomation.BeToolbar
import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.rd.ide.model.BeAbstractPopup
import com.jetbrains.rd.ide.model.DefaultPopupContent
import com.jetbrains.rd.ide.model.ListPopupContent
import com.jetbrains.rd.ide.model.WizardPopupContent
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.AddRemove
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IPropertyBase
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.reactive.IViewableList
import com.jetbrains.rd.util.reactive.fire

/**
 * Throws `AssertionError` instead of returning null when no descendant has the id, so callers can
 * use the result directly.
 */
fun <T : BeControl> BeControl.getBeControlById(name: String): T {
  return tryGetBeControlById(name) ?: throw AssertionError("Control with name $name doesn't exist in ${this.javaClass.name}")
}

/**
 * The walk is preorder, so the receiver itself can match, and with duplicate ids the first control
 * reached wins. Because `T` is erased, the `as? T` cast cannot reject a control of the wrong
 * subtype; a mismatch shows up as a `ClassCastException` where the caller uses the result.
 */
fun <T : BeControl> BeControl.tryGetBeControlById(name: String): T? {
  @Suppress("UNCHECKED_CAST")
  return this.descendants().firstOrNull { it.controlId.value == name } as? T
}

/**
 * Only `BeRichText` and `BeLabel` contribute text, in preorder, and rich text with no value is
 * dropped by `mapNotNull`. Example with the defaults: a label "A" followed by rich text with parts
 * "x" and "y" gives "A, x, y".
 */
fun BeControl.contentToString(separator: CharSequence = ", ", richTextPartsSeparator: CharSequence = ", "): String {
  return this.descendants().mapNotNull {
    when (it) {
      is BeRichText -> it.text.valueOrNull?.parts?.joinToString(richTextPartsSeparator) { part -> part.text }
      is BeLabel -> it.text.value
      else -> null
    }
  }.joinToString(separator)
}

/**
 * Stays lazy: the filter and cast run only as the caller pulls elements.
 */
@Suppress("UNCHECKED_CAST")
fun <T : BeControl> BeControl.descendantsOfType(clazz: Class<T>) =
  descendants().filter { clazz.isInstance(it) }.map { it as T }

/**
 * Treats an unset optional list as empty, so callers can iterate without a null check.
 */
fun <T> IOptProperty<List<T>>.valueOrEmpty() = valueOrNull ?: emptyList()

/**
 * The result is a lazy preorder sequence, so children are read only when the consumer pulls that
 * far. `additionalGetChildren` is consulted only for controls that match none of the known types.
 * It is passed down every recursive call, so it applies at all depths.
 */
fun BeControl.descendants(additionalGetChildren: ((BeControl) -> Sequence<BeControl>)? = null): Sequence<BeControl> =
  sequence getChildren@{
    val getChildren = additionalGetChildren

    // The receiver comes first, so the sequence is never empty.
    yield(this@descendants)

    // The first matching branch wins, so reordering branches can change which children are visited
    // for a control matching two types. Radio buttons and checkboxes yield their description
    // without recursing into it. A dialog or dynamic container with no content yields nothing
    // further.
    when (this@descendants) {
      is BeDialog -> yieldAll(content.valueOrNull?.descendants(getChildren).orEmpty())
      is BeToolWindow -> yieldAll(content.descendants(getChildren))
      is BeAbstractPopup -> when (val content = content) {
        is DefaultPopupContent -> yieldAll(content.content.descendants(getChildren))
        is ListPopupContent -> yieldAll(content.content.descendants(getChildren))
        is WizardPopupContent -> content.step.items.forEach { yieldAll(it.descendants(getChildren)) }
        else -> yieldAll(emptySequence())
      }
      is BeScrollablePanel -> yieldAll(content.descendants(getChildren))
      is BeBehaviorControl -> yieldAll(content.descendants(getChildren))
      is BeContextActionBehavior -> yieldAll(content.descendants(getChildren))
      is BeTabbedControl -> tabs.forEach { yieldAll(it.content.descendants(getChildren)) }
      is BeCollapsiblePanel -> yieldAll(content.descendants(getChildren))
      is BeDynamicControlContainer -> content.valueOrNull?.let { yieldAll(it.descendants(getChildren)) }
      is BeGrid -> items.valueOrEmpty().forEach { yieldAll(it.content.descendants(getChildren)) }
      is BeGridBagLayoutPanel -> items.valueOrEmpty().forEach { yieldAll(it.content.descendants(getChildren)) }
      is BeGridLayoutPanel -> items.valueOrEmpty().forEach { yieldAll(it.content.descendants(getChildren)) }
      is BeMigLayout -> items.valueOrEmpty().forEach { yieldAll(it.content.descendants(getChildren)) }
      is BeStyleControl -> yieldAll(content.descendants(getChildren))
      is BeSpanGrid -> items.valueOrEmpty().forEach { cells -> cells.content.valueOrEmpty().forEach { yieldAll(it.content.content.descendants(getChildren)) } }
      is BeTreeGridLine -> columnElements.forEach { yieldAll(it.descendants(getChildren)) }
      is BeComboBox -> values.forEach { yieldAll(it.descendants(getChildren)) }
      is BeTreeGrid -> fakeRoot.children.forEach { yieldAll(it.descendants(getChildren)) }
      is BeSplitControl -> yieldAll(firstPanel.descendants(getChildren) + secondPanel.descendants(getChildren))
      is BeButton -> yieldAll(content.descendants(getChildren))
      is BeRadioButton -> yield(description)
      is BeCheckbox -> yield(description)
      is BeControlContainer -> yieldAll(content.descendants(getChildren))
      is BeToolbar -> (leftItems + primaryLeftItems.valueOrEmpty() + rightItems + primaryRightItems.valueOrEmpty() + content).forEach { yieldAll(it.descendants(getChildren)) }
      is BeEditorNotificationPanel -> yieldAll(content.descendants(getChildren))
      else -> getChildren?.invoke(this@descendants)?.let { children ->
        children.forEach { child -> yieldAll(child.descendants(getChildren)) }
      }
    }
  }

/**
 * Preorder over this line and all nested lines. Every child is cast to `BeTreeGridLine`, so a
 * child of another type throws `ClassCastException`.
 */
fun BeTreeGridLine.subtree(): Sequence<BeTreeGridLine> = sequence {
  yield(this@subtree)
  children.map { it as BeTreeGridLine }.forEach { yieldAll(it.subtree()) }
}

/**
 * Recursively unwraps nested `BeControlContainer`s and returns the first control that is not a
 * container.
 */
fun BeControl.innerControl(): BeControl {
  return if (this is BeControlContainer) {
    content.innerControl()
  }
  else {
    this
  }
}

/**
 * Counts lines in preorder across all top-level children, excluding the fake root. Example: roots
 * A (with A1 and A2) and B give 0 = A, 1 = A1, 2 = A2, 3 = B. Index 4 or a negative index returns
 * null.
 */
fun BeTreeGrid.tryGetElementByIndex(index: Int): BeTreeGridLine? {
  return fakeRoot.children.asSequence().flatMap { it.subtree() }.elementAtOrNull(index)
}

/**
 * `nested` is captured per call. Each new value first terminates the previous nested lifetime,
 * ending all subscriptions made under the replaced control, then walks the new control under a
 * fresh one.
 */
private fun IPropertyBase<out BeControl>.applyToLiveDescendants(lifetime: Lifetime, action: BeControl.() -> Unit) {
  var nested: LifetimeDefinition? = null

  advise(lifetime) {
    nested?.terminate()
    nested = lifetime.createNested().also { lifetimed ->
      it.applyToLiveDescendants(lifetimed.lifetime, action)
    }
  }
}

/**
 * All elements of the list share one nested lifetime. Any new list value therefore ends the
 * subscriptions of every old element and re-applies the action to every element of the new list.
 */
private fun <T : Any> IOptProperty<List<T>>.applyToLiveDescendants(lifetime: Lifetime, action: (T, Lifetime) -> Unit) {
  var nested: LifetimeDefinition? = null

  advise(lifetime) { list ->
    nested?.terminate()
    nested = lifetime.createNested().also {
      list.forEach { element ->
        action(element, it.lifetime)
      }
    }
  }
}

/**
 * `nestedLifetimes` is kept index-aligned with the list. Add inserts at the event index and Remove
 * terminates and drops the entry at that index, so a later removal ends exactly the subtree it
 * belongs to.
 */
private fun IViewableList<out BeControl>.applyToLiveDescendants(lifetime: Lifetime, action: BeControl.() -> Unit) {
  val nestedLifetimes = mutableListOf<LifetimeDefinition>()

  adviseAddRemove(lifetime) { e, i, control ->
    if (e == AddRemove.Add) {
      val lifetimed = lifetime.createNested()
      nestedLifetimes.add(i, lifetimed)
      control.applyToLiveDescendants(lifetimed.lifetime, action)
    }

    if (e == AddRemove.Remove) {
      val nested = nestedLifetimes[i]
      nested.terminate()
      nestedLifetimes.removeAt(i)
    }
  }
}

@Suppress("unused")
fun BeControl.applyToLiveDescendants(lifetime: Lifetime, action: BeControl.() -> Unit) {
  action()
  when (this) {
    is BeDialog -> content.applyToLiveDescendants(lifetime, action)
    is BeToolWindow -> content.applyToLiveDescendants(lifetime, action)
    is BeAbstractPopup -> when (val content = content) {
      is DefaultPopupContent -> content.content.applyToLiveDescendants(lifetime, action)
      is ListPopupContent -> content.content.applyToLiveDescendants(lifetime, action)
      is WizardPopupContent -> content.step.items.forEach { it.applyToLiveDescendants(lifetime, action) }
    }
    is BeScrollablePanel -> content.applyToLiveDescendants(lifetime, action)
    is BeBehaviorControl -> content.applyToLiveDescendants(lifetime, action)
    is BeContextActionBehavior -> content.applyToLiveDescendants(lifetime, action)
    is BeSplitControl -> {
      firstPanel.applyToLiveDescendants(lifetime, action)
      secondPanel.applyToLiveDescendants(lifetime, action)
    }
    is BeCollapsiblePanel -> content.applyToLiveDescendants(lifetime, action)
    is BeButton -> content.applyToLiveDescendants(lifetime, action)
    is BeCheckbox -> description.applyToLiveDescendants(lifetime, action)
    is BeRadioButton -> description.applyToLiveDescendants(lifetime, action)
    is BeTabbedControl -> tabs.applyToLiveDescendants(lifetime, action)
    is BeStyleControl -> content.applyToLiveDescendants(lifetime, action)
    is BeTreeGridLine -> {
      // Column elements are walked once; the child-line list is followed live, so lines added
      // later are also visited.
      columnElements.forEach { it.applyToLiveDescendants(lifetime, action) }
      children.applyToLiveDescendants(lifetime, action)
    }
    is BeComboBox -> values.applyToLiveDescendants(lifetime, action)
    is BeDynamicControlContainer -> content.applyToLiveDescendants(lifetime, action)
    is BeTreeGrid -> fakeRoot.children.applyToLiveDescendants(lifetime, action)
    is BeToolbar -> {
      leftItems.applyToLiveDescendants(lifetime, action)
      // Optional item lists go through the list-property overload, so every element is re-walked
      // whenever the list value changes.
      primaryLeftItems.applyToLiveDescendants(lifetime) { element, lt -> element.applyToLiveDescendants(lt, action) }
      rightItems.applyToLiveDescendants(lifetime, action)
      primaryRightItems.applyToLiveDescendants(lifetime) { element, lt -> element.applyToLiveDescendants(lt, action) }
      content.applyToLiveDescendants(lifetime, action)
    }
    is BeControlContainer -> content.applyToLiveDescendants(lifetime, action)
    is BeEditorNotificationPanel -> content.applyToLiveDescendants(lifetime, action)
    is BeGrid -> items.applyToLiveDescendants(lifetime) { element, lt -> element.content.applyToLiveDescendants(lt, action) }
    is BeGridBagLayoutPanel -> items.applyToLiveDescendants(lifetime) { element, lt -> element.content.applyToLiveDescendants(lt, action) }
    is BeGridLayoutPanel -> items.applyToLiveDescendants(lifetime) { element, lt -> element.content.applyToLiveDescendants(lt, action) }
    is BeMigLayout -> items.applyToLiveDescendants(lifetime) { element, lt -> element.content.applyToLiveDescendants(lt, action) }
    is BeSpanGrid ->
      items.applyToLiveDescendants(lifetime) { row, rowLt ->
        row.content.applyToLiveDescendants(rowLt) { column, colLt ->
          column.content.content.applyToLiveDescendants(colLt, action)
        }
      }
  }
}

@Suppress("unused", "UNCHECKED_CAST")
fun <T : BeControl> BeControl.applyToLiveDescendantsOfType(clazz: Class<T>, lifetime: Lifetime, action: T.() -> Unit) {
  applyToLiveDescendants(lifetime) {
    if (clazz.isInstance(this)) (this as T).action()
  }
}

@Suppress("unused")
fun ISignal<Unit>.grouppedFire(mergingQueue: MergingUpdateQueue) {
  mergingQueue.cancelAllUpdates()
  mergingQueue.queue(object : Update("") {
    override fun run() {
      // Runs when the queue flushes, not at the time of the call.
      fire()
    }
  })
}
