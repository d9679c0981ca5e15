/*
 * Reactive models of backend-described UI controls. Each control exposes Property, OptProperty,
 * Signal and ViewableList members that client view binders observe and fire. Controls nest through
 * content fields and item lists, forming a tree whose leaves are texts, icons and inputs.
 * Modifier, border, size and enum types describe layout and style. The classes hold state only;
 * behaviour comes from the binders and DSL helpers that read and write these members.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.ide.model.popups.ProtoViewModel
import com.jetbrains.rd.ide.model.AbstractColor
import com.jetbrains.rd.ide.model.ColorKeyModel
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.model.ProjectId
import com.jetbrains.rd.ide.model.RichTextModel
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableList
import java.util.EnumSet

/**
 * Base of every control: identity, enabled and visibility state plus a focus signal, all reactive
 * so a bound view can follow them.
 */
abstract class BeControl : ProtoViewModel() {
  /**
   * Empty string when no id was given; beInit writes null ids as "" too.
   */
  val controlId = Property("")
  /**
   * Starts without a value; ConverterStorage stores a control's view only when this has been set.
   */
  val dataId = OptProperty<String>()
  /**
   * Starts at -1 until something assigns it.
   */
  val uniqueId = Property(-1)
  val enabled = Property(true)
  /**
   * Nullable in addition to the two enum states; starts as Visible.
   */
  val visible = Property<ControlVisibility?>(ControlVisibility.Visible)
  // Fired by the backend to move the keyboard focus to the control.
  val focus = Signal<Unit>()
}

/**
 * Adds validation state to a control: the last result, how it is shown, and a signal asking for a
 * new validation with its trigger.
 */
abstract class BeControlWithValidation : BeControl() {
  val validationResult = OptProperty<ValidationResult>()
  val validationStyle = Property(ValidationStyle.Border)
  val handledByParent = Property(false)
  val revalidate = Signal<ValidationTrigger>()
}

/**
 * The defaults give a passed result with an empty message. The icon is a Property, so it can
 * change after the result is built.
 */
class ValidationResult(val state: ValidationStates = ValidationStates.validationPassed, val resultMessage: String = "") {
  val icon = Property<IconModel?>(null)
}

class BeTextSettings {
  val fontStyle = OptProperty<BeFontStyle>()
  val fontSize = OptProperty<BeFontSize>()
}

/**
 * The update trigger is fixed at construction, while every other setting is reactive. caret and
 * selectionLength both start at 0.
 */
class BeTextBoxSettings(val updateSourceTrigger: UpdateSourceTrigger = UpdateSourceTrigger.TextChanged) {
  val textSettings = BeTextSettings()
  val readonly = Property(false)
  val useCamelHumps = Property(false)
  val caret = Property(0)
  val selectionLength = Property(0)
}

/**
 * Shares the text box settings type. Its values list reports single insertions and removals, while
 * selectedIndex starts at -1, before any item.
 */
class BeComboBox(val settings: BeTextBoxSettings) : BeControlWithValidation() {
  val isEditable = Property(false)
  val text = Property("")
  val selectedIndex = Property(-1)
  val values = ViewableList<BeControl>()
}

/**
 * The default settings are created per call, so two text boxes never share one BeTextBoxSettings.
 */
class BeTextBox(val settings: BeTextBoxSettings = BeTextBoxSettings()) : BeControlWithEditableText() {
  val text = Property("")
  /**
   * Replaced as a whole list, so observers see one change per replacement rather than per item.
   */
  val completionItems = Property<List<BeCompletionItem>>(emptyList())
}

/**
 * Base of editable text inputs. It holds two button lists, both empty by default and replaced as
 * whole values.
 */
abstract class BeControlWithEditableText : BeControlWithValidation() {
  val leftActions = Property<List<BeAbstractButton>>(emptyList())
  val rightActions = Property<List<BeAbstractButton>>(emptyList())
}

class BeSearchBox : BeControlWithEditableText()

class BeSpinner : BeControl()

class BeCompletionItem(val leftText: BeAbstractText, val translatedText: String, val leftIcon: IconModel? = null)

