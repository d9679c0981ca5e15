/*
 * Casts a tree node's user object to TreeGridUserObject, failing when it holds anything else.
 */
@file:JvmName("TreeGridUserObjectKt")

package com.jetbrains.rd.ui.bindable.views.listControl

import javax.swing.tree.DefaultMutableTreeNode

fun DefaultMutableTreeNode.treeGridUserObject(): TreeGridUserObject = userObject as TreeGridUserObject
