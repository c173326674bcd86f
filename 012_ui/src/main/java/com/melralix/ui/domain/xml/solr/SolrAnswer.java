/*
 * Turns a Solr XML response into hits, facet category trees, the active filter context and
 * highlight summaries, all kept in the XMLAnswer base state. generateContent fills _hits from the
 * doc elements, and createCategories builds one sorted category list per configured facet into
 * _groups. updateContext parses the fq parameters echoed in responseHeader/params into
 * _facetContexts. addDate and addCategory read that map to give each category a state, so
 * updateContext must run before createCategories for states to show. getContext turns the same map
 * back into fq query text, and getSummaries adds highlighting snippets to hits found by their id.
 */
package com.melralix.ui.domain.xml.solr;

import com.melralix.ui.domain.Category;
import com.melralix.ui.domain.CategoryBase;
import com.melralix.ui.domain.CategoryConfig;
import com.melralix.ui.domain.xml.XMLAnswer;
import com.melralix.ui.domain.xml.XMLHit;
import com.melralix.ui.util.PathHelper;
import com.melralix.ui.util.solr.SolrUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

public class SolrAnswer extends XMLAnswer {
	/**
	 * XPath, relative to the result element, of the per-document elements turned into hits.
	 */
	public static final String HIT = "doc";

	/**
	 * Maps a facet field name to the filter values active for it; a value starting with "!" is an
	 * excluded filter. Null until addFacet sees the first fielded filter.
	 */
	private Map<String, List<String>> _facetContexts = null;
	
	/**
	 * Builds one SolrCategory per facet list under facet_fields or facet_dates, without their
	 * values. Returns null, not an empty list, when no facet list is found.
	 */
	public static List<Category> getRootCategories(Element xmlelm, boolean looped) throws JDOMException {
		XPath xpath = XPath.newInstance("lst/lst");
		List<Element> elems = xpath.selectNodes(xmlelm);
		List<Category> categories = null;
		
		if (elems != null) {
			Iterator<Element> it = elems.iterator();
			
			for (Element ag; it.hasNext();) {
        ag = it.next();

        // Only the facet_fields and facet_dates groups hold per-field facet lists; other lst
        // groups are ignored.
        if (ag.getAttributeValue("name").equals("facet_fields") || ag.getAttributeValue("name").equals("facet_dates")) {
          xpath = XPath.newInstance("lst");
          List<Element> cats = xpath.selectNodes(ag);

          if (cats != null && cats.size() > 0) {
            for (Element tmp : cats) {
              CategoryBase cat = new SolrCategory();
              cat.updateAttributes(tmp.getAttributes());

              if (categories == null) categories = new ArrayList<Category>();
              categories.add((Category) cat);

              // check to see if children are numeric
              if (looped) {
                // A category starts as numeric and is cleared by the first value whose name is
                // non-empty and not all digits, so a list of value names like 10, 20 and 30 stays
                // numeric.
                cat.setNumeric(true);
                xpath = XPath.newInstance("int");
                List<Element> subcats = xpath.selectNodes(tmp);
                String name;
                Iterator<Element> subcats_it = subcats.iterator();
                while (subcats_it.hasNext()) {
                  name = subcats_it.next().getAttributeValue("name");
                  if (!StringUtils.isEmpty(name) && !StringUtils.isNumeric(name)) {
                    cat.setNumeric(false);
                    break;
                  }
                }
              }
            }
          }
        }
      }
		}
		
		return categories;
	}
  
	/**
	 * Wraps each doc element as a SolrHit; the result is null rather than empty when the response
	 * has no documents.
	 */
	public static List<XMLHit> getHits(Element elm, String ver, boolean categorized) throws JDOMException {
	  XPath xpath = XPath.newInstance(HIT);
    List<Element> elems = xpath.selectNodes(elm);
    List<XMLHit> hits = null;
    XMLHit hit;
    
    if (elems != null) {
      Iterator<Element> it = elems.iterator();  
      while (it.hasNext()) {
        if (hits == null) hits = new ArrayList<XMLHit>();
        
        hit = new SolrHit(it.next(), ver, categorized);
        // The id is the hit's 0-based position in the response, taken from the list size before
        // the add.
        hit.setId(hits.size());
        hits.add(hit);
      }
    }
    
    xpath = null;
    elems = null;
    return hits;
	}
	
