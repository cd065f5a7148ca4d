/*
 * Reads and writes the local SQLite store of handbooks (catalogs), their pages and each page's
 * actions, plus index entries, parameters and tree nodes, and removes the matching files under
 * storagePath. Most query and save methods call openDB first and closeDB last, so the single
 * shared db handle lives only for one call. The cursor-mapping helpers getPage(Cursor) and
 * getAction(Cursor) instead rely on a caller that already holds the handle open. Rows are read
 * with SELECT * and mapped by column position, and writes follow a delete-then-insert pattern
 * keyed by id.
 */
package info.done.origami.sdk;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import info.done.origami.OrigamiInitializer;
import info.done.origami.sdk.model.Action;
import info.done.origami.sdk.model.Catalog;
import info.done.origami.sdk.model.CatalogPage;
import info.done.origami.sdk.model.Index;
import info.done.origami.sdk.model.Parameter;
import info.done.origami.sdk.model.TreeNode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class OrigamiDatabaseUtils
{
  public static final boolean LOG = true;
  public static final String TAG = "ORIGAMI-DB";
  /**
   * Root for on-disk files only (catalog folders, PDFs, thumbnails, tree node images); the
   * database path comes from OrigamiInitializer, not from this field.
   */
  public String storagePath;
  /**
   * Shared handle reopened by openDB on each call; because each public method closes it on exit,
   * no such method may be called while another holds it open, or the inner closeDB would close the
   * outer caller's handle.
   */
  private SQLiteDatabase db;

  public OrigamiDatabaseUtils(Context context)
  {
    storagePath = OrigamiInitializer.getStoragePath(context);
  }

  public OrigamiDatabaseUtils(String storagepath)
  {
    storagePath = storagepath;
  }

  /**
   * Reuses the handle while it is still open, so repeated calls within one operation cost nothing.
   */
  public void openDB()
  {
    if (db == null || !db.isOpen())
    {
      db = SQLiteDatabase.openDatabase(OrigamiInitializer.getDBFilePath(), null, SQLiteDatabase.OPEN_READWRITE);
    }
  }

  /**
   * Assumes openDB has run at least once, since db starts out null.
   */
  public void closeDB()
  {
    if (db.isOpen()) db.close();
  }

  public SQLiteDatabase getDB()
  {
    return db;
  }

  /**
   * Returns catalogs ordered by number with an empty pages list; getCatalogs fills the pages.
   */
  public ArrayList<Catalog> getCatalogsList()
  {
    openDB();
    
    ArrayList<Catalog> cataloghi = new ArrayList<>();
    Catalog catalogo;

    String query = "SELECT * FROM HandBook ORDER BY number";
    Cursor cursore = db.rawQuery(query, null);

    while (cursore.moveToNext())
    {
      catalogo = new Catalog();

      catalogo.pages = new ArrayList<>();
      catalogo.setName(cursore.getString(9));
      catalogo.setIdCat(cursore.getString(3));
      catalogo.setCoverPathID(cursore.getString(1));
      catalogo.setVersione(cursore.getInt(11));
      catalogo.setOrientation(cursore.getInt(8));
      catalogo.setTag(cursore.getString(13));
      catalogo.setDescription(cursore.getString(12));

      // Backfills a missing cover from column 5 of the catalog's lowest-numbered page (the same
      // column getPage reads as the link) and persists it, so later calls skip this lookup; a
      // catalog with no pages keeps the empty cover.
      if (catalogo.getCoverPathID().equals(""))
      {
        String query1 = "SELECT * FROM Page WHERE HandBook=? ORDER BY number LIMIT 1";
        Cursor cursore1 = db.rawQuery(query1, new String[] { String.valueOf(catalogo.getIdCat()) });
        if (cursore1.moveToNext())
        {
          catalogo.setCoverPathID(cursore1.getString(5));
          db.execSQL("UPDATE HandBook set coverPathID=? WHERE id=?",
              new Object[] { String.valueOf(catalogo.getCoverPathID()), String.valueOf(catalogo.getIdCat()) });
        }
        cursore1.close();
      }

      cataloghi.add(catalogo);
    }
    cursore.close();
    
    closeDB();

    return cataloghi;
  }

  /**
   * Maps the current row of a SELECT * on Action by position, so indexes 0 to 11 follow the
   * table's declared column order, not the column list used by the INSERT in savePagesList.
   */
  public Action getAction(Cursor cursore)
  {
    Action azione = new Action();

    azione.setArgsFromJSONString(cursore.getString(0));
    azione.setColor(cursore.getString(1));
    azione.setCommand(cursore.getString(2));
    azione.setGroupTitle(cursore.getString(3));
    azione.setH(cursore.getFloat(4));
    azione.setIndex(cursore.getInt(5));
    azione.setRgv(cursore.getInt(6));
    azione.setX(cursore.getFloat(7));
    azione.setY(cursore.getFloat(8));
    azione.setTitle(cursore.getString(9));
    azione.setType(cursore.getString(10));
    azione.setW(cursore.getFloat(11));

    return azione;
  }

  /**
   * Expects a cursor positioned on a Page row from SELECT *; column 4 is the page id and 17 the
   * handbook id. It runs a nested query on db, so the caller must have opened it and must keep it
   * open.
   */
  public CatalogPage getPage(Cursor cursore)
  {
    CatalogPage pagina = new CatalogPage();

    pagina.setID(cursore.getString(4));
    pagina.setID_catalogo(cursore.getString(17));
    pagina.setTitle(cursore.getString(12));
    pagina.setVerD(cursore.getInt(14));
    pagina.setVerP(cursore.getInt(15));
    pagina.setNum(cursore.getInt(7));
    pagina.setNum_text(cursore.getString(8));
    pagina.setLink(cursore.getString(5));
    pagina.setTags(cursore.getString(10));
    pagina.setCan_open(cursore.getInt(18));
    pagina.setCan_send(cursore.getInt(19));
    pagina.setFavorite(cursore.getInt(2));

    // Actions are loaded eagerly, one extra query per page.
    pagina.azioni = new ArrayList<>();

    String query1 = "SELECT * FROM Action WHERE page=?";
    Cursor cursore1 = db.rawQuery(query1, new String[] { String.valueOf(pagina.getID()) });

    while (cursore1.moveToNext())
    {
      pagina.azioni.add(getAction(cursore1));
    }

    cursore1.close();

    return pagina;
  }

  /**
   * Returns null when no handbook has this id; otherwise the catalog comes with all its pages
   * ordered by number, each carrying its actions.
   */
  public Catalog getCatalog(String CGUID)
  {
    openDB();
    
    Catalog catalogo = new Catalog();
    
    String query = "SELECT * FROM HandBook WHERE id = " + DatabaseUtils.sqlEscapeString(String.valueOf(CGUID)) + " LIMIT 1";
    Cursor cursore = db.rawQuery(query, null);

    if (cursore.moveToNext())
    {
      catalogo.pages = new ArrayList<>();
      catalogo.setName(cursore.getString(9));
      catalogo.setIdCat(cursore.getString(3));
      catalogo.setCoverPathID(cursore.getString(1));
      catalogo.setVersione(cursore.getInt(11));
      catalogo.setOrientation(cursore.getInt(8));
      catalogo.setTag(cursore.getString(13));
      catalogo.setDescription(cursore.getString(12));

      String query1 = "SELECT * FROM Page WHERE Handbook=? ORDER BY number";
      Cursor cursore1 = db.rawQuery(query1, new String[] { String.valueOf(catalogo.getIdCat()) });

      while (cursore1.moveToNext())
      {
        catalogo.pages.add(getPage(cursore1));
      }

      cursore1.close();
    }
    else
      catalogo = null;

    cursore.close();

    closeDB();

    return catalogo;
  }

  /**
   * Returns 0 when the count row is missing.
   */
  public int getPagesCount(String CGUID)
  {
    openDB();
    
    int ret = 0;

    String query = "SELECT COUNT(*) FROM Page WHERE Handbook=" + DatabaseUtils.sqlEscapeString(String.valueOf(CGUID));
    Cursor cursore = db.rawQuery(query, null);

    if (cursore.moveToNext())
    {
      ret = cursore.getInt(0);
    }

    cursore.close();

    closeDB();

    return ret;
  }

  /**
   * Returns null when no page has this id.
   */
  public CatalogPage getPage(String PGUID)
  {
    openDB();
    
    CatalogPage pagina = null;

    String query = "SELECT * FROM Page WHERE id=" + DatabaseUtils.sqlEscapeString(String.valueOf(PGUID)) + " ";
    Cursor cursore = db.rawQuery(query, null);

    if (cursore.moveToNext())
    {
      pagina = getPage(cursore);
    }

    cursore.close();

    closeDB();

    return pagina;
  }

  /**
   * getCatalogsList opens and closes the handle itself, so the handle is opened again here before
   * the per-catalog page queries.
   */
  public ArrayList<Catalog> getCatalogs()
  {
    ArrayList<Catalog> cataloghi = getCatalogsList();

    openDB();
    
    for (Catalog catalogo : cataloghi)
    {
      String query1 = "SELECT * FROM Page WHERE Handbook=? ORDER BY number";
      Cursor cursore1 = db.rawQuery(query1, new String[] { String.valueOf(catalogo.getIdCat()) });
      while (cursore1.moveToNext())
      {
        catalogo.pages.add(getPage(cursore1));
      }
      cursore1.close();
    }

    closeDB();

    return cataloghi;
  }

  /**
   * Entries come back ordered by sorter; the table name is bracketed because Index is an SQL
   * keyword.
   */
  public ArrayList<Index> getIndex(String CGUID)
  {
    ArrayList<Index> indexes = new ArrayList<>();

    openDB();
    
    String query = "SELECT * FROM [Index] WHERE handbook=" + DatabaseUtils.sqlEscapeString(CGUID) + " ORDER BY sorter";
    Cursor cursore = db.rawQuery(query, null);

    while (cursore.moveToNext())
    {
      Index index = new Index();

      index.setImage(cursore.getString(0));
      index.setImgLink(cursore.getString(1));
      index.setPageID(cursore.getString(2));
      index.setSorter(cursore.getInt(3));
      index.setTesto(cursore.getString(4));
      index.setHandbook(cursore.getString(5));

      indexes.add(index);
    }

    cursore.close();

    closeDB();

    return indexes;
  }

  /**
   * Keyed by name (column 2); with no ORDER BY, if two rows share a name, whichever the cursor
   * returns last replaces the other.
   */
  public HashMap<String, Parameter> getParametri()
  {
    HashMap<String, Parameter> parametri = new HashMap<>();

    openDB();
    
    String query = "SELECT * FROM Parameter ";
    Cursor cursore = db.rawQuery(query, null);

    while (cursore.moveToNext())
    {
      Parameter parametro = new Parameter();

      parametro.setContenuto(cursore.getString(0));
      parametro.setLingua(cursore.getString(1));
      parametro.setNome(cursore.getString(2));
      parametro.setTipo(cursore.getString(3));
      parametro.setVersione(cursore.getInt(4));

      parametri.put(cursore.getString(2), parametro);
    }

    cursore.close();

    closeDB();

    return parametri;
  }

  /**
   * Collects favorites across every handbook, not one catalog.
   */
  public ArrayList<CatalogPage> getFavoritePages()
  {
    openDB();
    
    ArrayList<CatalogPage> pagine = new ArrayList<>();

    String query = "SELECT * FROM Page WHERE favorite <> 0";
    Cursor cursore = db.rawQuery(query, null);

    while (cursore.moveToNext())
    {
      pagine.add(getPage(cursore));
    }

    cursore.close();

    closeDB();

    return pagine;
  }

  /**
   * Never returns null: with no match it returns a fresh TreeNode with no setters applied, and if
   * several rows match, the last one read overwrites the earlier ones.
   */
  public TreeNode getTreeNode(String id_node)
  {
    openDB();
    
    TreeNode treeNode = new TreeNode();

    String query = "SELECT * FROM TreeNode WHERE id_node = " + DatabaseUtils.sqlEscapeString(String.valueOf(id_node));
    Cursor cursore = db.rawQuery(query, null);

    while (cursore.moveToNext())
    {
      treeNode.setId_node(cursore.getString(0));
      treeNode.setName(cursore.getString(1));
      treeNode.setId_cat(cursore.getString(2));
      treeNode.setList(cursore.getString(3));
      treeNode.setImg(cursore.getString(4));
      treeNode.setVeri(cursore.getInt(5));
      treeNode.setVerd(cursore.getInt(6));
      treeNode.setNum(cursore.getInt(7));
      treeNode.setIn_f(cursore.getString(8));
    }

    cursore.close();

    closeDB();

    return treeNode;
  }

  /**
   * Retrieve the treeNode for the Root folder
   *
   * @return TreeNode
   */
  public TreeNode getTreeNodeRoot()
  {
    // Looks up the node whose id_node is the empty string.
    return getTreeNode("");
  }

  /**
   * Retrieve all the treeNodes
   *
   * @return ArrayList<TreeNode>
   */
  public ArrayList<TreeNode> getTreeNodes()
  {
    // Passing null selects every node regardless of folder.
    return getTreeNodes(null);
  }

  /**
   * Retrieves all the treeNodes in the root folder
   *
   * @return ArrayList<TreeNode>
   */
  public ArrayList<TreeNode> getTreeNodesInRoot()
  {
    return getTreeNodes("");
  }

  /**
   * Retrieve all the treeNodes inside a node
   *
   * @param in_folder the container folder id
   * @return ArrayList<TreeNode>
   */
  public ArrayList<TreeNode> getTreeNodesIn(String in_folder)
  {
    // Null or whitespace input is turned into "" so it lists the root level; without this a null
    // would reach getTreeNodes and list every node.
    if (StringUtils.isBlank(in_folder)) in_folder = "";
    return getTreeNodes(in_folder);
  }

  /**
   * Class private method that do all the work
   *
   * @param in_folder the container folder id
   * @return ArrayList<TreeNode>
   */
  private ArrayList<TreeNode> getTreeNodes(String in_folder)
  {
    TreeNode treeNode;

    openDB();
    
    ArrayList<TreeNode> treeNodes = new ArrayList<>();

    String query;

    if (in_folder == null)
    {
      query = "SELECT id_node,name,id_cat,list,img,veri,verd,num,in_f FROM TreeNode ORDER BY num";
    }
    else
    {
      // Root level means in_f is NULL or empty; the id_node condition keeps rows with an empty id
      // out of the listing.
      if (StringUtils.isBlank(in_folder))
        query = "SELECT id_node,name,id_cat,list,img,veri,verd,num,in_f FROM TreeNode WHERE (in_f IS NULL OR in_f = '') AND (id_node IS NOT NULL AND id_node != '') ORDER BY num";
      else
        query = "SELECT id_node,name,id_cat,list,img,veri,verd,num,in_f FROM TreeNode WHERE in_f = " + DatabaseUtils.sqlEscapeString(in_folder) + " ORDER BY num";
    }

    Cursor cursore = db.rawQuery(query, null);

    while (cursore.moveToNext())
    {
      treeNode = new TreeNode();
      treeNode.setId_node(cursore.getString(0));
      treeNode.setName(cursore.getString(1));
      treeNode.setId_cat(cursore.getString(2));
      treeNode.setList(cursore.getString(3));
      treeNode.setImg(cursore.getString(4));
      treeNode.setVeri(cursore.getInt(5));
      treeNode.setVerd(cursore.getInt(6));
      treeNode.setNum(cursore.getInt(7));
      treeNode.setIn_f(cursore.getString(8));
      treeNodes.add(treeNode);
    }

    cursore.close();

    closeDB();

    return treeNodes;
  }

  /**
   * LIKE without wildcards matches a command equal to CR, ignoring ASCII case as SQLite's default
   * LIKE does.
   */
  public boolean hasCart()
  {
    boolean ret = false;
    
    openDB();
    
    String query = "SELECT * FROM Action WHERE command LIKE 'CR' LIMIT 1";

    Cursor cursor = db.rawQuery(query, null);

    if (cursor.getCount() > 0) ret = true;

    cursor.close();
    
    closeDB();

    return ret;
  }

  public void saveCatalog(Catalog catalogo)
  {
    openDB();
    
    // Deleting first turns the insert into a replace of the catalog row.
    db.execSQL("DELETE FROM HandBook WHERE id=?", new Object[] { String.valueOf(catalogo.getIdCat()) });

    String nome = catalogo.getName();
    String description = catalogo.getDescription();
    String tag = catalogo.getTag();

    // Numeric fields are concatenated into the SQL while text fields are bound; coverPathID is
    // reset to empty so the next getCatalogsList fills it again from the first page.
    String query = "INSERT INTO HandBook(" + "coverPathID," + "id," + "title," + "version," + "number," + "language," + "needRgv," +
        "orientation," + "description," + "tag" + ")" + "VALUES(" + "'',?,?," + String.valueOf(catalogo.getVersione()) + "," +
        String.valueOf(catalogo.getNum()) + "," + "?," + String.valueOf(catalogo.getRgv()) + "," + "?," + "?," + "?" + ")";

    db.execSQL(query, new Object[] { String.valueOf(catalogo.getIdCat()), nome, String.valueOf(catalogo.getLingua()),
        String.valueOf(catalogo.getOrientation()), description, tag });

    // Creates the catalog folder that deletePage and deleteCatalog later clean up.
    File f = new File(storagePath + "/cataloghi/" + catalogo.getIdCat());
    if (!f.exists()) f.mkdirs();
    
    closeDB();
  }

  /**
   * Replaces the listed pages and their actions in the database while keeping favorite flags.
   * Example: page P1 in handbook H1 is a favorite, is reinserted with favorite 0, then set back to
   * 1 by the final loop.
   */
  public void savePagesList(ArrayList<CatalogPage> listapagine)
  {
    // Read before the delete, because the reinsert below writes favorite as 0 and would otherwise
    // lose the flags.
    ArrayList<CatalogPage> paginepreferite = getFavoritePages();

    deletePagesList(listapagine);

    openDB();
    
    for (CatalogPage pagina : listapagine)
    {
      String tags = pagina.getTags();
      String titolo = pagina.getTitle();
      String num_text = pagina.getNum_text();

      String query = "INSERT INTO Page(" + "favorite," + "id," + "handBook," + "title," + "versionData," + "versionPdf," + "number," + "numberText," + "linkToPDF," +
          "can_open," + "can_send," + "tags" + ")" + "VALUES(" + "0,?,?,?," + String.valueOf(pagina.getVerD()) + "," +
          String.valueOf(pagina.getVerP()) + "," + String.valueOf(pagina.getNum()) + "," + "?,?," + String.valueOf(pagina.getCan_open()) + "," +
          String.valueOf(pagina.getCan_send()) + "," + "?" + ")";

      db.execSQL(query, new Object[] { String.valueOf(pagina.getID()), String.valueOf(pagina.getID_catalogo()), titolo, num_text,
          String.valueOf(pagina.getLink()), tags });

      db.execSQL("DELETE FROM Action WHERE page=?", new Object[] { String.valueOf(pagina.getID()) });

      for (Action azione : pagina.azioni)
      {
        String comando = azione.getCommand();
        String gruppotitolo = azione.getGroupTitle();
        String titoloa = azione.getTitle();

        String queryaz = "INSERT INTO Action(" + "page," + "args," + "color," + "command," + "groupTitle," + "height," + "[index]," + "needRgv," + "originX," + "originY," + "title," +
            "type," + "width" + ")" + "VALUES(" + "?,?,?,?,?," + String.valueOf(azione.getH()) + "," + String.valueOf(azione.getIndex()) + "," + String.valueOf(azione.getRgv()) + "," +
            String.valueOf(azione.getX()) + "," + String.valueOf(azione.getY()) + "," + "?,?," + String.valueOf(azione.getW()) + ")";

        db.execSQL(queryaz, new Object[] { String.valueOf(pagina.getID()), azione.getArgsAsJSONString(), String.valueOf(azione.getColor()), comando,
            gruppotitolo, titoloa, String.valueOf(azione.getType()) });
      }
    }

    // Restores by both id and handbook, so a page id reused in another handbook is not marked by
    // mistake.
    for (CatalogPage pagina : paginepreferite)
    {
      db.execSQL("UPDATE Page set favorite=1 WHERE id=? AND handBook=?",
          new Object[] { String.valueOf(pagina.getID()), String.valueOf(pagina.getID_catalogo()) });
    }

    closeDB();
  }

  /**
   * Replaces the whole Parameter table with the given list.
   */
  public void saveParameters(ArrayList<Parameter> parametri)
  {
    openDB();
    
    db.execSQL("DELETE FROM Parameter");

    for (Parameter parametro : parametri)
    {
      String contenuto = parametro.getContenuto();
      String nome = parametro.getNome();

      String query = "INSERT INTO Parameter(" + "content," + "lang," + "name," + "type," + "version" + ")" + "VALUES(" + "?,?,?," +
          "?," + String.valueOf(parametro.getVersione()) + ")";

      db.execSQL(query, new Object[] { contenuto, String.valueOf(parametro.getLingua()), nome, String.valueOf(parametro.getTipo()) });
    }

    closeDB();
  }

  /**
   * Replaces every index row of every handbook, not just one handbook's entries; image is always
   * stored empty and values are escaped into the SQL text rather than bound.
   */
  public void saveIndexes(ArrayList<Index> indici)
  {
    openDB();
    
    db.execSQL("DELETE FROM [Index]");

    for (Index indice : indici)
    {
      String query = "INSERT INTO [Index](" + "image," + "imgLink," + "pageid," + "sorter," + "[text]," + "handbook" + ")" + "VALUES(" + "''" + ", " +
          DatabaseUtils.sqlEscapeString(indice.getImgLink()) + "," + DatabaseUtils.sqlEscapeString(indice.getPageID()) + "," + String.valueOf(indice.getSorter()) + "," + DatabaseUtils
          .sqlEscapeString(indice.getTesto()) + "," + DatabaseUtils.sqlEscapeString(indice.getHandbook()) + ")";

      db.execSQL(query);
    }

    closeDB();
  }

  public void saveTreeNode(TreeNode treeNode)
  {
    openDB();
    
    // Delete then insert acts as a replace keyed by id_node.
    db.execSQL("DELETE FROM TreeNode WHERE id_node=?", new Object[] { String.valueOf(treeNode.getId_node()) });

    String name = treeNode.getName();
    String img = treeNode.getImg();

    String query = "INSERT INTO TreeNode(" + "id_node," + "name," + "id_cat," + "list," + "img," + "veri," + "verd," +
        "num," + "in_f" + ")" + "VALUES( ?,?,?,?,?," + String.valueOf(treeNode.getVeri()) + "," + String.valueOf(treeNode.getVerd()) + "," + String.valueOf(treeNode.getNum()) + ",?)";

    // getIn_f is passed unwrapped, so a null stays SQL NULL and the node matches the root-level
    // query in getTreeNodes; the wrapped fields turn null into the text "null".
    db.execSQL(query, new Object[] { String.valueOf(treeNode.getId_node()), name, String.valueOf(treeNode.getId_cat()),
        String.valueOf(treeNode.getList()), img, treeNode.getIn_f() });

    closeDB();
  }
  
  /**
   * Removes the handbook, its pages, their actions, its folder and its cover image.
   */
  public void deleteCatalog(Catalog catalogo)
  {
    openDB();
    
    db.execSQL("DELETE FROM HandBook WHERE id=?", new Object[] { String.valueOf(catalogo.getIdCat()) });
    // Actions must go before pages, because this statement finds them through the Page rows; in
    // the reverse order those actions would be left behind.
    db.execSQL("DELETE FROM Action WHERE page IN (SELECT id FROM Page WHERE handBook=?)", new Object[] { String.valueOf(catalogo.getIdCat()) });
    db.execSQL("DELETE FROM Page WHERE handBook=?", new Object[] { String.valueOf(catalogo.getIdCat()) });

    File f = new File(storagePath + "/cataloghi/" + catalogo.getIdCat());
    if (f.isDirectory()) OrigamiInitializer.deleteRecursive(f);

    // The cover file sits beside the folder, named after the catalog id.
    File ft = new File(storagePath + "/cataloghi/" + catalogo.getIdCat() + ".jpg");
    if (ft.exists()) ft.delete();

    if (LOG) Log.i(TAG, "Deleted catalog (and files): " + catalogo.getIdCat());
    
    closeDB();
  }

  /**
   * Files live under the catalog folder as <pageId>.pdf and <pageId>.th.jpg.
   */
  public void deletePage(CatalogPage pagina)
  {
    openDB();
    
    db.execSQL("DELETE FROM Page WHERE id=?", new Object[] { String.valueOf(pagina.getID()) });
    db.execSQL("DELETE FROM Action WHERE page=?", new Object[] { String.valueOf(pagina.getID()) });

    File pdf = new File(storagePath + "/cataloghi/" + pagina.getID_catalogo() + "/" + pagina.getID() + ".pdf");
    File th = new File(storagePath + "/cataloghi/" + pagina.getID_catalogo() + "/" + pagina.getID() + ".th.jpg");

    if (pdf.exists()) pdf.delete();
    if (th.exists()) th.delete();

    if (LOG) Log.i(TAG, "Deleted page (and files): " + pagina.getID());
    
    closeDB();
  }

  /**
   * Touches only the database and keeps the page files, which is why savePagesList can use it
   * before reinserting.
   */
  public void deletePagesList(ArrayList<CatalogPage> listapagine)
  {
    openDB();
    
    for (CatalogPage pagina : listapagine)
    {
      db.execSQL("DELETE FROM Page WHERE handBook=? AND id=?",
          new Object[] { String.valueOf(pagina.getID_catalogo()), String.valueOf(pagina.getID()) });
      db.execSQL("DELETE FROM Action WHERE page=?", new Object[] { String.valueOf(pagina.getID()) });
    }

    if (LOG) Log.i(TAG, "Deleted " + listapagine.size() + " pages (DB only)");
    
    closeDB();
  }

  /**
   * The node image is stored as tree_nodes/<id_node>.jpg under storagePath.
   */
  public void deleteTreeNode(TreeNode treeNode)
  {
    openDB();
    
    db.execSQL("DELETE FROM TreeNode WHERE id_node=?", new Object[] { String.valueOf(treeNode.getId_node()) });

    File ft = new File(storagePath + "/tree_nodes/" + treeNode.getId_node() + ".jpg");
    if (ft.exists()) ft.delete();

    if (LOG) Log.i(TAG, "Deleted tree node (and files): " + treeNode.getId_node());
    
    closeDB();
  }

}
