package oracle.dss.persistence.persistencemanager.server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.naming.CompositeName;
import javax.naming.Name;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.AttributeModificationException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InvalidSearchControlsException;
import javax.naming.directory.InvalidSearchFilterException;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import oracle.dss.appmodule.client.BISession;
import oracle.dss.bicontext.BICircularReferenceException;
import oracle.dss.bicontext.BINameClassPair;
import oracle.dss.bicontext.BINamingException;
import oracle.dss.bicontext.ObjectFactory;
import oracle.dss.bicontext.Privilege;
import oracle.dss.persistence.LocaleHelper;
import oracle.dss.persistence.PSRUtilities;
import oracle.dss.persistence.administration.Export;
import oracle.dss.persistence.administration.Transfer;
import oracle.dss.persistence.persistencemanager.common.PersistenceManagerListener;
import oracle.dss.persistence.persistencemanager.common.PersistenceNameParserImpl;
import oracle.dss.persistence.persistencemanager.common.StateHandler;
import oracle.dss.persistence.persistencemanager.common.TransferControl;
import oracle.dss.persistence.resource.PersistenceCommonBundle;
import oracle.dss.persistence.security.common.AclEntry;
import oracle.dss.persistence.security.common.UserImpl;
import oracle.dss.persistence.state.StateAgent;
import oracle.dss.persistence.state.StateAggregate;
import oracle.dss.persistence.storagemanager.StorageManager;
import oracle.dss.util.DefaultErrorHandler;
import oracle.dss.util.ErrorHandler;
import oracle.dss.util.persistence.Persistable;
import oracle.dss.util.persistence.PersistableAttributes;

/**
 * What PersistenceManagerObjectImpl needs besides its storage manager: the environment, error
 * handler and locale, the state and shortcut helpers, search over any StorageManager, export and
 * import, the state handlers and object factory (shared through the global environment) and the
 * listeners.
 */
public class PersistenceManagerSupport
{
  /** The attributes the catalog sets itself. */
  public static final String[] CATALOG_ATTRIBUTES = {"object_id", "object_type", "object_name", "class_name",
    "obj_fullpath_name", "time_date_created", "time_date_modified", "created_by", "last_modified_by"};

  private StorageManager m_storageManager;
  private Hashtable m_env;
  private ErrorHandler m_errorHandler;
  private Locale m_locale;
  private Vector m_listeners = new Vector();

  /** A support for a context whose storage manager exists. */
  public PersistenceManagerSupport(StorageManager storageManager, Hashtable env)
  {
    m_storageManager = storageManager;
    m_env = env;
  }

  /**
   * A support for the root context: creates the storage manager of the class named under
   * "sm_driver" (default BIStorageManagerImpl) and gives it the environment through init.
   */
  public PersistenceManagerSupport(Hashtable env, BISession session)
  {
    m_env = env;
    String driver = (String) env.get("sm_driver");
    if (driver == null)
      driver = "oracle.dss.persistence.storagemanager.bi.BIStorageManagerImpl";
    try
    {
      m_storageManager = (StorageManager) Class.forName(driver).getDeclaredConstructor().newInstance();
      m_storageManager.init(env);
    }
    catch (Exception ex)
    {
      getErrorHandler().error(ex, getClass().getName(), "PersistenceManagerSupport");
      throw new IllegalStateException("The storage manager " + driver + " cannot be opened: " + ex.getMessage(), ex);
    }
  }

  public void addErrorHandler(ErrorHandler errorHandler)
  {
    m_errorHandler = errorHandler;
  }

  /** @return the handler added, else the environment's "persistence_errorhandler", else a default one */
  public ErrorHandler getErrorHandler()
  {
    if (m_errorHandler == null)
    {
      Object handler = PSRUtilities.getFromGlobalEnv(m_env, "persistence_errorhandler");
      if (handler == null)
        handler = m_env.get("persistence_errorhandler");
      m_errorHandler = handler instanceof ErrorHandler ? (ErrorHandler) handler : new DefaultErrorHandler();
    }
    return m_errorHandler;
  }