	public SolrAnswer(Element elm, String ver) {
    super(elm, ver);
  }

  /**
   * Linear search returning the first entry whose key equals name: the map field for a
   * CategoryConfig, the string form for anything else. Null list or empty name gives null.
   */
  protected Category getCategory(List lst, String name) {
	  if (lst == null || StringUtils.isEmpty(name)) return null;
	  
	  String temp;
	  for (Object obj : lst) {
	    temp = obj instanceof CategoryConfig ? ((CategoryConfig) obj).getMapField() : obj.toString();
	    
	    if (!StringUtils.isEmpty(temp) && temp.equals(name)) {
	      return (Category) obj;
	    }
	  }
	  
	  return null;
	}
	
	/**
	 * Adds count to every category found along path, starting from the root list and descending
	 * through children. Segments that are not found are skipped, and the walk keeps the last match
	 * as parent. Used for backslash paths, whose nodes are created with count 0, so that every
	 * level on the path ends up with the leaf's count.
	 */
	private void updateCategories(List lst, String path, String separator, int count) {
	  String[] nodes = StringUtils.split(path, separator);
    if (nodes == null || nodes.length == 0) return;

    Category parent = null;

    for (int idx = 0; idx < nodes.length; idx++) {
        String node = nodes[idx];

        Category cat = parent == null ? getCategory(lst, node) : parent.getCategory(node);
        if (cat != null) {
            // The count attribute must already hold an integer; addAttributes always sets it when
            // a node is created.
            int curCount = Integer.parseInt(cat.getAttribute("count"));
            cat.addAttribute("count", String.valueOf(curCount + count));
            parent = cat;
        }
    }
	}
	
	@Override
	public int getNumHits() {
		assert(_elm != null);
		// Total matches as reported in numFound, not the number of doc elements returned in this
		// page.
		return Integer.parseInt(_elm.getAttributeValue("numFound"));
	}
	
	@Override
	public int getNumMatches() {
		return getNumHits();
	}
	
	@Override
	public void generateContent() throws JDOMException {
		// Passes true as the categorized flag to every SolrHit.
		_hits = getHits(_elm, _ver, true);
	}
	
	@Override
	public void createCategories(Object... params) throws JDOMException {
	  // params[0] holds the configured categories (Category[]) and params[1] the response element
	  // holding facet_counts. If params[0] is not a Category array, catRefines stays null and no
	  // facet is used.
	  List<Category> catRefines = null;
	  if (params[0] != null && (params[0] instanceof Category[])) 
	    catRefines = Arrays.asList((Category[]) params[0]);

	  // only facets that match a configured category are used
	  Category catRefine;
	  Element parent = (Element) params[1];
	  
	  XPath xpath = XPath.newInstance("lst/lst");
    List<Element> elems = xpath.selectNodes(parent);
    
    if (elems != null) {
      Iterator<Element> it = elems.iterator();
      
      for (Element ag; it.hasNext();) {
        ag = it.next();
  
        String name = ag.getAttributeValue("name");
        if (name.equals("facet_fields") || name.equals("facet_dates")) {
          xpath = XPath.newInstance("lst");
          List<Element> cats = xpath.selectNodes(ag);
  
          if (cats != null && cats.size() > 0) {
            for (Element tmp : cats) {
              String groupId = tmp.getAttributeValue("name");
              catRefine = getCategory(catRefines, groupId);
              // The facet list's name is matched against each configured category's map field.
              if (catRefine == null) continue;
              
              String catName = catRefine.getName();
              xpath = XPath.newInstance("int");
              List<Element> subcats = xpath.selectNodes(tmp);
              List<Category> list = null;
  
              for (Element cat_elm : subcats) {
                if (list == null) list = new ArrayList<Category>();
                
                // Date facets are split into year, month and day levels, with the gap choosing the
                // depth; other facets are split as paths.
                if (((CategoryConfig) catRefine).getType().equals("date")) {
                  int period = getPeriod(tmp);
                  addDate(list, cat_elm, period);
                } else {
                  try { 
                    addCategory(list, (CategoryConfig) catRefine, cat_elm);
                  } catch (UnsupportedEncodingException ex) {}
                }
              }
              
              if (list != null && !list.isEmpty()) {
                Collections.sort(list);
                // The key is the configured category name alone when it equals the facet field,
                // else "name:field".
                _groups.put(groupId.equals(catName) ? catName : catName + ":" + groupId, list);
              }
            }
          }
        }
      }
    }
	}
	
