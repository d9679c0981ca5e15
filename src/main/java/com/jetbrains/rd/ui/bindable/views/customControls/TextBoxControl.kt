/*
 * A single-line plain-text editor field stays in sync with a BeTextBox model in both directions:
 * text, caret, selection, enabled state, focus and validation. Lifetime-scoped advises carry model
 * changes into the editor, and editor listeners carry user changes back. The shared localCookie
 * flag is raised around each sync so the change events it causes return early instead of echoing.
 * Model completion items feed a popup chooser, which is opened by keys or by new suggestions. init
 * must run before the editor is created, because onEditorAdded reads myModel.
 */
package com.jetbrains.rd.ui.bindable.views.customControls

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.event.CaretEvent
import com.intellij.openapi.editor.event.CaretListener
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.editor.event.SelectionEvent
import com.intellij.openapi.editor.event.SelectionListener
import com.intellij.openapi.fileTypes.FileTypes
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.openapi.ui.popup.PopupChooserBuilder
import com.intellij.ui.EditorTextField
import com.intellij.ui.components.JBList
import com.intellij.ui.speedSearch.NameFilteringListModel
import com.intellij.util.DocumentUtil
import com.jetbrains.ide.model.uiautomation.BeAlignment
import com.jetbrains.ide.model.uiautomation.BeCompletionItem
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.ide.model.uiautomation.UpdateSourceTrigger
import com.jetbrains.ide.model.uiautomation.ValidationStates
import com.jetbrains.ide.model.uiautomation.ValidationTrigger
import com.jetbrains.rd.ui.bedsl.extensions.bindFocus
import com.jetbrains.rd.ui.bindable.views.listControl.renderers.RdCellRenderer
import com.jetbrains.rd.ui.bindable.views.utils.getFont
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Dimension
import java.awt.event.FocusAdapter
import java.awt.event.FocusEvent
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import javax.swing.SwingUtilities

open class TextBoxControl : EditorTextField {
    /**
     * This constructor does not bind a model, so the caller must call init before the editor is
     * created.
     */
    constructor(project: Project) : super(EditorFactory.getInstance().createDocument(""), project, FileTypes.PLAIN_TEXT) {
        ensureWillComputePreferredSize()
    }

    /**
     * The readonly setting is passed as the viewer flag, and the trailing true makes the field
     * single-line.
     */
    constructor(lifetime: Lifetime, viewModel: BeTextBox, project: Project) : super(EditorFactory.getInstance().createDocument(""),
                                                                                    project, FileTypes.PLAIN_TEXT, viewModel.settings.readonly.value, true) {
        init(viewModel, lifetime)
        isFocusable = !viewModel.settings.readonly.value
    }

    fun init(model: BeTextBox, lifetime: Lifetime) {
        myModel = model
        // Only the TextChanged trigger pushes text on every document edit; EnterOrTab and
        // LostFocus push it from the key and focus listeners instead.
        if (model.settings.updateSourceTrigger == UpdateSourceTrigger.TextChanged)
            addDataChangedListener {
                setText()
            }
        text = model.text.value

        // New suggestions are dropped unless the component is displayable and nothing is selected,
        // so a selection is not disturbed by a popup.
        model.completionItems.change.advise(lifetime) { value ->
            if (isDisplayable) {
                val hasSelection = editor?.selectionModel?.hasSelection() == true
                if (!hasSelection) {
                    setSuggestions(value)
                }
            }
        }
        ensureWillComputePreferredSize()
        model.text.advise(lifetime) {
            // Returns early when a sync is already in progress or the text is unchanged, which
            // stops setText from being re-entered through the document change.
            if (localCookie || document.text == it)
                return@advise
            localCookie = true
            // The write runs as an undo-transparent action, so model-driven text does not create
            // its own undo step.
            DocumentUtil.writeInRunUndoTransparentAction {
                document.setText(it)
            }
            localCookie = false
        }
        model.enabled.advise(lifetime) {
            isEnabled = it
            // Re-enabling or disabling asks the model to validate again, as if the value had
            // changed.
            model.revalidate.fire(ValidationTrigger.ValueChanged)
        }
        model.bindFocus(lifetime, this) { it.focusTarget }

        model.settings.caret.advise(lifetime) { position ->
            if (localCookie)
                return@advise
            localCookie = true
            val doc = document
            // A model caret is applied only inside 0..textLength; for the text "abc", position 3
            // is accepted and position 4 is ignored.
            if (position <= doc.textLength && position >= 0) {
                caretPosition = position
            }
            localCookie = false
        }
        // The validator's disposable ends with the lifetime. Error and warning states become
        // messages, while a passed state, any other state or a null result shows nothing.
        ComponentValidator(lifetime.createNestedDisposable())
                .withValidator {
                    when (val validationResultValue = model.validationResult.valueOrNull) {
                        null -> null
                        else -> {
                            when (validationResultValue.state) {
                                ValidationStates.validationError -> ValidationInfo(validationResultValue.resultMessage)
                                ValidationStates.validationWarning -> ValidationInfo(validationResultValue.resultMessage).asWarning()
                                ValidationStates.validationPassed -> null
                                else -> null
                            }
                        }
                    }?.forComponent(this)
                }
                .installOn(this)
        // Every change of the validation result re-runs the installed validator, so the shown
        // message follows the model.
        model.validationResult.view(lifetime) {
            _, _ ->
            ComponentValidator.getInstance(this).ifPresent(ComponentValidator::revalidate)
        }
        caretPosition = model.settings.caret.value
        // Removes the document listener when the lifetime ends, so edits after that point no
        // longer reach the model.
        lifetime.onTermination {
            this.detachListeners()
        }
        this.setOneLineMode(true)
        this.setFont(model.settings.textSettings.getFont())
        minimumSize = Dimension(64, 18)
    }

