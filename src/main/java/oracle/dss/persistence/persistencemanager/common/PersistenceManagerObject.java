package oracle.dss.persistence.persistencemanager.common;

/**
 * A context (folder) of the catalog on the server side; see PersistenceManagerObjectImpl.
 */
public interface PersistenceManagerObject
{
  /** copy: a folder's shortcuts are copied before its other contents. */
  public static final int DUP_SHORTCUTS_BEFORE_CONTENTS = 0;
  /** copy: a folder's shortcuts are copied after its other contents. */
  public static final int DUP_SHORTCUTS_AFTER_CONTENTS = 1;
  /** copy: shortcuts are left out of the copied tree. */
  public static final int DUP_DONT_COPY_SHORTCUTS = 2;
}
