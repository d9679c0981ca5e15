// Stand-in for the IntelliJ Platform (com.intellij.openapi.application): one application that reads every META-INF/plugin.xml on the class path.
package com.intellij.openapi.application

import com.intellij.openapi.components.Service
import com.intellij.openapi.extensions.PluginDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import javax.swing.SwingUtilities
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element
import org.w3c.dom.NodeList

object ApplicationManager {
  private val instance: Application = ApplicationImpl()

  @JvmStatic
  fun getApplication(): Application = instance
}

internal class ApplicationImpl : Application {
  private class Descriptor(override val pluginClassLoader: ClassLoader, val url: URL) : PluginDescriptor {
    override fun toString() = url.toString()
  }

  // What the plugin.xml files declare: class name (bean or implementation) and the declaring descriptor.
  private class Plugins {
    val points = HashMap<String, Pair<String, Descriptor>>()
    val extensions = HashMap<String, MutableList<Pair<Map<String, String>, Descriptor>>>()
    val services = HashMap<String, Pair<String, Descriptor>>()
  }

  private val plugins by lazy { readPlugins() }
  private val beans = ConcurrentHashMap<String, List<Any>>()
  private val services = HashMap<Class<*>, Any>()

  private fun NodeList.elements() = (0 until length).map { item(it) }.filterIsInstance<Element>()

  private fun readPlugins(): Plugins {
    val plugins = Plugins()
    // The loader of the stand-in itself sees the project's classes and resources (also from the EDT).
    val loader = javaClass.classLoader
    val builder = DocumentBuilderFactory.newInstance().newDocumentBuilder()
    for (url in loader.getResources("META-INF/plugin.xml")) {
      val descriptor = Descriptor(loader, url)
      val root = url.openStream().use { builder.parse(it) }.documentElement
      for (point in root.getElementsByTagName("extensionPoint").elements()) {
        plugins.points[point.getAttribute("qualifiedName")] = point.getAttribute("beanClass") to descriptor
      }
      for (service in root.getElementsByTagName("applicationService").elements()) {
        val implementation = service.getAttribute("serviceImplementation")
        plugins.services[service.getAttribute("serviceInterface").ifEmpty { implementation }] = implementation to descriptor
      }
      for (group in root.getElementsByTagName("extensions").elements()) {
        val ns = group.getAttribute("defaultExtensionNs")
        for (extension in group.childNodes.elements()) {
          val name = if (ns.isEmpty()) extension.tagName else "$ns.${extension.tagName}"
          val attributes = (0 until extension.attributes.length).map { extension.attributes.item(it) }.associate { it.nodeName to it.nodeValue }
          plugins.extensions.getOrPut(name) { mutableListOf() }.add(attributes to descriptor)
        }
      }
    }
    return plugins
  }

  // The beans of an extension point, in descriptor order, created once.
  fun extensions(pointName: String): List<Any> = beans.computeIfAbsent(pointName) { name ->
    val (beanClassName, pointDescriptor) = plugins.points[name] ?: throw IllegalArgumentException("Missing extension point: $name")
    val beanClass = Class.forName(beanClassName, true, pointDescriptor.pluginClassLoader)
    // Beans keep the order in which the plugin.xml files and their tags were read, and an order
    // attribute is at most copied into a public field of that name, unlike the IntelliJ Platform,
    // which sorts extensions by order values such as first and last.
    plugins.extensions[name].orEmpty().map { (attributes, descriptor) ->
      val bean = beanClass.getDeclaredConstructor().newInstance()
      for ((attribute, value) in attributes) {
        val field = beanClass.fields.firstOrNull { it.name == attribute } ?: continue
        field.set(bean, when (field.type) {
          Boolean::class.javaPrimitiveType -> value.toBoolean()
          Int::class.javaPrimitiveType -> value.toInt()
          else -> value
        })
      }
      beanClass.methods.firstOrNull { it.name == "setPluginDescriptor" }?.invoke(bean, descriptor)
      bean
    }
  }

  override fun <T> getService(serviceClass: Class<T>): T? = synchronized(services) {
    services[serviceClass]?.let { return serviceClass.cast(it) }
    val registered = plugins.services[serviceClass.name]
    val instance = when {
      registered != null -> create(Class.forName(registered.first, true, registered.second.pluginClassLoader))
      serviceClass.isAnnotationPresent(Service::class.java) -> create(serviceClass)
      else -> return null
    }
    services[serviceClass] = instance
    serviceClass.cast(instance)
  }

  @Suppress("UNCHECKED_CAST")
  override fun <T> instantiateClass(className: String, pluginDescriptor: PluginDescriptor): T =
    create(Class.forName(className, true, pluginDescriptor.pluginClassLoader)) as T

  /**
   * Queues the runnable on the Swing event thread with no modality state, unlike the IntelliJ
   * Platform, which by default holds the runnable back while a modal dialog opened after the call
   * is showing.
   */
  override fun invokeLater(runnable: Runnable) = SwingUtilities.invokeLater(runnable)

  // A constructor taking a Project gets the default project; otherwise the no-arg one is used.
  private fun create(cls: Class<*>): Any {
    val withProject = cls.declaredConstructors.firstOrNull { it.parameterCount == 1 && it.parameterTypes[0] == Project::class.java }
    if (withProject != null) return withProject.also { it.isAccessible = true }.newInstance(ProjectManager.getInstance().defaultProject)
    return cls.getDeclaredConstructor().also { it.isAccessible = true }.newInstance()
  }
}
