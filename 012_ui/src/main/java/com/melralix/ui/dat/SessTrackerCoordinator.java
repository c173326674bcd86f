/*
 * Persists session tracking records and each session's page visits through stored procedures,
 * using DatAdapter's query, update and close. getSessTrackers reads every session row and then
 * loads each session's pages with one further query per session. addSessTracker asks sessExists
 * whether the session is stored and either adds it or hands it to updateSessTracker.
 * updateSessTracker updates the session row and then adds or updates each page, checking every
 * page with sessPageExists.
 */
package com.melralix.ui.dat;

import com.melralix.ui.domain.SessTracker;
import com.melralix.ui.domain.SessTrackerPage;
import com.melralix.ui.exception.DataStoreException;
import com.melralix.ui.util.CalendarHelper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class implements the session tracker coordinator interface.
 * It is currently implemented based on relational database.
 */
public class SessTrackerCoordinator extends DatAdapter implements ISessTrackerCoordinator {

    public SessTrackerCoordinator() {
        super();
    }

    public SessTrackerCoordinator(Config config)
    {
        super(config);
    }

    public List<SessTracker> getSessTrackers(boolean closed) throws DataStoreException
    {
        // An empty string is passed as the order, so the ordering is left to the getSessTrkrs
        // procedure.
        return(getSessTrackers("", closed));
    }

    /**
     * Get sessions.
     *
     * @param order
     * @param closed
     * @return
     */
    public List<SessTracker> getSessTrackers(String order, boolean closed) throws DataStoreException
    {
        ResultSet rs = null;
        List<SessTracker> lst = null;

        try {
            // order is inserted into the call as given.
            rs = query("CALL getSessTrkrs('" + order + "')");
            while (rs.next()) {
                // The list is created on the first row, so with no sessions the result is null.
                if (lst == null)
                    lst = new ArrayList();

                /*sess_id, login, sess_url, client_addr, user_agent, nvisits, creation, last_accessed*/
                lst.add(new SessTracker(rs.getString("sess_id"), rs.getString("login"),
                        rs.getString("sess_url"), rs.getString("client_addr"),
                        rs.getString("user_agent"), rs.getInt("nvisits"),
                        CalendarHelper.getAsDate(rs.getString("creation")),
                        CalendarHelper.getAsDate(rs.getString("last_accessed"))));
            }

            if (lst != null && lst.size() != 0) {
                // Pages are loaded with closed set to false, so the connection stays open for the
                // remaining queries. For n sessions this makes n + 1 queries in all.
                this.getSessPages(lst, false);
            }

            return lst;
        }
        catch (ParseException ex) {
            throw (new DataStoreException(ex));
        }
        catch (SQLException ex) {
            throw (new DataStoreException(ex));
        }
        finally {
            // The caller's flag decides whether the connection is closed along with the session
            // result set.
            this.close(rs, closed);
        }
    }

    /**
     * 
     * @param tracker
     * @throws DataStoreException
     */
    public synchronized void addSessTracker(SessTracker tracker) throws DataStoreException
    {
        // An existing id is routed to updateSessTracker, which also writes the pages. A new
        // session is added without its pages.
        if (isExisted(tracker.getId(), false))
            updateSessTracker(tracker);
        else
        {
            synchronized( this )
            {
                try{
                    // Three empty strings are passed between the visit count and the session URL.
                    // The creation value is sent in its string form as returned by getCreation.
                    this.update("CALL addSessTrkr('" + tracker.getId() + "', '" + escapeSql(tracker.getLogin()) +
                        "', " + tracker.getVisitCount() + ", '" + "', '" + "', '" + "', '" + escapeSql(tracker.getSessionURL()) +
                        "', '" + tracker.getRemoteAddress() + "', '" + escapeSql(tracker.getSessionUserAgent()) +
                        "', '" + tracker.getCreation() + "')");
                }
                catch(SQLException ex){
                    throw(new DataStoreException(ex));
                }
                finally{
                    close();
                }
            }
        }
    }

