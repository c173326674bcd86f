/*
 * Stores and reads each user's display settings in the relational table preference, keyed by
 * user_id, through the query, update and close helpers inherited from DatAdapter. Each write first
 * reads the row through getPreferenceFromDat to learn whether it exists, then runs one SQL
 * statement built by string concatenation, with free-text values passed through escapeSql. The
 * check and the write share a synchronized(this) block. The row for user id 1 holds the default
 * settings: getDefaultPreference reads it, updateDefaultPreference writes it, and getPreference
 * copies it for a user who has no row, falling back to built-in values when the store fails.
 */
package com.melralix.ui.dat;

import com.melralix.ui.domain.CodeType;
import com.melralix.ui.domain.EnumeratedType;
import com.melralix.ui.domain.HitsPerPage;
import com.melralix.ui.domain.PreferenceType;
import com.melralix.ui.domain.SortType;
import com.melralix.ui.domain.SupportedLayoutType;
import com.melralix.ui.domain.SupportedQueryLanguage;
import com.melralix.ui.domain.SupportedViewType;
import com.melralix.ui.domain.preference.Settings;
import com.melralix.ui.exception.DataStoreException;
import com.melralix.ui.exception.ObjectExistedException;
import com.melralix.ui.exception.ObjectNotFoundException;

import java.net.MalformedURLException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

/**
 * This class implements the preference coordinator interface.
 * It is currently implemented based on relational database.
 */
public class PreferenceCoordinator extends DatAdapter implements IPreferenceCoordinator {
    public PreferenceCoordinator() {
        super();
    }

    public PreferenceCoordinator(Config config) {
        super(config);
    }

    /**
     * Adds Preference to data store.
     * @param user_id
     * @param prefer
     * @throws ObjectExistedException of DataStoreException.
     */
    public void addPreference(int user_id, Settings prefer)throws
    DataStoreException,
    ObjectExistedException
    {
        // The existence check and the insert run under one lock, so two callers on this instance
        // cannot both see no row and both insert one.
        synchronized( this )
        {
            try{
                // false is passed for closedConnect because the insert still has to run; the
                // close() in the finally block ends the operation. An existing row makes the
                // method throw ObjectExistedException, and nothing is written.
                if (getPreferenceFromDat(user_id, false) != null)
                    throw(new ObjectExistedException("ExistedPreference"));

                // The values follow the column list one for one. Skin, gallery caption,
                // categories, displayed fields and additional info are escaped. The locale
                // language, the query-language code (read through a CodeType cast), the view and
                // layout descriptions and the numbers go in as they are. anonymous_allowed is
                // stored as 1 or 0, and the additional info is stored in the preserve column.
                update("insert into preference (user_id, skin, ui_lang, query_lang, per_page, num_saved, num_beforematch, num_aftermatch, num_columns, gallery_caption, cats_viewed, st_type, vw_type, displayed_fields, layout, anonymous_allowed, preserve) values (" + user_id + ", '" + escapeSql(prefer.getSkin()) + "', '" + prefer.getLocale().getLanguage() + "', '" + ((CodeType) prefer.getQueryLanguage()).getCode() + "', " + prefer.getFullHits().getValue() + "," + prefer.getNumSavedSearches() + "," + prefer.getNumBeforeMatch() + "," + prefer.getNumAfterMatch() + "," + prefer.getNumColumns() + ",'" + escapeSql(prefer.getGalleryCaption()) + "','" + escapeSql(prefer.getCatsViewed()) + "'," + prefer.getSortType().getValue() + ", '" + prefer.getViewType().getDescription() + "', '" + escapeSql(prefer.getDisplayedFields().toString()) + "', '" + prefer.getLayout().getDescription() + "', " + (prefer.isAnonymousAllowed() ? "1" : "0") + ", '" + escapeSql(prefer.getAdditionalInfo())+ "')");
            }
            catch(SQLException e){
                // The SQLException is wrapped whole as the cause.
                throw(new DataStoreException(e));
            }
            finally{
                close();
            }
        }
    }

    /**
     * Updates the default preference in data store.
     * @param prefer
     * @throws DataStoreException
     */
    public
    void updateDefaultPreference(Settings prefer) throws
    DataStoreException,
    ObjectNotFoundException
    {
        // User id 1 is the default-settings row, the same id that getDefaultPreference and the
        // fallback in getPreference read. If that row is missing, this throws
        // ObjectNotFoundException.
        updatePreference(1, prefer);
    }

