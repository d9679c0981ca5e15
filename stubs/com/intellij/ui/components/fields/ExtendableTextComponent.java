// Stand-in for the IntelliJ Platform (com.intellij.ui.components.fields.ExtendableTextComponent): a text component showing clickable icon extensions.
package com.intellij.ui.components.fields;

import java.util.List;
import javax.swing.Icon;

public interface ExtendableTextComponent {
  List<Extension> getExtensions();

  void addExtension(Extension extension);

  void removeExtension(Extension extension);

  interface Extension {
    Icon getIcon(boolean hovered);

    default String getTooltip() {
      return null;
    }

    default boolean isIconBeforeText() {
      return false;
    }

    default Runnable getActionOnClick() {
      return null;
    }

    static Extension create(Icon icon, String tooltip, Runnable action) {
      return new Extension() {
        @Override
        public Icon getIcon(boolean hovered) {
          return icon;
        }

        @Override
        public String getTooltip() {
          return tooltip;
        }

        @Override
        public Runnable getActionOnClick() {
          return action;
        }
      };
    }
  }
}
