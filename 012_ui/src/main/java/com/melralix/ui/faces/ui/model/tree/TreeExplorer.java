/*
 * A contract for finding the TreeNode that matches a category id within a TreeModel.
 */
package com.melralix.ui.faces.ui.model.tree;

public interface TreeExplorer
{
    public TreeNode findTreeNode(String categoryId, TreeModel model);
}