    /**
     * Pushes the text and then the current caret offset, then requests validation. The raised
     * localCookie makes the model's text and caret advises skip these echoes.
     */
    private fun setText() {
        if (localCookie) return
        localCookie = true
        myModel.text.set(text)
        editor?.let {
            myModel.settings.caret.value = it.caretModel.offset
        }
        myModel.revalidate.fire(ValidationTrigger.ValueChanged)
        localCookie = false
    }

    /**
     * Callbacks run on each document change. Because this is a set, the same lambda instance is
     * stored only once.
     */
    private val myListenerList = HashSet<(Boolean) -> Unit>()
    private var myDocumentListener: MyDocumentListener? = null
    private var mySuggestions: List<BeCompletionItem> = emptyList()
    private var myCurrentPopup: JBPopup? = null
    private var myJList: JBList<BeCompletionItem>? = null
    /**
     * Allows showPopup to open. It is cleared after Enter or after choosing an item, so the popup
     * waits for the next key or focus gain.
     */
    private var showNextResults = false
    /**
     * Tracks whether a popup is open, alongside myCurrentPopup. Both are reset by the popup's
     * onClosed listener.
     */
    private var myPopupIsShown = false
    private var myBuilder: PopupChooserBuilder<BeCompletionItem>? = null
    /**
     * When true, showPopup keeps only suggestions whose translatedText starts with the current
     * text. When false, it keeps all of them.
     */
    private var isStaticSuggestionsList = false
    internal lateinit var myModel: BeTextBox
    // Set while syncing between the model and the editor so the resulting change events are not echoed back
    private var localCookie = false

    override fun onEditorAdded(editor: Editor) {
        super.onEditorAdded(editor)

        registerEditorListeners()

        // Restores the model's selection from caret to caret plus selectionLength. With caret 2
        // and length 3, a text of length 5 selects 2..5, while a text of length 4 is left
        // unselected.
        val start = myModel.settings.caret.value
        val end = myModel.settings.caret.value + myModel.settings.selectionLength.value
        if (editor.document.text.length >= end)
            editor.selectionModel.setSelection(start, end)
        editor.settings.isCamelWords = myModel.settings.useCamelHumps.value
    }

