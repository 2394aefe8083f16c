/*
 * Writes a storage manager's tree depth first into one XML document through a StAX writer. The top
 * call filters the root's children by the control's matching attributes, while deeper levels are
 * written whole. Whatever a lookup returns that is not a StateAgent is taken as a folder and
 * descended into as a StorageManager. A naming or XML failure stops the export, goes to the error
 * handler and yields false.
 */
package oracle.dss.persistence.administration;

import java.io.PrintWriter;
import java.util.Locale;
import java.util.Vector;

import javax.naming.CompositeName;
import javax.naming.Name;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import oracle.dss.bicontext.BINameClassPair;
import oracle.dss.persistence.persistencemanager.common.TransferControl;
import oracle.dss.persistence.persistencemanager.server.PersistenceManagerSupport;
import oracle.dss.persistence.security.common.AclEntry;
import oracle.dss.persistence.state.StateAgent;
import oracle.dss.persistence.storagemanager.StorageManager;
import oracle.dss.util.DefaultErrorHandler;
import oracle.dss.util.ErrorHandler;

/**
 * Writes a storage manager's tree as one XML file: an Export element holding a Folder element
 * (name) per folder and an Object element (name, type, class, namedref) per object, each with an
 * Attribute (name, value) per attribute value, the object's State as CDATA and, with
 * setExportPrivileges("PrivilegesAll"), an Entry (user, privilege number) per entry.
 */
public class Export
{
  private ErrorHandler m_errorHandler = new DefaultErrorHandler();
  private Locale m_locale = Locale.getDefault();
  /**
   * Set only by setExportPrivileges; false by default, so no Entry elements are written.
   */
  private boolean m_privileges;

  public void addErrorHandler(ErrorHandler errorHandler)
  {
    m_errorHandler = errorHandler;
  }

  public void setLocale(Locale locale)
  {
    m_locale = locale;
  }

  /** "PrivilegesAll" exports the entries too; anything else leaves them out. */
  public void setExportPrivileges(String mode)
  {
    // Exact, case-sensitive match; null or "privilegesall" turns privileges off.
    m_privileges = "PrivilegesAll".equals(mode);
  }

  /** @return true if the tree was written; failures go to the error handler */
  public boolean Export(StorageManager sm, PrintWriter out, TransferControl control)
  {
    try
    {
      XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
      xml.writeStartDocument("UTF-8", "1.0");
      xml.writeStartElement("Export");
      // top is true only in this call, so the matching filter applies to the root's direct
      // children alone.
      exportFolder(sm, xml, control, true);
      xml.writeEndElement();
      xml.writeEndDocument();
      xml.flush();
      return true;
    }
    catch (NamingException | XMLStreamException ex)
    {
      m_errorHandler.error(ex, getClass().getName(), "Export");
      return false;
    }
  }

  private void exportFolder(StorageManager sm, XMLStreamWriter xml, TransferControl control, boolean top)
    throws NamingException, XMLStreamException
  {
    Vector pairs = sm.list(new CompositeName());
    for (int i = 0; i < pairs.size(); i++)
    {
      String name = ((BINameClassPair) pairs.elementAt(i)).getName();
      Name n = new CompositeName().add(name);
      Attributes attributes = sm.getAttributes(n, null);
      // A null control writes everything; a child filtered out is skipped together with its whole
      // subtree.
      if (top && control != null && !PersistenceManagerSupport.matches(attributes, control.getMatchingAttributes()))
        continue;
      Object object = sm.lookup(n);
      StateAgent agent = object instanceof StateAgent ? (StateAgent) object : null;
      // The element's own XML attributes must be written before any child element, so name, type,
      // class and namedref come first.
      xml.writeStartElement(agent == null ? "Folder" : "Object");
      xml.writeAttribute("name", name);
      if (agent != null)
      {
        xml.writeAttribute("type", agent.getPersistableAttributes().getObjectType());
        if (agent.getPersistableAttributes().getClassName() != null)
          xml.writeAttribute("class", agent.getPersistableAttributes().getClassName());
        if (agent.getNamedRef() != null)
          xml.writeAttribute("namedref", agent.getNamedRef());
      }
      NamingEnumeration all = attributes.getAll();
      while (all.hasMore())
      {
        Attribute a = (Attribute) all.next();
        // One Attribute element per value: an attribute with two values gives two elements with
        // the same name, and String.valueOf turns a null value into "null".
        for (int j = 0; j < a.size(); j++)
        {
          // writeAttribute after writeEmptyElement attaches to that empty element.
          xml.writeEmptyElement("Attribute");
          xml.writeAttribute("name", a.getID());
          xml.writeAttribute("value", String.valueOf(a.get(j)));
        }
      }
      Vector entries = m_privileges ? Transfer.entries(sm, n) : null;
      for (int j = 0; entries != null && j < entries.size(); j++)
      {
        AclEntry entry = (AclEntry) entries.elementAt(j);
        xml.writeEmptyElement("Entry");
        xml.writeAttribute("user", entry.getUser().getName());
        // The privilege is written as its number, not its name.
        xml.writeAttribute("privilege", String.valueOf(entry.getPrivilege().getValue()));
      }
      // A folder's children are nested inside its Folder element after its Attribute and Entry
      // elements; an object whose state is null gets no State element.
      if (agent == null)
        exportFolder((StorageManager) object, xml, control, false);
      else if (agent.getState() != null)
      {
        xml.writeStartElement("State");
        xml.writeCData(agent.getState());
        xml.writeEndElement();
      }
      xml.writeEndElement();
    }
  }
}
