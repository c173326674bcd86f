/*
 * Holds the attribute catalogue for search results and the user's choice among them. init resets
 * everything, fills two sorted select-item lists with every attribute name except title, date and
 * size, and keeps in the attribute list only the names the displayed-fields manager accepts.
 * initSelectedAttributes then picks from that filtered list by name, holding both the names and
 * the matching Attribute objects. The inner converter maps select values back to Attribute objects
 * from the same filtered list.
 */
package com.melralix.ui.domain;

import com.melralix.ui.util.StringHelper;
import com.melralix.ui.util.log.Logger;
import com.melralix.ui.view.ComparableSelectItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;

import org.apache.commons.lang.StringUtils;

public class AttributesMgr implements Serializable {

    private static final long serialVersionUID = 238351208487872174L;

    public AttributesMgr() {
    }

    /**
     * Nulls the attribute and selected-attribute lists but only empties the two item lists, since
     * addItem appends to them without creating them; _selectedAttributes and _selectedItem are not
     * reset here.
     */
    public void clear() {
        if (_attributes != null) {
            _attributes.clear();
            _attributes = null;
        }
        if (_items != null) {
            _items.clear();
        }
        if (_attrs != null) {
            _attrs.clear();
        }
        if (_selectedAttrs != null) {
            _selectedAttrs.clear();
            _selectedAttrs = null;
        }
    }

    public AttributeConverter getAttributeConverter() {
        return _attrConverter;
    }

    public List<ComparableSelectItem> getAttributeItems() {
        return _attrs;
    }

    public void setAttributeItems(List<ComparableSelectItem> attrs) {
        _attrs = attrs;
    }

    public List<Attribute> getAttributesList() {
        return _selectedAttrs;
    }

    public List<ComparableSelectItem> getItems() {
        return _items;
    }

    public void setItems(List<ComparableSelectItem> items) {
        _items = items;
    }

    public void init(List<Attribute> attrs, ItemMgr vpcDisplayedFields) {
        clear();
        initItems(attrs);
        initAttributes(attrs, vpcDisplayedFields);
    }

    /**
     * Each name outside title, date and size adds one item to each list, so after sorting by the
     * ordering ComparableSelectItem defines both hold equal but distinct items.
     */
    private void initItems(List<Attribute> attrs) {
        for (Attribute attr : attrs) {
            addItem(attr);
        }
        if (_items != null) {
            Collections.sort(_items);
            Collections.sort(_attrs);
        }
    }

    /**
     * A null vpcDisplayedFields keeps every attribute; otherwise only names it reports as
     * selected. The item lists are not filtered this way, so getItems can offer names that
     * getAttributes lacks.
     */
    private void initAttributes(List<Attribute> attrs, ItemMgr vpcDisplayedFields) {
        if (_attributes == null) {
            _attributes = new ArrayList<Attribute>();
        }
        for (int idx = 0; idx < attrs.size(); idx++) {
            Attribute attr = attrs.get(idx);
            if (vpcDisplayedFields == null || vpcDisplayedFields.isSelected(attr.getName())) {
                _attributes.add(attr);
            }
        }
    }

    /**
     * Counts select items, not attributes, so title, date and size are never counted.
     */
    public int size() {
        if (_items == null) {
            return 0;
        }
        return _items.size();
    }

