/*
 * A linked tree node built on LabelItemBase. Each node holds a parent reference and a child list
 * that is created on the first addChild, and addChild sets both sides of the link. Upward queries
 * (root, level, path) walk getParent. Downward lookups by full path, data or child ids recurse
 * depth-first in list order and return the first match. clear tears down a whole subtree and
 * leaves its child list null.
 */
package com.melralix.ui.faces.ui.model.tree;

import com.melralix.ui.domain.LabelItem;
import com.melralix.ui.domain.LabelItemBase;
import com.melralix.ui.util.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class TreeNodeBase extends LabelItemBase implements TreeNode
{
    private static final long serialVersionUID = -4388706681946258994L;
    /**
     * Null until the first addChild or setChildren call and again after clear, so getChildren can
     * return null.
     */
    private List<TreeNode> _children = null;
    private TreeNode _parent = null;
    private boolean _expanded = false;
    
    /**
     * A depth-first search by full path. A node with an empty path never matches but is still
     * searched below. A node whose path occurs anywhere in fullPath is searched too: for "a/b/c",
     * the nodes "a/b" and "b" are descended, but "x" is not.
     */
    public static TreeNode getNode(List<TreeNode> children, String fullPath)
    {
        if (children == null || children.size() == 0)
            return null;

        for (TreeNode item: children)
        {
            String id = item.getFullPath();
            // Testing for emptiness first keeps a null id out of indexOf.
            boolean empty = StringUtils.isEmpty(id);
            if (!empty && fullPath.equals(id))
                return item;

            if (empty || fullPath.indexOf(id) != -1)
            {
                TreeNode ret = getNode(item.getChildren(), fullPath);
                if (ret != null)
                    return ret;
            }
        }

        return null;
    }

    public TreeNodeBase()
    {
    }

    public TreeNodeBase(Object data)
    {
        super();
        setData(data);
    }

    public TreeNodeBase(String type, Object data)
    {
        super();
        setData(data);
        setType(type);
    }

    @Override
    public void clear()
    {
        // Clears each child's subtree before emptying and dropping the list. This node's own
        // parent link stays as it is.
        super.clear();

        if (_children != null)
        {
            for (TreeNode node: _children)
                node.clear();

            _children.clear();
            _children = null;
        }
    }

    @Override
    public TreeNode clone()
    {
        return (TreeNode)super.clone();
    }

    /**
     * Looks at direct children only. getPath is compared case-insensitively, so path must be in
     * the ':'-separated form that getPath builds.
     */
    public TreeNode getChild(String path, Class cls)
    {
        if (_children == null)
            return null;

        for (TreeNode item : _children)
        {
            if (cls.isAssignableFrom(item.getClass()) && item.getPath().equalsIgnoreCase(path))
                return item;
        }

        return null;
    }

    public List<TreeNode> getChildren()
    {
        return _children;
    }
    
    public void setChildren(List<TreeNode> children)
    {
        _children = children;
    }

    public String getChildrenIds()
    {
        String wk = "";

        if (_children == null)
            return wk;
        
        for (TreeNode child: _children)
        {
            String id = child.getId();
            
            // A child with no id contributes its children's ids instead, which flattens id-less
            // levels into the comma list.
            if (StringUtils.isNotEmpty(id))
                wk = StringHelper.append(wk, id, ",");
            else
                wk = StringHelper.append(wk, child.getChildrenIds(), ",");
        }

        return wk;
    }

    public TreeNode getChildFromLabel(String label)
    {
        if (_children == null || StringUtils.isEmpty(label))
            return null;

        for (TreeNode child: _children)
        {
            String temp = child.getLabel();
            if (StringUtils.isNotEmpty(temp) && temp.equals(label))
               return child;
        }

        return null;
    }

    public TreeNode getChild(String path)
    {
        if (_children == null || StringUtils.isEmpty(path))
           return null;
        
        for (TreeNode item: _children)
        {
            // Each child must be a TreeNodeBase for this cast to succeed. Children with an empty
            // path are skipped, unlike in the static getNode.
            String id = ((TreeNodeBase)item).getFullPath("/", false);
            if (StringUtils.isNotEmpty(id))
            {
                // Is this it?
                if (id.equals(path))
                   return item;

                // Does it contain?
                if (path.indexOf(id) == 0)
                {
                   // This is a prefix test, so "a/b" also prefixes "a/bc". A branch may be
                   // searched without a hit, and the loop then moves on to later siblings.
                   TreeNode ret = item.getChild(path);
                   if (ret != null)
                      return ret;
                }
            }
        }

        return null;
    }

    public TreeNode getParent()
    {
        return _parent;
    }

    public void setParent(TreeNode parent)
    {
        _parent = parent;
    }

    public TreeNode getRoot()
    {
        // An unlabeled parent stops the climb. With an unlabeled X above A("a") above B("b"),
        // B.getRoot() returns A.
        TreeNode parent = getParent();
        if (parent != null && StringUtils.isNotEmpty(parent.getLabel()))
            return parent.getRoot();
        else
            return this;
    }

    public boolean isExpanded()
    {
        return _expanded;
    }

    public void setExpanded(boolean expanded)
    {
        _expanded = expanded;
    }

    public void addChild(TreeNode node)
    {
        // The node is not taken out of any earlier parent's list, and duplicates are not checked.
        node.setParent(this);
        
        if (_children == null)
            _children = new ArrayList<TreeNode>();
        
        _children.add(node);
    }

    public void removeChild(TreeNode node, boolean cleared)
    {
        if (_children == null)
            return;

        int count = _children.size();
        // Matches by identity and removes only the first occurrence. The break is needed because
        // count is stale after remove. The removed node keeps its parent link.
        for (int i = 0; i < count; ++i)
        {
            TreeNode child = _children.get(i);
            if (child == node)
            {
                if (cleared)
                    child.clear();

                _children.remove(i);
                break;
            }
        }
    }

    public int getChildCount()
    {
        if (_children == null)
            return 0;
        
        return _children.size();
    }

    public boolean isLeaf()
    {
        if (_children == null)
            return true;
        
        return _children.size() == 0;
    }

    public boolean isLastLeaf()
    {
        // A parentless leaf, or one not found in its parent's list, counts as last. The parent's
        // child list must be non-null.
        if (!isLeaf())
            return false;

        TreeNode par = getParent();
        if (par != null)
        {
            List<TreeNode> children = par.getChildren();
            int count = children.size();
            for (int i = 0; i < count; ++i)
            {
                if (children.get(i) == this)
                    return i == count-1;
            }
        }

        return true;
    }

    public int getLevel()
    {
        int ret = 0;
        // Counts every ancestor, including unlabeled ones, unlike getRoot: a parentless node is
        // level 0.
        TreeNode par = this;

        do
        {
           par = par.getParent();
           if (par != null)
               ++ret;
        }
        while (par != null);

        return ret;
    }

    public String getPath()
    {
        // Ancestor label ids are put in front with ':' until one is empty. The final replace also
        // turns any '/' inside ids into ':', so "x/y" becomes "x:y".
        String ret = getLabelId();
        TreeNode p = getParent();
        
        while (p != null)
        {
            String id = p.getLabelId();
            if (StringUtils.isNotEmpty(id))
            {
                ret = StringHelper.insertBefore(ret, id, ":");
                p = p.getParent();
            }
            else
                break;
        }
        return ret.replace("/", ":");
    }

    @Override
    protected LabelItem createInstance()
    {
        return new TreeNodeBase();
    }

    public TreeNode getNodeFromData(Object data)
    {
        // With assertions off, null data matches the first node in pre-order whose own data is
        // null. The comparison is by identity, not equals.
        assert(data != null);
        
        if (getData() == data)
            return this;

        if (_children == null || _children.size() == 0)
            return null;
        
        for (TreeNode child : _children)
        {
            TreeNode retVal = child.getNodeFromData(data);
            if (retVal != null)
                return retVal;
        }

        return null;
    }

    public String getFullPath()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    protected String getFullPath(String token, boolean excludeTop)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    public boolean hasExcludedChildren()
    {
        // Checks direct children only; excluded grandchildren are not reported.
        if (_children == null || _children.size() == 0)
            return false;

        for (TreeNode node: _children)
        {
            if (node.isExcluded())
                return true;
        }

        return false;
    }
    
    public boolean isExcluded()
    {
        // state 2 marks an excluded node
        return getState() == 2;
    }
}