	/**
	 * Adds one date facet value to the year/month/day tree in lst, adding to existing nodes and
	 * creating missing ones. The value name must start with yyyy-MM-dd. The parent element's name
	 * is the facet field. State at each level comes from matching the filters for that field
	 * against "yyyy", "yyyy-MM" or "yyyy-MM-dd", which is the form processRefine gives date
	 * filters.
	 */
	protected void addDate(List<Category> lst, Element elm, int period) throws JDOMException {
	  String val = elm.getValue();
	  // A zero or missing count adds nothing, so no empty date nodes are created.
	  if (StringUtils.isEmpty(val) || val.trim().equals("0")) return;
	  
	  int count;
	  
	  String dt = elm.getAttributeValue("name");
	  String catName = elm.getParentElement().getAttributeValue("name");
	  List<String> filters = null;
	  if (_facetContexts != null) filters = _facetContexts.get(catName);
	  
	  count = 0;
    if (StringUtils.isNotEmpty(val) && StringUtils.isNumeric(val)) count = Integer.parseInt(val);
    
    int state;
	  
	  String context = dt.substring(0, 4);
    state = 0;
    if (filters != null) state = getState(filters, context);
    Category yr = updateCategories(lst, catName, context, count, state);
    // Stops at the year when it is excluded or when the gap is yearly (period 1).
    if (state == 2 || period == 1) return;
    
    String month = dt.substring(5, 7);
    context = context + "-" + month;
    // Child ids extend the parent id, for example date:field:2010 becomes date:field:2010-03 and
    // then date:field:2010-03-15.
    String tmp = yr.getAttribute("id") + "-" + month;
    Category mt = yr.getCategory(month);
    StringBuilder sb = new StringBuilder();
    sb.append(catName).append("/").append(yr).append("/").append(month);
    
    if (mt != null) {
      mt.addAttribute("count", String.valueOf(Integer.parseInt(mt.getAttribute("count")) + count));
    } else {
      mt = new SolrCategory();
      
      // A month node that already exists keeps its count-only update and does not recompute state.
      if (filters != null) state = getState(filters, context);
      addAttributes(mt, catName, tmp, month, sb.toString(), count, state);
      ((SolrCategory) mt).setStated(state != 0);
      yr.addCategory(month, mt);
      if (state == 2) return;
    }
      
    // A monthly gap (period 2) stops at months; period 5 and -1 go on to days.
    if (period == 2) return;
    
    Category d;
    String day = dt.substring(8, 10);
    d = mt.getCategory(day);
    
    if (d != null) {
      d.addAttribute("count", String.valueOf(Integer.parseInt(d.getAttribute("count")) + count));
    } else {
      d = new SolrCategory();

      context = context + "-" + day;
      tmp += "-" + day;
      if (filters != null) state = getState(filters, context);
      addAttributes(d, catName, tmp, day, sb.append("/").append(day).toString(), count, state);
      ((SolrCategory) d).setStated(state != 0);
      mt.addCategory(day, d);
    }
	}
	