    /**
     * Updates Preference in data store.
     * @param user_id
     * @param prefer
     * @throws DataStoreException of ObjectNotFoundException
     */
    public
    void updatePreference(int user_id, Settings prefer) throws
    DataStoreException,
    ObjectNotFoundException
    {
        synchronized( this )
        {
            try{
                // An update never creates a row, so a user without one gets
                // ObjectNotFoundException and must be added through addPreference.
                if (getPreferenceFromDat(user_id, false) == null)
                    throw(new ObjectNotFoundException("NotFoundPreference"));

                // Every column is rewritten with the same encoding addPreference uses, so a row
                // written by either method reads back the same way through getPreferenceFromDat.
                update("update preference set skin='" + escapeSql(prefer.getSkin()) + "', ui_lang='" + prefer.getLocale().getLanguage() + "', query_lang='" + ((CodeType) prefer.getQueryLanguage()).getCode() + "', per_page=" + prefer.getFullHits().getValue() + ", num_saved=" + prefer.getNumSavedSearches() + ", num_beforematch=" + prefer.getNumBeforeMatch() + ", num_aftermatch=" + prefer.getNumAfterMatch() + ", num_columns=" + prefer.getNumColumns() + ", gallery_caption='" + escapeSql(prefer.getGalleryCaption()) + "', cats_viewed='" + escapeSql(prefer.getCatsViewed()) + "', st_type=" + prefer.getSortType().getValue() + ", vw_type='" + prefer.getViewType().getDescription()  + "', displayed_fields='" + escapeSql(prefer.getDisplayedFields().toString()) + "', layout='" + prefer.getLayout().getDescription() + "', anonymous_allowed=" + (prefer.isAnonymousAllowed() ? "1" : "0") + ", preserve='" + escapeSql(prefer.getAdditionalInfo()) + "' where user_id=" + user_id);
            }
            catch(SQLException e){
                // Unlike addPreference, only the message of the SQLException is carried over, not
                // the exception itself.
                throw(new DataStoreException(e.getMessage()));
            }
            finally{
                close();
            }
        }
    }

    /**
     * Gets the default preference.
     * @return the preference.
     * @throws com.melralix.ui.exception.DataStoreException
     */
    public Settings getDefaultPreference() throws
        DataStoreException{
        // true is passed for closedConnect because no further statement follows. The result is
        // null when no row exists for id 1.
        return getPreferenceFromDat(1, true);
    }

    /**
     * Gets preference.
     * @param user_id
     * @return the preference of the user.
     * @throws com.melralix.ui.exception.DataStoreException
     */
    public Settings getPreference(int user_id) throws
        DataStoreException{
        Settings prefer = null;
        try{
            // The user's own row is tried first. If it is found, it is returned as is and nothing
            // is written.
            prefer = getPreferenceFromDat(user_id, false);
            if(prefer != null)
                return prefer;
            else{
                //use default prefer.
                prefer = getPreferenceFromDat(1, false);
                // The settings read for id 1 are applied to a fresh Settings through update(temp),
                // and that fresh object is the one stored and returned for this user.
                Settings temp = prefer;
                prefer = new Settings();
                prefer.update(temp);
                try {
                    // The URL is taken from the description of the searchUrl PreferenceType entry,
                    // the same source getPreferenceFromDat uses.
                    prefer.setUrl(PreferenceType.getEnumManager().getInstanceByCode("searchUrl").getDescription());
                    // The copy is stored as the user's own row, so the next call for this user
                    // finds it in the first lookup. addPreference calls close() itself, and the
                    // outer finally calls it again.
                    addPreference(user_id, prefer);
                }
                catch (Exception ue) {
                    // This DataStoreException is thrown inside the outer try, so the catch below
                    // takes it. For example, if addPreference fails, the caller still receives the
                    // built-in settings rather than an exception.
                    throw(new DataStoreException("Could not get the default preference! The system will work unexpected.", ue));
                }
            }
        }
        catch(DataStoreException ex){
            //just use the hard code value.
            prefer = new Settings();
            
            // This is the built-in fallback: skin "blue", English locale and query language,
            // default page size, saved-search count and column count, 0 terms before and after a
            // match, no gallery caption, categories "Source, Date", relevance sort, tabular view,
            // fields "title, date, size", layout refineRight, and no anonymous access. None of it
            // is written to the store.
            try {
                EnumeratedType.EnumManager hpp = HitsPerPage.getEnumManager();
                EnumeratedType.EnumManager st = SortType.getEnumManager();
                prefer.setParams(PreferenceType.getEnumManager().getInstanceByCode("searchUrl").getDescription(),
                    "blue", new Locale("en"), SupportedQueryLanguage.getEnumManager().getInstanceByCode("en"),
                    hpp.getInstance(Settings.PAGE_SIZE_DEFAULT), Settings.NUM_SAVED_SEARCHES_DEFAULT, 0, 0, Settings.NUM_COLUMNS_DEFAULT,
                    null, "Source, Date", st.getInstance("relevance"),
                    SupportedViewType.getEnumManager().getInstance("tabular"), "title, date, size", SupportedLayoutType.getEnumManager().getInstance("refineRight"), false);
            }
            catch (NullPointerException npe){
                // A null result from one of the enum lookups above surfaces here as a
                // NullPointerException and is rethrown as DataStoreException, so in this case the
                // caller gets no settings at all.
                throw(new DataStoreException("Could not get the default preference! The system will work unexpected.", npe));
            }
            catch (MalformedURLException mue) {
                // setParams declares MalformedURLException. It is handled like the null case
                // above.
                throw(new DataStoreException("Could not get the default preference! The system will work unexpected.", mue));
            }
            
        }
        finally{
            // This runs on every path, including after the fallback and after a rethrow.
            close();
        }
        
        return prefer;
    }

