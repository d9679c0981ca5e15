/*
 * Binds a run-dashboard wrapper view model to a Swing component. When the model carries a content
 * id, the project's dashboard contents are searched for one whose process handler stores the same
 * id; that content is selected and the shared dashboard component is returned. Otherwise a view is
 * built from the model's nested content model.
 */
package com.jetbrains.rd.ui.bindable.views

import com.intellij.execution.dashboard.RunDashboardComponentWrapper
import com.intellij.execution.dashboard.RunDashboardManager
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.ui.RunContentDescriptor
import com.jetbrains.ide.model.uiautomation.BeRunDashboardComponentWrapper
import com.jetbrains.rd.platform.toProject
import com.jetbrains.rd.ui.bindable.ViewBinder
import com.jetbrains.rd.ui.bindable.getView
import com.jetbrains.rd.util.lifetime.Lifetime

import javax.swing.JComponent

class RunDashboardComponentWrapperView : ViewBinder<BeRunDashboardComponentWrapper> {
  override fun bind(viewModel: BeRunDashboardComponentWrapper, lifetime: Lifetime): JComponent {
    viewModel.contentId?.let { modelContentId ->
      val project = viewModel.projectId.toProject()
      val contentManager = RunDashboardManager.getInstance(project).dashboardContentManager
      // Reuse the dashboard content whose process handler carries the model's content id
      for (content in contentManager.contents) {
        val descriptor = content.getUserData(RunContentDescriptor.DESCRIPTOR_KEY)
        if (descriptor != null) {
          val contentId = descriptor.processHandler?.contentId
          if (contentId != null && modelContentId == contentId) {
            contentManager.setSelectedContent(content)
            // The whole manager component is returned, so the selection on the line above decides
            // which content it shows.
            return contentManager.component
          }
        }
      }
    }

    // Reached when the model has no content id or no content matches.
    return viewModel.contentModel.getView(lifetime)
  }

  /**
   * Null when the handler has no id stored under the key, so such handlers never match.
   */
  private val ProcessHandler.contentId: Int?
    get() = getUserData(RunDashboardComponentWrapper.CONTENT_ID_KEY)
}
