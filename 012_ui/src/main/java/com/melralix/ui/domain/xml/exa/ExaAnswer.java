/*
 * Reads a search answer from a JDOM element through XPath queries relative to that element. Static
 * helpers turn args, the Source answer group, the answer groups and the hits into maps and lists,
 * and they return null rather than an empty collection when nothing matches. generateContent loads
 * the args, matching words and hits. createCategories fills the inherited group, root and
 * excluded-group maps from each answer group. Keywords, args, context and user tokens are read
 * lazily and cached in fields.
 */
package com.melralix.ui.domain.xml.exa;

import com.melralix.ui.domain.Category;
import com.melralix.ui.domain.CategoryBase;
import com.melralix.ui.domain.StringArray;
import com.melralix.ui.domain.xml.XMLAnswer;
import com.melralix.ui.domain.xml.XMLCategory;
import com.melralix.ui.domain.xml.XMLHit;
import com.melralix.ui.domain.xml.XMLMatchingword;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

public class ExaAnswer extends XMLAnswer {
  
  /**
   * Constants
   */
  public static final String HIT = "hits/Hit";

  /**
   * Fields
   */
  private Map<String, Object> _args = null;
  private List<Element> _keywords = null;
  private ArrayList<String> _userTokens = null;
  /**
   * Cached context with consecutive duplicate tokens removed; see getContext.
   */
  private String _context = null;
  
  /**
   * Static
   */
  public static Map<String, Object> getArgs(Element xmlelm) throws JDOMException {
    Map<String, Object> args = null;
    XPath xpath = XPath.newInstance("args/Arg");
    List<Element> elems = xpath.selectNodes(xmlelm);
    
    Iterator<Element> it = elems.iterator();
    while(it.hasNext()) {
      Element elm = it.next();
      String name = elm.getAttributeValue("name");
      if(name.length() > 0) {
        if(args == null) args = new HashMap<String, Object>();
        Object val = args.get(name);
        if(val != null) {
          if(val instanceof StringArray) 
            ((StringArray)val).add(elm.getAttributeValue("value"));
          else {
            StringArray arr = new StringArray((String)val);
            arr.add(elm.getAttributeValue("value"));
            args.put(name, arr);
          }
        } else {
          args.put(name, elm.getAttributeValue("value"));
        }
      }
    }
    
    xpath = null;
    
    return args;
  }
  
  /**
   * Only the first answer group with id Source is used, and each of its categories becomes a
   * CategoryBase carrying the element's attributes. The result is null when there is no such group
   * or it has no categories.
   */
  public static List<Category> getSources(Element xmlelm) throws JDOMException {
    
    XPath xpath = XPath.newInstance("groups/AnswerGroup");
    List<Element> elems = xpath.selectNodes(xmlelm);
    
    List<Category> sources = null;
    
    if(elems != null) {
      
      Iterator<Element> it = elems.iterator();
      while(it.hasNext()) {
        Element ag = it.next();
        String id = ag.getAttributeValue("id");
        if(StringUtils.isNotEmpty(id) && id.equals("Source")) {
          xpath = XPath.newInstance("categories/Category");
          List<Element> cats = xpath.selectNodes(ag);
          
          if(cats != null) {
            Iterator<Element> cats_it = cats.iterator();
            while(cats_it.hasNext()) {
              if(sources == null)
                sources = new ArrayList<Category>();
              Element cat_elm = cats_it.next();
              CategoryBase cat = new CategoryBase();
              cat.updateAttributes(cat_elm.getAttributes());
              sources.add(cat);
            }
          }
          
          break;
        }
      }
    }
    
    return sources;
  }

