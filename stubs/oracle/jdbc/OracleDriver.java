package oracle.jdbc;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Oracle JDBC driver and database server, which cannot be had here. It answers
 * jdbc:oracle:&lt;type&gt;:@&lt;service&gt; and
 * jdbc:oracle:&lt;type&gt;:@(DESCRIPTION=(ADDRESS=(HOST=..)(PROTOCOL=tcp)(PORT=..))(CONNECT_DATA=(SID=..)))
 * with an H2 database in Oracle mode: the file database named after the service or SID, in the
 * folder named by the system property oracle.jdbc.stub.dir (default "db" under the working
 * directory). Host and port are never contacted. The first connection creates the database with
 * its user and password; later ones must give the same.
 * On connect it creates what the project's SQL reads of the Oracle data dictionary: the views
 * USER_OBJECTS(OBJECT_NAME, OBJECT_TYPE, STATUS) and USER_TAB_COLUMNS(TABLE_NAME, COLUMN_NAME,
 * DATA_TYPE) and the function SYS_CONTEXT('userenv','session_user').
 * It rewrites no SQL, but reports the errors the project tells apart with the Oracle code first:
 * ORA-00001, ORA-00942, ORA-01418, ORA-02289, ORA-04043, and ORA-01017 for a wrong password.
 * What needs the Oracle server is refused by H2 and reported as any database error: PL/SQL
 * (packages, triggers, anonymous blocks), TABLESPACE clauses, SYS.XMLTYPE and TIMESTAMP WITH
 * LOCAL TIME ZONE.
 */
public class OracleDriver implements Driver
{
  private static final Pattern URL =
    Pattern.compile("jdbc:oracle:\\w+:@(?:.*\\(SID=([^)]*)\\).*|([^(].*))");

  private static final String[] DICTIONARY = {
    "create view if not exists USER_OBJECTS (OBJECT_NAME, OBJECT_TYPE, STATUS) as" +
    " select table_name, case table_type when 'VIEW' then 'VIEW' else 'TABLE' end, 'VALID'" +
    " from information_schema.tables where table_schema = current_schema" +
    " union all select index_name, 'INDEX', 'VALID'" +
    " from information_schema.indexes where index_schema = current_schema" +
    " union all select sequence_name, 'SEQUENCE', 'VALID'" +
    " from information_schema.sequences where sequence_schema = current_schema",
    "create view if not exists USER_TAB_COLUMNS (TABLE_NAME, COLUMN_NAME, DATA_TYPE) as" +
    " select table_name, column_name, data_type" +
    " from information_schema.columns where table_schema = current_schema",
    "create alias if not exists SYS_CONTEXT for 'oracle.jdbc.OracleDriver.sysContext'"
  };

  public Connection connect(String url, Properties info) throws SQLException
  {
    Matcher m = URL.matcher(url == null ? "" : url);
    if (!m.matches())
      return null;
    String name = m.group(1) != null ? m.group(1) : m.group(2);
    File dir = new File(System.getProperty("oracle.jdbc.stub.dir", "db"));
    Properties p = new Properties();
    p.setProperty("user", info.getProperty("user", ""));
    p.setProperty("password", info.getProperty("password", ""));
    try
    {
      Connection conn = new org.h2.Driver().connect("jdbc:h2:file:" +
        new File(dir, name.trim()).getAbsolutePath() + ";MODE=Oracle;NON_KEYWORDS=VALUE", p);
      try (Statement st = conn.createStatement())
      {
        for (String sql : DICTIONARY)
          st.execute(sql);
      }
      return (Connection) wrap(conn, Connection.class);
    }
    catch (SQLException e)
    {
      throw oracleError(e);
    }
  }

  /**
   * SYS_CONTEXT as far as the project calls it: the user of the session.
   */
  public static String sysContext(Connection conn, String namespace, String parameter)
    throws SQLException
  {
    if ("userenv".equalsIgnoreCase(namespace) && "session_user".equalsIgnoreCase(parameter))
      return conn.getMetaData().getUserName();
    return null;
  }

  /**
   * Wraps a connection or statement so that its errors are reported as the Oracle server does.
   */
  private static Object wrap(Object target, Class type)
  {
    return Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class[] {type},
      (proxy, method, args) ->
      {
        try
        {
          Object result = method.invoke(target, args);
          Class rt = method.getReturnType();
          return result instanceof Statement && rt.isInterface() ? wrap(result, rt) : result;
        }
        catch (InvocationTargetException e)
        {
          Throwable t = e.getCause();
          throw t instanceof SQLException ? oracleError((SQLException) t) : t;
        }
      });
  }

  /**
   * Puts the Oracle code in front of the H2 errors that have one the project tells apart.
   */
  private static SQLException oracleError(SQLException e)
  {
    int code;
    switch (e.getErrorCode())
    {
      case 23505: code = 1; break;       // unique constraint violated
      case 42102: case 42103: case 42104: case 90037: code = 942; break; // table or view
      case 42112: code = 1418; break;    // index
      case 90036: code = 2289; break;    // sequence
      case 90077: case 90115: case 90120: code = 4043; break; // alias, constant, type
      case 28000: code = 1017; break;    // wrong user name or password
      default: return e;
    }
    return new SQLException(String.format("ORA-%05d: %s", code, e.getMessage()),
                            e.getSQLState(), code, e);
  }

  public boolean acceptsURL(String url)
  {
    return url != null && URL.matcher(url).matches();
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
  {
    return new DriverPropertyInfo[0];
  }

  public int getMajorVersion()
  {
    return 1;
  }

  public int getMinorVersion()
  {
    return 0;
  }

  public boolean jdbcCompliant()
  {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException();
  }
}
