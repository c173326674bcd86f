/*
 * Keeps a user's named saved searches through the stored procedures getSavedSearches,
 * addSavedSearch, updateSavedSearch, deleteSavedSearches and deleteSavedSearchesByName, using
 * DatAdapter's query, update and close. Every read goes through getSavedSearchFromDat, which
 * returns null rather than an empty list when the user has no saved searches. addSavedSearch reads
 * the list oldest first. It then either updates a search with the same name (compared ignoring
 * case), or deletes the oldest search when the limit is reached and then inserts the new one. Each
 * write runs under a lock on this, ends with close(), and returns the list re-read in name order.
 */
package com.melralix.ui.dat;

import com.melralix.ui.domain.SavedSearch;
import com.melralix.ui.domain.TabbedSavedSearch;
import com.melralix.ui.exception.DataStoreException;
import com.melralix.ui.util.CalendarHelper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * This class implements the saved search coordinator interface.
 * It is currently implemented based on relational database.
 */
public class SavedSearchCoordinator extends DatAdapter implements ISavedSearchCoordinator {

    public SavedSearchCoordinator() {
        super();
    }

    public SavedSearchCoordinator(Config config) {
        super(config);
    }

    /**
     * Gets the saved searches of a user, ordered by name.
     * @param user_id
     * @throws DataStoreException
     */
    public List<SavedSearch> getSavedSearch(int user_id)throws
    DataStoreException
    {
        // true closes the connection, since nothing follows the read.
        return getSavedSearchFromDat(user_id, "name asc", true);
    }

    /**
     * Adds a saved search. One with the same name is updated instead;
     * when the limit is reached the oldest one is deleted first.
     * @param user_id
     * @param savedSearch
     * @return
     * @throws com.melralix.ui.exception.DataStoreException
     */
    public List<SavedSearch> addSavedSearch(int user_id, SavedSearch savedSearch, int limit)throws
    DataStoreException
    {
        synchronized( this )
        {
            try{
                // Ordering by date_created ascending puts the oldest search at index 0, which is
                // the one dropped when the limit is reached.
                List<SavedSearch> lst = getSavedSearchFromDat(user_id, "date_created asc", false);
                
                // Names are matched ignoring case, so saving "news" while "News" exists updates
                // that entry. The lock is reentrant, so updateSavedSearch can take it again; its
                // own close() runs before this method's finally.
                if ((lst != null) && (contains(lst, savedSearch.getName())))
                {
                    return(updateSavedSearch(user_id, savedSearch));
                }
                
                // A limit of -1 means no limit, and a null list means there is nothing to delete.
                // With a limit of 5: 4 stored searches lead straight to the insert, while 5 stored
                // searches lead to the oldest being deleted first, leaving 5 after the insert.
                if ((limit == -1) || (lst == null) || (lst.size() < limit))
                {
                }
                else
                {
                    SavedSearch deleted = lst.remove(0);
                    // The removed entry is deleted by its name, not by its id.
                    this.update("CALL deleteSavedSearchesByName(" + user_id + ", '" + escapeSql(deleted.getName()) + "')");
                }
                
                // The current time, formatted by CalendarHelper, is passed as the creation stamp.
                this.update("CALL addSavedSearch('" + escapeSql(savedSearch.getQuery()) + "', '" + escapeSql(savedSearch.getName()) + "', " + user_id + ", '" + escapeSql(savedSearch.getContext()) + "', '" + escapeSql(savedSearch.getBreadcrumb()) + "', '" + escapeSql(savedSearch.getParams()) + "', '" + CalendarHelper.getAsString(Calendar.getInstance()) + "')");
                // The returned list is sorted by name, not by the creation order used above.
                return(getSavedSearchFromDat(user_id, "name asc", false));
            }
            catch(SQLException ex){
                throw(new DataStoreException(ex));
            }
            finally{
                close();
            }
        }
    }

    /**
     *
     * @param user_id
     * @param savedSearch
     * @return
     * @throws DataStoreException
     */
    public List<SavedSearch> updateSavedSearch(int user_id, SavedSearch savedSearch)throws
    DataStoreException
    {
        synchronized( this )
        {
            try{
                // No search id is passed, only the user id, the name, the new field values and the
                // current time formatted by CalendarHelper.
                this.update("CALL updateSavedSearch('" + escapeSql(savedSearch.getQuery()) + "', '" + escapeSql(savedSearch.getName()) + "', " + user_id + ", '" + escapeSql(savedSearch.getContext()) + "', '" + escapeSql(savedSearch.getBreadcrumb()) + "', '" + escapeSql(savedSearch.getParams()) + "', '" + CalendarHelper.getAsString(Calendar.getInstance()) + "')");
                return(getSavedSearchFromDat(user_id, "name asc", false));
            }
            catch(SQLException ex){
                throw(new DataStoreException(ex));
            }
            finally{
                close();
            }
        }
    }

    /**
     *
     * @param user_id
     * @param savedSearch
     * @throws DataStoreException
     */
    public void deleteSavedSearch(int user_id, SavedSearch savedSearch)throws
    DataStoreException
    {
        synchronized( this )
        {
            try{
                // Deletion here uses the search id, while the limit path in addSavedSearch deletes
                // by name.
                this.update("CALL deleteSavedSearches(" + user_id + ", " + savedSearch.getId() + ")");
            }
            catch(SQLException ex){
                throw(new DataStoreException(ex));
            }
            finally{
                close();
            }
        }
    }

    /**
     *
     * @param user_id
     * @param order
     * @param closedConnect
     * @return the saved searches, or null if there are none.
     */
    private List<SavedSearch> getSavedSearchFromDat(int user_id, String order, boolean closedConnect) throws DataStoreException
    {
        ResultSet rs = null;
        List<SavedSearch> lst = null;
        
        try {
            // order is inserted into the call as given. The callers in this class pass "name asc"
            // or "date_created asc".
            rs = query("CALL getSavedSearches(" + user_id + ", '" + order + "')");
            while (rs.next()) {
                // The list is created lazily on the first row, so a user with no rows gets null,
                // and callers must check for it.
                if (lst == null)
                    lst = new ArrayList<SavedSearch>();
                
                // A dateStr that CalendarHelper cannot parse aborts the whole read with
                // DataStoreException.
                Date dt = CalendarHelper.getAsDate(rs.getString("dateStr"));
                lst.add(new TabbedSavedSearch(rs.getInt("search_id"), rs.getString("name"), rs.getString("q"), rs.getString("context"), rs.getString("breadcrumb"), rs.getString("params"), dt));
            }
            
            return lst;
        } catch (ParseException ex) {
            throw (new DataStoreException(ex));
        } catch (SQLException ex) {
            throw (new DataStoreException(ex));
        } finally {
            // The result set is closed on every path, and the connection too when closedConnect is
            // true.
            this.close(rs, closedConnect);
        }
    }

    /**
     * Check whether a saved query with the same name has existed.
     * 
     * @param lst
     * @param name
     * @return
     */
    public boolean contains(List<SavedSearch> lst, String name)
    {
        // lst must not be null; addSavedSearch checks for null before calling this.
        for (SavedSearch temp: lst)
        {
            if (temp.getName().equalsIgnoreCase(name))
                return(true);
        }
        
        return(false);
    }
}
