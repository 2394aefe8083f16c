package oracle.dss.persistence.persistencemanager.server;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;
import javax.naming.NotContextException;
import javax.naming.OperationNotSupportedException;
import javax.naming.directory.Attribute;
import javax.naming.directory.AttributeModificationException;
import javax.naming.directory.Attributes;
import javax.naming.directory.InvalidAttributesException;
import javax.naming.directory.InvalidSearchControlsException;
import javax.naming.directory.InvalidSearchFilterException;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;

import oracle.dss.appmodule.client.BISession;
import oracle.dss.appmodule.common.Initializable;
import oracle.dss.bicontext.BIAttributeModificationException;
import oracle.dss.bicontext.BICircularReferenceException;
import oracle.dss.bicontext.BIInvalidAttributesException;
import oracle.dss.bicontext.BIInvalidSearchControlsException;
import oracle.dss.bicontext.BIInvalidSearchFilterException;
import oracle.dss.bicontext.BINameAlreadyBoundException;
import oracle.dss.bicontext.BINameNotFoundException;
import oracle.dss.bicontext.BINamingException;
import oracle.dss.bicontext.BINoPermissionException;
import oracle.dss.bicontext.BINotContextException;
import oracle.dss.bicontext.BIOperationNotSupportedException;
import oracle.dss.bicontext.ObjectFactory;
import oracle.dss.bicontext.Privilege;
import oracle.dss.bicontext.User;
import oracle.dss.persistence.LocaleHelper;
import oracle.dss.persistence.PSRUtilities;
import oracle.dss.persistence.administration.Transfer;
import oracle.dss.persistence.persistencemanager.common.PersistenceManagerListener;
import oracle.dss.persistence.persistencemanager.common.PersistenceManagerObject;
import oracle.dss.persistence.persistencemanager.common.PersistenceNameParserImpl;
import oracle.dss.persistence.persistencemanager.common.StateHandler;
import oracle.dss.persistence.persistencemanager.common.TransferControl;
import oracle.dss.persistence.resource.PersistenceCommonBundle;
import oracle.dss.persistence.resource.PersistenceServerBundle;
import oracle.dss.persistence.security.common.AclObject;
import oracle.dss.persistence.security.common.UserImpl;
import oracle.dss.persistence.security.server.AclImpl;
import oracle.dss.persistence.state.StateAgent;
import oracle.dss.persistence.state.StateAggregate;
import oracle.dss.persistence.storagemanager.StorageManager;
import oracle.dss.security.BISecurityException;
import oracle.dss.util.DefaultErrorHandler;
import oracle.dss.util.ErrorHandler;
import oracle.dss.util.ErrorHandlerCallback;
import oracle.dss.util.persistence.Persistable;
import oracle.dss.util.persistence.PersistableAttributes;

/**
  * PersistenceManagerObjectImpl provides an implementation of 
  * {@link oracle.dss.persistence.persistencemanager.common.PersistenceManagerObject} 
  * and delegates its methods to 
  * {@link oracle.dss.persistence.persistencemanager.server.PersistenceManagerSupport} 
  * PersistenceManagerSupport provides additional functionality that is needed by 
  * PersistenceManagerObjectImpl and some other classes in the 
  * server.persistencemanager package.
*/

