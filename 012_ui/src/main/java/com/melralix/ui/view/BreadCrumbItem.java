/*
 * Keeps a breadcrumb trail as a tree of TreeNode objects under _root and converts it to and from a
 * comma-separated string. init splits that string into entries and merges each entry's path into
 * the tree through updateBreadCrumb. updateNodes then flattens the tree depth-first into _nodes
 * and sets the first and last node. toString writes _nodes back out as
 * "level:labelId&linked&context&id" entries, with "@@" in front of refined nodes (state 2).
 * Subclasses supply generateContext and generateNodeId, which build the context string and the
 * node ids during a merge. The merge and remove methods end with updateNodes when they change the
 * tree; addNode, addTo and removeNode leave that to the caller.
 */
package com.melralix.ui.view;

import com.melralix.ui.domain.xml.XmlTreeNode;
import com.melralix.ui.faces.ui.model.tree.TreeNode;
import com.melralix.ui.faces.ui.model.tree.TreeNodeBase;
import com.melralix.ui.util.Info;
import com.melralix.ui.util.PathHelper;
import com.melralix.ui.util.StringHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public abstract class BreadCrumbItem implements Serializable {

	private int _id;

	/**
	 * Builds a display label from a serialized trail. Each entry is cut at its first "&", the text
	 * after its first ":" is kept, and the pieces are joined with " > ". For example,
	 * "0:Home&0&0,1:Sales&1&1&x" gives "Home > Sales". Labels that start with "Month" are passed
	 * through Info. The loop stops at the first entry that has no ":", so that entry and every
	 * later one are dropped.
	 */
	public static String getString(String bciStr) {
		String[] ids = StringUtils.split(bciStr, ",");
		int len = ids.length;
		StringBuilder sb = new StringBuilder();
		for (int idx = 0; idx < len; idx++) {
			String id = ids[idx];
			int last = id.indexOf("&");
			if (last != -1)
				id = id.substring(0, last);

			int pos = id.indexOf(":");
			if (pos == -1)
				break;

			if (sb.length() > 0)
				sb.append(" > ");
			id = id.substring(pos + 1);
			if (id.startsWith("Month"))
				id = Info.getDisplayString(id);
			sb.append(id);
		}
		return sb.toString();
	}

	private TreeNode _root = null;
	private Map<String, String> _params = null;
	/**
	 * Depth-first list of all tree nodes, root first. It is null until updateNodes first runs.
	 */
	private List<TreeNode> _nodes = null;
	/**
	 * First node after the root in _nodes that has a non-null id.
	 */
	private TreeNode _firstNode = null;
	private TreeNode _lastNode = null;

	public BreadCrumbItem(int id) {
		super();
		_id = id;
	}

	/**
	 * Drops only the tree; _nodes, the first and last node and the params keep their values until
	 * the next updateNodes.
	 */
	public void clear() {
		if (_root != null) {
			_root.clear();
			_root = null;
		}
	}

	public String getName() {
		if (_root == null)
			return "";
		return _root.getLabel();
	}

	public TreeNode getFirstNode() {
		return _firstNode;
	}

	public void setFirstNode(TreeNode firstNode) {
		_firstNode = firstNode;
	}

	public TreeNode getLastNode() {
		return _lastNode;
	}

	public void setLastNode(TreeNode lastNode) {
		_lastNode = lastNode;
	}

	public void init(String bciStr, String context) {
		String[] ids = StringUtils.split(bciStr, ",");
		if (ids == null || ids.length == 0)
			return;

		// Stored before merging because updateBreadCrumb copies this item parameter into the last
		// new node when that entry's context flag is "1".
		setParam("context", context);
		int len = ids.length;
		for (int idx = 0; idx < len; idx++) {
			String path = PathHelper.getFullPath(ids, idx,
					":");
			updateBreadCrumb(path, context);
		}
		updateNodes();
	}

	public int getId() {
		return _id;
	}

	public void setId(int id) {
		_id = id;
	}

	/**
	 * Throws instead of returning null when no parameter was ever set; updateBreadCrumb catches
	 * this when it copies the context.
	 */
	public String getParam(String name) {
		if (_params == null)
			throw new NullPointerException("BreadCrumbItem parameters pointer is null!!!");
		return _params.get(name);
	}

	public void setParam(String name, String val) {
		if (_params == null)
			_params = new HashMap<>();
		_params.put(name, val);
	}

	public TreeNode getRoot() {
		return _root;
	}

	public void setRoot(TreeNode root) {
		_root = root;
	}

	public List<TreeNode> getNodes() {
		return _nodes;
	}

	@Override
	public String toString() {
		if (_nodes == null)
			return "";
		StringBuilder ret = new StringBuilder();
		int sz = _nodes.size();
		for (int idx = 0; idx < sz; idx++) {
			TreeNode node = _nodes.get(idx);
			if (idx != 0)
				ret.append(",");
			ret.append(node.getState() == 2 ? "@@" : "");
			ret.append(node.getLevel());
			ret.append(":");
			String labelId = node.getLabelId();
			ret.append(labelId);
			ret.append("&");
			ret.append(node instanceof XmlTreeNode ? "1" : "0");
			ret.append("&");
			String context = node.getParam("context");
			ret.append(StringUtils.isNotEmpty(context) ? "1" : "0");
			ret.append("&");
			String id = node.getId();
			if (id == null || id.equals("1")) {
				id = node.getParam("root");
				if (StringUtils.isNotEmpty(id))
					ret.append(id);
			} else {
				String suffix = "";
				if (id.endsWith("/")) {
					suffix = "/";
					id = id.substring(0, id.length() - 1);
				}
				int pos = id.lastIndexOf("/");
				if (pos != -1)
					id = id.substring(pos + 1);
				id = StringUtils.replace(id, ":", "/");
				ret.append(id);
				if (StringUtils.isNotEmpty(suffix))
					ret.append(suffix);
			}
		}
		return ret.toString();
	}

	public String getNodeIds() {
		if (_root == null)
			return "";
		return _root.getChildrenIds();
	}

	/**
	 * Returns the ids of the siblings that follow the node's parent under the grandparent, each
	 * followed by that sibling's children ids, all joined with commas. Returns "" when the node,
	 * parent or grandparent is missing, or when the parent is the last child.
	 */
	public String getRemainIds(TreeNode node) {
		if (node == null)
			return "";

		TreeNode parent = node.getParent();
		if (parent == null)
			return "";

		TreeNode grandparent = parent.getParent();
		if (grandparent == null)
			return "";

		String ids = "";
		List<TreeNode> parents = grandparent.getChildren();
		boolean found = false;
		for (TreeNode pa : parents) {
			if (pa == parent) {
				found = true;
				continue;
			}
			if (!found)
				continue;

			ids = StringHelper.append(ids, pa.getId(), ",");
			ids = StringHelper.append(ids, pa.getChildrenIds(), ",");
		}
		return ids;
	}

	/**
	 * Creates an XmlTreeNode when linked, otherwise a TreeNodeBase, with state 2 if refined and 1
	 * if not. A null parent makes the node the new root; _nodes is not rebuilt here.
	 */
	public TreeNode addNode(TreeNode parent, String label,
			boolean linked, boolean refined) {
		TreeNode node = linked ? new XmlTreeNode() : new TreeNodeBase();
		node.setLabel(label);
		if (refined)
			node.setState(2);
		else
			node.setState(1);
		if (parent != null)
			parent.addChild(node);
		else
			setRoot(node);
		return node;
	}

	/**
	 * Removes and clears every sibling that comes after the node's parent. The index is moved past
	 * the parent, and removing at that index repeatedly takes each later sibling in turn until the
	 * list ends.
	 */
	public void removeNextParents(TreeNode node) {
		if (node == null)
			return;

		TreeNode parent = node.getParent();
		if (parent == null)
			return;

		TreeNode grandparent = parent.getParent();
		if (grandparent == null)
			return;

		List<TreeNode> parents = grandparent.getChildren();
		int sz = parents.size();
		boolean removed = false;
		for (int idx = 0; idx < sz; idx++) {
			if (parents.get(idx) != parent)
				continue;

			idx++;
			while (parents.size() > idx) {
				parent = parents.remove(idx);
				parent.clear();
				removed = true;
			}
			break;
		}
		if (removed)
			updateNodes();
	}

	/**
	 * Same collection as getRemainIds, but one level down: the siblings after the node itself
	 * under its parent.
	 */
	public String getNextSiblingIds(TreeNode node) {
		if (node == null)
			return "";

		TreeNode parent = node.getParent();
		if (parent == null)
			return "";

		List<TreeNode> kids = parent.getChildren();

		boolean found = false;
		String ids = "";
		for (TreeNode kid : kids) {
			if (kid == node) {
				found = true;
				continue;
			}
			if (!found)
				continue;

			ids = StringHelper.append(ids, kid.getId(), ",");
			ids = StringHelper.append(ids, kid.getChildrenIds(), ",");
		}
		return ids;
	}

	public void removeNextSiblings(TreeNode node) {
		if (node == null)
			return;

		TreeNode parent = node.getParent();
		if (parent == null)
			return;

		List<TreeNode> kids = parent.getChildren();
		if (kids == null)
			return;

		int count = kids.size();
		boolean removed = false;
		for (int idx = 0; idx < count; idx++) {
			if (kids.get(idx) != node)
				continue;

			idx++;
			while (kids.size() > idx) {
				TreeNode kid = kids.remove(idx);
				kid.clear();
				removed = true;
			}
			break;
		}

		// A TreeNodeBase parent that carries a context and has a grandparent is replaced by an
		// XmlTreeNode copy. That copy takes over the remaining children and is added to the
		// grandparent with addChild.
		String context = parent.getParam("context");
		TreeNode grandParent = parent.getParent();
		if (StringUtils.isNotEmpty(context)
				&& parent instanceof TreeNodeBase
				&& grandParent != null) {
			TreeNode tmp = new XmlTreeNode();
			tmp.copy(parent);
			for (TreeNode child : kids) {
				tmp.addChild(child);
			}

			grandParent.removeChild(parent, false);
			grandParent.addChild(tmp);
			removed = true;
		}

		if (removed)
			updateNodes();
	}

	/**
	 * The root's own path is compared with ":" turned into "/", ignoring case. Any other path is
	 * searched depth-first below the root.
	 */
	public TreeNode getNode(String path) {
		TreeNode root = getRoot();
		if (root == null)
			return null;

		String rootPath = root.getPath();
		if (StringUtils.isNotEmpty(rootPath)) {
			rootPath = rootPath.replace(":", "/");
			if (rootPath.equalsIgnoreCase(path))
				return root;
		}

		return getNode(getRoot(), path);
	}

	public void removeChildren(TreeNode node) {
		if (node == null)
			return;
		List<TreeNode> lst = node.getChildren();
		if (lst == null || lst.isEmpty())
			return;

		boolean removed = false;
		int nodeSize = lst.size();
		for (int childIdx = 0; childIdx < nodeSize; childIdx++) {
			TreeNode tmp = lst.get(childIdx);
			// Only children that a lookup from the root can find are removed.
			TreeNode removeNode = getNode(getRoot(), tmp.getPath());
			if (removeNode == null)
				continue;

			tmp.clear();
			lst.remove(tmp);
			nodeSize--;
			// The index and the size are decremented because the next child shifts into this slot
			// after removal; without this, every second child would be skipped.
			childIdx--;
			removed = true;
		}
		if (removed)
			updateNodes();
	}

	/**
	 * Walks up from the node until an ancestor's path is already in the tree, collecting the
	 * missing nodes deepest first. If no ancestor is found, nothing changes. Example: the tree
	 * holds R:A and the node is R:A:B:C. Then nodes becomes [C, B]; B is copied under A, and C
	 * under B with the context. The deepest copy is always an XmlTreeNode; the nodes in between
	 * are TreeNodeBase when refined.
	 */
	protected void updateBreadCrumb(TreeNode node, boolean isRefined,
			String context) {
		List<TreeNode> nodes = null;
		TreeNode cur = node;
		TreeNode tmp = getNode(cur.getPath());
		while (tmp == null) {
			if (nodes == null)
				nodes = new ArrayList<>();
			nodes.add(cur);
			cur = cur.getParent();
			if (cur == null)
				break;
			tmp = getNode(cur.getPath());
		}

		if (cur == null)
			return;

		// the one doesn't exist
		if (nodes != null) {
			int sz = nodes.size();
			for (int idx = sz - 1; idx >= 0; idx--) {
				TreeNode child = (idx == 0 || !isRefined) ?
						new XmlTreeNode() : new TreeNodeBase();
				child.copy(nodes.get(idx));
				if (idx == 0) {
					child.setParam("context", context);
				}
				tmp.addChild(child);
				tmp = child;
			}
			updateNodes();
		}
		// one is refined
		else if (!(tmp instanceof XmlTreeNode)) {
			TreeNode newNode = new XmlTreeNode(tmp);
			newNode.setParam("context", context);
			TreeNode parent = tmp.getParent();
			if (parent != null)
				parent.addChild(newNode);
			tmp = null;
			updateNodes();
		}
	}

	protected void updateBreadCrumb(String path, String context) {
		int idx = path.lastIndexOf(":");
		boolean refined = false;
		// A "@@" right after the last ":" marks the final segment as refined and is removed. For
		// example, "Home&0&0:@@Sales&1&1&x/" becomes "Home&0&0:Sales&1&1&x/" with refined set to
		// true.
		if (idx != -1 && path.lastIndexOf("@@") == idx + 1) {
			refined = true;
			path = path.substring(0, idx + 1) + path.substring(idx + 3);
		}

		String[] paths = StringUtils.split(path, ":");
		if (paths == null || paths.length == 0)
			return;

		int len = paths.length;
		String curPath = "";
		String curContext = "";
		TreeNode parent = null;
		for (int index = 0; index < len; index++) {
			String[] tokens = StringUtils.split(paths[index], "&");
			path = tokens[0];
			boolean linked = tokens[1].equals("1");
			String id = "";
			// A fourth token is the id. "/" becomes ":" except for a trailing "/", and the result
			// is added to the running context with "/".
			if (tokens.length == 4) {
				id = tokens[3];
				boolean ended = false;
				if (id.endsWith("/")) {
					ended = true;
					id = id.substring(0, id.length() - 1);
				}
				id = StringUtils.replace(id, "/", ":");
				if (ended)
					id += "/";
				curContext = StringHelper.append(curContext, id, "/");
			}

			curPath = StringHelper.append(curPath, path, ":");
			TreeNode node = getNode(curPath);
			if (node == null) {
				parent = addNode(parent, path,
						linked, (index == len - 1) && refined);
				// Each new node except the first gets an id from the subclass, based on the
				// context built so far.
				if (index != 0)
					parent.setId(generateNodeId(curContext, context));

				if (index == len - 1) {
					// If the path has a single segment, the new node becomes the root, and its id
					// is kept as the "root" param that toString writes back.
					if (index == 0) {
						if (StringUtils.isNotEmpty(id))
							parent.setParam("root", id);
						continue;
					}
					boolean cxt = tokens[2].equals("1");
					if (cxt) {
						try {
							parent.setParam("context", getParam("context"));
						} catch (Exception ex) {
							parent.setParam("context", "exception=" + ex.getMessage());
						}
					}
					// After the last new segment, the item's context is replaced by the subclass's
					// result.
					curContext = generateContext(curContext, refined, context);
					setParam("context", curContext);
				}
			} else {
				parent = node;
			}

			// A trailing "*" is removed after each segment, so the next segment builds on the
			// context without it.
			if (curContext.endsWith("*"))
				curContext = curContext.substring(0, curContext.length() - 1);
		}
	}

	/**
	 * Rebuilds _nodes from the tree. With no root, _nodes is left empty and the first and last
	 * node keep their old values.
	 */
	protected void updateNodes() {
		if (_nodes != null)
			_nodes.clear();
		else
			_nodes = new ArrayList<>();
		if (_root == null)
			return;
		// The root id is forced to "1"; toString relies on this to write the root's "root" param.
		_root.setId("1");
		_nodes.add(_root);
		List<TreeNode> children = _root.getChildren();
		if (children != null)
			for (TreeNode child : children) {
				addNode(_nodes, child);
			}

		setLastNode(_nodes.get(_nodes.size() - 1));
		// Starts at index 1 to skip the root; if no node has an id, the previous first node stays.
		for (int idx = 1; idx < _nodes.size(); idx++) {
			TreeNode child = _nodes.get(idx);
			if (child.getId() != null) {
				setFirstNode(child);
				break;
			}
		}
	}

	/**
	 * Called after the last new segment is merged; args holds the context that was passed to init.
	 */
	protected abstract String generateContext(String context, boolean refined,
			Object... args);

	protected abstract String generateNodeId(String context,
			Object... args);

	/**
	 * Pre-order recursion: each node is added before its children, so _nodes follows tree order.
	 */
	private void addNode(List<TreeNode> nodes, TreeNode node) {
		nodes.add(node);
		List<TreeNode> children = node.getChildren();
		if (children != null)
			for (TreeNode child : children) {
				addNode(nodes, child);
			}

	}

	/**
	 * The path's "/" becomes ":" and is compared, ignoring case, with each child's path. On a
	 * match, an XmlTreeNode is preferred: the match itself if it is one, otherwise an XmlTreeNode
	 * child of node found by getChild, otherwise the match. Each child's subtree is searched
	 * before its next sibling.
	 */
	protected TreeNode getNode(TreeNode node, String path) {
		if (node == null)
			return null;

		List<TreeNode> children = node.getChildren();
		if (children != null)
			for (TreeNode child : children) {
				String childPath = child.getPath();
				String temp = path.replace("/", ":");
				if (childPath.equalsIgnoreCase(temp)) {
					if (child instanceof XmlTreeNode)
						return child;
					TreeNode tmp = node.getChild(path, XmlTreeNode.class);
					if (tmp != null)
						return tmp;
					else
						return child;
				}
				TreeNode grandchild = getNode(child, path);
				if (grandchild != null)
					return grandchild;
			}
		return null;
	}

	/**
	 * Unlike getNode, compares the path without converting "/". Removes and clears only the first
	 * match and does not rebuild _nodes.
	 */
	public boolean removeNode(TreeNode node, String path) {
		if (node == null)
			return false;

		List<TreeNode> children = node.getChildren();
		if (children != null)
			for (TreeNode child : children) {
				if (child.getPath().equalsIgnoreCase(path)) {
					child.clear();
					children.remove(child);
					return true;
				}
				if (removeNode(child, path))
					return true;
			}
		return false;
	}

	/**
	 * Uses the node from the list whose label matches the root label, ignoring case, then copies
	 * that subtree's data into the tree.
	 */
	public void updateItems(List<TreeNode> nodes) {
		TreeNode root = getRootNode(nodes);
		if (root == null)
			return;
		updateItems(root);
		updateNodes();
	}

	/**
	 * Replaces the tree with a new chain. The chain holds a copy of the node as an XmlTreeNode
	 * with the context, wrapped in copies of its ancestors up to the first one with an empty
	 * label. Those ancestor copies are TreeNodeBase when refined and XmlTreeNode when not. _nodes
	 * is not rebuilt here.
	 */
	protected void addTo(TreeNode node, boolean isRefined, String context) {
		if (node == null)
			throw new NullPointerException("Tree node must not be null.");

		TreeNode child = new XmlTreeNode();
		child.copy(node);
		child.setParam("context", context);
		for (TreeNode tmp = node.getParent(); tmp != null;
				tmp = tmp.getParent()) {
			if (!StringUtils.isNotEmpty(tmp.getLabel()))
				break;
			TreeNode cur = isRefined ? new TreeNodeBase() : new XmlTreeNode();
			cur.copy(tmp);
			if (child != null)
				cur.addChild(child);
			child = cur;
		}

		setRoot(child);
	}

	protected TreeNode getRootNode(List<TreeNode> nodes) {
		if (_root == null)
			return null;
		String label = _root.getLabel();
		for (TreeNode node : nodes) {
			if (node.getLabel().equalsIgnoreCase(label)) {
				return node;
			}
		}
		return null;
	}

	/**
	 * Children are handled before their parent. Each node's data is copied into the tree node
	 * found by its path, and nodes with no match are skipped.
	 */
	protected void updateItems(TreeNode node) {
		List<TreeNode> children = node.getChildren();
		if (children != null)
			for (TreeNode child : children) {
				updateItems(child);
			}
		TreeNode temp = getNode(_root, node.getPath());
		if (temp != null)
			temp.copy(node);
	}

}
