/*
 * Forwards access-control operations for one named object to a StorageManager, supplying the
 * stored name and, for privilege queries, either the stored principal or one passed by the caller.
 * setStorageManager must run before any delegating method, because m_sMgr is assigned nowhere
 * else. Each delegating method is synchronized on the instance, logs a failing NamingException
 * through the error handler, and then rethrows a BI exception chosen by the failure's type. The
 * error handler and locale are filled in lazily the first time a failure needs them.
 */
package oracle.dss.persistence.security.server;

import java.util.Locale;
import java.util.Vector;

import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;
import javax.naming.OperationNotSupportedException;

import oracle.dss.appmodule.common.ServerComponent;
import oracle.dss.bicontext.BINamingException;
import oracle.dss.bicontext.BINoPermissionException;
import oracle.dss.bicontext.BIOperationNotSupportedException;
import oracle.dss.bicontext.Group;
import oracle.dss.bicontext.Privilege;
import oracle.dss.bicontext.User;
import oracle.dss.persistence.persistencemanager.common.PersistenceNameParserImpl;
import oracle.dss.persistence.resource.PersistenceCommonBundle;
import oracle.dss.persistence.resource.PersistenceServerBundle;
import oracle.dss.persistence.security.common.AclEntry;
import oracle.dss.persistence.security.common.AclObject;
import oracle.dss.persistence.storagemanager.StorageManager;
import oracle.dss.util.DefaultErrorHandler;
import oracle.dss.util.ErrorHandler;

public class AclImpl implements AclObject, ServerComponent
{     
    /**
     * Principal used by checkPrivilege and getPrivilege; it stays null after the no-arg
     * constructor until setPrincipal is called, and is passed to the storage manager as is.
     */
    private User m_principal;
    /**
     * Backing store that every delegating method calls; only setStorageManager assigns it.
     */
    private StorageManager m_sMgr;
    /**
     * Identifies the object whose access list is read or changed; it is the first argument of
     * every storage manager call except getAllUsers.
     */
    private Name m_name;
    private ErrorHandler m_handler;
    /**
     * Used only when building the localized exceptions thrown from the catch blocks.
     */
    private Locale m_locale;

    
    
    public AclImpl()
    {
        try
        {
            // A NamingException from the parse is dropped, which leaves m_name null until setName
            // or another constructor assigns it.
            m_name = PersistenceNameParserImpl.parseName("");
        }
        catch(NamingException ex)
        {
        }
    }
    
    public AclImpl(User principal)
    {
        // Chaining to this() runs the default name parse before the principal is stored.
        this();
        
        m_principal = principal;
    }
    
    public AclImpl(Name name, User principal)
    {
        // The name from this() is then overwritten by the argument, so the caller's name wins even
        // when it is null.
        this();
        
        m_name = name;
        m_principal = principal;
    }
    
    public void                 setStorageManager(StorageManager sMgr)
    {
        m_sMgr = sMgr;
    }
    
    public void setName(Name name)
    {
        m_name = name;
    }
    
    public void setLocale(Locale locale)
    {
        m_locale = locale;
    }
    
    public void setErrorHandler(ErrorHandler handler)
    {
        m_handler = handler;
    }
    
    public void setPrincipal(User principal)
    {
        m_principal = principal;
    }
    
    
    /**
     * Creates a DefaultErrorHandler on first use and keeps it; a later setErrorHandler call
     * replaces it.
     */
    private ErrorHandler getErrorHandler()
    {
        if (m_handler == null)
        {
             m_handler = new DefaultErrorHandler();
        }
        return m_handler;
    }
    
    /**
     * Falls back to the JVM default locale on first use and caches it, so later changes to the
     * default locale are not seen here.
     */
    private Locale getLocale()
    {
        if (m_locale == null)
            m_locale = Locale.getDefault();
        return m_locale;
    }
    

