/*
 * The three kinds of tree node interaction: selection, expansion and collapse.
 */
package com.melralix.ui.faces.ui.model.tree;

public enum TreeNodeEvent
{
    SELECT,
    EXPAND,
    COLLAPSE
}
