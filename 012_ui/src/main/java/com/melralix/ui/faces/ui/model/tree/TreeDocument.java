/*
 * A contract that pairs an arbitrary model object with the root TreeNode of its tree.
 */
package com.melralix.ui.faces.ui.model.tree;

public interface TreeDocument
{
    public Object getModel();
    public void setModel(Object model);
    
    public TreeNode getRoot();
    public void setRoot(TreeNode root);
}
