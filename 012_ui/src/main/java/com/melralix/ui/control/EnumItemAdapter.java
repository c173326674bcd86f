package com.melralix.ui.control;

import com.melralix.ui.domain.CodeType;
import com.melralix.ui.domain.EnumeratedType;
import com.melralix.ui.domain.HitsPerPage;
import com.melralix.ui.domain.PreferenceType;
import com.melralix.ui.domain.SortType;
import com.melralix.ui.domain.SupportedQueryLanguage;
import com.melralix.ui.domain.SupportedViewType;
import com.melralix.ui.domain.preference.Settings;
import com.melralix.ui.util.Info;
import com.melralix.ui.util.log.Logger;
import com.melralix.ui.view.ComparableSelectItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.faces.application.Application;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;
import javax.faces.model.SelectItem;

import org.apache.commons.lang.StringUtils;

/**
 * The state holder to hold global customization information
 * including supported view type, hits per page options and multi-language settings
 * selection lists for the numeric fields in the advanced search form.   
 */
public class EnumItemAdapter implements Serializable {

    /**
     * Option lists are built lazily by the first getter call and held in _itemLists. Enum-based
     * lists are keyed by class; numeric preference lists are keyed by their PreferenceType code
     * string.
     */
    private static final long serialVersionUID = -7449078736885617366L;
    /**
     * The preference holder
     */
    private Settings _prefer;
    /**
     * The supported locales
     */
    private List<Locale> _locales;
    /**
     * The selection item lists indexed by the key
     */
    private Map _itemLists;
    /**
     * The locale converter
     */
    private Converter _converter;
    /**
     * True if is initialized, otherwise false.
     */
    private boolean _initialized;