  public StorageManager getStorageManager()
  {
    return m_storageManager;
  }

  /** @return the locale set, else "persistence_locale", else the locale helper's, else the default */
  public Locale getLocale()
  {
    if (m_locale != null)
      return m_locale;
    if (m_env.get("persistence_locale") instanceof Locale)
      return (Locale) m_env.get("persistence_locale");
    Object helper = PSRUtilities.getFromGlobalEnv(m_env, "locale_helper");
    return helper instanceof LocaleHelper ? ((LocaleHelper) helper).getLocale() : Locale.getDefault();
  }

  public void setLocale(Locale locale)
  {
    m_locale = locale;
  }

  /** @return the live environment */
  public Hashtable getEnvironment2()
  {
    return m_env;
  }

  /** @return a copy of the environment that shares its global table */
  public Hashtable getEnvironment()
  {
    return (Hashtable) m_env.clone();
  }

  /**
   * Turns a caller's agent into what the storage manager writes: the Persistable's state and
   * PersistableAttributes (by default its simple class name as type and its class name), and the
   * same for every aggregate.
   * @param visited the agents met so far; meeting one again is a circular reference
   */
  public StateAgent bindHelper(StateAgent agent, Vector visited, Hashtable env)
    throws NamingException
  {
    if (visited.contains(agent))
      throw new BICircularReferenceException(PersistenceCommonBundle.class, "14060", null, getLocale(), null);
    visited.add(agent);
    StateAgent sa = new StateAgent(agent.getNamedRef());
    Persistable p = agent.getPersistable();
    sa.setPersistable(p);
    sa.setAttributes(agent.getAttributes());
    sa.setState(agent.getState());
    sa.setPersistableAttributes(agent.getPersistableAttributes());
    if (p != null)
    {
      sa.setState(p.getXMLAsString());
      if (p.getPersistableAttributes() != null)
        sa.setPersistableAttributes(p.getPersistableAttributes());
      else if (sa.getPersistableAttributes() == null)
        sa.setPersistableAttributes(new PersistableAttributes(p.getClass().getSimpleName(), p.getClass().getName()));
    }
    StateAggregate[] aggregates = agent.getAggregates();
    StateAggregate[] copies = new StateAggregate[aggregates.length];
    for (int i = 0; i < aggregates.length; i++)
      copies[i] = new StateAggregate(aggregates[i].getName(), bindHelper(aggregates[i].getChild(), visited, env));
    sa.setAggregates(copies);
    return sa;
  }

  /** @return a copy of the attributes without those the catalog sets itself */
  public Attributes filterInvalidAttributes(Attributes attributes)
  {
    return userAttributes(attributes, null);
  }

  /** @return the attributes of over laid on those of under, without those the catalog sets itself */
  public static Attributes userAttributes(Attributes under, Attributes over)
  {
    Attributes filtered = new BasicAttributes(true);
    for (Attributes source : new Attributes[] {under, over})
    {
      NamingEnumeration all = source == null ? null : source.getAll();
      while (all != null && all.hasMoreElements())
      {
        Attribute a = (Attribute) all.nextElement();
        if (!isCatalogAttribute(a.getID()))
          filtered.put(a);
      }
    }
    return filtered;
  }

  /** @return the attributes named by ids (all where ids is null) */
  public static Attributes select(Attributes all, String[] ids)
  {
    if (ids == null)
      return all;
    Attributes selected = new BasicAttributes(true);
    for (String id : ids)
      if (all.get(id) != null)
        selected.put(all.get(id));
    return selected;
  }

  /**
   * Applies modifications to an object's own attributes; the catalog's own and the shortcut
   * target (namedRef) cannot be changed.
   */
  public static void modify(Attributes attrs, ModificationItem[] mods, String namedRef)
    throws AttributeModificationException
  {
    for (ModificationItem mod : mods)
    {
      Attribute a = mod.getAttribute();
      if (isCatalogAttribute(a.getID()) || namedRef.equals(a.getID()))
        throw new AttributeModificationException(a.getID());
      if (mod.getModificationOp() == DirContext.REMOVE_ATTRIBUTE)
        attrs.remove(a.getID());
      else
        attrs.put(a);
    }
  }

