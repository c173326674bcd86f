/*
 * Holds one user's display, search and export preferences. Fields are set one by one, in bulk
 * through setParams, or copied from another Settings through update. Export behaviour lives in two
 * bit fields, _options and _posSettings, which are read and written through masks and also carried
 * as a compact "export:N, options:hex, pos:hex" string by setAdditionalInfo and getAdditionalInfo.
 * Displayed and export fields are kept as StringArray objects created on first use.
 */
package com.melralix.ui.domain.preference;

import com.melralix.ui.domain.EnumeratedType;
import com.melralix.ui.domain.SortType;
import com.melralix.ui.domain.StringArray;
import com.melralix.ui.util.Converter;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class Settings implements Serializable
{
	private static final long serialVersionUID = -2050814490864272181L;

	private URL _url = null;
	private String _skin = null;
	private EnumeratedType _viewType = null;
	private Locale _locale = null;
	private EnumeratedType _queryLang = null;
	private EnumeratedType _fullhits; 
	private int _numSavedSearches;
	/**
	 * Defaults to 50 exported items. The value -1 makes getAdditionalInfo return "".
	 */
	private int _numExported = NUM_EXPORTED;
	/**
	 * Bit 0x0001 set means export proceeds without asking first, and it is on by default.
	 */
	private int _options = OPTIONS_DEFAULT;
	/**
	 * The low two bits select the export position. The default 0x0002 means export starts from the
	 * current position.
	 */
	private int _posSettings = POS_SETTINGS_EXPORT_FROMCURRENT;
	private int _numBeforeMatch;
	private int _numAfterMatch;
	private int _numColumns;
	private String _galleryCaption;
	private EnumeratedType _sortType = null;
	private String _sidebox = null;
	private EnumeratedType _layout = null;
	private boolean _anonymousAllowed = false;
	private StringArray _displayedFields = null;
	private String _catsViewed = null;	
	private StringArray _exportFields = null;
	
	public final static int PAGE_SIZE_DEFAULT = 10;
	public final static int NUM_SAVED_SEARCHES_DEFAULT = -1;
	public final static int NUM_COLUMNS_DEFAULT = 5;
	public final static int NUM_EXPORTED = 50;

	public final static int OPTIONS_NOTASKBEFOREEXPORTED = 0x0001;
	public final static int OPTIONS_DEFAULT = OPTIONS_NOTASKBEFOREEXPORTED;

	public final static int POS_SETTINGS_EXPORT_FROMSTART = 0x0001;
	public final static int POS_SETTINGS_EXPORT_FROMCURRENT = 0x0002;
	public final static int POS_SETTINGS_EXPORT_ALL = 0x0003;
	/**
	 * This is the mask for the export position bits. It has the same value as
	 * POS_SETTINGS_EXPORT_ALL.
	 */
	public final static int POS_SETTINGS_ALL = 0x0003;
	
	
	public final static String CATS_VIEWED_DEFAULT = "Source, Date";
	public static final String RESULT_DISPFIELDS = "result_dispfields";
		
	public Settings() {
	}
	
	public
	URL getURL() {
		return _url;
	}
	
		public String getUrl()
	{
		return _url.toString();
	}

	public void setUrl(String url) throws MalformedURLException
	{
		_url = new URL(url);
	}

	public String getSkin()
	{
		return _skin;
	}

	public void setSkin(String skin)
	{
		_skin = skin;
	}
	
	public String getViewTypeDescription() {
		if(_viewType == null) return null;
		return _viewType.getDescription();
	}

	public EnumeratedType getViewType()
	{
		return _viewType;
	}

	public void setViewType(EnumeratedType vt)
	{
		_viewType = vt;
	}
	
	public EnumeratedType getLayout()
	{
		return _layout;
	}

	public void setLayout(EnumeratedType layout)
	{
		_layout = layout;
	}

	public String getSidebox()
	{
		return _sidebox;
	}

	public void setSidebox(String sb)
	{
		_sidebox = sb;
	}
	
	public EnumeratedType getQueryLanguage()
	{
		return _queryLang;
	}

	public void setQueryLanguage(EnumeratedType queryLang)
	{
		_queryLang = queryLang;
	}

	public EnumeratedType getFullHits()
	{
		return _fullhits;
	}

	public void setFullHits(EnumeratedType fullhits)
	{
		_fullhits = fullhits;
	}

	public int getNumSavedSearches()
	{
		return _numSavedSearches;
	}

	public void setNumSavedSearches(int numSavedSearches)
	{
		_numSavedSearches = numSavedSearches;
	}

	public int getNumExported()
	{
		return _numExported;
	}

	public void setNumExported(int numExported)
	{
		_numExported = numExported;
	}

	public boolean isNotAskBeforeExported()
	{
		// Only the 0x0001 bit is tested, so other option bits do not affect the result.
		return (_options & OPTIONS_NOTASKBEFOREEXPORTED) == OPTIONS_NOTASKBEFOREEXPORTED;
	}
	
	public void setNotAskBeforeExported(boolean val)
	{
		// The bit is cleared first and then set only when val is true, leaving every other option
		// bit as it was.
		_options &= ~OPTIONS_NOTASKBEFOREEXPORTED;
		if(val) 
			_options |= OPTIONS_NOTASKBEFOREEXPORTED;
	}
	
	public int getPosSettingsExport()
	{
		// Higher bits are masked off. For example, a _posSettings of 0x0006 returns 0x0002.
		return _posSettings & POS_SETTINGS_ALL;
	}
	
	public void setPosSettingsExport(int val)
	{
		// The low two bits are cleared before val is OR-ed in unmasked, so any higher bits in val
		// are also set.
		_posSettings &= ~POS_SETTINGS_ALL;
		_posSettings |= val;
	}

	public int getOptions()
	{
		return _options;
	}

	public void setOptions(int options)
	{
		_options = options;
	}

	public int getPosSettings()
	{
		return _posSettings;
	}

	public void setPosSettings(int posSettings)
	{
		_posSettings = posSettings;
	}

	public int getNumBeforeMatch()
	{
		return _numBeforeMatch;
	}

	public void setNumBeforeMatch(int numBeforeMatch)
	{
		_numBeforeMatch = numBeforeMatch;
	}

	public int getNumAfterMatch()
	{
		return _numAfterMatch;
	}

	public void setNumAfterMatch(int numAfterMatch)
	{
		_numAfterMatch = numAfterMatch;
	}

	public void setNumColumns(int numColumns)
	{
		this._numColumns = numColumns;
	}

	public int getNumColumns()
	{
		return _numColumns;
	}

	public String getGalleryCaption()
	{
		return _galleryCaption;
	}

	public void setGalleryCaption(String galleryCaption)
	{
		_galleryCaption = galleryCaption;
	}
	
	public EnumeratedType getSortType()
	{
		return _sortType;
	}

	public void setSortType(EnumeratedType sortType)
	{
		_sortType = sortType;
	}

	public Locale getLocale()
	{
		return _locale;
	}

	public void setLocale(Locale locale)
	{
		_locale = locale;
	}
	
	public boolean isAnonymousAllowed() {
		return _anonymousAllowed;
	}

	public void setAnonymousAllowed(boolean anonymousAllowed) {
		_anonymousAllowed = anonymousAllowed;
	}

	public StringArray getDisplayedFields()
	{
		return _displayedFields;
	}

	public String getExportFieldsString()
	{
		return _exportFields != null ? _exportFields.toString() 
				: "";
	}
	
	public StringArray getExportFields()
	{
		return _exportFields;
	}

	public void clearExportFields()
	{
		if(_exportFields != null)
			_exportFields.clear();
	}
	
	public String getDisplayedFieldsString()
	{
		return _displayedFields != null ? _displayedFields.toString() 
				: "";
	}

	public String[] getDisplayedFieldsList()
	{
		return _displayedFields.getArray();
	}

	public void setDisplayedFields(String displayedFields)
	{
		// The list is reused and cleared if it already exists, so the result holds only the new
		// fields.
		if(_displayedFields == null) 
			_displayedFields = new StringArray();
		else _displayedFields.clear();
		// StringUtils.split ignores empty tokens, and each token is trimmed. For example, "Title,
		// ,Date" becomes ["Title", "Date"].
		String[] lst = StringUtils.split(displayedFields, ",");
		for(String field : lst) 
			_displayedFields.add(field.trim());
	}

	public void addDisplayedField(String fieldName)
	{
		if(_displayedFields == null) 
			_displayedFields = new StringArray();
		// Unlike addExportField, duplicates are not checked here.
		_displayedFields.add(fieldName);
	}

	public void addExportField(String fieldName)
	{
		if(_exportFields == null) 
			_exportFields = new StringArray();
		// A field already in the list is not added again.
		if(!_exportFields.exists(fieldName)) 
			_exportFields.add(fieldName);
	}

	public String getCatsViewed() {
		return _catsViewed;
	}

	public void setCatsViewed(String catsViewed) {
		_catsViewed = catsViewed;
	}


	public void setParams(String url, String skin, Locale locale,
			EnumeratedType queryLang, EnumeratedType fullhits, int numSavedSearches, 
			int numBeforeMatch, int numAfterMatch, int numColumns, 
			String galleryCaption, String catsViewed, 
			EnumeratedType sortType, EnumeratedType vwType, String displayedFields, EnumeratedType layout, boolean anonymousAllowed) throws MalformedURLException 
	{
		// A malformed url throws before any other field is set. Export count, options and position
		// settings are not touched by this method.
		setUrl(url);
		setSkin(skin);
		setLocale(locale);
		setQueryLanguage(queryLang);
		setFullHits(fullhits);
		setNumSavedSearches(numSavedSearches);
		setNumBeforeMatch(numBeforeMatch);
		setNumAfterMatch(numAfterMatch);
		setNumColumns(numColumns);
		setGalleryCaption(galleryCaption);
		setCatsViewed(catsViewed);
		setSortType(sortType);
		setViewType(vwType);
		setLayout(layout);
		setDisplayedFields(displayedFields);
		setAnonymousAllowed(anonymousAllowed);
	}

	/**
	 * This copies everything except the URL. Displayed fields are rebuilt from the source's string
	 * form into this object's own StringArray, and a source with no fields yields an empty list.
	 */
	public void update(Settings prefer)
	{
		setSkin(prefer.getSkin());
		setLocale(prefer.getLocale());
		setQueryLanguage(prefer.getQueryLanguage());
		setFullHits(prefer.getFullHits());
		setNumSavedSearches(prefer.getNumSavedSearches());
		setNumBeforeMatch(prefer.getNumBeforeMatch());
		setNumAfterMatch(prefer.getNumAfterMatch());
		setNumColumns(prefer.getNumColumns());
		setGalleryCaption(prefer.getGalleryCaption());
		setCatsViewed(prefer.getCatsViewed());
		setSortType(prefer.getSortType());
		setViewType(prefer.getViewType());
		setLayout(prefer.getLayout());
		setDisplayedFields(prefer.getDisplayedFieldsString());
		setAnonymousAllowed(prefer.isAnonymousAllowed());
		setNumExported(prefer.getNumExported());
		setOptions(prefer.getOptions());
		setPosSettings(prefer.getPosSettings());
	}
	
	public boolean isSortable(String sortBy)
	{
		// The && short-circuits, so getInstance is only reached for a supported sort name.
		return SortType.isSupported(sortBy) && ((SortType)SortType.getEnumManager().getInstance(sortBy)).isOrdered();
	}
	
	/**
	 * Parses text such as "export:50, options:1, pos:2". export is read in base 10, while options
	 * and pos are read in base 16, so "options:1F" gives 31. Pieces without exactly one colon and
	 * unknown keys are skipped. A bad number throws NumberFormatException.
	 */
	public void setAdditionalInfo(String info)
	{
		if(StringUtils.isEmpty(info)) return;
		String[] params = info.split(",");
		for(final String param : params) {
			String[] pairs = param.split(":");
			if(pairs.length != 2)
				continue;
			if(pairs[0].trim().equals("export")) {
				setNumExported(Integer.parseInt(pairs[1].trim()));
			}
			else if(pairs[0].trim().equals("options")) {
				setOptions(Integer.parseInt(pairs[1].trim(), 16));
			}
			else if(pairs[0].trim().equals("pos")) {
				setPosSettings(Integer.parseInt(pairs[1].trim(), 16));
			}
		}
	}
	
	public String getAdditionalInfo()
	{
		// An export count of -1 makes the whole string empty.
		if(_numExported == -1) return "";
		StringBuilder sb = new StringBuilder();
		// options and pos are passed through Converter.getHexString, while setAdditionalInfo reads
		// them back in base 16.
		sb.append("export:").append(String.valueOf(_numExported))
		.append(", options:").append(Converter.getHexString(_options))
		.append(", pos:").append(Converter.getHexString(_posSettings));
		return sb.toString();
	}
}