    /**
     * Constructs a new instance
     */
    public EnumItemAdapter() {
        _prefer = new Settings();
        _itemLists = new HashMap();
        _converter = new LocaleConverter();
        _initialized = false;
    }
    /**
     * Clear all loaded options
     */
    public void clear() {
        // Resetting the flag makes the next getter rebuild every list.
        _itemLists.clear();
        _initialized = false;
    }
    /**
     * Update preference with the supplied parameter
     *
     * @param prefer the preference used to update current one
     */
    public void updatePreference(Settings prefer) {
        // The supplied settings are merged into the held instance, which is never replaced. A null
        // argument is ignored.
        if (_prefer == null) {
            return;
        }
        if (prefer == null) {
            return;
        }
        _prefer.update(prefer);
    }
    /**
     * Add various supported items into the list. 
     */
    public void addAdapters() {
        // Clearing first means options no longer offered do not linger. The flag is set only after
        // every list is built, so if one step throws, the next getter retries the whole build.
        clear();
        addSupportedUiLanguages(Locale.class, getSupportedLocales());
        addQueryLanguage(SupportedQueryLanguage.class, 
                SupportedQueryLanguage.getEnumManager());
        addSupportedViewType(SupportedViewType.class, 
                SupportedViewType.getEnumManager());
        addType(HitsPerPage.class, HitsPerPage.getEnumManager());
        addSortType(SortType.class, SortType.getEnumManager());
        addPreferenceType("numSavedSearches");
        addPreferenceType("numSurroundMatch");
        addPreferenceType("numOptions");
        _initialized = true;
    }
    /**
     * Add item meta-types to the list. 
     * 
     * @param clazz the class used as key
     * @param enumManager the enum manager 
     */
    @SuppressWarnings("unchecked")
    protected void addType(Class clazz, EnumeratedType.EnumManager enumManager) { 
        // Items are sorted by ComparableSelectItem's ordering, not by enum declaration order.
        Iterator types = enumManager.getInstances().iterator();
        List selectItems = new ArrayList();
        while (types.hasNext()) {
            EnumeratedType type = (EnumeratedType)types.next();
            selectItems.add(new ComparableSelectItem(type, type.toString()));
        }
        Collections.sort(selectItems);
        _itemLists.put(clazz, selectItems);
    }
    /**
     * Add preference numeric type to the list. 
     * 
     * @param name the name of code stored in PreferenceType
     */
    @SuppressWarnings("unchecked")
    protected void addPreferenceType(String name) { 
        try {
            // The description holds a comma-separated option list. For example, "10, 20,50" gives
            // "10", "20" and "50". StringUtils.split drops empty tokens, so "10,,20" gives two
            // items.
            PreferenceType num = (PreferenceType)PreferenceType.getEnumManager()
                .getInstanceByCode(name);
            String temp = num.getDescription();
            // An empty description adds no list, and the matching getter then returns null.
            if (StringUtils.isNotEmpty(temp)) {
                String[] options = StringUtils.split(temp, ",");
                if (options.length > 0) {
                    List selectItems = new ArrayList();
                    for (int idx = 0; idx < options.length; idx++) {
                        selectItems.add(new ComparableSelectItem(
                                options[idx].trim(), options[idx].trim()));
                    }   
                    Collections.sort(selectItems);
                    _itemLists.put(name, selectItems);
                }
            }
        } catch (IllegalArgumentException ex) {
            Logger.reportError(null, ex.getMessage(), ex.getMessage(), ex);         
        }
    }
    /**
     * Add supported ui languages to the list. 
     * 
     * @param clazz the class used as key
     * @param locales the supported locales
     */
    @SuppressWarnings("unchecked")
    protected void addSupportedUiLanguages(Class clazz, List<Locale> locales) {
        List selectItems = new ArrayList();
        for (Locale locale : locales) {
            // The label is read from the bundle key "Lang_" plus the locale string, for example
            // "Lang_en_US".
            selectItems.add(new ComparableSelectItem(
                    locale, Info.getDisplayString("Lang_" 
                            + locale.toString())));
        }
        Collections.sort(selectItems);
        _itemLists.put(Locale.class, selectItems);        
    }   
    /**
     * Get the supported locales. 
     * 
     * @return the locale supported by the application
     */
    @SuppressWarnings("unchecked")
    private List<Locale> getSupportedLocales() {  
        // Locales are read once from the JSF application, which needs a current FacesContext. When
        // none are configured, the default locale is the only entry.
        if (_locales == null) {
            _locales = new ArrayList<Locale>();
            Application app = FacesContext.getCurrentInstance().getApplication();
            Iterator<Locale> i = app.getSupportedLocales();
            while (i.hasNext()) {
                _locales.add(i.next());
            }
            if (_locales.isEmpty()) {
                _locales.add(app.getDefaultLocale());
            }
        }
        return _locales;
    }
    /**
     * Add expert syntax queries to the list. 
     * 
     * @param clazz the class used as key
     * @param enumManager the enum manager 
     */
    @SuppressWarnings("unchecked")
    protected void addQueryLanguage(Class clazz, EnumeratedType.EnumManager enumManager) { 
        Iterator types = enumManager.getInstances().iterator();
        List selectItems = new ArrayList();
        while (types.hasNext()) {
            CodeType type = (CodeType)types.next();
            selectItems.add(new ComparableSelectItem(type, 
                    Info.getDisplayString("Lang_" + type.getCode())));
        }
        Collections.sort(selectItems);
        _itemLists.put(clazz, selectItems);
    }     
    /**
     * Add supported view types to the list. 
     * 
     * @param clazz the class used as key
     * @param enumManager the enum manager 
     */
    @SuppressWarnings("unchecked")
    protected void addSupportedViewType(Class clazz, EnumeratedType.EnumManager enumManager) { 
        Iterator types = enumManager.getInstances().iterator();
        List selectItems = new ArrayList();
        while (types.hasNext()) {
            SupportedViewType type = (SupportedViewType)types.next();
            selectItems.add(new ComparableSelectItem(type, type.toString()));
        }
        Collections.sort(selectItems);
        _itemLists.put(clazz, selectItems);
    }
    /**
     * Add sort types to the list. 
     * 
     * @param clazz the class used as key
     * @param enumManager the enum manager 
     */
    @SuppressWarnings("unchecked")
    protected void addSortType(Class clazz, EnumeratedType.EnumManager enumManager) { 
        // Sort types keep getInstancesByValue order and are not sorted, unlike the other lists.
        Iterator types = enumManager.getInstancesByValue().iterator();
        List selectItems = new ArrayList();
        while (types.hasNext()) {
            SortType type = (SortType)types.next();
            if (type.toString().toLowerCase().equals("relevance")) {
                selectItems.add(new SelectItem(type, type.toString()));
            } else {
                selectItems.add(new SelectItem(type, type.toString()));
            }
        }
        _itemLists.put(clazz, selectItems);
    }
    /**
     * Get supported view type selection items
     * 
     * @return the selection items for supported view types
     */
    public Collection getSupportedViewTypeCollection() {
        // Returns the enum instances themselves, not SelectItems.
        return SupportedViewType.getEnumManager().getInstancesByValue();
    } 
    /**
     * Get sort type selection items
     * 
     * @return the selection items for sort types
     */
    public Collection getSortTypeCollection() {
        return SortType.getEnumManager().getInstancesByValue();
    }
    /**
     * Get the current preference
     * 
     * @return the current preference
     */
    public Settings getPreference() {  
        return _prefer;
    }
    /**
     * Get locale converter used as value converter for the locale selection list
     * 
     * @return the locale converter
     */
    public Converter getConverter() {
        return _converter;
    }
    /**
     * Get the supported locale selection items
     * 
     * @return the supported locale selection items
     */
    public List getLocales() {
        // Each getter triggers the full build on first use, so any of them may be called first.
        if (!_initialized) {
            addAdapters();
        }
        return (List)_itemLists.get(Locale.class);
    }
    /**
     * Get supported query language selection items
     * 
     * @return the supported query language selection items
     */
    public List getSupportedQueryLanguages() {
        if (!_initialized) {
            addAdapters();
        }
        return (List)_itemLists.get(SupportedQueryLanguage.class);
    }
    /**
     * Get supported view types selection items
     * 
     * @return the supported view types selection items
     */
    public List getSupportedViewTypes() {
        if (!_initialized) {
            addAdapters();
        }
        return (List)_itemLists.get(SupportedViewType.class);
    }
    /**
     * Get hits per page number selection items
     * 
     * @return the hits per page number selection items
     */
    public List getHitsPerPageOptions() {
        if (!_initialized) {
            addAdapters();
        }
        return (List)_itemLists.get(HitsPerPage.class);
    }
    /**
     * Get numbers of saved search selection items
     * 
     * @return the numbers of saved search selection items
     */
    public List getNumSavedSearchesOptions() {
        if (!_initialized) {
            addAdapters();
        }
        return (List)_itemLists.get(
                "numSavedSearches");
    }
    /**
     * Get numbers of surrounding matched
     * 
     * @return the numbers of surrounding matched selection items
     */
    public List getNumSurroundMatchOptions() {
        if (!_initialized) {
            addAdapters();
        }
        return (List)_itemLists.get(
                "numSurroundMatch");
    }
    /**
     * Get selection items used to select number to show when it is necessary
     * 
     * @return numbers options available
     */
    public List getNumOptions() {
        if (!_initialized) {
            addAdapters();
        }
        return (List)_itemLists.get(
                "numOptions");
    }
    /**
     * Get sort types selection items
     * 
     * @return the sort types selection items
     */
    public List getSortTypes() {
        if (!_initialized) {
            addAdapters();
        }
        return (List)_itemLists.get(SortType.class);
    }
    /**
     * The locale converter used to convert between a locale and its print string    
     */
    class LocaleConverter implements Converter, Serializable {
        /**
         * True to show debug messages otherwise false
         */
        private boolean _debug;
        