  public static boolean isCatalogAttribute(String id)
  {
    for (String name : CATALOG_ATTRIBUTES)
      if (name.equalsIgnoreCase(id))
        return true;
    return false;
  }

  /**
   * Drops the time attributes given as text (the catalog keeps its times as dates) from the
   * agent's attributes.
   * @param removed receives the names of the attributes dropped
   */
  public void filterDateAttributes(StateAgent agent, Vector removed)
    throws NamingException
  {
    Attributes attributes = agent.getAttributes();
    if (attributes == null)
      return;
    NamingEnumeration ids = attributes.getIDs();
    while (ids.hasMoreElements())
    {
      String id = (String) ids.nextElement();
      Attribute a = attributes.get(id);
      if (id.toLowerCase().startsWith("time_date_") && a.size() > 0 && a.get(0) instanceof String)
        removed.add(id);
    }
    for (int i = 0; i < removed.size(); i++)
      attributes.remove((String) removed.elementAt(i));
  }

  /** Makes a shortcut agent one of type "Shortcut" whose target exists. */
  public void bindShortcutHelper(StateAgent agent)
    throws NamingException
  {
    if (agent.getNamedRef() != null)
    {
      m_storageManager.getObject(agent.getNamedRef());
      agent.setPersistableAttributes(new PersistableAttributes("Shortcut", null));
    }
  }

  /** @return for a shortcut a copy of its target, else the object itself */
  public Object lookupShortcutHelper(Object object)
    throws NamingException
  {
    if (object instanceof StateAgent && ((StateAgent) object).getNamedRef() != null)
      return m_storageManager.getObject(((StateAgent) object).getNamedRef());
    return object;
  }

  /** @return the object itself; a shortcut gets its target's definition as reference */
  public Object lookupShortcutLinkHelper(Object object)
    throws NamingException
  {
    if (object instanceof StateAgent && ((StateAgent) object).getNamedRef() != null)
      ((StateAgent) object).setReference(m_storageManager.getObject(((StateAgent) object).getNamedRef()));
    return object;
  }

  /** Gives each recreated Persistable of the agent's tree the PersistableAttributes it was stored with. */
  public void lookupHelper(StateAgent agent)
  {
    if (agent.getPersistable() != null)
      agent.getPersistable().setPersistableAttributes(agent.getPersistableAttributes());
    StateAggregate[] aggregates = agent.getAggregates();
    for (int i = 0; i < aggregates.length; i++)
      lookupHelper(aggregates[i].getChild());
  }

  /** Searches one level below the folder for objects having the matching attributes. */
  public Vector searchDelegate(Name name, Attributes matchingAttributes, String[] attributesToReturn)
    throws NamingException
  {
    return searchDelegate(name, matchingAttributes,
                          new SearchControls(SearchControls.ONELEVEL_SCOPE, 0, 0, attributesToReturn, false, false));
  }

  /**
   * Searches with a filter such as "(&amp;(a=b)(|(c={0})(!(e=*))))": operators =, &gt;=, &lt;=, ~=,
   * "*" as wildcard or alone for presence; each {i} in a value is the i-th argument.
   */
  public Vector searchDelegate(Name name, String filterExpression, Object[] filterArguments,
                               SearchControls searchControls)
    throws NamingException
  {
    String f = filterExpression == null ? "" : filterExpression.trim();
    int[] pos = {0};
    Filter filter = Filter.parse(f, pos, filterArguments);
    if (pos[0] != f.length())
      throw new InvalidSearchFilterException(f);
    return search(name, filter, searchControls);
  }

  /** Searches, as the controls say, for objects having the matching attributes. */
  public Vector searchDelegate(Name name, Attributes matchingAttributes, SearchControls searchControls)
    throws NamingException
  {
    return search(name, Filter.of(matchingAttributes), searchControls);
  }

