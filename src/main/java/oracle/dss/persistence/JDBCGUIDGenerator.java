/*
 * Draws each id with one sys_guid query on the connection taken from the environment at
 * construction; SQL failures come back unchecked as IllegalStateException.
 */
package oracle.dss.persistence;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

/**
 * Draws new object ids (32 hex characters) from the database of the connection under
 * "olap_jdbc_connection".
 */
public class JDBCGUIDGenerator
{
  private Connection m_connection;

  public JDBCGUIDGenerator(Hashtable env)
  {
    m_connection = (Connection) env.get("olap_jdbc_connection");
  }

  public String generateID()
  {
    try (Statement st = m_connection.createStatement();
         ResultSet rs = st.executeQuery("select sys_guid() from dual"))
    {
      rs.next();
      Object id = rs.getObject(1);
      // Each byte becomes two uppercase hex digits, negative ones as unsigned: bytes 0x0A and -1
      // give "0AFF", so 16 bytes give 32 characters; a result of any other type is returned
      // through toString.
      if (id instanceof byte[])
      {
        StringBuilder buf = new StringBuilder();
        for (byte b : (byte[]) id)
          buf.append(String.format("%02X", b));
        return buf.toString();
      }
      return id.toString();
    }
    catch (SQLException e)
    {
      throw new IllegalStateException(e.getMessage(), e);
    }
  }
}
