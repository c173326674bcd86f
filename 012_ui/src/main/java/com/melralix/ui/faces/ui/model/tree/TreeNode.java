/*
 * A contract for tree nodes that are also LabelItems. It covers the parent link, the child list,
 * the expanded flag, counts, level and path queries, lookups by path or by attached data, and
 * exclusion checks. TreeNodeBase implements it by walking parent links upward and child lists
 * downward.
 */
package com.melralix.ui.faces.ui.model.tree;

import com.melralix.ui.domain.LabelItem;

import java.util.List;

public interface TreeNode extends LabelItem
{
    public TreeNode clone();

    public TreeNode getChild(String path, Class cls);
    public TreeNode getChild(String path);
    public List<TreeNode> getChildren();
    
    public void setChildren(List<TreeNode> children);
    public String getChildrenIds();
    
    public TreeNode getParent();
    public void setParent(TreeNode parent);
    
    public TreeNode getRoot();
    
    public boolean isExpanded();
    public void setExpanded(boolean expanded);
    
    public void addChild(TreeNode node);
    public void removeChild(TreeNode node, boolean clear);
    
    public int getChildCount();
    public boolean isLeaf();
    
    public int getLevel();
    public String getFullPath();
    
    public String getPath();
    public TreeNode getNodeFromData(Object data);
    
    public boolean hasExcludedChildren();
    public boolean isExcluded();
}