public class PersistenceManagerObjectImpl
  implements Initializable, 
             PersistenceManagerObject, 
             ErrorHandlerCallback 
{
  /**
    * Constructor, takes a security session as a parameter
  */
  public PersistenceManagerObjectImpl(BISession session)
  {
    // Every object created by createSubcontext or handleResultObject is given this same session.
    m_session = session;
  }

  /**
    * Initializes the PersistenceManagerObjectImpl, this is called for 
    * subcontexts. The caller must have created the subcontext (this was done 
    * through a previous call to 
    * {@link #createSubcontext createSubcontext(.)}
    * @param storageManager the existing StorageManager (created through a call 
    * to createSubcontext)
    * @param environment the environment
  */
  public void init(StorageManager storageManager, Hashtable environment)
  {
    Object temp = PSRUtilities.getFromGlobalEnv(environment, 
                                                "locale_helper");
    // A subcontext normally finds the helper its parent already stored. A new one with this
    // session's locale is created only when the environment has none.
    if (null == temp)
    {
      LocaleHelper helper = new LocaleHelper(
        "oracle.dss.persistence.resource.PersistenceServerBundle", 
        m_session.getLocale());
      PSRUtilities.putInGlobalEnv(environment, 
                                  "locale_helper", helper);
    }
    // Unlike the root init, the session is not written into the environment here; it is expected
    // to be there already from the parent.
    m_support = new PersistenceManagerSupport(storageManager, environment);
  }

  /**
    * Initializes the PersistenceManagerObjectImpl, this is called for the 
    * first context (normally "/" , root)
    * @see oracle.dss.appmodule.common.Initializable
  */
  public void init(Object[] environment)
  {
    // The first element must be the environment Hashtable. An empty array fails with
    // ArrayIndexOutOfBoundsException and any other type fails with ClassCastException.
    Hashtable env = (Hashtable) environment[0];
    Object temp = PSRUtilities.getFromGlobalEnv(env, 
                                                "locale_helper");
    // A locale helper is created only if the global environment has none yet. Subcontexts created
    // later from this environment reuse it, and its locale is fixed from the session at creation
    // time.
    if (null == temp)
    {
      LocaleHelper helper = new LocaleHelper(
        "oracle.dss.persistence.resource.PersistenceServerBundle", 
        m_session.getLocale());
      PSRUtilities.putInGlobalEnv(env, "locale_helper", 
                                  helper);
    }
    // The session is stored in the environment before the support object is built, so the support
    // and every subcontext sharing this environment can reach it under "securityDriverManager".
    env.put("securityDriverManager", m_session);
    m_support = new PersistenceManagerSupport(env, m_session);
  }

  /**
    * Adds an ErrorHandler; the ErrorHandler that is added will be called 
    * (messages are reported at a class level specified by the user) whenever 
    * an error (exception) is caught. Any class that implements 
    * oracle.bi.util.ErrorHandler can be added and the user must make sure 
    * that this is done before any persistence operations are performed.
    * @param errorHandler an ErrorHandler object
    * @see oracle.dss.util.ErrorHandler
  */
  public void addErrorHandler(ErrorHandler errorHandler)
  {
    m_support.addErrorHandler(errorHandler);
  }

  /**
    * Removes any previously added ErrorHandlers.  After calling this 
    * method messages will be reported only to System.out or System.err. 
    * To re-add the ErrorHandlers, use {@link #addErrorHandler addErrorHandler(.)}.
  */
  public void removeErrorHandler()
  {
    // Delegates to addErrorHandler with a DefaultErrorHandler. Whether earlier handlers stay
    // registered depends on the support's addErrorHandler.
    addErrorHandler(new DefaultErrorHandler());
  }

  /**
    * Get an ErrorHandler
    * @return ErrorHandler a reference to the errorhandler in use by the system
    * @see oracle.dss.util.ErrorHandler
    * @see oracle.dss.util.DefaultErrorHandler
  */
  public ErrorHandler getErrorHandler()
  {
    return m_support.getErrorHandler();
  }

  /**
    * This should only be used when the user knows exactly what he is doing, 
    * it is always best practice to use the features of 
    * {@link oracle.dss.persistence.persistencemanager.common.PersistenceManagerObject}
    * This is currently very useful for implementation of IPersistenceManagerObject
    * @deprecated For internal use only, use PersistenceManagerObject interface
    * @see oracle.dss.persistence.persistencemanager.common.PersistenceManagerObject
    * @return The underlying StorageManager being used by this PersistenceManagerObject
  */
  public StorageManager getStorageManager()
  {
    return m_support.getStorageManager();
  }

  /**
    * binds an object to the persistence system under the specified name. The 
    * named object can be any java object that implements one or more of the 
    * following interfaces:
    * <p>
    * <ul>
    * <li>
    * {@link oracle.dss.persistence.StateMarker}
    * </i></li>
    * <li>
    * {@link oracle.dss.util.state.StateClient}
    * </li>
    * <li>
    * {@link oracle.dss.persistence.statemarker.Marker}
    * </li>
    * <li>
    * {@link oracle.dss.util.persistence.Persistable}
    * </li>
    * <li>
    * {@link oracle.dss.propertyManager.PropertyService}
    * </li>
    * <li>
    * {@link oracle.dss.persistence.desktop.DSSPersistable}
    * </li>
    * </ul>
    * </p>
    * @param objectName the name of the object being bound. This must be a relative 
    * distinguished name without an empty component, relative to current context
    * @param object the object to bind; possibly null
    * @param attributes the attributes to associate with the binding
    * @param environment the environment
    * @return Will return the newly created PersistableAttributes object from 
    * the binding; failure to call this method may lead to problems if a later 
    * call to rebind is made; typically this is only important for interactive sessions.
    * @exception NamingException if an error occured
    * @see oracle.dss.util.state.StateClient
    * @see oracle.dss.propertyManager.PropertyService
    * @see oracle.dss.util.persistence.Persistable
    * @see oracle.dss.util.persistence.PersistableAttributes
    * @see oracle.bi.marker.Marker
    * @see oracle.dss.persistence.StateMarker
    * @see oracle.dss.persistence.desktop.DSSPersistable
    * @see oracle.dss.util.persistence.PersistableAttributes
  */
  public PersistableAttributes bind(Name objectName, Object object, 
                                    Attributes attributes, 
                                    Hashtable environment)
    throws NamingException
  {
    return bindCommon(false, objectName, object, attributes, environment);
  }

  /**
    * Rebinds an object to the persistence system. All references `previously 
    * bound to the name by another bind or rebind operation, will be discarded. 
    * Implements the Persistence Manager rebind notion.
    * @param objectName The name of the object being bound; must be a relative 
    * distinguished name without empty components relative to current context
    * @param object the java object being bound
    * @param attributes the attributes to associate with the binding
    * @param environment the environment
    * @return Will return the newly created PersistableAttributes object from 
    * the binding; failure to call this method may lead to problems if a later 
    * call to rebind is made; typically this is only important for interactive sessions.
    * @exception NamingException if an error occured
    * @see oracle.dss.util.state.StateClient
    * @see oracle.dss.propertyManager.PropertyService
    * @see oracle.dss.util.persistence.Persistable
    * @see oracle.bi.marker.Marker
    * @see oracle.dss.persistence.StateMarker
    * @see oracle.dss.persistence.desktop.DSSPersistable
    * @see oracle.dss.util.persistence.PersistableAttributes
  */
  public PersistableAttributes rebind(Name objectName, Object object, 
                                      Attributes attributes, 
                                      Hashtable environment)
    throws NamingException
  {
    return bindCommon(true, objectName, object, attributes, environment);
  }

  /**
    * Common code for bind and rebind, called from rebind() and bind()
    * @param doRebind indicates whether or not to perform rebind or bind 
    * logic; true to perform rebind, false ohterwise
    * @param objectName the name of the object being bound or rebound
    * @param object the object to bind (or rebind)
    * @param attributes the attributes to associate with the binding
    * @param environment the environment
    * @return the newly bound (or rebound) object's PersistableAttributes
    * @exception NamingException if an error occured during binding
    * @see oracle.dss.util.state.StateClient
    * @see oracle.dss.propertyManager.PropertyService
    * @see oracle.dss.util.persistence.Persistable
    * @see oracle.bi.marker.Marker
    * @see oracle.dss.persistence.StateMarker
    * @see oracle.dss.persistence.desktop.DSSPersistable
    * @see oracle.dss.util.persistence.PersistableAttributes
  */
  private PersistableAttributes bindCommon(boolean doRebind, Name objectName, 
                                           Object object, 
                                           Attributes attributes, 
                                           Hashtable environment)
    throws NamingException
  {
    // Only StateAgent instances are bound. For any other object, including null, nothing is
    // stored; the failure is only logged and null is returned, so callers must check the result
    // for null.
    if (object instanceof StateAgent)
    {
      StateAgent agent = (StateAgent) object;
      // bindHelper runs outside the try block. A NamingException from it reaches the caller as is,
      // without the mapping to BI exception types done below. The Vector is a fresh working
      // collection for that call.
      StateAgent sa =
        m_support.bindHelper(agent, new Vector(5), environment);
      try
      {
        // Attributes are filtered before anything is written, and only the filtered set reaches
        // bind or rebind on the storage manager.
        Attributes filteredAttributes = 
           m_support.filterInvalidAttributes(attributes);
        //Filter out string-typed dates for translations, etc. before 
        //doing anything else
        m_support.filterDateAttributes(sa, new Vector(5));
        m_support.bindShortcutHelper(sa);
        Attributes temp[] = null;
        // The doRebind flag selects rebind, which replaces an existing binding, or bind, which
        // fails with NameAlreadyBoundException if the name is taken. Both return an array whose
        // first element becomes the agent's attributes.
        if (doRebind)
          temp = 
              m_support.getStorageManager().rebind(objectName, sa, 
                                       filteredAttributes);
        else
          temp = 
              m_support.getStorageManager().bind(objectName, sa, 
                                     filteredAttributes);
        // The agent takes the attributes the store returned, not the ones passed in. These may
        // differ after filtering and storage-side additions.
        sa.setAttributes(temp[0]);
        Persistable p = sa.getPersistable();
        // The new PersistableAttributes are pushed back into the caller's Persistable so that a
        // later rebind of the same object uses the attributes of this binding. An agent with no
        // Persistable skips this step.
        if (null != p)
          p.setPersistableAttributes(sa.getPersistableAttributes());
        return sa.getPersistableAttributes();
      }
      catch (NamingException ex)
      {
        // Each storage failure is translated to the matching BI exception in this order, with the
        // original as cause. Only the already-exists message gets the object name as an argument.
        if (ex instanceof NameAlreadyBoundException)
          throw new BINameAlreadyBoundException(PersistenceServerBundle.class, 
            "14110", new Object[] { objectName.toString() }, getLocale(), ex);
        else if (ex instanceof InvalidAttributesException)
          throw new BIInvalidAttributesException(PersistenceServerBundle.class, 
            "14100", null, getLocale(), ex);
        else if (ex instanceof NoPermissionException)
          throw new BINoPermissionException(PersistenceServerBundle.class, 
            "14102", null, getLocale(), ex);
        else if (ex instanceof OperationNotSupportedException)
          throw new BIOperationNotSupportedException(PersistenceCommonBundle.class, 
            "14098", null, getLocale(), ex);
        else if (ex instanceof BICircularReferenceException)
          throw ex;
        else
        {
          // Only failures not handled above are logged before being wrapped; the mapped ones are
          // thrown without a log entry.
          m_support.getErrorHandler().log(ex.toString(), 
                                          this.getClass().getName(), 
                                          "bindCommon");
          throw new BINamingException(PersistenceCommonBundle.class, "14060",
                                      null, getLocale(), ex);
        }
      }
    }
    else
    {
      m_support.getErrorHandler().log(
        "Object bind is not StateAgent, internal error!", 
        this.getClass().getName(), "bindCommon");
      return null;
    }
  }

  /**
    * unbinds an object from the persistence system
    * @param objectName the name to remove from the system
    * @exception NamingException if an error occurred
  */
  public void unbind(Name objectName)
    throws NamingException
  {
    try
    {
      // Unbind failures keep the name as a string in the not-found message; other failures are
      // logged and wrapped.
      m_support.getStorageManager().unbind(objectName);
    }
    catch (NamingException ex)
    {
      if (ex instanceof NameNotFoundException)
        throw new BINameNotFoundException(PersistenceServerBundle.class, 
          "14111", new Object[] { objectName.toString() }, getLocale(), ex);
      else if (ex instanceof NoPermissionException)
        throw new BINoPermissionException(PersistenceServerBundle.class, 
          "14102", null, getLocale(), ex);
      else if (ex instanceof OperationNotSupportedException)
        throw new BIOperationNotSupportedException(PersistenceCommonBundle.class, 
          "14098", null, getLocale(), ex);
      else
      {
        m_support.getErrorHandler().log(ex.toString(), 
                                        this.getClass().getName(), "unbind");
        throw new BINamingException(PersistenceCommonBundle.class, "14099",
                                    null, getLocale(), ex);
      }
    }
  }

  /**
    * renames an object in the persistence system
    * @param objectName the name of the object to rename
    * @param newObjectName the new name of the object
    * @exception NamingException if an error occurred
  */
  public void rename(Name objectName, Name newObjectName)
    throws NamingException
  {
    try
    {
      m_support.getStorageManager().rename(objectName, newObjectName);
    }
    catch (NamingException ex)
    {
      if (ex instanceof NameNotFoundException)
        throw new BINameNotFoundException(PersistenceServerBundle.class, 
          "14111", new Object[] { objectName }, getLocale(), ex);
      else if (ex instanceof NameAlreadyBoundException)
        throw new BINameAlreadyBoundException(PersistenceServerBundle.class, 
          "14110", new Object[] { newObjectName }, getLocale(), ex);
      else if (ex instanceof NoPermissionException)
        throw new BINoPermissionException(PersistenceServerBundle.class, 
          "14102", null, getLocale(), ex);
      else if (ex instanceof OperationNotSupportedException)
        throw new BIOperationNotSupportedException(PersistenceCommonBundle.class, 
          "14098", null, getLocale(), ex);
      else
      {
        m_support.getErrorHandler().log(ex.toString(), 
                                        this.getClass().getName(), "rename");
        throw new BINamingException(PersistenceCommonBundle.class, "14099",
                                    null, getLocale(), ex);
      }
    }
  }

  /**
    * remove the specified subcontext from the persistence system.  This will 
    * also remove the associated tables in the persistence system that hold 
    * the contents of the subcontext.  All objects in the subcontext must be 
    * empty (contain no bindings).
    * @param objectName the name of the subcontext to delete, this must be 
    * relative to the current persistence manager object (subcontext)
    * @exception NamingException if the subcontext could not be deleted
  */
  public void destroySubcontext(Name objectName)
    throws NamingException
  {
    try
    {
      m_support.getStorageManager().destroySubcontext(objectName);
    }
    catch (NamingException ex)
    {
      if (ex instanceof NameNotFoundException)
        throw new BINameNotFoundException(PersistenceServerBundle.class, 
          "14111", new Object[] { objectName.toString() }, getLocale(), ex);
      else if (ex instanceof NoPermissionException)
        throw new BINoPermissionException(PersistenceServerBundle.class, 
          "14102", null, getLocale(), ex);
      else if (ex instanceof OperationNotSupportedException)
        throw new BIOperationNotSupportedException(PersistenceCommonBundle.class, 
          "14098", null, getLocale(), ex);
      else
      {
        m_support.getErrorHandler().log(ex.toString(), 
                                        this.getClass().getName(), 
                                        "destroySubcontext");
        throw new BINamingException(PersistenceCommonBundle.class, "14099",
                                    null, getLocale(), ex);
      }
    }
  }

  /**
    * looks up the object with the specified name, this will attempt 
    * persistence to recreate static instances of the object if possible.  
    * If you wish to simply obtain the definition of the object use 
    * {@link #lookupDefinition lookupDefinition(.)}
    * @param objectName the name of the object to create
    * @param requestEnvironment the environment for looking up this object
    * @return a reference to the requested object
    * @exception NamingException if the look up failed for some reason
    * @see #lookupDefinition
    * @see #lookupLink
  */
  public Object lookup(Name objectName, Hashtable requestEnvironment)
    throws NamingException
  {
    Object object = null;
    try
    {
      // Merging comes first, so the handler run by handleResultObject already sees the request's
      // entries. The merge is permanent for the shared environment.
      mergeToEnvironment(requestEnvironment);
      object = m_support.getStorageManager().lookup(objectName);
      // If it is shortcut, reconstruct it, get copy of real object
      object = m_support.lookupShortcutHelper(object);
      object = handleResultObject(object);
    }
    catch (NamingException ex)
    {
      // Only name-not-found and no-permission are mapped. Every other failure, including those
      // from the handler, is logged and wrapped in a BINamingException.
      if (ex instanceof NameNotFoundException)
        throw new BINameNotFoundException(PersistenceServerBundle.class, 
          "14111", new Object[] { objectName.toString() }, getLocale(), ex);
      else if (ex instanceof NoPermissionException)
        throw new BINoPermissionException(PersistenceServerBundle.class, 
          "14102", null, getLocale(), ex);
      else
      {
        m_support.getErrorHandler().log(ex.toString(), 
                                        this.getClass().getName(), "lookup");
        throw new BINamingException(PersistenceCommonBundle.class, "14099",
                                    null, getLocale(), ex);
      }
    }
    return object;
  }

  /**
    * Recursive helper to remove state agent's persistable and references.
    * @param stateAgent The StateAgent to process
  */
  private void lookupDefinitionHelper(StateAgent stateAgent)
  {
    // The definition returned by lookupDefinition must not carry a live object, so the
    // Persistable, the reference and the resolver are all cleared on the agent.
    stateAgent.setPersistable(null);
    stateAgent.setReference(null);
    stateAgent.setReferenceResolver(null);
    // The method recurses into every aggregate child, so the whole tree is stripped, not just the
    // top agent. There is no visited set, so this ends only when the aggregate graph has no cycle.
    // Recursion depth equals the nesting depth.
    StateAggregate[] children = stateAgent.getAggregates();
    for (int i = 0; i < children.length; i++)
    {
      StateAgent child = children[i].getChild();
      lookupDefinitionHelper(child);
    }
  }

  /**
    * Does not construct the object's state (for those objects that are 
    * statefully defined), instead simply returns the definition of the 
    * particular object that was created under the specified name.
    * @param objectName the name to lookup
    * @return a reference to the requested object
    * @exception NamingException if the look up failed
    * @see #lookup
  */
  public Object lookupDefinition(Name objectName)
    throws NamingException
  {
    try
    {
      // Unlike lookup, the request environment is not merged and handleResultObject is not called.
      // No handler runs, and a subcontext comes back as the raw storage result rather than a
      // PersistenceManagerObject.
      Object object = m_support.getStorageManager().lookup(objectName);
      // If it is shortcut, reconstruct it, get copy of real object
      object = m_support.lookupShortcutHelper(object);
      // Only StateAgent results are stripped; other objects returned by the shortcut helper pass
      // through unchanged.
      if (object instanceof StateAgent)
        // Reset defs to null since lookup definition does not create original obj.
        lookupDefinitionHelper((StateAgent) object);
      return object;
    }
    catch (NamingException ex)
    {
      if (ex instanceof NameNotFoundException)
        throw new BINameNotFoundException(PersistenceServerBundle.class, 
          "14111", new Object[] { objectName.toString() }, getLocale(), ex);
      else if (ex instanceof NoPermissionException)
        throw new BINoPermissionException(PersistenceServerBundle.class, 
          "14102", null, getLocale(), ex);
      else
      {
        m_support.getErrorHandler().log(ex.toString(), 
                                        this.getClass().getName(), 
                                        "lookupDefinition");
        throw new BINamingException(PersistenceCommonBundle.class, "14099",
                                    null, getLocale(), ex);
      }
    }
  }

  /**
    * Looks up and retrieves the object with the specified name. The returned 
    * object has the same type (class and package name) as that used when 
    * binding the file by name.  Compare with
    * {@link #lookupDefinition lookupDefinition(.)}.
    * @param objectName The name to look up
    * @param requestEnvironment the environment for looking up this object
    * @return a reference to the requested object
    * @exception NamingException if the look up failed for some reason
    * @see #lookup
    * @see #lookupDefinition
  */
  public Object lookupLink(Name objectName, Hashtable requestEnvironment)
    throws NamingException
  {
    Object object = null;
    try
    {
      // Same sequence as lookup, except the shortcut is resolved by lookupShortcutLinkHelper, so
      // the result may differ from lookup for the same name.
      mergeToEnvironment(requestEnvironment);
      object = m_support.getStorageManager().lookup(objectName);
      object = m_support.lookupShortcutLinkHelper(object);
      object = handleResultObject(object);
    }
    catch (NamingException ex)
    {
      if (ex instanceof NameNotFoundException)
        throw new BINameNotFoundException(PersistenceServerBundle.class, 
          "14111", new Object[] { objectName.toString() }, getLocale(), ex);
      else if (ex instanceof NoPermissionException)
        throw new BINoPermissionException(PersistenceServerBundle.class, 
          "14102", null, getLocale(), ex);
      else
      {
        m_support.getErrorHandler().log(ex.toString(), 
                                        this.getClass().getName(), "lookupLink");
        throw new BINamingException(PersistenceCommonBundle.class, "14099",
                                    null, getLocale(), ex);
      }
    }
    return object;
  }

  /**
    * Creates a subcontext in the store under the specified name. This will 
    * create the appropriate tables in the persistence model to hold this 
    * subcontext. The newly created subcontext can be used for creating the 
    * objects within the subcontext. No objects can be stored into the 
    * persistence system unless they go through such a subcontext. If more 
    * than one of the subcontexts are being used, then very likely the tables 
    * they use in the persistence model are different and wholly disjoint.
    * @param subcontextName the name of the subcontext to be created; this 
    * must be a relative distinguished name.  Note that this will be relative 
    * to the current PersistenceManagerObject instance absolute path (not 
    * relative to the root of the persistence store).
    * @param subcontextAttributes (optional) used for attributes to be 
    * associated with the subcontext; can both translatable and changeable 
    * desktop-dependent.
    * @return a reference to the newly created subcontext
    * @exception NamingException if the creation failed
    * @see #getAttributes
  */
  public PersistenceManagerObject createSubcontext(Name subcontextName, 
                                                   Attributes subcontextAttributes)
    throws NamingException
  {
    StorageManager sm = null;
    try
    {
        // Attributes are filtered before the storage call, the same as in bindCommon, so the
        // subcontext is created with the filtered set only.
        subcontextAttributes = 
            m_support.filterInvalidAttributes(subcontextAttributes);
      sm = 
          m_support.getStorageManager().createSubcontext(subcontextName, subcontextAttributes);
    }
    catch (NamingException ex)
    {
      if (ex instanceof NameAlreadyBoundException)
        throw new BINameAlreadyBoundException(PersistenceServerBundle.class, 
          "14110", new Object[] { subcontextName.toString() }, getLocale(), ex);
      else if (ex instanceof NoPermissionException)
        throw new BINoPermissionException(PersistenceServerBundle.class, 
          "14102", null, getLocale(), ex);
      else if (ex instanceof OperationNotSupportedException)
        throw new BIOperationNotSupportedException(PersistenceCommonBundle.class, 
          "14098", null, getLocale(), ex);
      else
      {
        m_support.getErrorHandler().log(ex.toString(), 
                                        this.getClass().getName(), 
                                        "createSubcontext");
        throw new BINamingException(PersistenceCommonBundle.class, "14099",
                                                     null, getLocale(), ex);   
      }
    }
    PersistenceManagerObject pmo = null;
    // activate the session before the new subcontext object is created
    try
    {
        // The session is activated only after the storage subcontext exists. An activation failure
        // is reported as a BINamingException with the security exception as its cause.
        m_session.activate();
    }
    catch (BISecurityException bse)
    {
        throw new BINamingException(PersistenceCommonBundle.class, "14099",
                                    null, getLocale(), bse);
    }
    // The new object shares this object's session and the Hashtable from getEnvironment2(), so
    // merged request entries and the locale helper carry over to it.
    pmo = new PersistenceManagerObjectImpl(m_session);
    ((PersistenceManagerObjectImpl) pmo).init(sm, m_support.getEnvironment2());
    for (int i = 0; i < m_support.getPersistenceManagerListeners().size(); i++)
      ((PersistenceManagerListener) m_support.getPersistenceManagerListeners().elementAt(i)).objectTransferred(
        "/" + subcontextName, sm.getAttributes(new CompositeName(), null));
      return pmo;
  }

  /**
    * list the names of the object bindings in the specified subcontext, this 
    * will return all object bindings for the object even the deferred ones.  
    * That is all objects that are registered with the persistence system, but 
    * not yet created (instantiated for their state), will also be returned. 
    * Thus the actual number of objects created could be far less than those 
    * returned through this call. It is important to call this method only 
    * when you need all the names, and are sure that there are only a small 
    * number of names, otherwise the performance could be impacted.  If the 
    * number of objects is big then {@link #search search(.)} is 
    * recommended.
    * @param name the name of the subcontext to list
    * @return returns all the names (both deferred and created) of objects 
    * bound in the specified subcontext.
    * @exception NamingException if some other error occurred, for example 
    * the specified subcontext could not be found
    * @see #search
  */
  public Vector list(Name name)
    throws NamingException
  {
    try
    {
      return m_support.getStorageManager().list(name);
    }
    catch (NamingException ex)
    {
      if (ex instanceof NameNotFoundException)
        throw new BINameNotFoundException(PersistenceServerBundle.class, 
          "14111", new Object[] { name.toString() }, getLocale(), ex);
      else if (ex instanceof NoPermissionException)
        throw new BINoPermissionException(PersistenceServerBundle.class, 
          "14102", null, getLocale(), ex);
      else if (ex instanceof NotContextException)
        throw new BINotContextException(PersistenceCommonBundle.class, "14073",
                                        null, getLocale(), ex);
      else
      {
        m_support.getErrorHandler().log(ex.toString(), 
                                        this.getClass().getName(), "list");
        throw new BINamingException(PersistenceCommonBundle.class, "14099",
                                    null, getLocale(), ex);
      }
    }
  }

  /**
    * List the names of all object bindings in the specified subcontext, 
    * along with the names of all of the objects with those names. Compare 
    * with {@link #list list(.)}.
    * @param name the name of subcontext whose bindings are to be listed
    * @return the bindings
    * @exception NamingException
    * @see #list
  */
  public Vector listBindings(Name name)
    throws NamingException
  {
    try
    {
      return m_support.getStorageManager().listBindings(name);
    }
    catch (NamingException ex)
    {
      if (ex instanceof NameNotFoundException)
        throw new BINameNotFoundException(PersistenceServerBundle.class, 
          "14111", new Object[] { name.toString() }, getLocale(), ex);
      else if (ex instanceof NoPermissionException)
        throw new BINoPermissionException(PersistenceServerBundle.class, 
          "14102", null, getLocale(), ex);
      else if (ex instanceof NotContextException)
        throw new BINotContextException(PersistenceCommonBundle.class, "14073",
                                        null, getLocale(), ex);
      else
      {
        m_support.getErrorHandler().log(ex.toString(), 
                                        this.getClass().getName(), 
                                        "listBindings");
        throw new BINamingException(PersistenceCommonBundle.class, "14099",
                                    null, getLocale(), ex);
      }
    }
  }

  /**
    * search for all the objects that match the specified set of matching 
    * attributes, and return the specified attributes for every object that 
    * matches.  Note that the objects are not constructed and thus the search 
    * results do not contain the actual objects.  The results only contain the 
    * attributes specified by <code>returnedAtributes</code>; only those 
    * attributes will be returned in the search result and all other 
    * attributes will be absent in the result.  
    * <p>
    * Furthermore, the search working in the persistence manager is different 
    * from the DirContext search.  The DirContext search works on top of some 
    * indexing schemes and thus has the time complexity of O(log n) where n 
    * is the number of objects under the context.  The persistence manager 
    * search has the complexity of O(n). The responsibility of making the 
    * searches more efficient is placed on the backing store.  Thus, to keep 
    * the backing store in very good shape and hence the searches efficient, 
    * the caller should use the garbage collection API provided in the 
    * persistence manager.
    * </p>
    * @param name the name of subcontext to search 
    * @param matchingAttributes the attributes to match during the search
    * @param attributesToReturn specifies which attributes to return in the 
    * search result
    * @return a collection of search results, each element is of type PMSearchResult
    * @exception NamingException 
    * @see oracle.dss.persistence.persistencemanager.common.PMSearchResult
    * @see #list
  */
  public Vector search(Name name, Attributes matchingAttributes, 
                       String[] attributesToReturn)
    throws NamingException
  {
    try
    {
      // The search is delegated to the support object rather than the storage manager. Errors are
      // mapped the same way as in the other methods.
      return 
          m_support.searchDelegate(name, matchingAttributes, attributesToReturn);
    }
    catch (NamingException ex)
    {
      if (ex instanceof NameNotFoundException)
        throw new BINameNotFoundException(PersistenceServerBundle.class, 
          "14111", new Object[] { name.toString() }, getLocale(), ex);
      else if (ex instanceof NoPermissionException)
          throw new BINoPermissionException(PersistenceServerBundle.class, 
          "14102", null, getLocale(), ex);
      else if (ex instanceof InvalidAttributesException)
        throw new BIInvalidAttributesException(PersistenceServerBundle.class, 
          "14100", null, getLocale(), ex);
      else
      {
        m_support.getErrorHandler().log(ex.toString(), 
                                        this.getClass().getName(), "search");
        throw new BINamingException(PersistenceCommonBundle.class, "14099",
                                    null, getLocale(), ex);
      }
    }
  }

  /**
    * search for all the objects that match the specified filter expression
    * possibly reading some global environment variables along the way.  It 
    * will then return the attributes in the matching objects.  All attributes 
    * for the matching objects will be returned (if specified in controls). 
    * So, if certain attributes need to be obtained use the search(.) method.  
    * The search(.) is cheaper (more efficient) than search2(.), so if your 
    * search filter allows and for drill down purposes, use search(.). see 
    * DirContext.search(.).
    * </p>
    * @param name the name of subcontext to search 
    * @param filterExpression filter expression to use for searching   
    * @param filterArguments array of arguments to substitute for the "{i}" 
    * items in the filter expression
    * @param searchControls used to specify the search scope, maximum returned 
    * objects, maximum search time, return attributes, error=output toggle.
    * @return a collection of search results, each element is of type PMSearchResult
    * @exception NamingException 
    * @see oracle.dss.persistence.persistencemanager.common.PMSearchResult
    * @see #list
  */
  public Vector search2(Name name, String filterExpression, 
                        Object[] filterArguments, SearchControls searchControls)
    throws NamingException
  {
    try
    {
      return 
          m_support.searchDelegate(name, filterExpression, filterArguments, 
                       searchControls);
    }
    catch (NamingException ex)
    {
      if (ex instanceof NameNotFoundException)
        throw new BINameNotFoundException(PersistenceServerBundle.class, 
          "14111", new Object[] { name.toString() }, getLocale(), ex);
      else if (ex instanceof InvalidSearchFilterException)
        throw new BIInvalidSearchFilterException(PersistenceServerBundle.class, 
          "14120", null, getLocale(), ex);
      else if (ex instanceof NoPermissionException)
        throw new BINoPermissionException(PersistenceServerBundle.class, 
          "14102", null, getLocale(), ex);
      else if (ex instanceof InvalidAttributesException)
          throw new BIInvalidAttributesException(PersistenceServerBundle.class, 
          "14100", null, getLocale(), ex);
      else
      {
        m_support.getErrorHandler().log(ex.toString(), 
                                        this.getClass().getName(), "search2");
        throw new BINamingException(PersistenceCommonBundle.class, "14099",
                                    null, getLocale(), ex);
      }
    }
  }

  /**
    * Searches all objects matching the attributes specified by
    * matchingAttributes, then returns the attributes specified by
    * searchControls.
    * @param name the subcontext to search
    * @param matchingAttributes The attributes to match during the search
    * @param searchControls specifies search attributes and which attributes 
    * to return in the result
    * @return instance of PMSearchResult class instances
    * @exception NamingException 
    * @exception InvalidSearchControlsException 
    * @exception InvalidAttributesException if one or more of the matching 
    * attributes are in use
    * @see oracle.dss.persistence.persistencemanager.common.PMSearchResult
    * @see #list
  */
  public Vector search3(Name name, Attributes matchingAttributes, 
                        SearchControls searchControls)
    throws NamingException
  {
    try
    {
      return 
          m_support.searchDelegate(name, matchingAttributes, searchControls);
    }
    catch (NamingException ex)
    {
      if (ex instanceof NameNotFoundException)
        throw new BINameNotFoundException(PersistenceServerBundle.class, 
          "14111", new Object[] { name.toString() }, getLocale(), ex);
      else if (ex instanceof InvalidSearchControlsException)
        throw new BIInvalidSearchControlsException(PersistenceServerBundle.class, 
          "14121", null, getLocale(), ex);
      else if (ex instanceof NoPermissionException)
        throw new BINoPermissionException(PersistenceServerBundle.class, 
          "14102", null, getLocale(), ex);
      else if (ex instanceof InvalidAttributesException)
          throw new BIInvalidAttributesException(PersistenceServerBundle.class, 
          "14100", null, getLocale(), ex);
      else
      {
        m_support.getErrorHandler().log(ex.toString(), 
                                        this.getClass().getName(), "search3");
        throw new BINamingException(PersistenceCommonBundle.class, "14099",
                                    null, getLocale(), ex);
      }
    }
  }

  /**
    * Performs a partial or full copy of objects and their bindings from this 
    * PersistenceManagerObject instance  to the specified destination Persistence 
    * Manager Object (which must be a subcontext).  The actual objects are not 
    * instantiated or constructed as part of this operation.
    * <p>  
    * The <code>copy()</code> implements the basic design of  copy and move 
    * operations.  This method will try to retrieve all available contents of 
    * the source context (does not instantiate any objects) from this 
    * PersistenceManagerObject instance and place them inside the 
    * specified(destination) Persistence Manager Object.  For doing this, 
    * this operation must create or set up ids of objects and their 
    * subcontexts in the destination object.  This must be done during the 
    * copy and move operations since the state encoded in objects
    * has internal metadata that hold ids of subcontexts and objects in their
    * mapping infor, and those ids must be correctly set up in the new 
    * persistence manager object.
    * </p><p>
    * The objects that need to be copied to the destination, need not be 
    * created or constructed prior to using this operation.
    * </p><p>
    * The  copy operation involves only deferring the state and other 
    * information about the original objects.  These objects (underlying 
    * contracts, state etc.) are not copied unless they are later instantiated 
    * (during which time copies of all such info will be returned).
    * </p><p>
    * The semantics of "copying" a context are defined as follows. When a 
    * context is "copied" from a source to a destination, a mirror image of 
    * the source context is created in the destination.  The destination 
    * context need not exist for this operation to succeed.  If it does exist,
    * it will, of course, contain all the bindings in the source context that 
    * did not already exist in the destination context.  If it doesn't exist 
    * it will be created.  In either case, the descendants of the source 
    * context will be descendants of the destination context.
    * </p><p>
    * Note that if you need to avoid copying shortcuts (e.g to desktop objects
    * such as drill groups etc.)  they need to be removed after the copy using
    * the move operation or any other method.
    * </p>
    * @param name The destination of the move operation
    * @param persistenceManagerObject The instance of PersistenceManagerObject
    * that will copy to this object
    * @param newName The new name of the copied object(s); it is not currently 
    * used and should be null
    * @param dupType Specifies when the shortcuts (named entries in the source
    * context) should be copied.  Use one of the constants:
    * DUP_SHORTCUTS_BEFORE_CONTENTS, DUP_SHORTCUTS_AFTER_CONTENTS, or 
    * DUP_DONT_COPY_SHORTCUTS.    
    * @see #move
    * @exception NamingException
  */
  public void copy(Name name, 
                   PersistenceManagerObject persistenceManagerObject, 
                   Name newName, int dupType)
    throws NamingException
  {
    // The destination's listeners are told of each binding the storage manager copies into it.
    PSRUtilities.putInGlobalEnv(m_support.getEnvironment2(), "copy_listeners", 
      ((PersistenceManagerObjectImpl) persistenceManagerObject).m_support.getPersistenceManagerListeners());
    try
    {
    // The destination must be a PersistenceManagerObjectImpl, because its storage manager is taken
    // directly; any other implementation fails with ClassCastException.
    m_support.getStorageManager().copy(name, ((PersistenceManagerObjectImpl) persistenceManagerObject).getStorageManager(), 
                            newName, dupType);
    }
    catch (NamingException ex)
    {
      if (ex instanceof NameAlreadyBoundException)
        throw new BINameAlreadyBoundException(PersistenceServerBundle.class, 
          "14110", new Object[] { name.toString() }, getLocale(), ex);
      else if (ex instanceof NameNotFoundException)
        throw new BINameNotFoundException(PersistenceServerBundle.class, 
          "14111", new Object[] { name.toString() }, getLocale(), ex);
      else if (ex instanceof NoPermissionException)
        throw new BINoPermissionException(PersistenceServerBundle.class, 
          "14102", null, getLocale(), ex);
      else if (ex instanceof OperationNotSupportedException)
        throw new BIOperationNotSupportedException(PersistenceCommonBundle.class, 
          "14098", null, getLocale(), ex);
      else if (ex instanceof BICircularReferenceException)
        throw ex;
      else
      {
        m_support.getErrorHandler().log(ex.toString(), 
                                        this.getClass().getName(), "copy");
        throw new BINamingException(PersistenceCommonBundle.class, "14070",
                                    null, getLocale(), ex);
      }
    }
    finally
    {
      PSRUtilities.removeFromGlobalEnv(m_support.getEnvironment2(), "copy_listeners");
    }
  }

  /**
    * Moves the binding for the object and every subcontext down its tree 
    * from the source to the destination Persistence Manager Object instance.  
    * Compare with {@link #copy copy(.)}. If the source has named subcontexts 
    * and the destination has a subcontext with the same name, the move will proceed 
    * into the destination subcontext.
    * @param name The destination of the move operations
    * @param persistenceManagerObject The instance of PersistenceManagerObject 
    * to move from
    * @see #copy
    * @exception NamingException
  */
  public void move(Name name, 
                   PersistenceManagerObject persistenceManagerObject)
    throws NamingException
  {
    try
    {
      // Same restriction as copy: the source object must be a PersistenceManagerObjectImpl.
      m_support.getStorageManager().move(name, ((PersistenceManagerObjectImpl) persistenceManagerObject).getStorageManager());
    }
    catch (NamingException ex)
    {
      if (ex instanceof NameAlreadyBoundException)
        throw new BINameAlreadyBoundException(PersistenceServerBundle.class, 
          "14110", new Object[] { name.toString() }, getLocale(), ex);
      else if (ex instanceof NameNotFoundException)
        throw new BINameNotFoundException(PersistenceServerBundle.class, 
          "14111", new Object[] { name.toString() }, getLocale(), ex);
      else if (ex instanceof NoPermissionException)
        throw new BINoPermissionException(PersistenceServerBundle.class, 
          "14102", null, getLocale(), ex);
      else if (ex instanceof OperationNotSupportedException)
        throw new BIOperationNotSupportedException(PersistenceCommonBundle.class, 
          "14098", null, getLocale(), ex);
      else if (ex instanceof BICircularReferenceException)
        throw ex;
      else
      {
        m_support.getErrorHandler().log(ex.toString(), 
                                        this.getClass().getName(), "move");
        throw new BINamingException(PersistenceCommonBundle.class, "14072",
                                    null, getLocale(), ex);
      }
    }
  }

  /**
    * Returns the desktop attributes for a specified object or subcontext.
    * Note that attributes for mapping to a particular back-end store are 
    * embedded. If the object binds is at subcontext level, then the attributes 
    * of that subcontext are returned.  Cannot return attributes associate with 
    * the individually mapped objects or subcontexts. 
    * @param name the object whose attributes are wanted
    * @param ids the attributes to return; use null to return all
    * @return the desktop attributes
    * @exception NamingException if an error occurred
  */
  public Attributes getAttributes(Name name, String[] ids)
    throws NamingException
  {
    try
    {
      return m_support.getStorageManager().getAttributes(name, ids);
    }
    catch (NamingException ex)
    {
      if (ex instanceof NameNotFoundException)
        throw new BINameNotFoundException(PersistenceServerBundle.class, 
          "14111", new Object[] { name.toString() }, getLocale(), ex);
      else if (ex instanceof NoPermissionException)
        throw new BINoPermissionException(PersistenceServerBundle.class, 
          "14102", null, getLocale(), ex);
      else
      {
        m_support.getErrorHandler().log(ex.toString(), 
                                        this.getClass().getName(), 
                                        "getAttributes");
        throw new BINamingException(PersistenceCommonBundle.class, "14099",
                                    null, getLocale(), ex);
      }
    }
  }

  /**
    * Modifies the attributes of the specified object
    * @param name Name to modify attributes for
    * @param modifications Modifications to make
    * @exception NamingException if modifications were not successful
    * @see Flags of ModificationItem (e.g. ModificationItem.ADD_ATTRIBUTE etc.)
  */
  public void modifyAttributes(Name name, 
                               ModificationItem[] modifications)
    throws NamingException
  {
    try
    {
      m_support.getStorageManager().modifyAttributes(name, modifications);
    }
    catch (NamingException ex)
    {
      if (ex instanceof NameNotFoundException)
        throw new BINameNotFoundException(PersistenceServerBundle.class, 
          "14111", new Object[] { name.toString() }, getLocale(), ex);
      else if (ex instanceof AttributeModificationException)
        throw new BIAttributeModificationException(PersistenceCommonBundle.class, 
          "14085", null, getLocale(), ex);
      else if (ex instanceof NoPermissionException)
        throw new BINoPermissionException(PersistenceServerBundle.class, 
          "14102", null, getLocale(), ex);
      else if (ex instanceof OperationNotSupportedException)
        throw new BIOperationNotSupportedException(PersistenceCommonBundle.class, 
          "14098", null, getLocale(), ex);
      else
      {
        m_support.getErrorHandler().log(ex.toString(), 
                                        this.getClass().getName(), 
                                        "modifyAttributes");
        throw new BINamingException(PersistenceCommonBundle.class, "14099",
                                    null, getLocale(), ex);
      }
    }
  }

  /**
    * This method is used to release the resources associated with the 
    * PersistenceManagerObject instance.  Once you don't need the 
    * PersistenceManagerObject you can use this method to release the 
    * resources that are held by the PersistenceManagerObject instance 
    * and the underlying storage manager. That is all the relevant 
    * resources consumed by the PersistenceManagerObject instance is 
    * also closed.
    * @see #createSubcontext
    * @see #lookup
  */
  public void close()
  {
    try
    {
        // If the storage manager closes, m_support is cleared, and every later call on this
        // object, including getLocale and getErrorHandler, throws a NullPointerException.
        m_support.getStorageManager().close();
        m_support = null;
    }
    catch (NamingException ex)
    {
        // If closing fails, m_support is kept, so the failure can still be logged and the object
        // stays usable.
        m_support.getErrorHandler().log(ex.toString(), this.getClass().getName(), "close");
    }
  }

  /**
    * This method is used to get the object that supports security using the 
    * account information specified in the environment passed to createSubcontext.  
    * If accessed across subcontexts it creates only one object, i.e. it 
    * creates the object the first time you call the method, then returns the 
    * same object instance pointer the second time.
    * <p>
    * Note that between a root subcontext and subcontext the object ref may not 
    * be the same, but they will contain the same user info.</p>
    * @return an object that implements the oracle.dss.security.AclObject interface
    * @see #createSubcontext
    * @see oracle.dss.security.AclObject
  */
  public AclObject getAcl()
  {
    // The ACL object is built once and cached. Later changes to the principal, error handler or
    // locale are not reflected in it.
    if (m_acl == null)
    {
        AclImpl aclImpl = new AclImpl();
        aclImpl.setStorageManager(m_support.getStorageManager());
        // The principal is read from Context.SECURITY_PRINCIPAL in the shared environment and must
        // be a String; any other type fails with ClassCastException.
        aclImpl.setPrincipal(new UserImpl((String) m_support.getEnvironment2().get(Context.SECURITY_PRINCIPAL)));
        aclImpl.setErrorHandler(m_support.getErrorHandler());
        aclImpl.setLocale(m_support.getLocale());
        m_acl = aclImpl;
    }
    return m_acl;
  }

  /**
    * Allows PersistenceManagerObject to get a pointer to arbitrary non-Context 
    * object such as PMName (or DSSManagedObjectName)
    * @param name the name to lookup
    * @return the object
    * @exception NamingException 
  */
  public Object getObject(String name)
    throws NamingException
  {
    try
    {
      Object object = m_support.getStorageManager().getObject(name);
      // A shortcut is resolved to a copy of its target, then state is recreated or a subcontext is
      // wrapped, as in lookup. Only a permission failure is mapped; name-not-found ends up in the
      // generic BINamingException.
      return handleResultObject(m_support.lookupShortcutHelper(object));
    }
    catch (NamingException ex)
    {
      if (ex instanceof NoPermissionException)
        throw new BINoPermissionException(PersistenceServerBundle.class, 
          "14102", null, getLocale(), ex);
      else
      {
        m_support.getErrorHandler().log(ex.toString(), 
                                        this.getClass().getName(), 
                                        "getObject");
        throw new BINamingException(PersistenceCommonBundle.class, "14099",
                                    null, getLocale(), ex);
      }
    }
  }

  /**
    * Returns the definition of an object by name
    * @param name the name to lookup
    * @return a reference to the object
  */
  public Object getObjectDefinition(String name)
    throws NamingException
  {
    try
    {
      Object object = m_support.getStorageManager().getObject(name);
      // Resolves the shortcut but skips handleResultObject. No state handler runs, and a
      // subcontext stays the raw storage result.
      return m_support.lookupShortcutHelper(object);
    }
    catch (NamingException ex)
    {
      if (ex instanceof NoPermissionException)
        throw new BINoPermissionException(PersistenceServerBundle.class, 
          "14102", null, getLocale(), ex);
      else
      {
        m_support.getErrorHandler().log(ex.toString(), 
                                        this.getClass().getName(), 
                                        "getObjectDefinition");
        throw new BINamingException(PersistenceCommonBundle.class, "14099",
                                    null, getLocale(), ex);
      }
    }
  }

  /**
    * Returns the link for an object by name
    * @param name the name to lookup
    * @return a reference to the object
    * @exception NamingException 
  */
  public Object getObjectLink(String name)
    throws NamingException
  {
    try
    {
      Object object = m_support.getStorageManager().getObject(name);
      // Uses the link form of the shortcut helper, then handleResultObject, matching lookupLink.
      return handleResultObject(m_support.lookupShortcutLinkHelper(object));
    }
    catch (NamingException ex)
    {
      if (ex instanceof NoPermissionException)
        throw new BINoPermissionException(PersistenceServerBundle.class, 
          "14102", null, getLocale(), ex);
      else
      {
        m_support.getErrorHandler().log(ex.toString(), 
                                        this.getClass().getName(), 
                                        "getObjectLink");
        throw new BINamingException(PersistenceCommonBundle.class, "14099",
                                    null, getLocale(), ex);
      }
    }
  }

  /**
    * This only dumps the shortcuts (directories, desktop objects)
    * @param subcontextAttrb attributes for the subcontext
    * @param fileName table name
    * @return true if the export of subcontext was successful
    * @see #importSubcontext importSubcontext(.)
  */
  public boolean exportSubcontext(Attributes subcontextAttrb, 
                                  String fileName)
  {
    return m_support.exportSubcontext(subcontextAttrb, fileName);
  }

  /**
    * This only loads the shortcut(directories, desktop objects)
    * @param fileName table name
    * @return true if import was successful
    * @see #exportSubcontext exportSubcontext(.)
  */
  public boolean importSubcontext(String fileName)
  {
    return m_support.importSubcontext(fileName);
  }

  /**
    * Lookup and bind and unbind functions for handler
    * @param handlerName handler name to bind
    * @param stateHandler object to store
  */
  public void bindHandler(String handlerName, StateHandler stateHandler)
  {
    // Names bound here are matched against object types when handleResultObject picks a handler.
    m_support.getHandlerRegistry(true).bind(handlerName, stateHandler);
  }

  /**
    * Lookup and bind and unbind functions for handler
    * @param handlerName handler name to unbind
  */
  public void unbindHandler(String handlerName)
  {
    m_support.getHandlerRegistry(true).unbind(handlerName);
  }

  /**
    * lists the handlers
    * @return array of names which are the the handler names
  */
  public String[] listHandler()
  {
    return m_support.getHandlerRegistry(true).list();
  }

  /**
    * Registers an ObjectFactory with the registry, if object factories are 
    * not able to be retrieved through the symbol "object_factories" from 
    * some external naming/directory store, then this method must be called.
    * @param objectFactory instance of factory to bind
    * @see #setObjectDefName
    * @see #setObjectInstanceClassName
    * @see ObjectFactory
  */
  public void bindFactory(ObjectFactory objectFactory)
  {
    // The registered factory is the one handleResultObject passes to the state handler when it
    // recreates objects.
    m_support.registerObjectFactory(objectFactory, true);
  }

  /**
    * gets class name corresponding to class in object def
    * @param objectClassName The name of the class that we wish to find the 
    * corresponding instance class of
    * @return The instance class name
    * @see ObjectFactory
  */
  public String getObjectInstanceClassName(String objectClassName)
  {
    // These accessors all work on the same object factory that handleResultObject passes to the
    // state handler. Changes made through the setters affect later lookups on this object.
    return m_support.getObjectFactory(true).getObjectInstanceClassName(
      objectClassName);
  }

  /**
    * sets class name corresponding to class in object def
    * @param objectClassName The class name to bind to some other stuff
    * @param objectInstanceClassName instance class name to set
    * @see ObjectFactory
  */
  public void setObjectInstanceClassName(String objectClassName, 
                                         String objectInstanceClassName)
  {
    m_support.getObjectFactory(true).setObjectInstanceClassName(objectClassName, 
                                                                objectInstanceClassName);
  }

  /**
    * gets object def name
    * @param def The definition name
    * @return The corresponding definition name
    * @see ObjectFactory
  */
  public String getObjectDefName(String def)
  {
    return m_support.getObjectFactory(true).getObjectDefName(def);
  }

  /**
    * sets class name corresponding to class in object def
    * @param oldDefName key name
    * @param newDefName name to set
    * @see ObjectFactory
  */
  public void setObjectDefName(String oldDefName, String newDefName)
  {
    m_support.getObjectFactory(true).setObjectDefName(oldDefName, 
                                                      newDefName);
  }

  /**
    * Calls dump on object factory
    * @see ObjectFactory 
  */
  public void dump()
  {
    m_support.getObjectFactory(true).dump();
  }

  /**
    * @return current thread object locale setting
  */
  public Locale getLocale()
  {
    // Every BI exception built in this class takes its locale from here, so message language
    // follows the support's locale setting at the moment of failure.
    return m_support.getLocale();
  }

  /**
    * Set the environment locale
    * @param locale the locale to use for messages
  */
  public void setLocale(Locale locale)
  {
    m_support.setLocale(locale);
  }

  /**
    * Gets the session information passed in on creation
    * @return the environment
    * @exception NamingException if environment could not be retrieved
  */
  public Hashtable getEnvironment()
    throws NamingException
  {
    return m_support.getEnvironment();
  }

  ////////////////////////////////
  // Common Persistence Manager //
  // Holders of the depdencies. //
  ////////////////////////////////
  /**
    * Lists all the dependents of the object with the given name. For example 
    * a drill path (shortcut) holds a dependency of all the drill groups that 
    * use it - it is a dependency name holder of the drill groups that use it. 
    * Note that a view (compound) is a dependency name holder of the drill 
    * path that is the metadata for it. 
    * @param name the name of the dependent (e.g. drill path )
    * @return a vector of dependents
    * @exception NamingException
    * @see #list
    * @see #search
  */
  public Vector listDependents(Name name)
    throws NamingException
  {
    try
    {
      return m_support.getStorageManager().listDependents(name);
    }
    catch (NamingException ex)
    {
      // No message arguments are passed, so the not-found message carries no name, unlike unbind
      // or lookup.
      if (ex instanceof NameNotFoundException)
        throw new BINameNotFoundException(PersistenceServerBundle.class, 
          "14111", null, getLocale(), ex);
      else if (ex instanceof NoPermissionException)
        throw new BINoPermissionException(PersistenceServerBundle.class, 
          "14102", null, getLocale(), ex);
      else if (ex instanceof OperationNotSupportedException)
          throw new BIOperationNotSupportedException(PersistenceCommonBundle.class,
          "14098", null, getLocale(), ex);
      else
      {
        m_support.getErrorHandler().log(ex.toString(), 
                                        this.getClass().getName(), 
                                        "listDependents");
        throw new BINamingException(PersistenceCommonBundle.class, "14099",
                                        null, getLocale(), ex);
      }
    }
  }

  /**
    * Associates the given attributes with the specified names in the
    * underlying storage manager.
    * @param name the name of the context
    * @param attrNames the names to associate
    * @param attributes the attributes of the associations
    * @exception NamingException
  */
  public void associate(Name name, Name[] attrNames, Attribute[] attributes)
    throws NamingException
  {
    try
    {
      m_support.getStorageManager().associate(name, attrNames, attributes);
    }
    catch (NamingException ex)
    {
        if (ex instanceof NameNotFoundException)
          throw new BINameNotFoundException(PersistenceServerBundle.class, 
            "14111", null, getLocale(), ex);
        else if (ex instanceof NoPermissionException)
          throw new BINoPermissionException(PersistenceServerBundle.class, 
            "14102", null, getLocale(), ex);
        else if (ex instanceof OperationNotSupportedException)
          throw new BIOperationNotSupportedException(PersistenceCommonBundle.class, 
            "14098", null, getLocale(), ex);
        else
        {
          m_support.getErrorHandler().log(ex.toString(), 
                                          this.getClass().getName(), 
                                          "associate");
          throw new BINamingException(PersistenceCommonBundle.class, "14099",
                                      null, getLocale(), ex);
        }
    }
  }

  /**
    * Dissociate removes the <name, attributes> from the context. That is the 
    * context can no longer be looked up under the given name. This operation 
    * is the opposite of associate.
    * @param name the name of the context
    * @param attributes the attributes of the associations to remove
    * @exception NamingException
  */
  public void dissociate(Name name, Attribute[] attributes)
    throws NamingException
  {
    try
    {
      m_support.getStorageManager().dissociate(name, attributes);
    }
    catch (NamingException ex)
    {
        if (ex instanceof NameNotFoundException)
          throw new BINameNotFoundException(PersistenceServerBundle.class, 
            "14111", null, getLocale(), ex);
        else if (ex instanceof NoPermissionException)
          throw new BINoPermissionException(PersistenceServerBundle.class, 
            "14102", null, getLocale(), ex);
        else if (ex instanceof OperationNotSupportedException)
          throw new BIOperationNotSupportedException(PersistenceCommonBundle.class, 
            "14098", null, getLocale(), ex);
        else
        {
          m_support.getErrorHandler().log(ex.toString(), 
                                          this.getClass().getName(), 
                                          "dissociate");
          throw new BINamingException(PersistenceCommonBundle.class, "14099",
                                      null, getLocale(), ex);
        }
    }
  }

  /**
    * lists the associates
    * @param name the name of the context
    * @param attrNames the attribute names
    * @param attribute the attribute of the associations
    * @return a vector of associates
    * @exception NamingException
  */
  public Vector listAssociates(Name name, String[] attrNames, 
                               Attribute attribute)
    throws NamingException
  {
    try
    {
      return m_support.getStorageManager().listAssociates(name, attrNames, 
                                            attribute);
    }
    catch (NamingException ex)
    {
        if (ex instanceof NameNotFoundException)
          throw new BINameNotFoundException(PersistenceServerBundle.class, 
            "14111", null, getLocale(), ex);
        else if (ex instanceof NoPermissionException)
          throw new BINoPermissionException(PersistenceServerBundle.class, 
            "14102", null, getLocale(), ex);
        else if (ex instanceof OperationNotSupportedException)
          throw new BIOperationNotSupportedException(PersistenceCommonBundle.class, 
            "14098", null, getLocale(), ex);
        else
        {
          m_support.getErrorHandler().log(ex.toString(), 
                                          this.getClass().getName(), 
                                          "listAssociates");
          throw new BINamingException(PersistenceCommonBundle.class, "14099",
                                      null, getLocale(), ex);
        }
    }
  }

  /**
    * lists the referring associates
    * @param name the name of the context
    * @param attrNames the attribute names
    * @param attribute the attribute of the associations
    * @return a vector of associates
    * @exception NamingException
  */
  public Vector listReferringAssociates(Name name, String[] attrNames, 
                                        Attribute attribute)
    throws NamingException
  {
    try
    {
      return 
        m_support.getStorageManager().listReferringAssociates(name, attrNames, 
                                                  attribute);
    }
    catch (NamingException ex)
    {
        if (ex instanceof NameNotFoundException)
          throw new BINameNotFoundException(PersistenceServerBundle.class, 
            "14111", null, getLocale(), ex);
        else if (ex instanceof NoPermissionException)
          throw new BINoPermissionException(PersistenceServerBundle.class, 
            "14102", null, getLocale(), ex);
        else if (ex instanceof OperationNotSupportedException)
          throw new BIOperationNotSupportedException(PersistenceCommonBundle.class, 
            "14098", null, getLocale(), ex);
        else
        {
          m_support.getErrorHandler().log(ex.toString(), 
                                          this.getClass().getName(), 
                                          "listAssociates");
          throw new BINamingException(PersistenceCommonBundle.class, "14099",
                                      null, getLocale(), ex);
        }
    }
  }

  /**
    * gets the associate object
    * @param name the name of the context
    * @param attribute the attribute of the association
    * @return the requested associate object
    * @exception NamingException
  */
  public Object getAssociateObject(Name name, Attribute attribute)
    throws NamingException
  {
    try
    {
      // The associate object is resolved through the shortcut helper and handleResultObject, the
      // same path as lookup.
      return handleResultObject(
        m_support.lookupShortcutHelper(m_support.getStorageManager().getAssociateObject(name, 
                                												attribute)));
    }
    catch (NamingException ex)
    {
        if (ex instanceof NameNotFoundException)
          throw new BINameNotFoundException(PersistenceServerBundle.class, 
            "14111", null, getLocale(), ex);
        else if (ex instanceof NoPermissionException)
          throw new BINoPermissionException(PersistenceServerBundle.class, 
            "14102", null, getLocale(), ex);
        else if (ex instanceof OperationNotSupportedException)
          throw new BIOperationNotSupportedException(PersistenceCommonBundle.class, 
            "14098", null, getLocale(), ex);
        else
        {
          m_support.getErrorHandler().log(ex.toString(), 
                                          this.getClass().getName(), 
                                          "getAssociateObject");
          throw new BINamingException(PersistenceCommonBundle.class, "14099",
                                      null, getLocale(), ex);
        }
    }
  }

  /**
    * gets the associate definition
    * @param name the name of the context
    * @param attribute the attribute of the association
    * @return the requested associate object
    * @exception NamingException
  */
  public Object getAssociateDefinition(Name name, Attribute attribute)
      throws NamingException
  {
    try
    {
        // Returns the stored associate object unchanged: no shortcut resolution and no state
        // recreation.
        return m_support.getStorageManager().getAssociateObject(name, attribute);
    }
    catch (NamingException ex)
    {
        if (ex instanceof NameNotFoundException)
            throw new BINameNotFoundException(PersistenceServerBundle.class, 
                "14111", null, getLocale(), ex);
          else if (ex instanceof NoPermissionException)
            throw new BINoPermissionException(PersistenceServerBundle.class, 
              "14102", null, getLocale(), ex);
          else if (ex instanceof OperationNotSupportedException)
            throw new BIOperationNotSupportedException(PersistenceCommonBundle.class, 
              "14098", null, getLocale(), ex);
          else
          {
          m_support.getErrorHandler().log(ex.toString(), 
                                          this.getClass().getName(), 
                                          "getAssociateObject");
            throw new BINamingException(PersistenceCommonBundle.class, "14099",
                                        null, getLocale(), ex);
          }
    }
  }

  /**
    * Persistence Listener for Persistence Manager operations.  When reference 
    * is copiing to or creating a directory, notification will be done.
    * @param listener PM listener to add
    * @exception NamingException
    * @see PersistenceManagerListener
  */
  public void addPersistenceManagerListener(PersistenceManagerListener listener)
    throws NamingException
  {
    m_support.addPersistenceManagerListener(listener);
  }

  /**
    * remove a listener
    * @param listener persistence manager listener to remove
    * @exception NameNotFoundException
  */
  public void removePersistenceManagerListener(PersistenceManagerListener listener)
    throws NamingException
  {
    m_support.removePersistenceManagerListener(listener);
  }

  /**
    * This method can be used to trigger a table dump of the objects (files) in a 
    * subcontext. The directories under the subcontext will also be dumped. The 
    * contents of the objects that are not created are not dumped - they are simply 
    * links in the dump file that contain all the necessary information for them to 
    * be instantiated later. Currently files under only one level of subcontext 
    * is dumped and not the subdirectories.  
    * <p>
    * Note that after the export, the user may use shortcuts to clean up the table 
    * by selectively remapping parts of it (e.g. change drill paths etc.) into some
    * other references in the same context (e.g. folder).</p>
    * @param location the destination location, e.g. a file name if export is to a 
    * file
    * @param transfer a valid TransferControl instance
    * @return true if export was successful
    * @see #importSubcontext2 importSubcontext2(.)
    * @see #transferSubcontext2 transferSubcontext2(.)
    * @see oracle.dss.persistence.persistencemanager.common.TransferControl
  */
  public boolean exportSubcontext2(String location, TransferControl transfer)
    throws NamingException
  {
    // Export and import with a TransferControl are fully handled by the support object; this class
    // adds no exception mapping, so support exceptions reach the caller as thrown.
    return m_support.exportSubcontext(location, transfer);
  }

  /**
    * For internal, class (cooperative) use. Loads a table dump and updates the 
    * the current context (folder) with its contents. If the table contains shadow 
    * (link) inside, then the method will try to do the following: If name resolution 
    * fails, it will attempt to use external resolution.  Note that the table dump 
    * may contain the same named objects as in the current context - for this cases 
    * the user should specify overwrite.  Currently the top level subcontexts are 
    * treated as "read only" and thus you cannot overwrite them.
    * @param location the table dump name
    * @param transfer a valid TransferControl instance
    * @return true if the import was successful
    * @see #exportSubcontext2 exportSubcontext2(.)
    * @see #transferSubcontext2 transferSubcontext2(.)
    * @see oracle.dss.persistence.persistencemanager.common.TransferControl
  */
  public boolean importSubcontext2(String location, TransferControl transfer) 
    throws NamingException
  {
      return m_support.importSubcontext(location, transfer);
  }

  /**
    * For internal, class (cooperative) use. Transfers the contents of the
    * current folder (volume) into the destination folder (volume), while
    * preserving object ids in the destination. The listeners of both
    * contexts are notified during the transfer.
    * @param toPersistenceManagerObject the context to which the objects in this 
    * context will be transfered (into)
    * @param transfer a valid TransferControl instance
    * @return true if the transfer was successful
    * @see #importSubcontext2 importSubcontext2(.)
    * @see #exportSubcontext2 exportSubcontext2(.)
    * @see oracle.dss.persistence.persistencemanager.common.TransferControl
  */
  public boolean transferSubcontext2(PersistenceManagerObject toPersistenceManagerObject, 
                                     TransferControl transfer) 
    throws NamingException
  {
    Transfer xfer = new Transfer();
    // Listeners of both the source and the destination context are added to the one Transfer
    // instance. This way both sides are notified of the same transfer events, and a listener
    // registered on both contexts is added twice.
    Vector persistenceManagerListeners = m_support.getEventSupport().getPersistenceManagerListeners();
    for (int i = 0; i < persistenceManagerListeners.size(); i++)
    {
      PersistenceManagerListener l = 
        (PersistenceManagerListener) persistenceManagerListeners.elementAt(i);
      xfer.addPersistenceManagerListener(l);
    }
    // The destination must be a PersistenceManagerObjectImpl. Any other implementation of the
    // interface fails here with a ClassCastException. The destination's m_support is read
    // directly, which works because the field has package access.
    PersistenceManagerObjectImpl impl = (PersistenceManagerObjectImpl) toPersistenceManagerObject;
    persistenceManagerListeners = 
        impl.m_support.getEventSupport().getPersistenceManagerListeners();
    for (int i = 0; i < persistenceManagerListeners.size(); i++)
    {
      PersistenceManagerListener l = 
        (PersistenceManagerListener) persistenceManagerListeners.elementAt(i);
      xfer.addPersistenceManagerListener(l);
    }
    // The destination's environment carries the "preserve_object_id" flag only while the transfer
    // runs, so that objects written into the destination keep their ids. It is set on the
    // destination object, not on this one, because the destination's storage manager does the
    // writing.
    PSRUtilities.putInGlobalEnv(impl.m_support.getEnvironment2(), 
                                "preserve_object_id", Boolean.TRUE);
    try
    {
    return xfer.Transfer(m_support.getStorageManager(), 
                    impl.getStorageManager(), transfer);
    }
    finally
    {
    // The flag is removed once Transfer returns or throws, so later binds in the destination
    // context get ids as usual.
    PSRUtilities.removeFromGlobalEnv(impl.m_support.getEnvironment2(), 
                                     "preserve_object_id");
    }
  }

  /**
    * Method to add the entries defined by the Vector of AssociateSortEntry objects
    * to the specified context.
    * @param contextName the name of the context in which the entries are to 
    * be added
    * @param sortEntries a Vector of AssociateSortEntry objects
    * @param isAscending flag to indicate the sort order for this context; 
    * true indicates ascending; false indicates descending
    * @param isDuplicateOK flag to indicate if duplicates are OK for a given 
    * entry; true means duplicates entries are OK; false means they are not; 
    * the first entry is added
    * @return true if successful; false otherwise
    * @see AssociateSortEntry
  */
  public boolean addEntries(Name contextName, Vector sortEntries, 
                            boolean isAscending, boolean isDuplicateOK)
  throws  NamingException
  {
    boolean retVal = false;
    try
    {
      retVal = 
          m_support.getStorageManager().addEntries(contextName, sortEntries, 
                               isAscending, isDuplicateOK);
    }
    catch (NamingException ex) 
    {
      // Every failure is logged before mapping, including permission failures, which the methods
      // above do not log.
      m_support.getErrorHandler().log(ex.getMessage(), 
                                      this.getClass().getName(), "addEntries");
      if (ex instanceof NoPermissionException)       
        throw new BINoPermissionException(PersistenceServerBundle.class, 
          "14102", null, getLocale(), ex);
      else if (ex instanceof OperationNotSupportedException)       
        throw new BIOperationNotSupportedException(PersistenceCommonBundle.class, 
          "14098", null, getLocale(), null);
      else
        throw new BINamingException(PersistenceCommonBundle.class, "14099",
                                      null, getLocale(), ex);
    }
    return retVal;
  }

  /**
    * Method to remove the entries defined by the Vector of AssociateSortEntry objects
    * from the specified context.
    * @param contextName the name of the context from which the entries are to 
    * be removed
    * <p>
    * A context can only be in one sort order; the user should provide appropriate
    * sort order; a ctx_order_def table contains ascending and duplicates order 
    * flags for each given context
    * </p>
    * @param removeEntries a Vector of AssociateSortEntry objects to be removed
    * @param removeAll if this flag is set to true, all entries matching the 
    * remover attributes are removed; if false, only the first entry matching
    * the remover attributes is removed
    * @param caseSensitive if this flag is set to true, the match condition is 
    * case sensitive; if false, it is case insensitive
    * @return true if successful; false otherwise
    * @see AssociateSortEntry
    * @exception NamingException
  */
  public boolean removeEntries(Name contextName, Vector removeEntries, 
                               boolean removeAll, boolean caseSensitive)
  throws  NamingException
  {
    boolean retVal = false;
    try
    {
      retVal = 
          m_support.getStorageManager().removeEntries(contextName, removeEntries, 
                                  removeAll, caseSensitive);
    }
      catch (NamingException ex) 
      {
        // As in addEntries: every failure is logged first, and the unsupported-operation mapping
        // drops the original cause.
        m_support.getErrorHandler().log(ex.getMessage(), 
                                        this.getClass().getName(), 
                                        "removeEntries");
        if (ex instanceof NoPermissionException)       
          throw new BINoPermissionException(PersistenceServerBundle.class, 
            "14102", null, getLocale(), ex);
        else if (ex instanceof OperationNotSupportedException)       
          throw new BIOperationNotSupportedException(PersistenceCommonBundle.class, 
            "14098", null, getLocale(), null);
        else
          throw new BINamingException(PersistenceCommonBundle.class, "14099",
                                      null, getLocale(), ex);
      }
    return retVal;
  }

  /**
    * Method to return a Vector of AssociateSortEntry objects that are in the
    * specified context.
    * @param contextName the name of the context for which the entries are to
    * be obtained.
    * @return Vector of AssociateSortEntry objects;
    * @see AssociateSortEntry
  */
  public Vector entries(Name contextName)
  throws  NamingException
  {
    Vector retVal = null;
    try
    {
      retVal = m_support.getStorageManager().entries(contextName);
    }
    catch (NamingException ex) 
    {
      // The result stays null only if the storage call throws, and then an exception is thrown
      // anyway, so a normal return is whatever the storage manager returned.
      m_support.getErrorHandler().log(ex.getMessage(), 
                                      this.getClass().getName(), "entries");
      if (ex instanceof NoPermissionException)       
        throw new BINoPermissionException(PersistenceServerBundle.class, 
          "14102", null, getLocale(), ex);
      else if (ex instanceof OperationNotSupportedException)       
        throw new BIOperationNotSupportedException(PersistenceCommonBundle.class, 
          "14098", null, getLocale(), null);
      else
        throw new BINamingException(PersistenceCommonBundle.class, "14099",
                                    null, getLocale(), ex);
    }
    return retVal;
  }

  /**
    * This method returns a Vector of user attributes
    * @return Vector of user attributes
    * @see oracle.dss.bicontext
  */
  public Vector getAllUsers()
  throws  NamingException
  {
    Vector retVal = null;
    try
    {
      retVal = m_support.getStorageManager().getAllUsers();
    }
    catch (NamingException ex) 
    {
      m_support.getErrorHandler().log(ex.getMessage(), 
                                      this.getClass().getName(), "getAllUsers");
      if (ex instanceof NoPermissionException)       
        throw new BINoPermissionException(PersistenceServerBundle.class, 
          "14102", null, getLocale(), ex);
      else if (ex instanceof OperationNotSupportedException)       
        throw new BIOperationNotSupportedException(PersistenceCommonBundle.class, 
          "14098", null, getLocale(), null);
      else
        throw new BINamingException(PersistenceCommonBundle.class, "14099",
                                    null, getLocale(), ex);
    }
    return retVal;
  }

  /**
    * This method returns the privilege for a context for a given user.
    * @param contextName the name of the context for which the entries are to
    * be obtained.
    * @param user the user
    * @return the Privilege for the <code>User</code> in the specified container
    * @see oracle.dss.bicontext
  */
  public Privilege getUserPrivilege(Name contextName, User user)
  throws  NamingException
  {
    Privilege retVal = null;
    try
    {
      retVal = m_support.getStorageManager().getUserPrivilege(contextName, user);
    }
    catch (NamingException ex) 
    {
      m_support.getErrorHandler().log(ex.getMessage(), 
                                      this.getClass().getName(), 
                                      "getUserPrivilege");
      if (ex instanceof NoPermissionException)       
        throw new BINoPermissionException(PersistenceServerBundle.class, 
          "14102", null, getLocale(), ex);
      else if (ex instanceof OperationNotSupportedException)       
          throw new BIOperationNotSupportedException(PersistenceCommonBundle.class, 
            "14098", null, getLocale(), null);
      else
        throw new BINamingException(PersistenceCommonBundle.class, "14099",
                                    null, getLocale(), ex);
    }
    return retVal;
  }

  /**
    * This method returns a boolean value indicating if the <code>User</code> has the
    * specified <code>Privilege</code>
    * @param contextName the name of the context for which the entries are to
    * be obtained.
    * @param user the user
    * @param priv the Privilege (e.g. Privilege.READ_RIGHT)
    * @return true if user has the indicated permission; false otherwise
    * @see oracle.dss.bicontext
  */
  public boolean checkUserPrivilege(Name contextName, User user, Privilege priv)
  throws NamingException
  {
    boolean retVal = false;
    try
    {
      retVal = m_support.getStorageManager().checkUserPrivilege(contextName, user, priv);
    }
    catch (NamingException ex) 
    {
      m_support.getErrorHandler().log(ex.getMessage(), 
                                      this.getClass().getName(), 
                                      "checkUserPrivilege");
      if (ex instanceof NoPermissionException)       
        throw new BINoPermissionException(PersistenceServerBundle.class, 
          "14102", null, getLocale(), ex);
      else if (ex instanceof OperationNotSupportedException)       
          throw new BIOperationNotSupportedException(PersistenceCommonBundle.class, 
            "14098", null, getLocale(), null);
      else
        throw new BINamingException(PersistenceCommonBundle.class, "14099",
                                    null, getLocale(), ex);
    }
    return retVal;
  }

  /**
    * Method to add the entries defined by the Vector of AssociateSortEntry objects
    * into the specified context.
    * @param contextName the name of the context in which the entries are to 
    * be added
    * @param entries a Vector of AssociateSortEntry objects;
    * <p>
    * A context can only be in one sort order; the user should provide appropriate
    * sort order; a ctx_order_def table contains ascending and duplicates order 
    * flags for each given context
    * </p>
    * @param removeAll if this flag is set to true, the context is cleared before 
    * the entries are added; if set to false, the entries are just added to the context
    * @param overWrite if this flag is set to true, an entry that matches one 
    * being atempted to be added is overwritten; otherwise, if the duplicate 
    * flag is set in the definition (for the context), 
    * the old entry is left in the table; otherwise, it is removed before the 
    * the new entry is added
    * @return true if successful; false otherwise
    * @see AssociateSortEntry
    * @exception NamingException
  */
  public boolean setEntries(Name contextName, Vector entries, 
                            boolean removeAll, boolean overWrite)
  throws  NamingException
  {
    boolean retVal = false;
    try
    {
      retVal = m_support.getStorageManager().setEntries(contextName, entries, 
                                  removeAll, overWrite);
    }
    catch (NamingException ex) 
    {
      m_support.getErrorHandler().log(ex.getMessage(), 
                                      this.getClass().getName(), "setEntries");
      if (ex instanceof NoPermissionException)       
        throw new BINoPermissionException(PersistenceServerBundle.class, 
          "14102", null, getLocale(), ex);
      else if (ex instanceof OperationNotSupportedException)       
          throw new BIOperationNotSupportedException(PersistenceCommonBundle.class, 
            "14098", null, getLocale(), null);
      else
        throw new BINamingException(PersistenceCommonBundle.class, "14099",
                                    null, getLocale(), ex);  
    }
    return retVal;    
  }


  /**
   * Turns a raw storage result into what callers of lookup, lookupLink, getObject, getObjectLink
   * and getAssociateObject receive. A StorageManager becomes a new PersistenceManagerObjectImpl. A
   * StateAgent gets its Persistable recreated. Anything else, including null, is returned
   * unchanged.
   */
  private Object handleResultObject(Object resultObject)
    throws NamingException
  {
    if (resultObject instanceof StorageManager)
    {
      // A subcontext found by lookup is wrapped in a new object that shares this object's session
      // and the Hashtable from getEnvironment(). It goes through the subcontext init, which reuses
      // any locale helper already stored in that environment.
      PersistenceManagerObject pmo = 
        new PersistenceManagerObjectImpl(m_session);
      ((PersistenceManagerObjectImpl) pmo).init((StorageManager) resultObject, 
                                                m_support.getEnvironment());
      return pmo;
    }
    else if (resultObject instanceof StateAgent)
    {
      StateAgent stateAgent = (StateAgent) resultObject;
      // The handler is chosen by the agent's object type. A name registered through bindHandler
      // therefore takes effect only if it equals the object type stored in the agent's
      // PersistableAttributes. The agent must already carry PersistableAttributes, or this line
      // throws a NullPointerException.
      StateHandler stateHandler = 
        m_support.getHandlerRegistry(true).lookup(stateAgent.getPersistableAttributes().getObjectType());
      // If no handler is registered for the type, the support's default handler is used, so an
      // unregistered type never leaves stateHandler null here.
      if (stateHandler == null)
        stateHandler = m_support.getDefaultStateHandler();
      try
      {
        // The agent is marked as a client request before the handler recreates its Persistable.
        // The flag is not reset afterwards, so the returned agent keeps it.
        stateAgent.setClientRequest(true);
        // This call uses the same registry, object factory and shared environment that
        // bindHandler, bindFactory and mergeToEnvironment write to. Entries merged from a request
        // environment are therefore visible to the handler.
        stateHandler.recreatePersistableFromStateAgent(m_support.getHandlerRegistry(true), 
                                                       stateAgent, 
                                                       m_support.getStateObjectManager(), 
                                                       m_support.getObjectFactory(true), 
                                                       m_support.getEnvironment2(), true);
      }
      catch (NamingException ex)
      {
        throw ex;
      }
      catch (Exception ex)
      {
        m_support.getErrorHandler().log(
          "StateHandler/Object Factory failed with the following exception: " + 
          ex.getClass().getName() + " message: " + ex.getLocalizedMessage(), 
          this.getClass().getName(), "getObject");
        throw new BINamingException(PersistenceCommonBundle.class, "14065",
                                    null, getLocale(), ex);
      }
      // Runs only after the Persistable was recreated without an exception.
      m_support.lookupHelper(stateAgent);
    }
    return resultObject;
  }

  /**
   * Copies request entries into the Hashtable returned by getEnvironment2(). These entries stay
   * there for all later calls on this object and on any object that shares that Hashtable; they
   * are not scoped to one lookup. Existing keys are overwritten. A null request environment is a
   * no-op.
   */
  private void mergeToEnvironment(Hashtable requestEnvironment)
  {
    Hashtable environment = m_support.getEnvironment2();
    Enumeration keys = null;
    if (requestEnvironment != null)
    {
      keys = requestEnvironment.keys();
      while (keys.hasMoreElements())
      {
        Object keyObject = keys.nextElement();
        Object valueObject = requestEnvironment.get(keyObject);
        // Entries with a null key or value are skipped, because Hashtable rejects null values with
        // a NullPointerException.
        if (keyObject != null && valueObject != null)
          environment.put(keyObject, valueObject);
      }
    }
  }

  public boolean getFeature(String key)
  {
      // Feature lookups and context refresh go straight to the support object with no exception
      // mapping.
      return m_support.getFeature(key);
  }
  public void refreshContext() throws NamingException
  {
      m_support.refreshContext();
  }

  public Vector listNamedChildren(Name name)
    throws NamingException
  {
    try
    {
      return m_support.getStorageManager().listNamedChildren(name);
    }
    catch (NamingException ex)
    {
        if (ex instanceof NameNotFoundException)
          throw new BINameNotFoundException(PersistenceServerBundle.class, 
            "14111", null, getLocale(), ex);
        else if (ex instanceof NoPermissionException)
          throw new BINoPermissionException(PersistenceServerBundle.class, 
            "14102", null, getLocale(), ex);
        else if (ex instanceof OperationNotSupportedException)
          throw new BIOperationNotSupportedException(PersistenceCommonBundle.class, 
            "14098", null, getLocale(), ex);
        else
        {
          m_support.getErrorHandler().log(ex.toString(), 
                                          this.getClass().getName(), 
                                          "listDependents");
          throw new BINamingException(PersistenceCommonBundle.class, "14099",
            null, getLocale(), ex);
        }
    }
  }

  protected AclObject m_acl;
  /**
   * Set by init and cleared by a successful close. It has package access so that
   * transferSubcontext2 can read another instance's support directly.
   */
  PersistenceManagerSupport m_support;
  private BISession m_session = null; 
  private NameParser m_nameParser = new PersistenceNameParserImpl(); 
}
