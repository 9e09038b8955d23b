/*
 * Holds one search hit: its texts, ids, and the query that found it.
 */
package ir.lormevel.kasiralebtela.search;

public class StructSearch {
    public int searchType;
    public String Comment;
    public String Subject;
    public String Title;
    public int parentID;
    public int ID;
    public String searchText;
}