    /**
     * @param tracker
     * @throws DataStoreException
     */
    public void updateSessTracker(SessTracker tracker) throws DataStoreException 
    {
        synchronized( this )
        {
            try{
                // Last-accessed is sent through plain string conversion, unlike the page dates,
                // which go through CalendarHelper.
                this.update("CALL updateSessTrkr('" + tracker.getId() + "', '" + escapeSql(tracker.getLogin()) + "', "
                    + tracker.getVisitCount() + ", '" + tracker.getLastAccessed() + "')");
                // The pages are written inside the same lock, before close() ends the operation.
                updateSessPages(tracker);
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
     * @param tracker
     * @throws DataStoreException
     */
    protected void updateSessPages(SessTracker tracker) throws DataStoreException {
        try {
            List<SessTrackerPage> pages = tracker.getPages();

            // A null or empty page list writes nothing.
            if (pages != null && pages.size() > 0) {
                String id = tracker.getId();

                 for (SessTrackerPage page : pages) {
                    synchronized( this )
                    {
                        // A page is identified by session id, uri and login. An existing page gets
                        // its count and last access updated; a new one is added with both its
                        // first and last access times.
                        if (isPageExisted(id, page.uri, page.getLogin(), false))
                            this.update("CALL updateSessPage('" + id + "', '" + escapeSql(page.getLogin()) + "', '" +
                                    escapeSql(page.uri) + "', " + page.count + ", '" + CalendarHelper.getAsString(page.lastAccessed) + "')");
                        else
                            this.update("CALL addSessPage('" + id + "', '" + escapeSql(page.getLogin()) + "', '" +
                                    escapeSql(page.uri) + "', " + page.count + ", '" + CalendarHelper.getAsString(page.firstAccessed) +
                                    "', '" + CalendarHelper.getAsString(page.lastAccessed) + "')");
                    }
                }
            }
        } catch (SQLException ex) {
            throw (new DataStoreException(ex));
        }
    }


    /**
     * 
     * @param id
     * @param closed
     * @throws DataStoreException
     * @return
     */
    protected boolean isExisted(String id, boolean closed) throws DataStoreException
    {
        ResultSet rs = null;
        
        try {
            // The procedure's first column decides the answer: 1 means the session exists, while
            // any other value or an empty result means it does not.
            rs = this.query("CALL sessExists('" + id + "')");
            if (rs.next()) {
                if (rs.getInt(1) == 1)
                    return(true);
                else
                    return(false);
            }
            else {
                return(false);
            }
        }
        catch (SQLException e) {
            throw (new DataStoreException(e));
        }
        finally {
            // When the result set was obtained, it is closed, and the connection with it if closed
            // is true.
            if (rs != null) {
                this.close(rs, closed);
            }
        }
    }
    
    /**
     *
     * @param id
     * @param uri
     * @param login
     * @param closed
     * @return
     * @throws DataStoreException
     */
    protected boolean isPageExisted(String id, String uri, String login, boolean closed) throws DataStoreException
    {
        ResultSet rs = null;
        
        try {
            // Works like isExisted, except that the page is matched on session id, uri and login.
            rs = this.query("CALL sessPageExists('" + id + "', '" + escapeSql(uri) + "', '" + escapeSql(login) + "')");
            if (rs.next()) {
                if (rs.getInt(1) == 1)
                    return(true);
                else
                    return(false);
            }
            else {
                return(false);
            }
        }
        catch (SQLException e) {
            throw (new DataStoreException(e));
        }
        finally {
            if (rs != null) {
                this.close(rs, closed);
            }
        }
    }
    
    /**
     *
     * @param sessions
     * @param closed
     */
    private void getSessPages(List<SessTracker> sessions, boolean closed) throws DataStoreException {
        // Each session costs one getSessPages query.
        for (SessTracker sess : sessions) {
            getSessPages(sess, closed);
        }
    }

    /**
     *
     * @param sess
     * @param closed
     */
    private void getSessPages(SessTracker sess, boolean closed) throws DataStoreException {
        ResultSet rs = null;

        try {
            // Each row adds a page to the session with its uri, login, visit count, and first and
            // last access dates. A date that cannot be parsed aborts the load.
            rs = query("CALL getSessPages('" + sess.getId() + "')");
            while (rs.next()) {
                sess.addPage(rs.getString("uri"), rs.getString("login"), rs.getInt("nvisits"),
                            CalendarHelper.getAsDate(rs.getString("first_accessed")),
                            CalendarHelper.getAsDate(rs.getString("last_accessed")));
            }
        } catch (ParseException ex) {
            throw (new DataStoreException(ex));
        } catch (SQLException ex) {
            throw (new DataStoreException(ex));
        } finally {
            // The result set is closed here, and the connection is kept open unless closed is
            // true.
            if (rs != null)
                this.close(rs, closed);
        }
    }
}