	protected void addCategory(List<Category> list, CategoryConfig catConfig, Element elm) throws JDOMException, 
	  UnsupportedEncodingException {
	  // Splits a facet value into path segments and merges them into the category tree in list,
	  // which must be non-null. A leading protocol found by PathHelper is kept only as a prefix of
	  // fullPath. Each node's id is the map field followed by its quoted path, and its state comes
	  // from the filters for that field.
	  String val = elm.getValue();
	  if (StringUtils.isEmpty(val) || val.trim().equals("0")) return;
		
	  String name = elm.getAttributeValue("name");
		
    if (StringUtils.isEmpty(name)) return;
    
    String catName = catConfig.getMapField();
    List<String> filters = null;
    if (_facetContexts != null) filters = _facetContexts.get(catName);
    
    int count = 0;
    if (StringUtils.isNotEmpty(val) && StringUtils.isNumeric(val)) count = Integer.parseInt(val);
    
    int state = 0;
    
    String tmp = catName + ":";
    String protocol = PathHelper.getProtocol(name);
    int index = StringUtils.isNotEmpty(protocol) ? name.indexOf(protocol) : -1;
    int startPathIndex = index != -1 ? (index + protocol.length()) : 0;
    
    StringBuilder sb = new StringBuilder();
    // The protocol is kept out of the split only when the name starts with it.
    if (index == 0) {
      sb.append(name.substring(0, startPathIndex));
      name = name.substring(startPathIndex);
    }

    if (StringUtils.isEmpty(name)) return;
    
    String[] tokens;
    String token, path;
    Category cat = null;
    boolean startedSlash;
    int len = name.length();
    String suffix = "";
    // A name holding any backslash is split on backslashes, otherwise on slashes.
    char separator = name.indexOf("\\") == -1 ? '/' : '\\'; // windows or *nix - assume *nix by default
    String strSeparator = String.valueOf(separator);
    

    // check for final slashes - *nix or windows
    if (name.charAt(len - 1) == separator) {
      // A trailing separator is removed before splitting and kept as suffix, so that it goes back
      // onto the leaf's id and filter lookup only.
      name = name.substring(0, len - 1);
      suffix = strSeparator;
    }

    // if we have a path with a machine name then add the slashes we cut off
    if (name.startsWith(strSeparator + strSeparator)) sb.append(strSeparator);

    // split drops empty tokens, so a leading separator is put back through startedSlash, and a
    // double one also through the separator added to sb. For example, two backslashes then server,
    // then share, give the paths \\server and \\server\share.
    startedSlash = name.startsWith(strSeparator);
    tokens = StringUtils.split(name, strSeparator);
    
    Category parent = null;

    len = tokens.length;
    for (int idx=0; idx<len; idx++) {
      token = tokens[idx];

      if (startedSlash || sb.length() > 0) sb.append(strSeparator);
      sb.append(token);
      path = sb.toString();

      // look up the token among the existing categories
      cat = idx == 0 ? getCategory(list, token) : parent.getCategory(token);

      // An existing node is only descended into; its count is not raised here for slash paths.
      if (cat != null) {
          parent = cat;
      } else {
          cat = new SolrCategory();

          if (filters != null) {
              state = getState(filters, path + (idx == (len - 1) ? suffix : ""));
          }

          // For example, field f and the name /usr/local/ give the ids f:"/usr" and
          // f:"/usr/local/", with the fullPaths /usr and /usr/local.
          addAttributes(cat, null, tmp + "\"" + path + (idx == (len - 1) ? suffix : "") + "\"", token, path, 
                  // windows paths get their counts from updateCategories below
                  (separator == '\\' ? 0 : count),
                  state);

          cat.setStated(state != 0);

          if (idx == 0) {
              list.add(cat);
              parent = cat;
          } else {
              parent.addCategory(token, cat);
              parent = cat;
          }
      }

      // if Windows path, we need to update every parent
      if (separator == '\\' && idx == len - 1) {
          // The leaf's full path is walked again so that the count is added to each level, the new
          // leaf included.
          updateCategories(list, path, strSeparator, count);
      }
    }
	}
	