  /**
   * Builds one CategoryBase per answer group from the group's attributes, in document order.
   */
  public static List<Category> getRootCategories(Element xmlelm, boolean looped, String ver)
      throws JDOMException {
    
    XPath xpath = XPath.newInstance("groups/AnswerGroup");
    List<Element> elems = xpath.selectNodes(xmlelm);
    
    List<Category> categories = null;
    
    if(elems != null) {
      
      Iterator<Element> it = elems.iterator();
      while(it.hasNext()) {
        Element ag = it.next();
        xpath = XPath.newInstance("categories/Category");
        List<Element> cats = xpath.selectNodes(ag);

        // Groups without categories are kept only for version 5.1 in looped mode; otherwise they
        // are dropped.
        if(cats == null || cats.size() <= 0) {
          // for 5.1 in looped mode, keep the group even without entries
          if((ver.equals("5.1") && looped)) {
            CategoryBase cat = new CategoryBase();             
            cat.updateAttributes(ag.getAttributes());
            if (categories == null)
              categories = new ArrayList<Category>();
            categories.add(cat);
            // a group whose id contains "date" is a numeric hierarchy
            if (ag.getAttributeValue("id").toLowerCase().indexOf("date") != -1)
              cat.setNumeric(true);
          }
          continue;
        }
        
        CategoryBase cat = new CategoryBase();
        cat.updateAttributes(ag.getAttributes());
        if(categories == null)
          categories = new ArrayList<Category>();
        categories.add(cat);
        
        // in looped mode, the group is numeric unless some
        // category title is not numeric
        if(looped) {
          // Titles 2010 and 2011 keep the flag set, while a single title such as Europe clears it.
          // Empty titles are ignored. Outside looped mode the flag is never set here.
          cat.setNumeric(true);
          Iterator<Element> cats_it = cats.iterator();
          while(cats_it.hasNext()) {
            Element cat_elm = cats_it.next();
            String title = cat_elm.getAttributeValue("title");
            if(!StringUtils.isEmpty(title) && !StringUtils.isNumeric(title)) {
              cat.setNumeric(false);
              break;
            }
          }
        }
      }
    }
    
    return categories;
    
  }
  
  public static List<XMLHit> getHits(Element elm, String ver, boolean categorized)
      throws JDOMException {
    
    XPath xpath = XPath.newInstance("hits/Hit");
    List<Element> elems = xpath.selectNodes(elm);
    
    List<XMLHit> hits = null;
    if(elems != null) {
      
      Iterator<Element> it = elems.iterator();
      while(it.hasNext()) {
        if(hits == null)
          hits = new ArrayList<XMLHit>();
        // Each hit is wrapped in an ExaHit and given its zero-based position as its id.
        XMLHit hit = new ExaHit(it.next(), ver, categorized);
        hit.setId(hits.size());
        hits.add(hit);
      }
    }
    
    xpath = null;
    elems = null;
    
    return hits;
    
  }
  
  /**
   * Constructor
   */
  public ExaAnswer(Element elm, String ver) {
    super(elm, ver);
  
  }

  /**
   * @inherited
   */
  public void generateContent()
      throws JDOMException {
    // Loads and caches _args first; getArg depends on that.
    getArgs();
    
    // check and parse given matches
    XPath xpath = XPath.newInstance("words/MatchingWord");
    List<Element> elems = xpath.selectNodes(_elm);
    // Matching words are kept only when there are at least two; a single one leaves _matches
    // untouched.
    if(elems != null && elems.size() > 1) {
      Iterator<Element> it = elems.iterator();
      while(it.hasNext()) {
        if(_matches == null)
          _matches = new LinkedList<>();
        _matches.add(new XMLMatchingword(it.next(), _ver));
      }
    }
    
    xpath = null;
    elems = null;
    
    // parse the hits
    _hits = getHits(_elm, _ver, true);
  
  }

  /**
   * @param parentRoot
   * @param parentPath
   * @return boolean value
   */
  protected boolean isIncluded(String parentRoot, String parentPath) {
    if(parentRoot.equalsIgnoreCase(parentPath))
      return true;
    return false;
    
  }