  /** @return whether the attributes match every matching attribute (null matches all) */
  public static boolean matches(Attributes attributes, Attributes matching)
    throws NamingException
  {
    return Filter.of(matching).matches(attributes);
  }

  /**
   * @return SearchResult elements: the name relative to the folder searched, the class name and
   * the attributes the controls ask for
   */
  private Vector search(Name name, Filter filter, SearchControls controls)
    throws NamingException
  {
    if (controls == null)
      controls = new SearchControls();
    if (controls.getSearchScope() < SearchControls.OBJECT_SCOPE ||
        controls.getSearchScope() > SearchControls.SUBTREE_SCOPE || controls.getCountLimit() < 0)
      throw new InvalidSearchControlsException();
    Vector results = new Vector();
    if (controls.getSearchScope() == SearchControls.OBJECT_SCOPE)
    {
      Attributes a = m_storageManager.getAttributes(name, null);
      if (filter.matches(a))
        results.add(new SearchResult("", null, null, select(a, controls.getReturningAttributes()), true));
    }
    else
      searchFolder(name, "", filter, controls, results);
    return results;
  }

  private void searchFolder(Name folder, String prefix, Filter filter, SearchControls controls, Vector results)
    throws NamingException
  {
    Vector pairs = m_storageManager.list(folder);
    for (int i = 0; i < pairs.size(); i++)
    {
      if (controls.getCountLimit() > 0 && results.size() >= controls.getCountLimit())
        return;
      BINameClassPair pair = (BINameClassPair) pairs.elementAt(i);
      Name name = ((Name) folder.clone()).add(pair.getName());
      Attributes a = m_storageManager.getAttributes(name, null);
      if (filter.matches(a))
        results.add(new SearchResult(prefix + pair.getName(), pair.getClassName(), null,
                                     select(a, controls.getReturningAttributes()), true));
      if (controls.getSearchScope() == SearchControls.SUBTREE_SCOPE && "Folder".equals(pair.getObjectType()))
        searchFolder(name, prefix + pair.getName() + "/", filter, controls, results);
    }
  }

  /** A parsed search filter. */
  private static class Filter
  {
    private String m_op;
    private String m_id;
    private String m_value;
    private Vector m_children = new Vector();

    static Filter of(Attributes matching)
    {
      Filter and = new Filter();
      and.m_op = "&";
      if (matching != null)
      {
        NamingEnumeration all = matching.getAll();
        while (all.hasMoreElements())
        {
          Attribute a = (Attribute) all.nextElement();
          Filter item = new Filter();
          item.m_id = a.getID();
          item.m_op = "=";
          try
          {
            item.m_value = a.size() == 0 || a.get() == null ? "*" : a.get().toString();
          }
          catch (NamingException e)
          {
            item.m_value = "*";
          }
          and.m_children.add(item);
        }
      }
      return and;
    }

    static Filter parse(String s, int[] pos, Object[] args)
      throws InvalidSearchFilterException
    {
      Filter f = new Filter();
      if (pos[0] >= s.length() || s.charAt(pos[0]) != '(')
        throw new InvalidSearchFilterException(s);
      pos[0]++;
      char c = pos[0] < s.length() ? s.charAt(pos[0]) : ')';
      if (c == '&' || c == '|' || c == '!')
      {
        f.m_op = String.valueOf(c);
        pos[0]++;
        while (pos[0] < s.length() && s.charAt(pos[0]) == '(')
          f.m_children.add(parse(s, pos, args));
        if (f.m_children.isEmpty() || (c == '!' && f.m_children.size() != 1))
          throw new InvalidSearchFilterException(s);
      }
      else
      {
        int end = s.indexOf(')', pos[0]);
        int eq = s.indexOf('=', pos[0]);
        if (end < 0 || eq <= pos[0] || eq > end)
          throw new InvalidSearchFilterException(s);
        int idEnd = "<>~".indexOf(s.charAt(eq - 1)) >= 0 ? eq - 1 : eq;
        f.m_op = s.substring(idEnd, eq + 1);
        f.m_id = s.substring(pos[0], idEnd).trim();
        f.m_value = substitute(s.substring(eq + 1, end), args, s);
        if (f.m_id.length() == 0 || f.m_id.contains("("))
          throw new InvalidSearchFilterException(s);
        pos[0] = end;
      }
      if (pos[0] >= s.length() || s.charAt(pos[0]) != ')')
        throw new InvalidSearchFilterException(s);
      pos[0]++;
      return f;
    }

