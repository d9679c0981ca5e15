/*
 * Tests of the combobox builders: the first selection and the handler calls, a selection that
 * follows a bound property while lines are inserted and removed, enum and generic value texts, and
 * an editable combobox whose text, selected index and reported value move together.
 */
package com.jetbrains.rd.ui.bedsl.dsl

import com.intellij.ide.IdeBundle
import com.jetbrains.ide.model.uiautomation.BeComboBox
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableList
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class BeDslComboTest {
  /**
   * A nested lifetime that is never terminated, so every binding made by a test stays alive for
   * the whole test instance.
   */
  private val lifetime = Lifetime.Eternal.createNested().lifetime

  /**
   * Every value is expected to be a BeLabel; any other control makes the cast throw.
   */
  private fun texts(values: List<*>) = values.map { (it as BeLabel).text.value }

  @Test
  fun `combobox selects the given value and reports each selection`() {
    val seen = mutableListOf<String>()
    // The handler is expected to get the initial value "b" at once, before any user selection.
    val combo = combobox(lifetime, listOf("a", "b", "c"), "b") { seen += it }
    assertEquals(listOf("a", "b", "c"), texts(combo.values))
    // "b" sits at index 1 of ["a", "b", "c"].
    assertEquals(1, combo.selectedIndex.value)
    assertEquals(listOf("b"), seen)

    combo.selectedIndex.value = 2
    assertEquals("c", seen.last())
  }

  @Test
  fun `combobox follows its property and its list`() {
    val property = Property("b")
    val list = ViewableList(mutableListOf("a", "b", "c"))
    val combo = combobox(property, lifetime, list)
    // Inserting "z" at 0 gives [z, a, b, c], so the selected "b" moves from index 1 to 2.
    list.add(0, "z")
    assertEquals(2, combo.selectedIndex.value)
    assertEquals("b", (combo.values[2] as BeLabel).text.value)

    // Removing index 2 drops the selected "b" and leaves [z, a, c]; the index stays 2, which now
    // holds "c", and the property follows it.
    list.removeAt(2)
    assertEquals(2, combo.selectedIndex.value)
    assertEquals("c", property.value)

    property.value = "a"
    assertEquals(1, combo.selectedIndex.value)
  }

  @Test
  fun `combobox keeps its selection when lines come and go before it`() {
    val seen = mutableListOf<String>()
    // The property records each of its values, starting with "c", since advise reports the current
    // value first.
    val property = Property("c").apply { advise(lifetime) { seen += it } }
    val list = ViewableList(mutableListOf("a", "b", "c"))
    val combo = combobox(property, lifetime, list)
    combo.selectedIndex.value = 0
    // Removing the selected "a" at index 0 leaves "b" at index 0, which becomes the selection, so
    // the values seen are c, a, b.
    list.removeAt(0)
    assertEquals(listOf("c", "a", "b"), seen)

    // The selection moves with "b" to index 1 and the property keeps "b".
    list.add(0, "z")
    assertEquals(1, combo.selectedIndex.value)
    assertEquals("b", property.value)

    val first = Property("x")
    // A combobox over a plain list still follows later changes of its property.
    val other = combobox(first, lifetime, listOf("x", "y"))
    first.value = "y"
    assertEquals(1, other.selectedIndex.value)
  }

  /**
   * toString gives the lowercase name, which is what the default text of an enum combobox shows.
   */
  private enum class Fruit { Apple, Pear; override fun toString() = name.lowercase() }

  @Test
  fun `enum and generic comboboxes present their values`() {
    // Constants are listed in declaration order and shown through toString when no getText is
    // given.
    assertEquals(listOf("apple", "pear"), texts((comboboxFromEnum<Fruit>(lifetime, handleSelected = {}) as BeComboBox).values))
    val named = comboboxFromEnum(Property(Fruit.Pear), lifetime, getText = { it.name }) as BeComboBox
    assertEquals(listOf("Apple", "Pear"), texts(named.values))

    class Item(val text: String) { override fun toString() = text }
    // An item whose text is empty is expected to show the bundle's invalid-name message; a
    // non-empty text also becomes the line's control id.
    val generic = combobox(lifetime, listOf(Item("one"), Item("")), handleSelected = {})
    assertEquals("one", generic.values[0].controlId.value)
    assertEquals(listOf("one", IdeBundle.message("name.invalid")), texts(generic.values))
  }

  @Test
  fun `editable combobox keeps text, selection and property in step`() {
    val seen = mutableListOf<String>()
    val combo = editableCombobox(lifetime, listOf("x", "y"), "y") { seen += it }
    assertTrue(combo.isEditable.value)
    assertEquals("y", combo.text.value)
    assertEquals(1, combo.selectedIndex.value)

    // Typing text that matches an item selects that item and reports it.
    combo.text.value = "x"
    assertEquals(0, combo.selectedIndex.value)
    assertEquals("x", seen.last())

    // Text matching no item clears the selection to -1 but is still reported to the handler.
    combo.text.value = "zzz"
    assertEquals(-1, combo.selectedIndex.value)
    assertEquals("zzz", seen.last())

    combo.selectedIndex.value = 1
    assertEquals("y", combo.text.value)
  }
}
