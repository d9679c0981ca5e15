/*
 * Builds BeTreeGrid models from item lists by turning each item into a BeTreeGridLine, recursing
 * into its children. The table function and the list-taking tree overloads all end in the tree
 * overload that takes a root-context property. That overload builds one fake root line through
 * BuildTreeNode, and the caller's presentation callback fills that node's children list.
 * subscribeChildren then mirrors each addition or removal in that list as a line node, built the
 * same way, so the tree grows level by level. Each node's ListNodeProperties and
 * TreeNodePropertiesWithChildren are bound to the line's selection, expansion and signal for the
 * lifetime the list view hands to that item.
 */
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeControlWithValidation
import com.jetbrains.ide.model.uiautomation.BeEmptyText
import com.jetbrains.ide.model.uiautomation.BeTreeConfiguration
import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.ide.model.uiautomation.ValidationResult
import com.jetbrains.rd.ide.model.RichStringModel
import com.jetbrains.rd.ide.model.RichTextModel
import com.jetbrains.rd.ui.bedsl.extensions.bind
import com.jetbrains.rd.ui.bedsl.extensions.descendantsOfType
import com.jetbrains.rd.ui.bedsl.extensions.view
import com.jetbrains.rd.ui.bedsl.dsl.util.TreeConfiguration
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.AddRemove
import com.jetbrains.rd.util.reactive.IMutableViewableList
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableList
import kotlin.sequences.asIterable

/**
 * <p>Convenient way to create BeTreeGrid</p>
 *
 *  @param presentLine is a function that returns presentation of [BeTreeGridLine] for each bound item.
 */
fun <T : Any> table(items : List<T>,
              lifetime: Lifetime,
              configuration: TreeConfiguration,
              id : String? = "",
              presentLine : Lifetime.(T, ListNodeProperties) -> List<BeControl>) : BeTreeGrid {
  // The settings are copied before showAsList is set, so the caller's configuration is not
  // changed; the copy goes into a copied configuration for this grid only.
  val settings = configuration.settings.copy()
  settings.showAsList = true
  // The root is null and getRootNode returns the context unchanged, so the callback sees a null
  // model only for the root. The root's presentation is discarded; only the children it binds
  // matter.
  val grid = tree(null, lifetime, configuration.copy(settings = settings,
      columnElements = configuration.columnElements).beConfiguration, id) { lt: Lifetime, _: T?, e: T?, lp: ListNodeProperties, tp: TreeNodePropertiesWithChildren<T> ->
    if (e == null)
    {
      // A ViewableList is reused and kept live; any other list is copied once, so later changes to
      // it do not reach the grid.
      val list = if (items is ViewableList<T>) items else ViewableList<T>().apply { addAll(items) }
      list.bindOneWay(lt, tp.children)
      mutableListOf()
    }
    else {
      presentLine(lt, e, lp)
    }
  }
  // This selects a default row only when no top-level line is already selected. For example, with
  // rows A (disabled) and B (enabled), both unselected, B becomes selected. With no rows, all() is
  // true but firstOrNull finds nothing, so nothing changes.
  if (grid.fakeRoot.children.all{ (it as? BeTreeGridLine)?.isSelected()?.value == false }) {
    (grid.fakeRoot.children.firstOrNull{ (it as? BeTreeGridLine)?.enabled?.value == true } as? BeTreeGridLine)?.isSelected()?.value = true
  }
  // This path built the grid through the BeTreeConfiguration overload, which does not apply the
  // empty text, so it is set here.
  grid.setEmptyText(configuration)
  return grid
}

/**
 * Convenient way to create BeTreeGrid. Important note, that it automatically binds backend list (where model items are) for root with ui list.
 *
 * @param presentLine is a function that returns presentation of [BeTreeGridLine] for each bound item.
 */
fun <T : Any> tree(items : List<T>,
             lifetime: Lifetime,
             configuration: TreeConfiguration,
             getChildren: (T) -> List<T>, id : String? = "",
             presentLine : Lifetime.(T, ListNodeProperties, TreeNodeProperties) -> List<BeControl>) : BeTreeGrid {
  // As in table, a list that is not a ViewableList is copied once, and so is each child list
  // below.
  val list = if (items is ViewableList<T>) items else ViewableList<T>().apply { addAll(items) }
  return tree(list, lifetime, configuration, id, { item ->
    val children = getChildren(item)
    if (children is ViewableList<T>) children else ViewableList<T>().apply { addAll(children) }
  }, presentLine)
}

