package com.melralix.ui.faces.ui.model.tree;

/**
 * Model holding a tree of nodes, searched by a TreeExplorer.
 */
public interface TreeModel
{
}
