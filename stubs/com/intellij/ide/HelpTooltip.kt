// Stand-in for the IntelliJ Platform (com.intellij.ide.HelpTooltip): the context-help tooltip's content, with readable state.
package com.intellij.ide

import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.BrowserLink
import java.util.function.Supplier

/**
 * Only holds the content. Nothing here shows it, unlike the platform's class, which installs on a
 * component and shows the tooltip on hover.
 */
open class HelpTooltip {
  enum class Alignment { RIGHT, BOTTOM, LEFT, HELP_BUTTON, CURSOR }

  private var myTitle: Supplier<String>? = null
  private var myDescription: String? = null
  private var myLink: ActionLink? = null
  private var myLocation = Alignment.BOTTOM
  private var myHideDelay = 150
  private var myNeverHide = false

  val title: Supplier<String>? get() = myTitle
  val description: String? get() = myDescription
  val link: ActionLink? get() = myLink
  val location: Alignment get() = myLocation
  val hideDelay: Int get() = myHideDelay
  val isNeverHideOnTimeout: Boolean get() = myNeverHide
  var isLinkExternal = false
    private set

  fun setTitle(title: String?): HelpTooltip = apply { myTitle = title?.let { Supplier { it } } }

  fun setDescription(description: String?): HelpTooltip = apply { myDescription = description }

  fun setLink(linkText: String, linkAction: Runnable, external: Boolean): HelpTooltip = apply {
    myLink = ActionLink(linkText, linkAction)
    isLinkExternal = external
  }

  fun setBrowserLink(linkText: String, url: String): HelpTooltip = apply {
    myLink = BrowserLink(linkText, url)
    isLinkExternal = true
  }

  fun setLocation(location: Alignment): HelpTooltip = apply { myLocation = location }

  fun setHideDelay(delay: Int): HelpTooltip = apply { myHideDelay = delay }

  fun setNeverHideOnTimeout(neverHide: Boolean): HelpTooltip = apply { myNeverHide = neverHide }
}
