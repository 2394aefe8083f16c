package oracle.dss.persistence.migration;

import java.util.Vector;

/**
 * What a catalog migration will find: the number of objects to migrate, those it cannot touch,
 * and the paths of files that share an id (in pairs).
 */
public class MigrationInfo
{
  public int numObjsToMigrate;
  public Vector readOnlyObjs;
  public Vector duplicateIDsPaths;
}