    /** Puts the arguments in place of {i}. */
    private static String substitute(String value, Object[] args, String s)
      throws InvalidSearchFilterException
    {
      StringBuilder buf = new StringBuilder();
      int i = 0;
      while (i < value.length())
      {
        int close = value.indexOf('}', i);
        if (value.charAt(i) == '{' && close > i)
        {
          try
          {
            buf.append(String.valueOf(args[Integer.parseInt(value.substring(i + 1, close))]));
          }
          catch (RuntimeException e)
          {
            throw new InvalidSearchFilterException(s);
          }
          i = close + 1;
        }
        else
          buf.append(value.charAt(i++));
      }
      return buf.toString();
    }

    boolean matches(Attributes attributes)
      throws NamingException
    {
      if (m_id == null)
      {
        for (int i = 0; i < m_children.size(); i++)
        {
          boolean match = ((Filter) m_children.elementAt(i)).matches(attributes);
          if (m_op.equals("!"))
            return !match;
          if (m_op.equals("|") == match)
            return match;
        }
        return m_op.equals("&");
      }
      Attribute a = attributes.get(m_id);
      if (a == null)
        return false;
      if (m_value.equals("*"))
        return true;
      for (int i = 0; i < a.size(); i++)
      {
        String v = String.valueOf(a.get(i));
        int cmp = compare(v, m_value);
        if ((m_op.equals(">=") && cmp >= 0) || (m_op.equals("<=") && cmp <= 0) ||
            ((m_op.equals("=") || m_op.equals("~=")) && wildcard(m_value).matcher(v).matches()))
          return true;
      }
      return false;
    }

    private static Pattern wildcard(String value)
    {
      StringBuilder regex = new StringBuilder();
      for (String part : value.split("\\*", -1))
        regex.append(regex.length() == 0 ? "" : ".*").append(Pattern.quote(part));
      return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }

    private static int compare(String a, String b)
    {
      try
      {
        return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
      }
      catch (NumberFormatException e)
      {
        return a.compareToIgnoreCase(b);
      }
    }
  }

  /** Exports the bindings of this context that match the attributes (null: all); false on failure. */
  public boolean exportSubcontext(Attributes subcontextAttrb, String fileName)
  {
    TransferControl control = new TransferControl();
    control.setMatchingAttributes(subcontextAttrb);
    try
    {
      return exportSubcontext(fileName, control);
    }
    catch (NamingException ex)
    {
      getErrorHandler().error(ex, getClass().getName(), "exportSubcontext");
      return false;
    }
  }

  /** Imports an export file into this context; false on failure. */
  public boolean importSubcontext(String fileName)
  {
    try
    {
      return importSubcontext(fileName, new TransferControl());
    }
    catch (NamingException ex)
    {
      getErrorHandler().error(ex, getClass().getName(), "importSubcontext");
      return false;
    }
  }