    private fun registerEditorListeners() {
        editor?.caretModel?.addCaretListener(object : CaretListener {
            override fun caretPositionChanged(e: CaretEvent) {
                // Events without a caret are ignored. Otherwise the new offset goes to the model
                // under the cookie, so the model's caret advise does not move it back.
                val caret = e.caret ?: return
                if (localCookie)
                    return
                localCookie = true
                myModel.settings.caret.set(caret.offset)
                localCookie = false
            }
        })
        editor?.selectionModel?.addSelectionListener(object : SelectionListener {
            override fun selectionChanged(e: SelectionEvent) {
                if (localCookie)
                    return
                localCookie = true
                // A negative length marks a selection whose caret sits at its end
                val selectionLength = if (e.newRange.endOffset == e.editor.caretModel.primaryCaret.offset) {
                    -e.newRange.length
                } else
                    e.newRange.length
                // For example, selecting 2..5 with the caret at 5 sends -3, and with the caret at
                // 2 it sends 3.
                myModel.settings.selectionLength.set(selectionLength)
                localCookie = false
            }
        })
        focusTarget.addKeyListener(object : KeyAdapter() {
            private fun keyIsForList(keyCode: Int) = keyCode == KeyEvent.VK_DOWN || keyCode == KeyEvent.VK_UP
                    || keyCode == KeyEvent.VK_PAGE_UP || keyCode == KeyEvent.VK_PAGE_DOWN

            private fun keyIsForCompletion(keyCode: Int, modifiers: Int) =
                    keyCode == KeyEvent.VK_SPACE && modifiers == KeyEvent.CTRL_DOWN_MASK

            override fun keyTyped(e: KeyEvent) {}
            override fun keyPressed(e: KeyEvent) {
                // With a popup open, Enter is forwarded to the list only when a row is selected,
                // then the popup is closed and the event consumed.
                if (e.keyCode == KeyEvent.VK_ENTER) {
                    if (myPopupIsShown) {
                        showNextResults = false
                        myJList?.apply {
                            if (selectedIndex >= 0) {
                                this.dispatchEvent(e)
                                e.consume()
                            }
                        }
                        hidePopup()
                        myCurrentPopup = null
                    } else {
                        // With no popup open, Enter commits the text under EnterOrTab and allows
                        // the popup to open again.
                        if (myModel.settings.updateSourceTrigger == UpdateSourceTrigger.EnterOrTab)
                            setText()
                        showNextResults = true
                    }
                } else {
                    showNextResults = true
                }
                if (e.keyCode == KeyEvent.VK_TAB) {
                    if (myModel.settings.updateSourceTrigger == UpdateSourceTrigger.EnterOrTab)
                        setText()
                }
                // Escape closes an open popup and is consumed, so the editor does not also act on
                // it.
                if (e.keyCode == KeyEvent.VK_ESCAPE || e.keyCode == KeyEvent.VK_ENTER) {
                    if (myPopupIsShown) {
                        hidePopup()
                        myCurrentPopup = null
                        e.consume()
                    }
                } else {
                    // Ctrl+Space opens the popup when none exists. The event is consumed either
                    // way, so no space is typed.
                    if (keyIsForCompletion(e.keyCode, e.modifiersEx)) {
                        if (myCurrentPopup == null) showPopup()
                        e.consume()
                    }
                    // Arrow and page keys open the popup when none exists. Otherwise they are
                    // forwarded to the list to move its selection.
                    if (keyIsForList(e.keyCode)) {
                        if (myCurrentPopup == null) {
                            showPopup()
                            e.consume()
                        } else {
                            myJList?.dispatchEvent(e)
                        }
                    }
                    if (e.keyCode == KeyEvent.VK_BACK_SPACE || e.keyCode == KeyEvent.VK_DELETE){
                        editor?.let {
                            it.caretModel.currentCaret.apply {
                                moveToOffset(it.caretModel.offset-1)
                            }
                        }
                    }
                    showNextResults = true
                }
            }

            override fun keyReleased(e: KeyEvent) {}
        })
        focusTarget.addFocusListener(object : FocusAdapter() {
            // Gaining focus allows the popup to open again unless one is already showing.
            override fun focusGained(event: FocusEvent?) {
                super.focusGained(event)
                if (!myPopupIsShown) {
                    showNextResults = true
                }
            }

            // Losing focus always closes the popup, and it commits the text only under the
            // LostFocus trigger.
            override fun focusLost(e: FocusEvent) {
                hidePopup()
                if (myModel.settings.updateSourceTrigger == UpdateSourceTrigger.LostFocus)
                    setText()
            }
        })

    }

    fun hidePopup() {
        // Cancelling also fires the onClosed listener, which clears myCurrentPopup.
        myCurrentPopup?.cancel()
        myPopupIsShown = false
    }

