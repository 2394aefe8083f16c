package oracle.dss.persistence.persistencemanager.common;

/**
 * A context (folder) of the catalog on the server side; see PersistenceManagerObjectImpl.
 */
public interface PersistenceManagerObject
{
}