    /**
     * Passes the replace flag and the entries to the storage manager for this object's name and
     * returns the manager's result unchanged.
     */
    public synchronized boolean addEntries(Vector newEntries, boolean replace)
                                            throws NamingException
    {
        try
        {
            return m_sMgr.addEntries( m_name, newEntries, replace);
        }
        catch(NamingException ex)
        {
            // Logging comes first, so the original message is recorded even for the branch that
            // drops the original exception.
            getErrorHandler().log(ex.getMessage(), getClass().getName(), "addEntries");
            // NoPermissionException and OperationNotSupportedException are separate subclasses of
            // NamingException, so the order of these two tests does not matter, but the general
            // branch must stay last. For example, a NoPermissionException from the manager reaches
            // the caller as a BINoPermissionException from PersistenceServerBundle with the
            // original as cause. An OperationNotSupportedException becomes a
            // BIOperationNotSupportedException with no cause, and any other NamingException
            // becomes a BINamingException that keeps the cause.
            if (ex instanceof NoPermissionException)
                throw new BINoPermissionException(PersistenceServerBundle.class, "14102", null, getLocale(), ex);
            else if (ex instanceof OperationNotSupportedException)
                throw new BIOperationNotSupportedException(PersistenceCommonBundle.class, "14098", null, getLocale(), null);
            else
                throw new BINamingException(PersistenceCommonBundle.class, "14099", null, getLocale(), ex);
        }
    }
    

    /**
     * Mirrors addEntries: it forwards the removal for this object's name and translates failures
     * in the same three ways.
     */
    public synchronized boolean removeEntries(Vector delEntries, boolean replace)
                                                    throws NamingException
    {
        try
        {
            return m_sMgr.removeEntries( m_name, delEntries, replace);
        }
        catch(NamingException ex)
        {
            getErrorHandler().log(ex.getMessage(), getClass().getName(), "removeEntries");
            if (ex instanceof NoPermissionException)
                throw new BINoPermissionException(PersistenceServerBundle.class, "14102", null, getLocale(), ex);
            else if (ex instanceof OperationNotSupportedException)
                throw new BIOperationNotSupportedException(PersistenceCommonBundle.class, "14098", null, getLocale(), null);
            else
                throw new BINamingException(PersistenceCommonBundle.class, "14099", null, getLocale(), ex);
        }
    }
    

    /**
     * Checks the stored principal through checkUserPrivilege, so it takes the same lock and the
     * same exception translation.
     */
    public boolean                  checkPrivilege(Privilege privilege)
                                                                throws NamingException
    {
        return checkUserPrivilege( m_principal, privilege );
    }
    

    /**
     * The principal argument is passed through unchanged, so any principal can be checked against
     * this object's access list, not only the stored one.
     */
    public synchronized boolean     checkUserPrivilege(User principal, Privilege privilege)
                                                                throws NamingException
    {
        try
        {
            return m_sMgr.checkUserPrivilege(m_name, principal, privilege);
        }
        catch(NamingException ex)
        {
            getErrorHandler().log(ex.getMessage(), getClass().getName(), "checkUserPrivilege");
            if (ex instanceof NoPermissionException)
                throw new BINoPermissionException(PersistenceServerBundle.class, "14102", null, getLocale(), ex);
            else if (ex instanceof OperationNotSupportedException)
                throw new BIOperationNotSupportedException(PersistenceCommonBundle.class, "14098", null, getLocale(), null);
            else
                throw new BINamingException(PersistenceCommonBundle.class, "14099", null, getLocale(), ex);
        }
    }

    
    
    /**
     * Reads the privilege of the stored principal by way of getUserPrivilege.
     */
    public Privilege                getPrivilege() throws NamingException
    {
        return getUserPrivilege( m_principal );
    }
    

