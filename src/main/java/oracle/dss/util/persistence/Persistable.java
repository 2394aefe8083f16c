package oracle.dss.util.persistence;

/**
 * An object the catalog can store: it gives and takes its state as XML text. The catalog
 * recreates it through its public no-argument constructor.
 */
public interface Persistable
{
  public String getXMLAsString();

  /** @return whether the state could be taken */
  public boolean setXMLAsString(String xml);

  /** @return the object's type and class, or null for those of its class */
  public PersistableAttributes getPersistableAttributes();

  public void setPersistableAttributes(PersistableAttributes persistableAttributes);
}