	@Override
	public String getContext() {
		// Each filter value becomes "&fq=[!]field:%22value%22", %22 being a URL-encoded quote; the
		// field order follows HashMap iteration. For example, type with !pdf gives
		// &fq=!type:%22pdf%22.
		if (_facetContexts == null) return "";
		StringBuilder sb = new StringBuilder();
		
		Set<String> keys = _facetContexts.keySet();
		List<String> vals;
		
		for (String key : keys) {
			vals = _facetContexts.get(key);
			for (String val : vals) {
				boolean excluded = val.startsWith("!");
				sb.append("&fq=").append(excluded ? "!" : "").append(key).append(":%22")
						.append(excluded ? val.substring(1) : val).append("%22");
			}
		}
		
		return sb.toString();
	}
	
	public void updateContext(Object param) throws JDOMException {
		if (param == null || !(param instanceof Element)) return;
		// Filters from an earlier response are dropped, even when this response has no params
		// block.
		if (_facetContexts != null) _facetContexts.clear();

		Element parent = (Element) param;
		XPath xpath = XPath.newInstance("lst");
		List<Element> elems = xpath.selectNodes(parent);
		
		final String PARAMS = "params";
		final String RESP_HEADER = "responseHeader";
		boolean recurred;	
		String searchKey = RESP_HEADER;
		Element elm;

		// Two-pass scan of the same loop: find the lst named responseHeader, then restart at index
		// 0 over its lst children to find params. The params element is handled once and the
		// method returns.
		for (int idx = 0; idx < elems.size(); idx++) {
			elm = elems.get(idx);
			
			if (elm.getAttributeValue("name").equals(searchKey)) {
				recurred = !searchKey.equals(PARAMS);
				
				if (recurred) {
					xpath = XPath.newInstance("lst");
					elems = xpath.selectNodes(elm);
					
					searchKey = PARAMS;
					// Set to -1 so the loop increment restarts at 0 on the new element list.
					idx = -1;
				} else {
					updateArrParams(elm);
					updateParams(elm);
					return;
				}
			}
		}
	}
	
	/**
	 * params[0] is the response element and params[1] the highlight field name. The loop first
	 * finds the highlighting list (name compared ignoring case), then restarts over its children,
	 * one per document id.
	 */
	public void getSummaries(Object... params) throws JDOMException {
		if (params == null || params.length == 0) return;
		Element parent = (Element) params[0];
		String summaryFields = (String) params[1];
    
		XPath xpath = XPath.newInstance("lst");
		List<Element> elems = xpath.selectNodes(parent);
		
		final String HIGHLIGHT = "highlighting";
  		boolean recurred;	
		String searchKey = HIGHLIGHT;
		Element elm;
		
		for (int idx = 0; idx < elems.size(); idx++) {
			elm = elems.get(idx);
			
			// Once searchKey is the field name, every child of highlighting is handed on, whatever
			// its name.
			if (searchKey.equals(summaryFields)) {
				updateSummary(elm, searchKey);
			} else if (elm.getAttributeValue("name").equalsIgnoreCase(searchKey)) {
				recurred = !searchKey.equals(summaryFields);
				
				if (recurred) {
					xpath = XPath.newInstance("lst");
					elems = xpath.selectNodes(elm);
					
					searchKey = summaryFields;
					idx = -1;
				}
			}
		}
	}
	
	private void updateSummary(Element elm, String searchKey) throws JDOMException {
		String id = elm.getAttributeValue("name");
		if (StringUtils.isEmpty(id)) return;
		
		XPath xpath = XPath.newInstance("arr");
		List<Element> elems = xpath.selectNodes(elm);
		
		Element sub_elm;
		for (int idx = 0; idx < elems.size(); idx++) {
			sub_elm = elems.get(idx);

			// Only arr elements named after the requested highlight field are used.
			if (sub_elm.getAttributeValue("name").equals(searchKey)) {
				addSummary(id, sub_elm);
			}
		}
	}
	