class BeIcon : BeControl() {
  val icon = Property<IconModel?>(null)
}

/**
 * Base of text controls. ButtonViewControl, getText and tryGetSettings all find text through this
 * type. wrapText is fixed at construction; shortcutIndex starts at -1 and the icon and tooltip at
 * null.
 */
abstract class BeAbstractText(val wrapText: Boolean) : BeControl() {
  val settings = BeTextSettings()
  val shortcutIndex = Property(-1)
  val icon = Property<IconModel?>(null)
  val tooltip = Property<String?>(null)
  val horizontalTextPosition = OptProperty<BeTextHorizontalPosition>()
}

/**
 * The constructor text becomes the initial value of the reactive text property.
 */
class BeLabel(text: String, wrapText: Boolean = false) : BeAbstractText(wrapText) {
  val text = Property(text)
}

class BeRichText(text: RichTextModel, wrapText: Boolean = false) : BeAbstractText(wrapText) {
  /**
   * The OptProperty is set immediately, so it holds the given rich text from construction on.
   */
  val text = OptProperty<RichTextModel>().apply { set(text) }
}

class BeRichAttributedText(text: RichTextModel, wrapText: Boolean = false) : BeAbstractText(wrapText) {
  val text = OptProperty<RichTextModel>().apply { set(text) }
}

/**
 * Holds only a click signal. ButtonViewControl fires it both from the Swing button and from the
 * IDE action it builds.
 */
class BeAction {
  val click = Signal<Unit>()
}

/**
 * content may be any control; ButtonViewControl takes its button text from the first text control
 * found inside it.
 */
abstract class BeAbstractButton(val content: BeControl) : BeControl()

/**
 * Unless one is passed in, each button gets its own BeAction, so separate buttons never share
 * click subscribers.
 */
class BeButton(content: BeControl, val action: BeAction = BeAction()) : BeAbstractButton(content)

class BeToggleButton(content: BeControl) : BeAbstractButton(content) {
  val isChecked = Property(false)
}

class BeRadioButton(val description: BeControl) : BeControl()

class BeCheckbox(val description: BeControl) : BeControl()

/**
 * The action is created per link; the link() DSL helper advises its click signal for a lifetime.
 */
class BeLink(val content: String, val isExternal: Boolean = false) : BeControl() {
  val action = BeAction()
}

/**
 * A data class, so two tooltips with equal fields compare equal.
 */
data class BeTooltip(val title: String?, val text: String?, val link: BeLink?, val position: BePosition, val hideTimeout: Int)

/**
 * Wraps one control with optional style modifiers. RdCellRenderer reads the margin of the first
 * such wrapper it finds inside a cell's control.
 */
class BeStyleControl(val content: BeControl) : BeControl() {
  val backgroundColor = Property<BeBackgroundColorModifier?>(null)
  /**
   * A list, so several bounds can be given at once, e.g. one MIN_SIZE entry and one MAX_SIZE
   * entry.
   */
  val sizes = ViewableList<BeSizeModifier>()
  val margin = Property<BeMarginModifier?>(null)
  val opacity = Property<BeOpacityModifier?>(null)
  val cursor = Property<BeCursorModifier?>(null)
  val border = Property<BeBorderModifier?>(null)
  val customTooltip = Property<BeTooltip?>(null)
}

data class BeBackgroundColorModifier(val fallbackColor: AbstractColor, val colorKey: ColorKeyModel?, val colorEditorOverrideKey: AbstractColor?)

data class BeMarginModifier(val margin: BeMargin)

data class BeOpacityModifier(val opacity: Float)

data class BeCursorModifier(val cursor: BeCursor)

data class BeBorderModifier(val border: BeAbstractBorder)

data class BeSizeModifier(val type: BeBoundsType, val size: BeControlSize)

/**
 * Edges in left, top, right, bottom order; the add extension sums two margins edge by edge.
 */
data class BeMargin(val left: Int, val top: Int, val right: Int, val bottom: Int)

/**
 * A size is either custom integers per direction or a predefined dimension type per direction.
 */
abstract class BeControlSize

// A size in pixels; -1 leaves that direction unconstrained.
data class BeControlSizeCustom(val width: Int, val height: Int) : BeControlSize()

