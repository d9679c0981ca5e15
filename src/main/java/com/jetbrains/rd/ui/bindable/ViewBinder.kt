package com.jetbrains.rd.ui.bindable

import com.jetbrains.ide.model.popups.ProtoViewModel
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent

// Builds the Swing view of a model and keeps it bound to the model while the lifetime lives.
interface ViewBinder<T> {
  fun bind(viewModel: T, lifetime: Lifetime): JComponent

  fun register(viewModel: T, lifetime: Lifetime): JComponent = bind(viewModel, lifetime)

  @Deprecated("Use overload with lifetime")
  fun register(viewModel: T): JComponent = register(viewModel, Lifetime.Eternal)
}

interface ViewModel

class ProtocolViewModelAdapter<T : ProtoViewModel>(val vm: T) : ViewModel
