/*
 * Finds and caches view binders for view models, and uses them to build Swing components,
 * renderers and actions. Binders come from extensions whose key equals a model class's name. A
 * lookup tries the model's class and then its direct superclass, and every binder found is cached
 * by class name. Building a view for a BeControl does more: it stores the component, applies view
 * extensions for the control's ids, stamps the model with a rising unique id and appends the model
 * to a list kept as a client property of the component.
 */
package com.jetbrains.rd.ui.bindable

import com.google.gson.Gson
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.extensions.KeyedFactoryEPBean
import com.intellij.openapi.util.Comparing
import com.intellij.util.getApplication
import com.jetbrains.ide.model.popups.ProtoViewModel
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bindable.views.listControl.IActionOwner
import com.jetbrains.rd.ui.bindable.views.listControl.IRendererOwner
import com.jetbrains.rd.ui.bindable.views.listControl.ITreeGridRenderer
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.ConcurrentHashMap
import javax.swing.JComponent

@Service(Service.Level.APP)
class ViewRegistry {
  /**
   * Maps a class name to its instantiated binder; only hits are stored, so a class with no binder
   * rescans the extensions on each request.
   */
  private val myCache: ConcurrentHashMap<String, ViewBinder<*>> = ConcurrentHashMap()
  private fun <T> getKey(key: Class<T>): String {
    return key.name
  }

  /**
   * Checks the cache first, then falls back to the extension scan and caches any non-null result.
   */
  fun <T> getByKey(clazz: Class<T>): ViewBinder<T>? {
    val key = getKey(clazz)
    val cached = myCache.get(key) as ViewBinder<T>?
    if (cached != null) return cached
    val instance = getByKey<T>(key)
    if (instance != null) {
      myCache[key] = instance
    }
    return instance
  }

  /**
   * Instantiates the first extension whose key equals the class name and has an implementation
   * class; instantiation failures are rethrown wrapped in RuntimeException, and null means no such
   * extension.
   */
  private fun <T> getByKey(key: String): ViewBinder<T>? {
    val epBeans = EP_NAME.getExtensions()
    for (epBean in epBeans) {
      if (Comparing.strEqual(key, epBean.key)) {
        try {
          if (epBean.implementationClass != null) return getApplication()
            .instantiateClass<ViewBinder<T>>(epBean.implementationClass, epBean.pluginDescriptor)
        }
        catch (e: Exception) {
          throw RuntimeException(e)
        }
      }
    }
    return null
  }

  @Deprecated("Use overload with lifetime")
  fun <T : ViewModel> getView(viewModel: T, lifetime: Lifetime = Lifetime.Eternal): JComponent {
    @Suppress("DEPRECATION")
    if (viewModel is ProtocolViewModelAdapter<*>) return getView(viewModel.vm, lifetime)
    @Suppress("UNCHECKED_CAST",  "DEPRECATION")
    val view = getByKey(viewModel) as ViewBinder<T>?
                 ?: throw IllegalArgumentException(
                   "There's no registered view for '" + getKey(viewModel.javaClass) + "' viewModel" +
                   " (fqn:'" + viewModel.javaClass + "')."
                 )
    @Suppress("DEPRECATION")
    return view.register(viewModel)
  }

  fun <T : ProtoViewModel> getView(viewModel: T, lifetime: Lifetime): JComponent {
    @Suppress("UNCHECKED_CAST")
    val view = getByKey(viewModel) as ViewBinder<T>?
               ?: throw IllegalArgumentException(
                 "There's no registered view for '" + getKey(viewModel.javaClass) + "' viewModel" +
                 " (fqn:'" + viewModel.javaClass + "')."
               )

    val component = view.register(viewModel, lifetime)

    if (viewModel is BeControl) {
      val dataId = viewModel.dataId.valueOrNull
      if (dataId != null) {
        // With a data id, the component is handed to the converter storage, and extensions keyed
        // by that id run before those keyed by the control id.
        ConverterStorage.getInstance(ClientSessionsUtil.getCurrentSession(getApplication()))
          .tryToStoreComponentWithExistingId(component, viewModel, lifetime)
        ExtensionStorage.getInstance(ClientSessionsUtil.getCurrentSession(getApplication()))
          .applyViewExtensions(dataId.toString(), viewModel, component)
      }
      ExtensionStorage.getInstance(ClientSessionsUtil.getCurrentSession(getApplication()))
        .applyViewExtensions(viewModel.controlId.toString(), viewModel, component)
      // Each BeControl view gets the next counter value, so ids 0, 1, 2 follow in the order the
      // views are built.
      viewModel.uniqueId.set(myId++)

      // A component reused for several models keeps them all: after two builds the property holds
      // [first, second].
      val modelsList = when (val clientProperty = component.getClientProperty("BE_CONTROL_MODELS")) {
        is MutableList<*> -> (clientProperty as MutableList<ProtoViewModel>).run {
          add(viewModel)
          this
        }
        else -> mutableListOf(viewModel)
      }

      component.putClientProperty("BE_CONTROL_MODELS", modelsList)
    }
    return component
  }

  // Looks up a binder for the model's class, then for its direct superclass.
  private fun <T : Any> getByKey(viewModel: T): ViewBinder<T>? {
    val clazz: Class<out Any> = viewModel.javaClass
    val viewBinder = getByKey<T>(clazz as Class<T>)
    if (viewBinder != null) return viewBinder
    if (clazz.superclass == viewModel) return null
    return if (clazz.superclass != null) getByKey(clazz.superclass as Class<T>) else null
  }

  fun <T : BeControl> getRenderer(viewModel: T): ITreeGridRenderer<T>? {
    // A missing binder and a binder that is not an IRendererOwner both end in the warning and a
    // null result.
    val view = getByKey(viewModel) as? IRendererOwner
    if (view == null) {
      logger.warn(viewModel.javaClass.simpleName + " is not an IRendererOwner")
    }
    return if (view == null) null else view.getRenderer(viewModel)
  }

  fun <T : BeControl> getAction(viewModel: T, lifetime: Lifetime): AnAction? {
    // Same pattern as getRenderer: without an IActionOwner binder the result is null after a
    // warning.
    val view = getByKey(viewModel) as? IActionOwner
    if (view == null) {
      logger.warn(viewModel.javaClass.simpleName + " is not an IActionOwner")
    }
    return if (view == null) null else view.getAction(lifetime, viewModel)
  }

  /**
   * Counter behind the unique ids; it lives in the application-level service, so ids keep rising
   * across all views built in the application.
   */
  private var myId = 0
  companion object {
    fun getInstance(): ViewRegistry {
      return service<ViewRegistry>()
    }

    private val EP_NAME = ExtensionPointName<KeyedFactoryEPBean>("com.intellij.rdclient.view")
    private val logger = Logger.getInstance(ViewRegistry::class.java)
    /**
     * Created on first access and shared through the companion object.
     */
    val gson: Gson by lazy { Gson() }
  }
}