    /**
     * Returns whatever Privilege the storage manager reports for this name and principal, without
     * further processing.
     */
    public synchronized Privilege                getUserPrivilege(User principal) throws NamingException
    {
        try
        {
            return m_sMgr.getUserPrivilege(m_name, principal);
        }
        catch(NamingException ex)
        {
            getErrorHandler().log(ex.getMessage(), getClass().getName(), "getUserPrivilege");
            if (ex instanceof NoPermissionException)
                throw new BINoPermissionException(PersistenceServerBundle.class, "14102", null, getLocale(), ex);
            else if (ex instanceof OperationNotSupportedException)
                throw new BIOperationNotSupportedException(PersistenceCommonBundle.class, "14098", null, getLocale(), null);
            else
                throw new BINamingException(PersistenceCommonBundle.class, "14099", null, getLocale(), ex);
        }
    }


    /**
     * Looks up a single access-list entry for the given principal on this object and translates
     * failures as the other delegates do.
     */
    public synchronized AclEntry      getEntry(User principal) 
                                            throws NamingException
    {
        try
        {
            return m_sMgr.getEntry(m_name, principal);
        }
        catch(NamingException ex)
        {
            getErrorHandler().log(ex.getMessage(), getClass().getName(), "getEntry");
            if (ex instanceof NoPermissionException)
                throw new BINoPermissionException(PersistenceServerBundle.class, "14102", null, getLocale(), ex);
            else if (ex instanceof OperationNotSupportedException)
                throw new BIOperationNotSupportedException(PersistenceCommonBundle.class, "14098", null, getLocale(), null);
            else
                throw new BINamingException(PersistenceCommonBundle.class, "14099", null, getLocale(), ex);
        }
    }
    

    /**
     * Returns the manager's Vector for this object's name as is; this method neither copies nor
     * filters it.
     */
    public synchronized Vector        entries() 
                                            throws NamingException
    {
        try
        {
            return m_sMgr.entries(m_name);
        }
        catch(NamingException ex)
        {
            getErrorHandler().log(ex.getMessage(), getClass().getName(), "entries");
            if (ex instanceof NoPermissionException)
                throw new BINoPermissionException(PersistenceServerBundle.class, "14102", null, getLocale(), ex);
            else if (ex instanceof OperationNotSupportedException)
                throw new BIOperationNotSupportedException(PersistenceCommonBundle.class, "14098", null, getLocale(), null);
            else
                throw new BINamingException(PersistenceCommonBundle.class, "14099", null, getLocale(), ex);
        }
    }
    
    
    public void setUserPrivilege(User principal, Privilege privilege, boolean replace)
                                    throws NamingException
    {
    }
    
    public void                 addUsers(Vector newUsers) throws NamingException
    {
    }
    
    public void           removeUsers(String[] usernames) throws NamingException
    {
    }
    
    
    /**
     * Unlike the other delegates, it passes no name, so the result does not depend on which object
     * this instance was given.
     */
    public synchronized Vector                  getAllUsers() throws NamingException
    {
        try
        {
            return m_sMgr.getAllUsers();
        }
        catch(NamingException ex)
        {
            getErrorHandler().log(ex.getMessage(), getClass().getName(), "getAllUsers");
            if (ex instanceof NoPermissionException)
                throw new BINoPermissionException(PersistenceServerBundle.class, "14102", null, getLocale(), ex);
            else if (ex instanceof OperationNotSupportedException)
                throw new BIOperationNotSupportedException(PersistenceCommonBundle.class, "14098", null, getLocale(), null);
            else
                throw new BINamingException(PersistenceCommonBundle.class, "14099", null, getLocale(), ex);
        }
    }
    
    
    public User getUser(String username) throws NamingException
    {
        return null;
    }
    
    
    
    public void addMembersToGroup(String groupName, Vector newMembers) throws NamingException
    {
    }
    
    public void removeMembersFromGroup(String groupName, String[] membersRemove) throws NamingException
    {
    }
    
    
    public void setGroup(String groupName, Group group) throws NamingException
    {
    }
    
    
    public String toString()
    {
        return null;
    }
    
}