/**
 * Each Add in the receiver is inserted into secondList at the same index, and each Remove removes
 * that index. The two lists stay aligned only while nothing else edits secondList.
 */
fun <T : Any> ViewableList<T>.bindOneWay(lifetime: Lifetime, secondList : ViewableList<T>) = bindOneWay(lifetime, this, secondList)

fun <T : Any> bindOneWay(lifetime: Lifetime, firstList : ViewableList<T>, secondList : ViewableList<T>)
{
  firstList.view(lifetime) { _: Lifetime, index: Int, c: T, k: AddRemove ->
    when (k) {
      AddRemove.Add -> {
        secondList.add(index, c)
      }
      AddRemove.Remove -> {
        secondList.removeAt(index)
      }
    }
  }
}

/**
 * Convenient way to create BeTreeGrid. Important note, that it automatically binds backend list (where model items are) for root with ui list.
 *
 * @param presentLineWithContext is a function that returns presentation of [BeTreeGridLine] for each bound item.
 */
fun <T : Any> tree(items : ViewableList<T>,
             lifetime: Lifetime,
             configuration: TreeConfiguration,
             id : String?,
             getChildren: (T) -> ViewableList<T>,
             presentLineWithContext : Lifetime.(T, ListNodeProperties, TreeNodeProperties) -> List<BeControl>) : BeTreeGrid {
  // The root is detected by r == e. Both are null for the root, while child nodes get a null root
  // context and a non-null model, so they take the else branch.
  return tree<T>(null, lifetime, configuration, id, {
    nodeLt, r, e, lp, tp ->
    if (r == e)  // root, just add children
    {
      items.bindOneWay(nodeLt, tp.children)
      listOf()
    }
    else {
      // The cast holds because only the root has a null model. The children are bound to the
      // node's lifetime, so they stop mirroring when this node is removed.
      val childrenEvents = getChildren(e as T)
      bindOneWay(nodeLt, childrenEvents, tp.children)
      // TreeNodeProperties receives the expanded value as it is when the line is built; it does
      // not follow later expand or collapse.
      presentLineWithContext(nodeLt, e, lp, TreeNodeProperties(tp.expanded.value))
    }
  })
}

private fun <T : Any> tree(root : T?,
                     lifetime: Lifetime,
                     configuration: TreeConfiguration,
                     id : String?,
                     presentLineWithContext : (Lifetime, T?, T?, ListNodeProperties, TreeNodePropertiesWithChildren<T>) -> List<BeControl>) : BeTreeGrid {

  val grid = tree(root, lifetime, configuration.beConfiguration, id, presentLineWithContext)
  grid.setEmptyText(configuration)
  return grid
}

private fun <T : Any> tree(root : T?,
                     lifetime: Lifetime,
                     configuration: BeTreeConfiguration,
                     id : String? = "",
                     presentLineWithContext : (Lifetime, T?, T?, ListNodeProperties, TreeNodePropertiesWithChildren<T>) -> List<BeControl>) : BeTreeGrid {
  // A fixed Property holds the single root, and the identity getRootNode makes that root the model
  // for the top node.
  return tree(Property(root), lifetime, { _, r -> r}, configuration, id, presentLineWithContext)
}

/**
 * Convenient way to create BeTreeGrid.
 * Important note, that though this method doesn't bind data, it only binds rootContext which can be used for binding from application.
 *
 * @param rootContext used for subscribing by node property, invoked on changing [rootContext] property value
 * @param presentLineWithContext is a function that returns presentation of [BeTreeGridLine] for each bound item.
 */
fun <TRootContext, T : Any> tree(rootContext: IProperty<TRootContext>,
                           lifetime: Lifetime,
                           getRootNode: (Lifetime, TRootContext) -> T?,
                           configuration: BeTreeConfiguration,
                           id : String? = "",
                           presentLineWithContext : (Lifetime, TRootContext?, T?, ListNodeProperties, TreeNodePropertiesWithChildren<T>) -> List<BeControl>) : BeTreeGrid {
  // The same fakeRoot object is returned by the node builder for every root-context value. The
  // root's own presentation controls are therefore ignored, and only its bindings and children are
  // applied to this line.
  val fakeRoot = BeTreeGridLine(mutableListOf())
  rootContext.view(lifetime) { rootLifetime: Lifetime, currentRootContext: TRootContext ->
    BuildTreeNode(rootLifetime, currentRootContext, getRootNode(rootLifetime, currentRootContext), presentLineWithContext) { fakeRoot }
  }
  val grid = BeTreeGrid(fakeRoot, configuration)
  grid.beInit(id)
  // The grid starts with an empty ValidationResult.
  grid.validationResult set ValidationResult()
  // A backend context menu needs a non-blank control id. With the default empty id this throws
  // AssertionError after the grid has already been initialised.
  if(configuration.backendContextMenu != null) {
    if (id.isNullOrBlank()) throw AssertionError("Control id should be specified")
  }
  return grid
}