        /**
         * Constructs a new instance with debug disabled.
         */
        public LocaleConverter() {
            _debug = false;
        }
        /** 
         * <p>Convert the specified string value, which is associated with
         * the specified UIComponent, into a model data object that is
         * appropriate for being stored during the <em>Apply Request
         * Values</em> or <em>Process Validations</em> phase of the
         * request processing lifecycle.</p>
         *
         * @param context FacesContext for the request being processed
         * @param component UIComponent with which this model object
         *  value is associated
         * @param value String value to be converted (may be null)
         *
         * @exception ConverterException if the specified value cannot be
         *  converted to the corresponding model data object
         */
        public Object getAsObject(FacesContext context, 
                UIComponent component, String value) {
            if (_debug) {
                Logger.logDebug(context, "Converting from " + value + " to Object");
            }
            try {
                // A value matching no supported locale, or an empty value, converts to null.
                return getObjectFrom(getSupportedLocales(), value);
            } catch (IllegalArgumentException e) {
                if (_debug) {
                    Logger.logError(context, "Can't convert to SupportedUiLanguage; unknown value: " + value);
                }
                throw new ConverterException(
                    "Can't convert to SupportedUiLanguage; unknown value: " + value, e);
            }
        }
        
        /**
         * <p>Convert the specified model object value, which is associated
         * with the specified UIComponent, into a String that is appropriate
         * for being stored during the <em>Render Response</em> phase of the
         * request processing lifecycle.</p>
         *
         * @param context FacesContext for the request being processed
         * @param component UIComponent with which this model object value
         *  is associated
         * @param value Model object value to be converted (may be null)
         */
        public String getAsString(FacesContext context, 
                UIComponent component, Object value) {
            if (_debug) {            
                Logger.logDebug(context, "Converting from " + value + " to string");
            }
            return getStringFrom(value);
        }        

        /**
         * Get the object from the list of locales based on the key
         * 
         * @param locales the list of locales
         * @param value the key
         * @return the located locale object, null if locale is not found
         */
        protected Locale getObjectFrom(List<Locale> locales, String value) 
            throws IllegalArgumentException {
            if(StringUtils.isEmpty(value)){
                return null;
            }
            for (Locale locale : locales) {
                // Matching uses Locale.toString, such as "en_US", the same form getStringFrom
                // produces, so values round-trip.
                if (locale.toString().equals(value)) {
                    return locale;
                }  
            }
            return null;
        }
        
        /**
         * Get the key from the object
         * 
         * @param value the object
         * @return the key
         */
        protected String getStringFrom(Object value) {
            if (value == null) {
                return null;
            }
            // A non-null value must be a Locale, or a ClassCastException is thrown.
            Locale temp = (Locale)value;
            return temp.toString();
        }
    }  
}