  /**
   * @inherited
   */
  public void createCategories(Object... params)
      throws JDOMException {
    // params[0] is read unconditionally, so at least one argument is required. When it is a List
    // of group ids, groups whose id it does not contain are skipped.
    List catRefines = null;
    
    if(params[0] != null && params[0] instanceof List)
      catRefines = (List)params[0];
    
    XPath xpath = XPath.newInstance("groups/AnswerGroup");
    List<Element> elems = xpath.selectNodes(_elm);
    
    if(elems != null) {
      
      Iterator<Element> it = elems.iterator();
      while(it.hasNext()) {
        Element ag = it.next();
        String id = ag.getAttributeValue("id");
        
        if(catRefines != null && (!exists(catRefines, id)))
          continue;
        
        xpath = XPath.newInstance("categories/Category");
        List<Element> cats = xpath.selectNodes(ag);
        
        if(cats != null) {
          Iterator<Element> cats_it = cats.iterator();
          
          List<Category> list = null;
          List<Category> excludedList = null;
          
          while(cats_it.hasNext()) {
            Element cat_elm = cats_it.next();
            // ExaCategory parsing recurses into nested Category elements, so each top-level entry
            // carries its subtree.
            XMLCategory cat = new ExaCategory();
            cat.parse(cat_elm);
            
            // categories directly under the group root are included, others excluded
            if(isIncluded(ag.getAttributeValue("root"), cat.getParentPath('/', false))) {
              if(list == null)
                list = new ArrayList<Category>();
              list.add(cat);
            } else {
              if(excludedList == null)
                excludedList = new ArrayList<Category>();
              excludedList.add(cat);
            }
            
          }
          
          // A group enters _groups, together with a root category parsed from the AnswerGroup
          // element, only when it has included categories. _groups is used without a null check,
          // so it must already exist.
          if(list != null) {
            Collections.sort(list);
            
            _groups.put(id, list);
            
            if(_roots == null)
              _roots = new HashMap<>();
            
            XMLCategory cat = new XMLCategory();
            cat.parse(ag);
            _roots.put(id, cat);
          }
          
          // Excluded categories are stored under the same id even when the group has no included
          // ones.
          if(excludedList != null) {
            if(_excludedGroups == null)
              _excludedGroups = new HashMap<>();
            Collections.sort(excludedList);
            _excludedGroups.put(id, excludedList);
          }
        }
      }
    }
  
  }

  /**
   * @inherited
   */
  public int getNumHits() {
    // The attribute must be present and numeric, or Integer.parseInt throws; the assert runs only
    // with assertions enabled.
    assert _elm != null;
    return Integer.parseInt(_elm.getAttributeValue("nhits"));
  }
  
  /**
   * @inherited
   */
  public int getNumMatches() {
    assert _elm != null;
    return Integer.parseInt(_elm.getAttributeValue("nmatches"));

  }
  
  /**
   * @return List elements
   * @throws JDOMException
   */
  public List<Element> getKeywords() throws JDOMException {
    if(_keywords == null) {
      XPath xpath = XPath.newInstance("keywords/Keyword");
      _keywords = xpath.selectNodes(_elm);
    }
    return _keywords;
  }
  
  /**
   * @return Map
   * @throws JDOMException
   */
  public Map<String, Object> getArgs() throws JDOMException {
    if(_args == null)
      _args = getArgs(_elm);
    
    return _args;
    
  }
  
  /**
   * Decodes the context attribute as UTF-8, drops each token equal to the one before it, and
   * re-encodes the rejoined string, so a=1&a=1&b=2 becomes a=1&b=2, encoded. StringUtils.split
   * skips empty tokens. On any exception, including a missing attribute, _context keeps the raw
   * value, and a null value is read again on the next call.
   */
  public String getContext() {
    if (_context == null) {
      _context = _elm.getAttributeValue("context");
      try {
        // remove consecutive duplicate tokens, such as a refinement
        // that appears twice in a row
        String context = URLDecoder.decode(_context, "UTF-8");
        String[] tokens = StringUtils.split(context, "&");
        int len = tokens.length;
        if (len>0) {
            StringBuilder sb = new StringBuilder();
            String cur = "";
            for (int idx=0; idx<len; idx++) {
              if (!tokens[idx].equals(cur)) {
                cur = tokens[idx];
                if (idx!=0) sb.append("&");
                sb.append(cur);
              }
            }
            context = URLEncoder.encode(sb.toString(), "UTF-8");
            _context = context;
        }      
    } catch (Exception e) {
        // fall thru
    }
    }
    return _context;
  }

  public String getLast() {
    return _elm.getAttributeValue("last");
  }
  
  public Object getArg(String name) {
    // Returns null until getArgs or generateContent has filled _args.
    if(_args != null && !_args.isEmpty())
      return _args.get(name);
    return null;
  }
  
  /**
   * @return List userTokens
   * @throws JDOMException
   */
  public ArrayList<String> getUserTokens()
      throws JDOMException {
    
    // Collects each value of an arg named _securityToken, in document order; the list is built
    // once, and it is empty when there are none.
    if(_userTokens == null) {
      _userTokens = new ArrayList<String>();
      XPath xpath = XPath.newInstance("args/Arg");
      List<Element> elems = xpath.selectNodes(_elm);
      
      Iterator<Element> it = elems.iterator();
      while(it.hasNext()) {
        Element elm = it.next();
        String name = elm.getAttributeValue("name");
        if(name.equals("_securityToken"))
          _userTokens.add(elm.getAttributeValue("value"));
      }
    }
    
    return _userTokens;
    
  }

}
