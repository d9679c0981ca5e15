// Stand-in for the IntelliJ Platform (com.intellij.ide IdeBundle, BrowserUtil, DataManager): IDE messages, a browser that only records URLs, and data contexts.
package com.intellij.ide

import com.intellij.openapi.actionSystem.DataContext
import java.awt.Component
import java.text.MessageFormat
import java.util.concurrent.CopyOnWriteArrayList

object IdeBundle {
  private val messages = mapOf(
    "name.invalid" to "Invalid name",
    "name.invalid.with.value" to "Invalid name: {0}",
  )

  // Unknown keys give the key itself.
  @JvmStatic
  fun message(key: String, vararg params: Any?): String = messages[key]?.let { MessageFormat.format(it, *params) } ?: key
}

object BrowserUtil {
  // Every URL "opened", in order (there is no browser here).
  val openedUrls: MutableList<String> = CopyOnWriteArrayList()

  @JvmStatic
  fun open(url: String) {
    openedUrls.add(url)
    println("BrowserUtil.open: $url")
  }
}

// The data context of a component is the component itself.
object DataManager {
  @JvmStatic
  fun getInstance(): DataManager = this

  fun getDataContext(component: Component?): DataContext = DataContext(component)
}