    /**
     * Compares the lower-cased attribute name with item unchanged, so item must already be lower
     * case to match; _attributes must have been built by init first.
     */
    public boolean containsInAttributes(String item) {
        for (Attribute attr : _attributes) {
            if (attr.getNameIgnoreCase().equals(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null unless more than three names are selected, then drops exact lower-case title,
     * date and size; e.g. {title, date, size, author} gives {author}, while {title, author} gives
     * null.
     */
    public String[] getRemainAttributes() {
        if (_selectedAttributes == null || _selectedAttributes.length <= 3) {
            return null;
        }
        List<String> items = new ArrayList<String>();
        for (String item : _selectedAttributes) {
            if (!item.equals("title") &&
                !item.equals("date") &&
                !item.equals("size")) {
                items.add(item);
            }
        }
        return items.toArray(new String[items.size()]);
    }

    public String[] getSelectedAttributes() {
        return _selectedAttributes;
    }

    public void setSelectedAttributes(String[] selectedAttributes) {
        _selectedAttributes = selectedAttributes;
    }

    /**
     * Example: with filtered attributes title and size, input {Title, author, , size} keeps only
     * Title, since author is unknown and the empty entry stops the loop. A null input leaves both
     * selections empty, and _selectedAttributes stays null when nothing matches.
     */
    public void initSelectedAttributes(String[] selectedAttributes) {
        _selectedAttributes = null;
        if (_selectedAttrs == null) {
            _selectedAttrs = new ArrayList<Attribute>();
        } else {
            _selectedAttrs.clear();
        }
        if (selectedAttributes == null) {
            return;
        }

        List<String> lst = new ArrayList<String>();
        for (String item : selectedAttributes) {
            if (StringUtils.isEmpty(item)) {
                // Stops at the first empty entry, so any names after it are ignored.
                break;
            }
            Attribute attr = getAttribute(item);
            if (attr != null) {
                // Keeps the name as passed rather than the attribute's own spelling, because
                // getAttribute matches ignoring case.
                lst.add(item);
                _selectedAttrs.add(attr);
            }
        }
        if (lst != null && lst.size() > 0) {
            _selectedAttributes = new String[lst.size()];
            lst.toArray(_selectedAttributes);
        }
    }

    public List<Attribute> getAttributes() {
        return _attributes;
    }

    /**
     * pos is 1-based: pos 1 returns the first selected name and a pos past the end returns null; a
     * selection must exist.
     */
    public String getAttributeName(int pos) {
        if (pos > _selectedAttributes.length) {
            return null;
        }
        return _selectedAttributes[pos - 1];
    }

    public String getSelectedItem() {
        return _selectedItem;
    }

    public void setSelectedItem(String selectedItem) {
        _selectedItem = selectedItem;
    }

    public Attribute getSelectedAttribute() {
        return getAttribute(_selectedItem);
    }

    /**
     * Case-insensitive search over the filtered list built by init; an empty name or a missing
     * list gives null.
     */
    protected Attribute getAttribute(String name) {
        if (StringUtils.isEmpty(name) || _attributes == null) {
            return null;
        }
        for (Attribute attr : _attributes) {
            if ((attr.getName()).equalsIgnoreCase(name)) {
                return attr;
            }
        }
        return null;
    }

    /**
     * title, date and size are compared case-sensitively, so a name such as Title still gets
     * select items.
     */
    public void addItem(Attribute attr) {
        String attrName = attr.getName();
        if (!attrName.equals("title") &&
            !attrName.equals("date") &&
            !attrName.equals("size")) {
            ComparableSelectItem selectItem =
                new ComparableSelectItem(attrName, attrName);
            _attrs.add(selectItem);
            _items.add(new ComparableSelectItem(attrName, attrName));
        }
    }

    @Override
    public String toString() {
        String str = "";
        if (_selectedAttributes != null) {
            for (String item : _selectedAttributes) {
                str = StringHelper.append(str, item, ",");
            }
        }
        return str;
    }

    /**
     * Comma-joined names of the filtered attributes, in list order; empty before init has run.
     */
    public String getAttributeNames() {
        if (_attributes == null) {
            return StringUtils.EMPTY;
        }
        StringBuilder sb = new StringBuilder();
        for (Attribute attr : _attributes) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(attr.getName());
        }
        return sb.toString();
    }

    /**
     * Non-static inner class, so each call reads the enclosing manager's current _attributes.
     */
    public class AttributeConverter implements Converter, Serializable {
        public AttributeConverter() {
        }

        @Override
        public Object getAsObject(FacesContext context, UIComponent comp,
                                  String value) {
            if (_debug) {
                Logger.logDebug(context,
                                "Converting from " + value + " to Object");
            }

            try {
                return getObjectFrom(_attributes, value);
            } catch (IllegalArgumentException e) {
                if (_debug) {
                    Logger.logError(context,
                                    "Can't convert to Attribue object; unknown value: " +
                                    value);
                }
                throw new ConverterException("Can't convert to Attribute object; unknown value: " +
                                             value, e);
            }
        }

        @Override
        public String getAsString(FacesContext context, UIComponent comp,
                                  Object value) {
            if (_debug) {
                Logger.logDebug(context,
                                "Converting from " + value + " to string");
            }

            return getStringFrom(value);
        }

        /**
         * Exact, case-sensitive name match; an empty value and an unknown name both return null.
         */
        protected Attribute getObjectFrom(List<Attribute> attrs,
                                          String value) throws IllegalArgumentException {
            if (StringUtils.isEmpty(value)) {
                return null;
            }

            for (Attribute attr : attrs) {
                if ((attr.getName()).equals(value)) {
                    return attr;
                }
            }
            return null;
        }

        /**
         * Expects an Attribute; any other type fails with ClassCastException.
         */
        protected String getStringFrom(Object value) {
            if (value == null) {
                return null;
            }
            Attribute temp = (Attribute) value;
            return temp.getName();
        }

        /**
         * Logging stays off unless this flag is changed in code.
         */
        private boolean _debug = false;
    }

    private List<Attribute> _attributes = null;

    /**
     * Created up front and never replaced by clear, so addItem can append without a null check.
     */
    private List<ComparableSelectItem> _items =
        new ArrayList<ComparableSelectItem>();
    private List<ComparableSelectItem> _attrs =
        new ArrayList<ComparableSelectItem>();

    /**
     * Names chosen by initSelectedAttributes; null means nothing is selected.
     */
    private String[] _selectedAttributes = null;
    /**
     * Attribute objects matching _selectedAttributes, in the same order.
     */
    private List<Attribute> _selectedAttrs = null;

    private String _selectedItem;

    private AttributeConverter _attrConverter = new AttributeConverter();
}
