/*
 * Keeps an ordered list of items built by a subclass factory, each with a numeric id meant to
 * equal its 1-based position. Items are built from a semicolon-separated string or from tree
 * nodes. Removal methods prune items and then renumber or shift the ids. A lazily created
 * parameter map holds a pending fullPath: updateBreadCrumb(String) stores it and
 * updateBreadCrumbList consumes it once nodes are available.
 */
package com.melralix.ui.view;

import com.melralix.ui.domain.xml.XmlTreeNode;
import com.melralix.ui.faces.ui.model.tree.TreeNode;
import com.melralix.ui.faces.ui.model.tree.TreeNodeBase;
import com.melralix.ui.util.StringHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public abstract class BreadCrumb implements Serializable {
    private List<BreadCrumbItem> _items = new ArrayList<BreadCrumbItem>();
    /**
     * Created by the first setParam; until then getParam throws, and updateBreadCrumbList catches
     * that.
     */
    private Map<String, String> _params = null;

    /**
     * Each item is cleared before the list is emptied, so items drop their own state too.
     */
    public void clear() {
        if (_items != null && _items.size() > 0) {
            for (BreadCrumbItem bc : _items) {
                bc.clear();
            }
            _items.clear();
        }
    }

    public void init(String breadcrumb, String context) {
        // Commons-lang split returns null for null input and treats adjacent separators as one, so
        // "a;;b" yields two items.
        String bcis[] = StringUtils.split(breadcrumb, ";");
        if (bcis == null || bcis.length == 0) {
            return;
        }
        for (int idx = 0, len = bcis.length; idx < len; idx++) {
            String bciStr = bcis[idx];
            addBreadCrumb(bciStr, context);
        }
    }

    public String getParam(String name) 
                                 throws NullPointerException {
        if (_params == null) {
            throw new NullPointerException("BreadCrumb parameters pointer is null!!!");
        }
        return _params.get(name);
    }

    public void setParam(String name, String val) {
        if (_params == null) {
            _params = new HashMap<String, String>();
        }
        _params.put(name, val);
    }

    public int getSize() {
        if (_items == null) { return 0; }

        return _items.size();
    }

    public List<BreadCrumbItem> getBreadCrumbList() {
        // Returns null rather than an empty list when there are no items.
        return (_items == null || _items.isEmpty()) ? null : _items;
    }

    public BreadCrumbItem getFirstBreadCrumb() {
        return (_items == null || _items.isEmpty()) ? null : _items.get(0);
    }

    public BreadCrumbItem getLastBreadCrumb() {
        return (_items == null || _items.isEmpty()) ? null : _items.get(_items.size() - 1);
    }

    public boolean isSame(TreeNode node1, TreeNode node2) {
        return node1.equals(node2);
    }

    /**
     * Names match case-insensitively. After a removal, idx steps back so the item that shifted
     * into the slot is checked next, and every later id drops by one. Example: ids 1,2,3, removing
     * id 2 leaves items with ids 1 and 2.
     */
    public void removeAll(String type) {
        if (_items == null || _items.isEmpty()) { return; }

        for (int idx = 0; idx < _items.size(); idx++) {
            BreadCrumbItem item = _items.get(idx);
            if (item.getName().equalsIgnoreCase(type)) {
                _items.remove(item);
                idx--;
                for (int idx2 = idx + 1; idx2 < _items.size(); idx2++) {
                    BreadCrumbItem tmp = _items.get(idx2);
                    tmp.setId(tmp.getId() - 1);
                }
            }
        }
    }

    /**
     * A new item is appended when there is no item or when the node's root differs from the last
     * item's root; otherwise the last item is extended in place with refined set to true.
     */
    public void updateBreadCrumb(TreeNode node, boolean isRefined, String context) {
        BreadCrumbItem bc = getLastBreadCrumb();
        if (bc == null) {
            addBreadCrumb(node, isRefined, context);
        } else {
        	if(!bc.getRoot().equals(node.getRoot())){
        		addBreadCrumb(node, isRefined, context);
        	} else {
        		bc.updateBreadCrumb(node, true, context);
        	}
        }
    }

    /**
     * Only records the path, with a trailing slash added ("a/b" becomes "a/b/"); the node lookup
     * happens later in updateBreadCrumbList.
     */
    public void updateBreadCrumb(String fullPath) {
		if (StringUtils.isEmpty(fullPath)) { return; }

		if (!fullPath.endsWith("/")) {
			fullPath += "/";
		}

		setParam("fullPath", fullPath);
	}

    /**
     * Items are compared by identity. Node ids from items after the given one are joined with
     * commas; an item that is not in the list gives "".
     */
    public String getRemainIds(BreadCrumbItem item) {
        if (_items == null) {
            throw new NullPointerException("Breadcrumb list is null!!!");
        }

        boolean found = false;
        String ids = "";
        for (BreadCrumbItem bci : _items) {
            if (bci == item) {
                found = true;
                continue;
            } else if (!found) {
                continue;
            }
            ids = StringHelper.append(ids, bci.getNodeIds(), ",");
        }

        return ids;
    }

    /**
     * Clears and removes every item after the one with this id; for ids 1 to 4, removeAfter(2)
     * leaves 1 and 2. Survivors keep their positions, so no renumbering is needed.
     */
    public void removeAfter(int id) {
        if (_items == null) {
            throw new NullPointerException("Breadcrumb list is null!!!");
        }

        int sz = _items.size();
        for (int idx = 0; idx < sz; idx++) {
            BreadCrumbItem bc = _items.get(idx);
            if (bc.getId() == id) {
                while (sz > idx + 1) {
                    BreadCrumbItem tmp = _items.get(idx + 1);
                    if (tmp != null) {
                    	tmp.clear();
                        _items.remove(idx + 1);
                        sz--;
                    }
                }
            }
        }
    }

    /**
     * Looks the node up by path under each item's root. An XmlTreeNode with excluded children is
     * replaced by a TreeNodeBase copy that holds only those children; a node with no excluded
     * children is removed outright. A parent left empty is detached from its grandparent when the
     * removed node had state 2 or the parent has no id.
     */
    public void removeNode(TreeNode node) {
        if (_items == null) {
            throw new NullPointerException("Breadcrumb list is null!!!");
        }
        int sz = _items.size();

        for (int idx = 0; idx < sz; idx++) {
            BreadCrumbItem bc = _items.get(idx);
            TreeNode removeNode = bc.getNode(bc.getRoot(), node.getPath());

            if (removeNode != null) {
                // State is read before the node leaves the tree, for the parent check below.
                int state = removeNode.getState();
                TreeNode parent = removeNode.getParent();
                List<TreeNode> children = null;

                if (removeNode.hasExcludedChildren()) {
                    children = removeNode.getChildren();

                    if (removeNode instanceof XmlTreeNode) {
                        TreeNode tmp = new TreeNodeBase();
                        tmp.copy(removeNode);
                        for (TreeNode child : children) {
                            if (child.isExcluded()) {
                                tmp.addChild(child);
                            }
                        }
                        parent.removeChild(removeNode, false);
                        parent.addChild(tmp);
                    }
                } else {
                    parent.removeChild(removeNode, true);
                }

                children = parent.getChildren();
                if (children.isEmpty() && (state == 2 || parent.getId() == null)) {
                    TreeNode grandParent = parent.getParent();
                    if (grandParent != null) {
                        grandParent.getChildren().remove(parent);
                    }
                }

                // An item whose root has no children left is dropped; idx and sz step back so the
                // next item, now shifted into this slot, is still visited.
                if (bc.getRoot().getChildCount() == 0) {
                    bc.clear();
                    _items.remove(bc);
                    sz--;
                    idx--;
                } else {
                    bc.updateNodes();
                }
            }
        }

        // Reassigns ids 1..n to match positions after removals.
        for (int idx = 0; idx < sz; idx++) {
            _items.get(idx).setId(idx + 1);
        }
    }

    /**
     * lst is the node's own child list, so a child found under one item is removed from it and
     * later items never see it. Each child is therefore removed from the tree of at most one item.
     */
    public void removeChildren(TreeNode node) {
        if (_items == null) {
            throw new NullPointerException("Breadcrumb list is null!!!");
        }
        List<TreeNode> lst = node.getChildren();
        if (lst == null || lst.isEmpty()) { return; }

        int nodeSize = lst.size();
        int sz = _items.size();

        for (int idx = 0; idx < sz; idx++) {
            BreadCrumbItem bc = _items.get(idx);

            for (int childIdx = 0; childIdx < nodeSize; childIdx++) {
                TreeNode tmp = lst.get(childIdx);
                TreeNode removeNode = bc.getNode(bc.getRoot(), tmp.getPath());

                if (removeNode != null) {
                    lst.remove(tmp);
                    nodeSize--;
                    // Steps back because lst.remove shifted the later children down.
                    childIdx--;
                    removeNode.clear();
                    TreeNode parent = removeNode.getParent();
                    List<TreeNode> children = parent.getChildren();
                    children.remove(removeNode);
                    
                    if (bc.getRoot().getChildCount() == 0) {
    					bc.clear();
    					_items.remove(bc);
    					sz--;
    					idx--;
    				}
                }
            }
        }

        for (int idx = 0; idx < sz; idx++) {
            _items.get(idx).setId(idx + 1);
        }
    }

    /**
     * Takes a 0-based list index, not an item id; removeFrom(0) clears and removes every item.
     */
    public void removeFrom(int idx) {
        if (_items == null) {
            throw new NullPointerException("Breadcrumb list is null!!!");
        }
        while (_items.size() > idx) {
            BreadCrumbItem bc = _items.remove(idx);
            bc.clear();
        }
    }

    /**
     * Each item is refreshed against the new nodes first. Then any pending fullPath is resolved to
     * a node and applied through updateBreadCrumb. fullPath is reset even when no node matches, so
     * a path is tried only once.
     */
    public void updateBreadCrumbList(List<TreeNode> nodes) {
        if (nodes == null) { return; }

        List<BreadCrumbItem> bcs = getBreadCrumbList();
        if (bcs != null) {
            for (BreadCrumbItem bc : bcs) {
                bc.updateItems(nodes);
            }
        }

        try {
            String fullPath = getParam("fullPath");
            if (StringUtils.isNotEmpty(fullPath)) {
                TreeNode node = TreeNodeBase.getNode(nodes, fullPath);
                if (node != null) {
                    updateBreadCrumb(node, false, null);
                }
                setParam("fullPath", "");
            }
        } catch (NullPointerException ex) {
            // no parameters have been set yet
        }
    }

    /**
     * Linear scan that returns the first item with the id, or null.
     */
    public BreadCrumbItem getBreadCrumb(int id) {
        if (_items == null) { return null; }

        for (BreadCrumbItem item : _items) {
            if (item.getId() == id) {
                return item;
            }
        }

        return null;
    }

    @Override
    public String toString() {
        String ret = "";
        for (BreadCrumbItem item : _items) {
            ret = StringHelper.append(ret, item.toString(), ";");
        }
        return ret;
    }

    /**
     * The new item gets id size+1 and is added to the list before addTo and updateNodes fill it.
     */
    protected void addBreadCrumb(TreeNode node, boolean isRefined, String context) {
        BreadCrumbItem item = createBreadCrumbItem(getSize() + 1);
        _items.add(item);
        item.addTo(node, isRefined, context);
        item.updateNodes();
    }

    protected void addBreadCrumb(String bciStr, String context) {
        BreadCrumbItem item = createBreadCrumbItem(getSize() + 1);
        _items.add(item);
        item.init(bciStr, context);
    }

    /**
     * Subclasses supply the concrete item; id is the 1-based position it will take.
     */
    protected abstract BreadCrumbItem createBreadCrumbItem(int id);
}