data class BeControlSizePredefined(val width: BeControlSizeDimension, val height: BeControlSizeDimension) : BeControlSize()

data class BeControlSizeDimension(val type: BeControlSizeType)

abstract class BeAbstractBorder

class BeEmptyBorder : BeAbstractBorder()

class BeJBEmptyBorder(val insets: BeMargin) : BeAbstractBorder()

class BeLineBorder(val showBorders: BeShowBorders) : BeAbstractBorder()

class BeTitledBorder(val title: String, val indent: Int, val insets: BeMargin) : BeAbstractBorder()

class BeBorder(val content: BeControl) : BeControl()

/**
 * Its content starts empty and can be set later, unlike the wrappers below that take their content
 * at construction.
 */
class BeDialog : BeControl() {
  val content = OptProperty<BeControl>()
}

class BeToolWindow(val content: BeControl) : BeControl()

class BeScrollablePanel(val content: BeControl) : BeControl()

class BeBehaviorControl(val content: BeControl) : BeControl()

class BeContextActionBehavior(val content: BeControl) : BeControl()

class BeCollapsiblePanel(val content: BeControl) : BeControl()

class BeControlContainer(val content: BeControl) : BeControl()

class BeEditorNotificationPanel(val content: BeControl) : BeControl()

class BeSplitControl(val firstPanel: BeControl, val secondPanel: BeControl) : BeControl()

class BeTabItem(val content: BeControl) : BeControl()

/**
 * Tabs form a viewable list, so tabs can be added or removed one at a time.
 */
class BeTabbedControl : BeControl() {
  val tabs = ViewableList<BeTabItem>()
}

class BeDynamicControlContainer : BeControl() {
  val content = OptProperty<BeControl>()
}

/**
 * Pairs a control with its unit size; addElement builds one with multiplier 1.
 */
data class BeGridElement(val content: BeControl, val size: BeUnitSize)

/**
 * Orientation and margin type are fixed; items is replaced as a whole list, which is how
 * addElement appends.
 */
class BeGrid(val orientation: GridOrientation, val marginType: BeMarginType) : BeControl() {
  val items = OptProperty<List<BeGridElement>>()
}

class BeGridBagLayoutPanel : BeControl() {
  val items = OptProperty<List<BeGridElement>>()
}

class BeGridLayoutPanel : BeControl() {
  val items = OptProperty<List<BeGridElement>>()
}

class BeMigLayout : BeControl() {
  val items = OptProperty<List<BeGridElement>>()
}

class BeSpanGridCell(val content: BeGridElement)

/**
 * One row of span cells, replaced as a whole list and unset until given.
 */
class BeSpanGridRow {
  val content = OptProperty<List<BeSpanGridCell>>()
}

class BeSpanGrid : BeControl() {
  val items = OptProperty<List<BeSpanGridRow>>()
}

/**
 * Each side has two collections: a viewable list reporting single changes, and a "primary" whole
 * list that may stay unset.
 */
class BeToolbar(val content: BeControl, val dock: BeDock) : BeControl() {
  val leftItems = ViewableList<BeControl>()
  val primaryLeftItems = OptProperty<List<BeControl>>()
  val rightItems = ViewableList<BeControl>()
  val primaryRightItems = OptProperty<List<BeControl>>()
}

/**
 * A line of a tree grid holding one control per column; TreeGridListColumn reads the control at
 * its own index. isSelected and isExpanded return the private properties themselves, so callers
 * can read, set and observe them.
 */
class BeTreeGridLine(val columnElements: List<BeControl>) : BeControl() {
  private val selected = Property(false)
  private val expanded = Property(false)
  /**
   * Child lines nest below this one; propsToLog reports their count.
   */
  val children = ViewableList<BeTreeGridLine>()
  // Fired when the line is activated.
  val signal = Signal<Unit>()

  fun isSelected(): Property<Boolean> = selected

  fun isExpanded(): Property<Boolean> = expanded
}

/**
 * Every field is fixed at construction except autoScroll and selectOnMouseOver, which are
 * reactive. visibleRowCount defaults to -1.
 */
