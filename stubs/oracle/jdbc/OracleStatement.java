package oracle.jdbc;

import java.sql.Statement;

/**
 * Stand-in for the Oracle JDBC driver's statement type, which cannot be had here: only the type
 * that RunSQL declares a field of.
 */
public interface OracleStatement extends Statement
{
}
