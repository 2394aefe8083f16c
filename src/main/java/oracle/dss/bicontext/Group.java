package oracle.dss.bicontext;

/**
 * A group of users; it holds privileges as a user does.
 */
public interface Group extends User
{
}