class BeTreeConfiguration(
  val columnDefinitions: List<BeColumnDefinition>,
  val selection: BeTreeSelection,
  val hasHeader: Boolean,
  val childOffsetSize: ChildOffsetSize,
  val showAsList: Boolean,
  val scrollToEnd: Boolean,
  val showBorders: BeShowBorders,
  val autoStartEditing: Boolean,
  val backendContextMenu: BeBackendContextMenu?,
  val visibleRowCount: Int = -1
) {
  val autoScroll = OptProperty<BeScrollSettings>()
  val selectOnMouseOver = Property(false)
}

data class BeColumnDefinition(val name: String, val size: BeUnitSize, val alignment: BeAlignment, val canBeSorted: Boolean)

/**
 * multiplier defaults to 1; getUnitSize passes its argument straight through.
 */
data class BeUnitSize(val unit: BeSizingType, val multiplier: Int = 1)

data class BeEmptyText(val text: RichTextModel)

class BeBackendContextMenu

/**
 * Takes its root line and configuration at construction; the empty-text model starts unset.
 */
class BeTreeGrid(val fakeRoot: BeTreeGridLine, val configuration: BeTreeConfiguration) : BeControlWithValidation() {
  val emptyText = OptProperty<BeEmptyText>()
}

/**
 * Pairs a content control with buttons; the example program wraps a text box with two of them.
 */
class BeControlWithAction(val content: BeControl, val actions: List<BeButton>) : BeControl()

class BeRunDashboardComponentWrapper(val contentId: Int?, val projectId: ProjectId, val contentModel: BeControl) : BeControl()

abstract class BeHintContext

/**
 * An EnumSet, so one hint can combine several hide and update conditions.
 */
class BeHintComponentContext(val position: BePosition?, val flags: EnumSet<BeHintDisplayFlags>, val timeout: Long) : BeHintContext()

/**
 * onHidden is the hint's own signal, separate from any control's signals.
 */
class BeHint(val content: BeControl, val context: BeHintContext) {
  val onHidden = Signal<Unit>()
}

enum class BeAlignment { Bottom, Top, Center, Stretch, Default, JustifiedDefault, Left, Right }

enum class BeDock { PARENT_DEPENDENT, DEFAULT_IDE_POSITION, LEFT, RIGHT, TOP, BOTTOM }

enum class BeShowBorders { All, OnlyTop, OnlyBottom, TopAndBottom, AllButTop, None }

enum class BeFontStyle { DEFAULT, MONOSPACE, BOLD, SEMIBOLD, ITALIC }

enum class BeFontSize { DEFAULT, SMALLER, BIGGER, LARGE, MEDIUM, SMALL, CAPTION }

enum class BeTextHorizontalPosition { LEFT, RIGHT, CENTER, LEADING, TRAILING }

enum class BeBoundsType { MIN_SIZE, MAX_SIZE, PREFERRED_SIZE, FIXED_SIZE }

enum class ValidationStates { validationError, validationWarning, validationPassed }

enum class BeHintDisplayFlags {
  HideByEscape, HideByAnyKey, HideByLookupItemChange, HideByTextChange, HideByOtherHint, HideByScrolling,
  HideIfOutOfEditor, UpdateByScrolling, HideByMouseover, DontConsumeEscape, HideByCaretMove
}

enum class BePosition { TOP, BOTTOM, RIGHT, LEFT, CURSOR, DEFAULT }

enum class BeCursor { HAND, ARROW }

enum class BeSizingType { Fill, Fit }

enum class UpdateSourceTrigger { TextChanged, EnterOrTab, LostFocus }

enum class ValidationStyle { Border }

enum class ValidationTrigger { ValueChanged }

enum class GridOrientation { Horizontal, Vertical }

enum class BeMarginType { DefaultIntercellSpacing }

enum class BeTreeSelection { Single }

enum class ChildOffsetSize { DEFAULT }

enum class BeScrollSettings { DO_NOT_AUTOSCROLL, AUTOSCROLL_TO_END }

enum class ControlVisibility { Visible, Hidden }

enum class BeControlSizeType { FIT_TO_CONTENT }