    /**
     * A helper method to get preference from data store.
     * @param user_id
     * @param closedConnect
     * @return the preference, or null if none is stored for the user.
     * @throws DataStoreException
     */
    protected Settings getPreferenceFromDat(int user_id, boolean closedConnect) throws
        DataStoreException{
        ResultSet rs = null;
        try{
            // The selected columns match the names written by addPreference and updatePreference,
            // and user_id is concatenated as an int.
            rs = query("select skin, ui_lang, query_lang, per_page, num_saved, num_beforematch, num_aftermatch, num_columns, gallery_caption, cats_viewed, st_type, vw_type, displayed_fields, layout, anonymous_allowed, preserve from preference where user_id = " + user_id);
            // Only the first matching row is read. When there is no row, the method returns null
            // instead of throwing.
            if(rs.next()){
                Settings prefer = new Settings();
                // The URL never comes from the table; it is always the searchUrl entry's
                // description. per_page and st_type are looked up as ints, vw_type and layout as
                // strings. anonymous_allowed becomes true only when it equals 1, so 0 or any other
                // value gives false.
                prefer.setParams(PreferenceType.getEnumManager().getInstanceByCode("searchUrl").getDescription(), 
                        rs.getString("skin"), new Locale(rs.getString("ui_lang")),
                        SupportedQueryLanguage.getEnumManager().getInstanceByCode(rs.getString("query_lang")), HitsPerPage.getEnumManager().getInstance(rs.getInt("per_page")),
                        rs.getInt("num_saved"), rs.getInt("num_beforematch"), rs.getInt("num_aftermatch"), rs.getInt("num_columns"),
                        rs.getString("gallery_caption"), rs.getString("cats_viewed"),
                        SortType.getEnumManager().getInstance(rs.getInt("st_type")),
                        SupportedViewType.getEnumManager().getInstance(rs.getString("vw_type")), 
                        rs.getString("displayed_fields"), SupportedLayoutType.getEnumManager().getInstance(rs.getString("layout")),
                        rs.getInt("anonymous_allowed")==1);
                // The preserve column goes back into additional info, the reverse of
                // getAdditionalInfo on write.
                prefer.setAdditionalInfo(rs.getString("preserve"));
                return prefer;
            }
            return null;
        }
        catch(Exception e){
            // Catching Exception means a failed enum lookup or Locale construction also becomes
            // DataStoreException, which getPreference turns into its built-in fallback.
            throw(new DataStoreException(e));
        }
        finally{
            // rs is null only when query itself threw. In that case nothing is closed here and
            // closedConnect is not applied.
            if(rs != null)
                close(rs, closedConnect);
        }
    }
    
    /**
     * Gets a single preference column of a user.
     * @param param
     * @param user_id
     * @param closedConnect
     * @return
     * @throws DataStoreException
     * @throws ObjectNotFoundException 
     */
    public String getParameterString(String param, int user_id, boolean closedConnect) throws
            DataStoreException, ObjectNotFoundException {
        ResultSet rs = null;
        
        try {
            // param is placed into the SQL as the column name, so it must name a column of the
            // preference table.
            rs = query("select " + param + " from preference where user_id = " + user_id);
            // The first column of the first row is returned, and an SQL NULL comes back as null.
            // With no row, the column name becomes the message of ObjectNotFoundException.
            if (rs.next())
                return rs.getString(1);
            else 
                throw(new ObjectNotFoundException(param));
        }
        catch(SQLException e){
            throw(new DataStoreException(e));
        }
        finally{
            if(rs != null){
                // The result set is closed, and the connection too when closedConnect asks for it.
                close(rs, closedConnect);
                rs = null;
            }
        }
    }
    
    /**
     * Sets a single preference column of a user.
     * @param param
     * @param value
     * @param user_id
     * @throws DataStoreException
     * @throws ObjectNotFoundException
     */
    public void setParameterString(String param, String value, int user_id) throws
            DataStoreException, ObjectNotFoundException {
        synchronized( this )
        {
            try{
                // The row check comes before the column check, so a missing user reports
                // ObjectNotFoundException even when param is invalid.
                if (getPreferenceFromDat(user_id, false) == null)
                    throw(new ObjectNotFoundException("NotFoundPreference"));

                // Only letters, digits and underscores pass: "skin" is accepted, while "" or "skin
                // x" is rejected. This exception is not an SQLException, so it leaves the method
                // directly.
                if (param == null || !param.matches("\\w+"))
                    throw(new DataStoreException("Invalid preference column"));

                // The value is always escaped and quoted as text, whatever the column's type.
                update("update preference set " + param + "='" + escapeSql(value) + "' where user_id=" + user_id);
            }
            catch(SQLException e){
                throw(new DataStoreException(e.getMessage()));
            }
            finally{
                close();
            }
        }
    }
}