	private void addSummary(String id, Element elm) throws JDOMException {
		// Snippets for an id that matches no hit are dropped.
		XMLHit hit = getHit("id", id);
		if (hit == null) return;
		
		XPath xpath = XPath.newInstance("str");
		List<Element> elems = xpath.selectNodes(elm);
		
		for (int idx = 0; idx < elems.size(); idx++) {
			String val = elems.get(idx).getValue();
			if (StringUtils.isNotEmpty(val)) {
				// Solr's <em> highlight tags are swapped for a span with the text-highlight class;
				// an empty snippet still adds an empty summary entry.
				val = val.replaceAll("<em>", "<span class=\"text-highlight\">");
				val = val.replaceAll("</em>", "</span>");
				hit.addDispMetaContent("summary", val);
			} else {
				hit.addDispMetaContent("summary", "");
			}
		}
	}
	
	/**
	 * Reads the filters when several fq values are echoed as an arr of str elements. After the arr
	 * named fq is found, the loop restarts over its str children, and each one becomes a facet.
	 */
	private void updateArrParams(Element elm) throws JDOMException {
		XPath xpath = XPath.newInstance("arr");
		List<Element> elems = xpath.selectNodes(elm);
		
		Element sub_elm;
		boolean norecurred = false;
		for (int idx = 0; idx < elems.size(); idx++) {
			sub_elm = elems.get(idx);
			
			if (norecurred) {
				addFacet(sub_elm);
			} else if (sub_elm.getAttributeValue("name").equals("fq")) {
				norecurred = true;
				xpath = XPath.newInstance("str");
				elems = xpath.selectNodes(sub_elm);
				idx = -1;
			}
		}
	}

	private void updateParams(Element elm) throws JDOMException {
		XPath xpath = XPath.newInstance("str");
		List<Element> elems = xpath.selectNodes(elm);
		
		Element sub_elm;
		for (int idx = 0; idx < elems.size(); idx++) {
			sub_elm = elems.get(idx);
			
			// Reads an fq echoed as a single str element.
			if (sub_elm.getAttributeValue("name").equals("fq")) addFacet(sub_elm);
		}
	}

	private void addFacet(Element elm) {
		String val = elm.getValue();
		// Only the first colon splits field from value, so values may contain colons.
		int idx = val.indexOf(":");
		
		// ignore non-facet filter
		if (idx == -1) return;

		if (_facetContexts == null) _facetContexts = new HashMap<String, List<String>>();
		String oper;
		String key = val.substring(0, idx).trim();
		
		oper = "";
		// A leading "!" moves from the key onto the stored value, so getState and getContext can
		// tell exclusions apart.
		if (key.charAt(0) == '!') {
			oper = key.substring(0, 1);
			key = key.substring(1);
		}
		
		List<String> lst = _facetContexts.get(key);
		
		if (lst == null) {
			lst = new ArrayList<String>();
			_facetContexts.put(key, lst);
		}
		
		// For example, !type:"pdf" is stored under type as !pdf.
		String refineVal = val.substring(idx + 1).trim();

		// strip quotes and range brackets
		if (refineVal.charAt(0) == '"' || refineVal.charAt(0) == '[')
			refineVal = refineVal.substring(1);

		// One trailing quote, bracket, asterisk or slash is removed, closing a quoted value, a
		// range or a path prefix filter.
		if (refineVal.endsWith("\"") || refineVal.endsWith("]") || refineVal.endsWith("*") || refineVal.endsWith("/"))
			refineVal = refineVal.substring(0, refineVal.length() - 1);

		refineVal = processRefine(refineVal);

		if (oper.length() > 0) {
			refineVal = oper + refineVal;
		}
		
		lst.add(refineVal);
	}
	