  /** Writes this context's tree to the file as Export does. */
  public boolean exportSubcontext(String location, TransferControl transfer)
    throws NamingException
  {
    Export export = new Export();
    export.addErrorHandler(getErrorHandler());
    export.setLocale(getLocale());
    try (PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(location), "UTF-8")))
    {
      return export.Export(m_storageManager, out, transfer);
    }
    catch (IOException ex)
    {
      throw new BINamingException(PersistenceCommonBundle.class, "14099", null, getLocale(), ex);
    }
  }

  /** Reads a file that Export wrote into this context, telling the listeners of each object. */
  public boolean importSubcontext(String location, TransferControl transfer)
    throws NamingException
  {
    Element root;
    try
    {
      root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(location)).getDocumentElement();
    }
    catch (Exception ex)
    {
      throw new BINamingException(PersistenceCommonBundle.class, "14099", null, getLocale(), ex);
    }
    Transfer writer = new Transfer();
    for (int i = 0; i < m_listeners.size(); i++)
      writer.addPersistenceManagerListener((PersistenceManagerListener) m_listeners.elementAt(i));
    Hashtable ids = new Hashtable();
    Vector shortcuts = new Vector();
    importFolder(root, m_storageManager, "", writer, transfer, ids, shortcuts);
    // shortcuts come last, naming the new id of a target imported with them
    for (int i = 0; i < shortcuts.size(); i++)
    {
      Object[] s = (Object[]) shortcuts.elementAt(i);
      StateAgent agent = (StateAgent) s[2];
      if (ids.get(agent.getNamedRef()) != null)
        agent.setNamedRef((String) ids.get(agent.getNamedRef()));
      writer.write((StorageManager) s[0], (String) s[1], agent, (Attributes) s[3], (Vector) s[4], transfer, (String) s[5]);
    }
    return true;
  }

  /**
   * Writes the folders and objects of the element, keeping each one's new id by its exported id,
   * and sets the shortcuts aside; at the top only the bindings matching the control's attributes.
   */
  private void importFolder(Element folder, StorageManager sm, String path, Transfer writer, TransferControl control,
                            Hashtable ids, Vector shortcuts)
    throws NamingException
  {
    for (Node n = folder.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (!(n instanceof Element) || !("Folder".equals(n.getNodeName()) || "Object".equals(n.getNodeName())))
        continue;
      Element e = (Element) n;
      Attributes attributes = new BasicAttributes(true);
      Vector entries = new Vector();
      StateAgent agent = null;
      if ("Object".equals(e.getNodeName()))
      {
        agent = new StateAgent(e.hasAttribute("namedref") ? e.getAttribute("namedref") : null);
        agent.setPersistableAttributes(new PersistableAttributes(e.getAttribute("type"),
                                         e.hasAttribute("class") ? e.getAttribute("class") : null));
      }
      for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
      {
        if ("Attribute".equals(c.getNodeName()))
          attributes.put(((Element) c).getAttribute("name"), ((Element) c).getAttribute("value"));
        else if ("Entry".equals(c.getNodeName()))
          entries.add(new AclEntry(new UserImpl(((Element) c).getAttribute("user")),
                                   Privilege.getPrivilege(Integer.parseInt(((Element) c).getAttribute("privilege")))));
        else if ("State".equals(c.getNodeName()))
          agent.setState(c.getTextContent());
      }
      String name = e.getAttribute("name");
      if (path.isEmpty() && !matches(attributes, control.getMatchingAttributes()))
        continue;
      if (agent != null && agent.getNamedRef() != null)
      {
        shortcuts.add(new Object[] {sm, name, agent, attributes, entries.isEmpty() ? null : entries, path});
        continue;
      }
      StorageManager sub = writer.write(sm, name, agent, attributes, entries.isEmpty() ? null : entries, control, path);
      if (attributes.get("object_id") != null)
        ids.put(attributes.get("object_id").get(),
                sm.getAttributes(new CompositeName().add(name), new String[] {"object_id"}).get("object_id").get());
      if (sub != null)
        importFolder(e, sub, path + "/" + name, writer, control, ids, shortcuts);
    }
  }

  /** @return the state handlers by object type, shared by the contexts of the environment */
  public HandlerRegistry getHandlerRegistry(boolean create)
  {
    Object registry = PSRUtilities.getFromGlobalEnv(m_env, "handler_registry");
    if (registry == null && create)
      PSRUtilities.putInGlobalEnv(m_env, "handler_registry", registry = new HandlerRegistry());
    return (HandlerRegistry) registry;
  }

  /** Makes the factory the one of every context of the environment, unless one is there and replace is false. */
  public void registerObjectFactory(ObjectFactory objectFactory, boolean replace)
  {
    if (replace || getObjectFactory(false) == null)
      PSRUtilities.putInGlobalEnv(m_env, "object_factory", objectFactory);
  }

  public ObjectFactory getObjectFactory(boolean create)
  {
    if (create && PSRUtilities.getFromGlobalEnv(m_env, "object_factory") == null)
      registerObjectFactory(new ObjectFactory(), true);
    return (ObjectFactory) PSRUtilities.getFromGlobalEnv(m_env, "object_factory");
  }

  public StateHandler getDefaultStateHandler()
  {
    return s_defaultHandler;
  }

  /** @return the storage manager the stored states come from */
  public Object getStateObjectManager()
  {
    return m_storageManager;
  }

  /** @return this support, which holds the listeners */
  public PersistenceManagerSupport getEventSupport()
  {
    return this;
  }

  public Vector getPersistenceManagerListeners()
  {
    return m_listeners;
  }

  public void addPersistenceManagerListener(PersistenceManagerListener listener)
  {
    m_listeners.add(listener);
  }

  public void removePersistenceManagerListener(PersistenceManagerListener listener)
  {
    m_listeners.remove(listener);
  }

  /** @return whether the environment switches the feature on (true or "true" under its key) */
  public boolean getFeature(String key)
  {
    Object value = m_env.get(key);
    return value != null && Boolean.parseBoolean(value.toString());
  }

  /** Reads the error handler and locale from the environment again and checks the context is still there. */
  public void refreshContext()
    throws NamingException
  {
    m_errorHandler = null;
    m_locale = null;
    m_storageManager.getAttributes(PersistenceNameParserImpl.parseName(""), null);
  }

  /** The state handlers by object type. */
  public static class HandlerRegistry
  {
    private Hashtable m_handlers = new Hashtable();

    public void bind(String objectType, StateHandler handler)
    {
      m_handlers.put(objectType, handler);
    }

    public void unbind(String objectType)
    {
      m_handlers.remove(objectType);
    }

    public StateHandler lookup(String objectType)
    {
      return objectType == null ? null : (StateHandler) m_handlers.get(objectType);
    }

    /** @return the object types handlers are bound to */
    public String[] list()
    {
      return (String[]) m_handlers.keySet().toArray(new String[0]);
    }
  }

  private static final StateHandler s_defaultHandler = new StateHandler()
  {
    /**
     * Creates the class the factory maps the stored class name to and gives it the state; a
     * shortcut (no class) gets none. Aggregates go to the handler of their type.
     */
    public void recreatePersistableFromStateAgent(Object handlerRegistry, StateAgent agent, Object stateObjectManager,
                                                  ObjectFactory objectFactory, Hashtable env, boolean clientRequest)
      throws NamingException
    {
      PersistableAttributes pa = agent.getPersistableAttributes();
      if (agent.getPersistable() == null && pa != null && pa.getClassName() != null)
      {
        String className = objectFactory.getObjectInstanceClassName(pa.getClassName());
        try
        {
          Persistable p = (Persistable) Class.forName(className).getDeclaredConstructor().newInstance();
          p.setXMLAsString(agent.getState());
          agent.setPersistable(p);
        }
        catch (ReflectiveOperationException | ClassCastException ex)
        {
          NamingException ne = new NamingException(className);
          ne.setRootCause(ex);
          throw ne;
        }
      }
      StateAggregate[] aggregates = agent.getAggregates();
      for (int i = 0; i < aggregates.length; i++)
      {
        StateAgent child = aggregates[i].getChild();
        StateHandler handler = ((HandlerRegistry) handlerRegistry).lookup(
          child.getPersistableAttributes() == null ? null : child.getPersistableAttributes().getObjectType());
        (handler == null ? this : handler).recreatePersistableFromStateAgent(handlerRegistry, child,
          stateObjectManager, objectFactory, env, clientRequest);
      }
    }
  };
}
