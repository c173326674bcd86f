/*
 * Holds the root nodes of a tree for a JSF page and answers child queries relative to the node
 * that the page has placed in the request map under "current". With no current node the roots act
 * as the children, so one getter serves both the top level and nested rendering. It can also
 * locate a node by its data across all roots, and clear the whole structure.
 */
package com.melralix.ui.faces.ui.view.tree;

import com.melralix.ui.faces.ui.model.tree.TreeNode;

import java.io.Serializable;
import java.util.List;

import org.openfaces.util.FacesUtil;

public class TreeView implements Serializable {
	
	private static final long serialVersionUID = 8752597924198271737L;
	private List<TreeNode> _roots = null;
	
	/**
	 * Clears each root before dropping the list, so the nodes release their own contents too.
	 */
	public void clear() {
		if (_roots != null) {
			for (TreeNode node : _roots) {
				node.clear();
			}
			_roots.clear();
			_roots = null;
		}
	}
	
	public List<TreeNode> getNodeChildren() {
		TreeNode node = getCurrent();
		return node != null ? node.getChildren() : _roots;
	}
	
	/**
	 * True only when the list is non-null and non-empty, whether it comes from the current node or
	 * the roots.
	 */
	public boolean getNodeHasChildren() {
		List<TreeNode> children = getNodeChildren();
		return children != null && children.size() > 0;
	}
	
	public TreeNode getCurrent() {
		return (TreeNode)FacesUtil.getRequestMapValue("current");
	}
	
	public List<TreeNode> getRootNodes() {
		return _roots;
	}

	public void setRootNodes(List<TreeNode> roots) {
		_roots = roots;
	}
	
	/**
	 * Searches the roots in list order, delegating to each root, and returns the first non-null
	 * match; null data or no roots give null.
	 */
	public TreeNode getNodeFromData(Object data) {
		if(_roots == null || data == null) {
			return null;
		}
		TreeNode temp;
		for (TreeNode node : _roots) {
			temp = node.getNodeFromData(data);
			if (temp != null) {
				return temp;
			}
		}
		return null;
	}
}