fun <TRootContext, T : Any> BuildTreeNode(lifetime: Lifetime, rootContext: TRootContext?, model: T?,
                                             presentLineWithContext : (Lifetime, TRootContext?, T?, ListNodeProperties, TreeNodePropertiesWithChildren<T>) -> List<BeControl>,
                                             nodeBuilder: (children: List<BeControl>) -> BeTreeGridLine): BeTreeGridLine {
  val listNodeProperties = ListNodeProperties()
  val treeNodeProperties = TreeNodePropertiesWithChildren<T>()
  // The presentation runs first because it may fill treeNodeProperties.children, which
  // bindTreeProperties then mirrors into line nodes.
  val nodePresentation = presentLineWithContext(lifetime, rootContext, model, listNodeProperties, treeNodeProperties)
  // Every validating control inside the row is marked as handled by its parent.
  nodePresentation.flatMap { it.descendantsOfType<BeControlWithValidation>().asIterable() }.forEach { it.handledByParent.value = true }
  val node = nodeBuilder(nodePresentation)
  // The node is initialised with whatever id the presentation callback set on listNodeProperties.
  node.beInit(listNodeProperties.id.value)
  bindListProperties(lifetime, listNodeProperties, node)
  // This call builds child nodes recursively, so the whole subtree below this node is created
  // here.
  bindTreeProperties(lifetime, rootContext, presentLineWithContext, treeNodeProperties, node)
  return node
}

private fun <TRootContext, T : Any> BuildTreeNode(lifetime: Lifetime, rootContext: TRootContext?, model: T?,
                                                     presentLineWithContext : (Lifetime, TRootContext?, T?, ListNodeProperties, TreeNodePropertiesWithChildren<T>) -> List<BeControl>) : BeTreeGridLine {
  return BuildTreeNode(lifetime, rootContext, model, presentLineWithContext) { BeTreeGridLine(it) }
}

private fun <TRootContext, T : Any> bindTreeProperties(lifetime: Lifetime,
                                                          rootContext: TRootContext?,
                                                          presentLineWithContext : (Lifetime, TRootContext?, T?, ListNodeProperties, TreeNodePropertiesWithChildren<T>) -> List<BeControl>,
                                                          treeNodeProperties: TreeNodePropertiesWithChildren<T>,
                                                          node: BeTreeGridLine) {
  treeNodeProperties.expanded.bind(lifetime, node.isExpanded())
  subscribeChildren(lifetime, rootContext, treeNodeProperties.children, presentLineWithContext, node.children)
}

private fun <TRootContext, T : Any> subscribeChildren(lifetime: Lifetime, rootContext: TRootContext?, children: ViewableList<T>,
                                                         presentLineWithContext: (Lifetime, TRootContext?, T?, ListNodeProperties, TreeNodePropertiesWithChildren<T>) -> List<BeControl>,
                                                         nodeChildren: IMutableViewableList<BeTreeGridLine>) {
  // Each child node is built with the item lifetime nl, so its bindings end when that item is
  // removed. The root context is passed down unchanged to every level.
  children.view(lifetime) { nl, i, v, k ->
    when (k) {
      AddRemove.Add -> nodeChildren.add(i, BuildTreeNode(nl, rootContext, v, presentLineWithContext))
      AddRemove.Remove -> nodeChildren.removeAt(i)
    }
  }
}

private fun bindListProperties(lifetime: Lifetime, listNodeProperties: ListNodeProperties, node: BeTreeGridLine) {
  listNodeProperties.selected.bind(lifetime, node.isSelected())
  // Every signal from the line is forwarded to the node properties as a fire(true).
  node.signal.advise(lifetime) { listNodeProperties.signal.fire(true) }
}

private fun BeTreeGrid.setEmptyText(configuration: TreeConfiguration) {
  // A null emptyText leaves the grid's empty text untouched; otherwise the text is wrapped as a
  // single rich string.
  configuration.settings.emptyText?.let { emptyText set BeEmptyText(RichTextModel(listOf(RichStringModel(it)))) }
}
