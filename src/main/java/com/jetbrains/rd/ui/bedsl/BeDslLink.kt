package com.jetbrains.rd.ui.bedsl

import com.jetbrains.ide.model.uiautomation.BeLink
import com.jetbrains.rd.util.lifetime.Lifetime
import org.jetbrains.annotations.Nls

// A link showing text whose clicks run the action while the lifetime lives.
fun link(@Nls text: String, lifetime: Lifetime, action: () -> Unit): BeLink {
  val link = BeLink(text)
  link.action.click.advise(lifetime) { action() }
  return link
}
