/*
 * Turns one Category tree into either a flat, depth-first list of path items or an HTML block of
 * links. GetCategories walks the tree into PathItem objects that carry an id, a title and an
 * optional fullPath. GetInfo and GetSummaryRefine concatenate escaped anchors whose href appends
 * an r parameter holding each category id. Both skip the children of a category whose title
 * contains "security" and apply a type filter. The root label and the request context path are
 * shared state used across calls.
 */
package com.melralix.ui.view.exa;

import com.melralix.ui.domain.Category;
import com.melralix.ui.domain.PathItem;
import com.melralix.ui.domain.PathItemBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class ExaCategoryView implements Serializable {
	
	/**
	 * Folder icon path; GetInfo prefixes it with the request context path.
	 */
	private static final String PATH = "/images/folder.gif";
	private String _ver;
	private String _rootLabel;
	private Category _cat;
	private String _contextPath = null;
	
	public ExaCategoryView(Category cat) {
		_cat = cat;
		// This is captured at construction, so a FacesContext must be current when the view is
		// built.
		_contextPath = FacesContext.getCurrentInstance().getExternalContext().getRequestContextPath();
	}
	/**
	 * @return the _ver
	 */
	public String getVersion() {
		return _ver;
	}
	/**
	 * @param ver the _ver to set
	 */
	public void setVersion(String ver) {
		this._ver = ver;
	}
	public void setRootLabel(String val) {
		// Set this before calling GetCategories: if it is unset, the title never matches it, and a
		// root item with a null label is prepended.
		this._rootLabel = val;
	}
	
	public List<PathItem> GetCategories(String type){
		return GetCategories(null, type);
	}
	public List<PathItem> GetCategories(List<PathItem> content, String type){
		String label = _cat.getAttribute("title");
		Map<String,Category> cats = _cat.getCategories();
		// Unless this category is itself the root, a fresh list starts with the root label item
		// followed by this category's item. For example, root label "Home" and title "News" give
		// [Home, News, ...].
		if (!label.equals(_rootLabel)) {
			if (content == null){
				content = new ArrayList<PathItem>();
				PathItem item = new PathItemBase();
				item.setLabel(_rootLabel);
				content.add(item);
			}
			//TODO: Add handling for non-accessible attributes
			PathItem item = new PathItemBase();
			item.setLabel(label);
			item.setId(_cat.getAttribute("id"));
			//path-2-cat
			String fullPath = _cat.getAttribute("fullPath");
			if(StringUtils.isNotEmpty(fullPath)) item.setParam("fullPath", fullPath);	
			content.add(item);
		}
		if(cats != null){
			Iterator<Map.Entry<String,Category>> it = cats.entrySet().iterator();
			while (it.hasNext()) {
				Category subcat = it.next().getValue();
				//dont display subcategories of Security
				String title = label.toLowerCase();
				// The filter tests this category's lowercased title, not the child's, so all
				// children pass or fail together. Type must be "all" or a lowercase title to
				// match.
				if((title.indexOf(("Security").toLowerCase()) == -1) && (type.equals("all") || title.equals(type))) {
					// Content is still null here only when this category is the root, so its own
					// label heads the list.
					if(content == null) {
						content = new ArrayList<PathItem>();
						PathItem item = new PathItemBase();
						item.setLabel(label);
						content.add(item);
					}
					PathItem item = new PathItemBase();
					item.setId(subcat.getAttribute("id"));
					item.setLabel(subcat.getAttribute("title"));
					//path-2-cat
					String fullPath = subcat.getAttribute("fullPath");
					if(StringUtils.isNotEmpty(fullPath)) item.setParam("fullPath", fullPath);	
					content.add(item);
					// Descendants are appended depth-first with no security or type filter.
					GetCategories(content, subcat);
				}
			}
		}
		// Returns null when this category is the root and no child passes the filter.
		return content;
	}
	
	public void GetCategories(List<PathItem> lst, Category cat){
		Map<String,Category> cats = cat.getCategories();
		if(cats != null){
			Iterator<Map.Entry<String,Category>> it = cats.entrySet().iterator();
			while (it.hasNext()) {
				Category subcat = it.next().getValue();
				PathItem item = new PathItemBase();
				item.setId(subcat.getAttribute("id"));
				item.setLabel(subcat.getAttribute("title"));
				//path-2-cat
				String fullPath = subcat.getAttribute("fullPath");
				if(StringUtils.isNotEmpty(fullPath)) item.setParam("fullPath", fullPath);	
				lst.add(item);
				GetCategories(lst, subcat);
			}
		}
	}

	public String GetInfo(String param, boolean parameterized, String type){
		String summary = "";
			Map<String,Category> cats = _cat.getCategories();
			if(cats != null){
				Iterator<Map.Entry<String,Category>> it = cats.entrySet().iterator();
				while (it.hasNext()) {
					Category subcat = it.next().getValue();
					//dont display subcategories of Security and those do not match filter criteria
					String title = _cat.getAttribute("title").toLowerCase();
					if((title.indexOf(("Security").toLowerCase()) == -1) && (type.equals("all") || title.equals(type))) {
						if (type.equals("all")){
							// In "all" mode, the folder icon and the parent title are repeated
							// before every child link.
							summary += "<img src=\""+StringEscapeUtils.escapeHtml(_contextPath+PATH)+"\" align=\"absmiddle\"><b>" +StringEscapeUtils.escapeHtml(_cat.getAttribute("title")) + " :</b>&nbsp;";
						}
						summary += "<a style='cursor:pointer' ";
						// With param "/search.jsf", parameterized false and id 42, the href is
						// "/search.jsf?r=42"; parameterized true appends "&r=42" instead.
						summary += "href=\"" +StringEscapeUtils.escapeHtml(param + (parameterized ? "&" : "?" ) + "r=" + subcat.getAttribute("id")) + "\">" + StringEscapeUtils.escapeHtml(subcat.getAttribute("title")) + "</a>";
						// Descendants go on separate lines when filtering by type; otherwise they
						// are joined to this line with " : ".
						summary += GetSummaryRefine(subcat,param,parameterized,!type.equals("all")); 
						summary += "<br/>";
					}
				}
			}
		// Returns an empty string when there are no children or none pass the filter.
		return summary;	
	}

	/**
	 * Emits one escaped link per descendant in depth-first order, each preceded by a line break
	 * when lf is true or by " : " otherwise. A leaf category yields an empty string.
	 */
	public String GetSummaryRefine(Category cat, String param, boolean parameterized, boolean lf){
		//TODO: Add handling for non-accessible attributes
		String refine = "";
			Map<String,Category> cats = cat.getCategories();
			if(cats != null){
				Iterator<Map.Entry<String,Category>> it = cats.entrySet().iterator();
				while (it.hasNext()) {
					Category subcat = it.next().getValue();
					if(lf) refine += "<br/>";
					else refine += " : ";
					refine += "<a style='cursor:pointer' ";
					refine += "href=\"" +StringEscapeUtils.escapeHtml(param + (parameterized ? "&" : "?" ) 
						+ "r=" + subcat.getAttribute("id")) + "\">" + StringEscapeUtils.escapeHtml(subcat.getAttribute("title")) + "</a>";
					refine += GetSummaryRefine(subcat,param,parameterized,lf);
				}
			}
		return refine;
	}
	public String GetSources(String string, boolean parameterized) {
		// Always returns null; both arguments are ignored.
		return null;
	}
}
