/*
 * A plain TreeDocument holder. The model and the root start null, are stored exactly as given, and
 * are not checked against each other.
 */
package com.melralix.ui.faces.ui.model.tree;

public class TreeDocumentBase implements TreeDocument
{
    private Object _model = null;
    private TreeNode _root = null;

    public Object getModel()
    {
        return _model;
    }

    public void setModel(Object model)
    {
        _model = model;
    }

    public TreeNode getRoot()
    {
        return _root;
    }

    public void setRoot(TreeNode root)
    {
        _root = root;
    }   
}
