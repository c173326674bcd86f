/*
 * Turns parsed search answers into a tree of refinement nodes. setData branches on its argument.
 * An XMLAnswer yields one child per category group, labelled by the key before any ':' with the
 * rest kept as a field attribute, and its excluded categories are then hung under the matching
 * group. A List yields one child per Category. A Category sets state, label, icons and count and
 * then recurses into its subcategories. getPath turns a node's path into a colon-separated path,
 * with yyyy/mm date segments rewritten as Monthmm.
 */
package com.melralix.ui.domain.xml;

import com.melralix.ui.domain.Category;
import com.melralix.ui.domain.LabelItem;
import com.melralix.ui.domain.xml.solr.SolrCategory;
import com.melralix.ui.faces.ui.model.tree.TreeNode;
import com.melralix.ui.faces.ui.model.tree.TreeNodeBase;
import com.melralix.ui.util.Info;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class XmlTreeNode extends TreeNodeBase {
	/**
	 * Extracts the month from a date path of the form:
	 * Top/date/lastmodified/yyyy/mm
   * Top/Attributes/Date/yyyy/mm
	 *
	 * @param fullPath
	 * @param validate if not null, the month must match this value
	 * @return month string with format Month+mm
	 */
	protected static String getMonth(String fullPath, String validate) {
		if(StringUtils.isNotEmpty(fullPath)) {
      boolean old = fullPath.indexOf("Top/Attributes/Date") == 0;
      // Paths matching neither prefix, and empty or null paths, give null.
      if (old||(fullPath.indexOf("Top/date/lastmodified") == 0))
        return getMonth(old ? "Top/Attributes/Date" : "Top/date/lastmodified", 
                        fullPath, validate);
			return null;
		}
		return null;
	}

	protected static String getMonth(String prefix, String fullPath,
                                   String validate) {
		// The remainder must be exactly /yyyy/mm: eight characters, with the last slash at index
		// 5. For Top/date/lastmodified/2011/06 the remainder is /2011/06 and the result is
		// Month06. A trailing file name or a one-digit month fails the length test.
		String date = fullPath.substring(prefix.length());
		if(date.length()==8) {
			int index = date.lastIndexOf("/");
			if(index==5) {
        String temp = "Month" + date.substring(6);
        if (null == validate)
          return temp;
        // The month is accepted only when its digits equal validate exactly, so validate 06
        // accepts Month06 and 6 does not.
        if (temp.equals("Month" + validate))
          return temp;
			}
		}
		return null;
	}

	/**
  * Replaces the MM portion of a yyyy/MM date path with
  *      Month01 .. Month12
  * @param fullPath
  * @return the path with the month in the format Month+mm
  */
  protected static String updateMonth(String fullPath) {
    if(StringUtils.isNotEmpty(fullPath)) {
      boolean old = fullPath.indexOf("Top/Attributes/Date") == 0;      
      if (old||(fullPath.indexOf("Top/date/lastmodified") == 0))
        return updateMonth(old ? "Top/Attributes/Date" : "Top/date/lastmodified", 
                           fullPath);
      return fullPath;
    }
    return fullPath;
  }

  /**
   * Rewrites the second segment after the prefix, whatever it holds. prefix/2011/06 and
   * prefix/2011/06/ both become prefix/2011/Month06, and prefix/2011/06/foo.html becomes
   * prefix/2011/Month06/foo.html. prefix/2011 and prefix/2011/ come back unchanged. The +1 skips
   * the slash after the prefix, so fullPath must be longer than prefix.
   */
  protected static String updateMonth(String prefix, String fullPath) {
    // strip the prefix, e.g. Top/Attributes/Date/2011/06/foo.html 
    // becomes 2011/06/foo.html
    String temp = fullPath.substring(prefix.length()+1); 
    int tokenEnd = temp.indexOf("/");
    if (tokenEnd == -1 || tokenEnd == temp.length() - 1) {
      return fullPath;
    }
    String year = temp.substring(0, tokenEnd);
    temp = temp.substring(tokenEnd + 1);
    tokenEnd = temp.indexOf("/");
    if (tokenEnd == -1) {
      return prefix + "/" + year + "/" + "Month" + temp;
    }
    String month = temp.substring(0, tokenEnd);
    if (tokenEnd == temp.length()-1) {
      return prefix + "/" + year + "/" + "Month" + month;     
    }
    return prefix + "/" + year + "/" + "Month" + month + temp.substring(tokenEnd);
  }
	
  /**
   * Path returned by getFullPath when the data is not a Category; it is set only by copy.
   */
  private String _fullPath = "";
  private String _icon2 = null;
  private String _label2 = null;
  private int _count = 0;
  /**
   * Attributes read by getAttribute when the data is not a Category; created lazily by
   * addAttribute and dropped by clear.
   */
  private Map<String, String> _attrs = null;
  
	public XmlTreeNode() {
		super();
	}
	
	public XmlTreeNode(TreeNode in) {
		copy(in);
	}

  /*
   * @inherited
   */
  public void clear() {
    super.clear();
    if(_attrs != null) {
      _attrs.clear();
      _attrs = null;
    }
  }
  
  /*
   * @inherited
   */
  public String getId() {
    // A Category with state 0, or any SolrCategory, is identified by its id attribute; other
    // states use zapId.
    Object obj = this.getData();
    if (obj != null && (obj instanceof Category)) {
      if ((getState() == 0) || (obj instanceof SolrCategory))
        return ((Category)obj).getAttribute("id");
      else
        return ((Category)obj).getAttribute("zapId");
    } 
    return super.getId();
  }
  
  /*
   * @inherited
   */
  public TreeNode clone() {
    // copy is run again on the clone, so the path, id, state and attributes are taken from this
    // node.
    XmlTreeNode retn = (XmlTreeNode)super.clone();
    retn.copy(this);

		return retn;
  }
  
	/** 
	 * @inherited
	 */
	public void copy(Object obj) {
		// Arguments that are not a TreeNodeBase are ignored. An XmlTreeNode source has its
		// resolved path captured as a plain string, and its id falls back to the id parameter when
		// empty.
		if(obj instanceof TreeNodeBase) {
			super.copy((TreeNodeBase)obj);
			if(obj instanceof XmlTreeNode) {
				XmlTreeNode retn = (XmlTreeNode)obj;
				_fullPath = retn.getFullPath("/", false);
        String id = retn.getId();
        this.setId(StringUtils.isNotEmpty(id) ? id : retn.getParam("id"));
        this.setState(retn.getState());

        // copy the attributes of any Category data in the node
        Object data = retn.getData();
        // Category attributes are copied into _attrs so that getAttribute can answer from them
        // when this node's data is not a Category.
        if (data != null && (data instanceof Category)) {
          Category cat = (Category)data;
          Set<Map.Entry<String, String>> attrs = cat.getAttributes().entrySet();
          Iterator<Map.Entry<String, String>> iter = attrs.iterator();
          while (iter.hasNext()) {
            Map.Entry<String, String> pairs = iter.next();
            String key = pairs.getKey();
            String val = pairs.getValue();
            this.addAttribute(key, val);
          }
        }
			}
		}
	}
	
	public String getIcon2() {
		return _icon2;
	}
	
	public void setIcon2(String icon2) {
		_icon2 = icon2;
	}
	
	public String getLabel2() {
		// label2 is stored raw and passed through Info.getDisplayString on every read; null stays
		// null.
		return (_label2 != null) ? Info.getDisplayString(_label2) : null;
	}
	
	public void setLabel2(String label2) {
		_label2 = label2;
	}
	
	public int getCount() {
		return _count;
	}
	
	public void setCount(int count) {
		_count = count;
	}
  
  /**
   * The select parameter serves as the URL, and its presence is what makes a node linked.
   */
  public String getUrl() {
    return this.getParam("select");
  }

  public boolean isLinked() {
    return (getParam("select") != null);
  }
  
	public void setData(Object data) {
		// The base data is stored first; each branch below then returns, so only one of them
		// applies.
		super.setData(data);
		if(data instanceof XMLAnswer) {
			XMLAnswer ans = (XMLAnswer)data;
			Map<String, List<Category>> cat_list = ans.getCategories();
			Set<Map.Entry<String, List<Category>>> set = cat_list.entrySet();
			if(set==null) return;
			Iterator<Map.Entry<String, List<Category>>> it = set.iterator();
			int idx = 0;
			while(it.hasNext()) {
				Map.Entry<String, List<Category>> lst = it.next();
				List<Category> cats = lst.getValue();
				// A key such as a:b becomes label a with field attribute b, which getPath later
				// uses as the root of the path.
				XmlTreeNode elm = new XmlTreeNode();
				addChild(elm);
				elm.setIcon2(null);
				elm.setLabel2("");
				String key = lst.getKey();
				String mapField = null;
				int index = key.indexOf(":");
				if(index!=-1) {
					mapField = key.substring(index+1);
					key = key.substring(0, index);
				}
				elm.setLabel(key);
				if(mapField!=null) 
					elm.addAttribute("field", mapField);
				elm.setParent(this);
				// The child's data is the group's List, so its own setData builds one grandchild
				// per category.
				elm.setData(cats);
				Category cat = ans.getRoot(key);
				if(cat!=null) {
					String root = cat.getAttribute("root");
					if(StringUtils.isNotEmpty(root))
						elm.setParam("root", root);
				}
			}
			// Excluded categories go under the group child whose label equals the map key; keys
			// with no such child are skipped.
			cat_list = ans.getExcludedCategories();
			if(cat_list!=null) {
				set = cat_list.entrySet();
				it = set.iterator();
				while(it.hasNext()) {
					Map.Entry<String, List<Category>> lst = it.next();
					List<Category> cats = lst.getValue();
					XmlTreeNode node = (XmlTreeNode)getChildFromLabel(lst.getKey());
					if(node!=null) {
						node.attachNodes(cats);
					}
				}
			}
      return;
		}
		if(data instanceof List) {
			List<Category> cats = (List)data;
			Iterator<Category> it = cats.iterator();
			while(it.hasNext()) {
				Category cat = it.next();
				XmlTreeNode elm = new XmlTreeNode();
				addChild(elm);
				elm.setParent(this);
				elm.setData(cat);
			}
      return;
		}
		if(data instanceof Category) {
			Category cat = (Category)data;
			String state = cat.getAttribute("state");
			// A missing or empty state counts as 0; a non-numeric state throws
			// NumberFormatException.
			setState(StringUtils.isNotEmpty(state)?Integer.parseInt(state):0);
      String fullPath = cat.getAttribute("fullPath");
			String month = null;
			String title = cat.getAttribute("title");
			if(title==null) 
				title = cat.getAttribute("name");
			// With a field attribute the month is read right after that prefix, otherwise after
			// one of the two fixed date prefixes. The title must equal the month digits for the
			// month label to be used.
			if(fullPath!=null) {
        String prefix = cat.getAttribute("field");
        month = StringUtils.isNotEmpty(prefix) ? 
                getMonth(prefix, fullPath, cat.getAttribute("title"))
                                               : getMonth(fullPath, cat.getAttribute("title"));
      }
			// Otherwise the title, or the name when there is no title, becomes the label, with
			// each # turned into /.
			setLabel((month != null) ? month : title.replace("#", "/"));

			// State 0 offers an exclude action and shows the category count; any other state
			// offers removing the refinement and leaves the count unchanged.
			if(getState() == 0) {
				setIcon2(Info.getDisplayString("IconMinus"));
				setLabel2("Exclude");
        setCount(cat.getCount());
			} else {
				setIcon2(Info.getDisplayString("IconPlus"));
				setLabel2("RemoveRefinement");
			}
			Map<String, Category> cats = cat.getCategories();
			if(cats!=null) {
				Set<Map.Entry<String, Category>> set = cats.entrySet();
				if(set!=null) {
					Iterator<Map.Entry<String, Category>> it = set.iterator();
					while(it.hasNext()) {
						Category subcat = it.next().getValue();
						XmlTreeNode sub_elm = new XmlTreeNode();
						addChild(sub_elm);
						sub_elm.setParent(this);
						sub_elm.setData(subcat);
					}
				}
			}
		}
	}
	
	/**
	 * Each category is placed under the node that this node's getChild returns for its parent
	 * path. Categories with a null or unmatched parent path are dropped. Nodes added earlier in
	 * the loop already exist for later lookups.
	 */
	public void attachNodes(List<Category> cats) {
		Iterator<Category> it = cats.iterator();
		while(it.hasNext()) {
			Category cat = it.next();
			String parentPath = cat.getParentPath('/', false);
			if(parentPath!=null) {
				TreeNode node = this.getChild(parentPath);
				if(node!=null) {
					XmlTreeNode elm = new XmlTreeNode();
					node.addChild(elm);
					elm.setParent(node);
					elm.setData(cat);
				}
			}
		}
	}
	
	/**
	 * Joins label, icon and id with |, leaving out null parts, e.g. Label|icon|id.
	 */
	public String toString() {
		String ret = "";
		if(getLabel()!=null)
			ret += getLabel();
		if(getIcon() != null)
			ret += ("|" + getIcon());
		String id = getId();
		if(id != null)
			ret += ("|" + id);
		return ret;
	}

	/**
	 * Category data answers with its title attribute even when the label was replaced by a month.
	 */
	public String getTitle() {
		Object obj = getData();
		if(obj != null && (obj instanceof Category)) 
			return ((Category)obj).getAttribute("title");
		else
			return getLabel();
	}
	
	public String getFullPath() {
		return getFullPath("/", true);
	}

	/**
	 * With field Top/date/lastmodified and full path Top/date/lastmodified/2011/06, updateMonth
	 * gives Top/date/lastmodified/2011/Month06, and the result is
	 * Top:date:lastmodified:2011:Month06. Without a field, the root node's label is searched for
	 * case-insensitively and everything before its first match is dropped. If the root is absent,
	 * the whole path is converted.
	 */
	public String getPath() {
		String fullPath = getFullPath("/", false);
		if(StringUtils.isEmpty(fullPath)) 
			return super.getPath();
		String prefix = getAttribute("field");
		String rootPath = StringUtils.isNotEmpty(prefix) ? prefix : getRoot().getLabel();

    // map date paths from YYYY/MM to YYYY/Month##
    fullPath = StringUtils.isNotEmpty(prefix) ? updateMonth(prefix, fullPath) :
               updateMonth(fullPath);
    
		int idx = fullPath.toLowerCase().indexOf(rootPath.toLowerCase());
		if(idx!=-1) 
			return fullPath.substring(idx).replace("/", ":");
		return fullPath.replace("/", ":");
	}
	
	protected LabelItem createInstance() {
		return new XmlTreeNode();
	}

	protected String getAttribute(String attr) {
		Object obj = this.getData();
		if(obj != null && (obj instanceof Category)) 
			return ((Category)obj).getAttribute(attr);
    return _attrs != null ? _attrs.get(attr) : null;
	}

	/**
	 * An explicit fullPath attribute wins. Otherwise the path attribute is appended to the
	 * parent's getFullPath(), building the path recursively: parent Top/Source/ plus news gives
	 * Top/Source/news. added appends the delimiter when it is missing. Other data returns
	 * _fullPath, ignoring both arguments.
	 */
	protected String getFullPath(String delimiter, boolean added) {
		Object obj = getData();
		if(obj != null && (obj instanceof Category)) {
			Category cat = (Category)obj;
			String fullPath = cat.getAttribute("fullPath");
			if(StringUtils.isEmpty(fullPath)) {
				String path = cat.getAttribute("path");
				if(StringUtils.isEmpty(path))
					return "";
				if(added && !path.endsWith(delimiter))
					path += delimiter;
				TreeNode parent = getParent();
				return (parent!=null?parent.getFullPath():"") + path;
			} else {
				if(added && !fullPath.endsWith(delimiter))
					fullPath += delimiter;
				return fullPath;
			}
		} else {
			return _fullPath;
		}
	}
  
  private void addAttribute(String key, String val) {
    if (_attrs == null)
      _attrs = new HashMap<String, String>();
    _attrs.put(key, val);
  }

}