	/**
	 * Finds or creates the year node for a date facet. A new node gets the id "date:field:yyyy",
	 * the title yyyy and the fullPath field/yyyy. An existing node only has count added, and its
	 * state is kept.
	 */
	protected Category updateCategories(List<Category> lst, String catName, String yr, int count, int state) {
	  String tmp = "date:" + catName + ":" + yr;
    Category cat = getCategory(lst, yr);

    if (cat != null) {
        cat.addAttribute("count", String.valueOf(Integer.parseInt(cat.getAttribute("count")) + count));
    } else {
        cat = new SolrCategory();

        addAttributes(cat, catName, tmp, yr, catName + "/" + yr, count, state);

        ((SolrCategory) cat).setStated(state != 0);
        lst.add(cat);
    }
    
	  return cat;
	}
	
	private String processRefine(String val) {
		// deal with dates
		if (val.endsWith("T23:59:99.999Z")) {
			// The range must read yyyy-MM-ddTHH:mm:ss.SSSZ TO yyyy-MM-dd..., which puts the end
			// date at characters 28 to 37.
			String beg = val.substring(0, 10);
			String end = val.substring(28, 38);
			
			// Same day-of-month with the same month gives the day. The same day-of-month in
			// different months gives the year. For example, 2010-03-01 to 2010-03-31 has different
			// days and the same month, so it gives 2010-03, and 2010-01-01 to 2010-12-31 gives
			// 2010.
			if(beg.substring(8).equals(end.substring(8))) {
				if(beg.substring(5).equals(end.substring(5))) {
					val = beg;
				} else {
					val = beg.substring(0, 4);
				}
			} else {
				if(beg.substring(5, 7).equals(end.substring(5, 7))) {
					val = beg.substring(0, 7);
				} else {
					val = beg.substring(0,4);
				}
			}
		} else {
			// Values that are not dates go through SolrUtils.denormalize, so they can match facet
			// names.
			val = SolrUtils.denormalize(val);
		}
		
		return val;
	}
	
	/**
	 * Returns 1 when a plain filter equals context, 2 when a "!" filter equals it once the mark is
	 * removed, and 0 when none does; the first match wins. For example, the filters 2010 and
	 * !2010-03 give 2 for the context 2010-03.
	 */
	private int getState(List<String> filters, String context) {
		int state = 0;
		boolean isExcluded = false;
		String filter;
		
		for (int idx = 0; idx < filters.size(); idx++) {
		  filter =  filters.get(idx);
		  
	    if (filter.charAt(0) == '!') {
	      isExcluded = true;
	      filter = filter.substring(1);
	    } else {
	      isExcluded = false;
	    }
	    
			if (filter.equals(context)) {
				state = isExcluded ? 2 : 1;
				break;
			}
		}
		
		return state;
	}
	
  /**
   * The field attribute is written only when mapField is non-null, which holds for date nodes.
   */
  private void addAttributes(Category cat, String mapField, String id, String title, String path, int count, int state) {
    if (mapField != null) cat.addAttribute("field", mapField);
    
    cat.addAttribute("id", id);
    cat.addAttribute("title", title);
    cat.addAttribute("fullPath", path);
    cat.addAttribute("count", String.valueOf(count));
    cat.addAttribute("state", String.valueOf(state));
  }

	private int getPeriod(Element dateElm) throws JDOMException {
		XPath xpath = XPath.newInstance("str");
		List<Element> cats = xpath.selectNodes(dateElm);
		String gap;
		
		for (Element cat : cats) {
			if (cat.getAttributeValue("name").equals("gap")) {
				gap = cat.getValue();
				// The gap text picks the depth: YEAR gives 1, MONTH gives 2 and anything else
				// gives 5. When no gap is present the result is -1, which addDate treats like
				// days.
				return gap.indexOf("YEAR") != -1 ? 1 : gap.indexOf("MONTH") != -1 ? 2 : 5; 
			}
		}
		return -1;
	}
}