    @Suppress("UNCHECKED_CAST")
    fun showPopup() {
        // Nothing opens if a popup exists, if opening is not allowed, or if no suggestion passes
        // the filter.
        if (myPopupIsShown || myCurrentPopup != null || !showNextResults) return
        val filteredByLengthSuggestions = mySuggestions.filter { suggestion ->
            if (isStaticSuggestionsList)
                suggestion.translatedText.startsWith(text)
            else
                true
        }
        if (filteredByLengthSuggestions.isEmpty())
            return
        myBuilder = JBPopupFactory.getInstance().createPopupChooserBuilder(filteredByLengthSuggestions.toList()) as PopupChooserBuilder<BeCompletionItem>
        val defaultControlRenderer = RdCellRenderer(project, false, arrayListOf(BeAlignment.Left))
        // Focus stays in the text field so typing continues while the popup is open. The list
        // shows five rows and is 2 pixels narrower than the field.
        myBuilder!!.setMovable(true).setRequestFocus(false).setModalContext(false).setRequestFocus(false).setVisibleRowCount(5)
                .setRenderer(CompletionItemRenderer(defaultControlRenderer, this))
                .setAutoselectOnMouseMove(false).setAutoSelectIfEmpty(false).setResizable(true)
                .setMinSize(Dimension(size.width - 2, 0))
                .setItemChosenCallback {
                    // The chosen item's translatedText replaces the text and the caret moves to
                    // its end. Clearing showNextResults keeps the popup from reopening straight
                    // away.
                    text = myJList?.selectedValue?.translatedText ?: text
                    editor?.caretModel?.moveToOffset(text.length)
                    showNextResults = false
                }
        val popup = myBuilder!!.createPopup()
        // Resets the state however the popup closes, including by mouse or by cancel.
        popup.addListener(object:JBPopupListener{
            override fun onClosed(event: LightweightWindowEvent) {
                myCurrentPopup = null
                myPopupIsShown = false
            }
        })
        // Keeps the list so key events can be forwarded to it and Enter can read its selection.
        myJList = myBuilder!!.chooserComponent as JBList<BeCompletionItem>
        myBuilder!!.apply {
            scrollPane?.apply {
                border = null
                setViewportBorder(null)
            }
        }
        // Packing is deferred to a later event-queue turn. By then myCurrentPopup, which is set
        // below, refers to this popup.
        SwingUtilities.invokeLater {
            myCurrentPopup?.pack(true, true)
        }
        popup.showUnderneathOf(this)
        myCurrentPopup = popup
        myPopupIsShown = true
    }

    @Suppress("UNCHECKED_CAST")
    private fun setSuggestions(suggestions: List<BeCompletionItem>) {
        // An empty list closes the popup. An open popup has its list model replaced in place and
        // is repacked. Otherwise a popup opens only if allowed.
        mySuggestions = suggestions
        if (mySuggestions.isEmpty()) {
            hidePopup()
            return
        }
        if (myCurrentPopup != null) {
            (myJList?.model as? NameFilteringListModel<BeCompletionItem>)?.let {
                it.replaceAll(suggestions)

                SwingUtilities.invokeLater {
                    myCurrentPopup?.pack(true, true)
                }
            }
        } else if (showNextResults) {
            showPopup()
        }
    }

    /**
     * The single document listener is attached only when the first callback is added.
     */
    private fun addDataChangedListener(listener: (Boolean) -> Unit) {
        myListenerList.add(listener)
        attachListeners()
    }

    fun removeDataChangedListener(listener: (Boolean) -> Unit) {
        myListenerList.remove(listener)
        // Detaches the document listener once the last callback is removed.
        if (myListenerList.size == 0) {
            detachListeners()
        }
    }

    private fun attachListeners() {
        if (myDocumentListener == null) {
            myDocumentListener = MyDocumentListener()
            addDocumentListener(myDocumentListener!!)
        }
    }

    private fun detachListeners() {
        myDocumentListener?.let { removeDocumentListener(it) }
        myDocumentListener = null
    }

    private fun fireDataChanged(isFromCombo: Boolean) {
        for (listener in myListenerList) {
            listener(isFromCombo)
        }
    }

    private inner class MyDocumentListener : DocumentListener {
        override fun beforeDocumentChange(event: DocumentEvent) {}
        /**
         * Document edits always report false as the isFromCombo argument.
         */
        override fun documentChanged(event: DocumentEvent) {
            fireDataChanged(false)
        }
    }

    override fun setEnabled(enabled: Boolean) {
        val wasEnabled = isEnabled
        super.setEnabled(enabled)
        // Editor listeners are registered again only on a switch from disabled to enabled.
        if (enabled && enabled != wasEnabled) {
            registerEditorListeners()
        }
    }
}
