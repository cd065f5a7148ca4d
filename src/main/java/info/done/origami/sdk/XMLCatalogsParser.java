/*
 * SAX handler that turns the catalogs response into Catalog, CatalogPage, Index, Parameter and
 * TreeNode objects, keeps cart settings and a license list in private SharedPreferences, and then
 * has SincroDati reconcile the local database with what it read. Elements are handled in document
 * order, so a response element must come before everything else, because it creates the lists, and
 * each pg, ix or description must follow its own cat, because they attach to the latest catalogo.
 * Text is gathered in buff between startElement and endElement. Closing origami saves indexes and
 * parameters, and endDocument then runs the sync and stores its result in pagesOk.
 */
package info.done.origami.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import info.done.origami.sdk.model.Catalog;
import info.done.origami.sdk.model.CatalogPage;
import info.done.origami.sdk.model.Index;
import info.done.origami.sdk.model.Parameter;
import info.done.origami.sdk.model.TreeNode;

import it.weltalor.app.R;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser class created for reading the catalogs xml file from server. 
 * For each catalog, indexes, parameters and pages the class create a new business object 
 * and set the list of user's licenses for each marker into local SharedPreference of Android system.
 *
 */
 public class XMLCatalogsParser extends DefaultHandler {

	/**
	 * Set from the user_ok attribute of response: "0" gives false and any other value gives true.
	 */
	public boolean userOk = false;
	/**
	 * Holds what SincronizzaDati returns in endDocument. It is false only when the page-detail
	 * download fails; it is true when no pages needed fetching.
	 */
	public boolean pagesOk = false;
	
	private String storagePath;
	private URL percorsoUrlPagine;
	/**
	 * Created again at each response element, so these lists are null until a response element
	 * starts.
	 */
	public ArrayList<Catalog> cataloghi;
	public ArrayList<Catalog> dbCataloghi;
	public ArrayList<Index> indici;
	public ArrayList<Parameter> parametri;
	public ArrayList<TreeNode> treeNodes;
	/**
	 * Latest cat element read; later pg, ix and description elements attach to this object.
	 */
	public Catalog catalogo;
	public Catalog dbCatalogo;
	public CatalogPage pagina;
	public CatalogPage dbPagina;
	public Parameter parametro;
	public Index indice;
	public TreeNode treeNode;
	/**
	 * HashSet, so identical license strings are kept once, and the joined string does not keep
	 * document order.
	 */
	public Set<String> userLicenses;
	private SharedPreferences settings;
	

	    /**
	     * Text seen since the most recent startElement; each start clears it, so text read for an
	     * element with children starts after its last child.
	     */
	    StringBuffer buff = null;
	    boolean buffering = false;
	    
	    public XMLCatalogsParser(String storagePath, URL percorsoUrlPagine, Context context) { 
	    	this.storagePath = storagePath;
	    	this.percorsoUrlPagine = percorsoUrlPagine;
	    	// Preferences file named by the bundle_origami resource, private to the app; the list
	    	// and lic handling write into it.
	    	settings = context.getSharedPreferences(context.getString(R.string.bundle_origami), Context.MODE_PRIVATE);
	    }
	
	
	@Override
    public void startDocument() throws SAXException {
    }
	@Override
    public void endDocument() throws SAXException {
		// SincronizzaDati compares the parsed catalogs and nodes with the database and requests
		// details for new or changed pages from percorsoUrlPagine.
		SincroDati sincro = new SincroDati(this.storagePath,this.percorsoUrlPagine);
		this.pagesOk = sincro.SincronizzaDati(this.cataloghi, this.treeNodes);
    }
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
    	buff = new StringBuffer("");
    	buffering = true;
    	
    	if (localName.equals("response")){
            this.cataloghi = new ArrayList<Catalog>();
            this.parametri = new ArrayList<Parameter>();
            this.indici = new ArrayList<Index>();
            this.treeNodes = new ArrayList<TreeNode>();
            this.userOk = ( atts.getValue("user_ok").equals("0")? false : true );
    	}
    	
    	if (localName.equals("list")){
    		/*
    		<list
				cart_email="" 
				cart_enabled="1" 
				link_rgv=""
    		*/
    		SharedPreferences.Editor edit = settings.edit();
        	edit.putString("cart_email", atts.getValue("cart_email"));
        	String cart_enabled = atts.getValue("cart_enabled");
        	// Blank means null, empty or whitespace-only and gives false; otherwise only the exact
        	// value "1" enables the cart.
        	edit.putBoolean("cart_enabled", ( StringUtils.isBlank(cart_enabled) ? false : cart_enabled.equals("1") ) );
        	edit.putString("link_rgv", atts.getValue("link_rgv"));
        	edit.commit();
        	
    		// Starts the set that lic elements fill, so lic must be nested in list, or the add
    		// further down has no set to write to.
    		this.userLicenses = new HashSet<String>();
    	}
    	if (localName.equals("lic")){
    		String userLicense = "";
    		// Builds five comma-separated fields: user or user_main, pwd or pwd_main, user_main,
    		// pwd_main, name without newlines. For example user="", user_main="a", pwd="x",
    		// pwd_main="b", name="N" gives "a,x,a,b,N".
    		userLicense += (atts.getValue("user").length() > 0 ? atts.getValue("user") : atts.getValue("user_main"));
    		userLicense += ",";
    		userLicense += (atts.getValue("pwd").length() > 0 ? atts.getValue("pwd") : atts.getValue("pwd_main"));
    		userLicense += ",";
    		userLicense += atts.getValue("user_main");
    		userLicense += ",";
    		userLicense += atts.getValue("pwd_main");
    		userLicense += ",";
    		userLicense += atts.getValue("name").replace("\n", "");
    		
    		this.userLicenses.add(userLicense);
    		
    	}
    	if (localName.equals("ix")){
    		this.indice = new Index();
    		/*	<ix 	
						ix_id="8f1849eb88de8fa4d13c18ebedb6358e" 
						ix_tx="English" 
						ix_link="long_en.jpg" 
						ix_n="110"
    		*/
    		indice.setImgLink((atts.getValue("ix_link")));
			indice.setTesto((atts.getValue("ix_tx")));
			indice.setPageID((atts.getValue("ix_id")));
			indice.setSorter(Integer.parseInt(atts.getValue("ix_n")));
			// Links the index to the current catalog's id, which is why ix must come after its
			// cat.
			indice.setHandbook(this.catalogo.getIdCat());
			this.indici.add(indice);
    	}
    	if (localName.equals("par")){
    		this.parametro = new Parameter();
    		/*	<par 
					name="splash_image" 
					lang="" 
					type="0" 
					version="0" 
					desc=""
    		*/
    		parametro.setNome(atts.getValue("name"));
    		parametro.setLingua((atts.getValue("lang")));
    		parametro.setTipo((atts.getValue("type")));
    		parametro.setVersione(Integer.parseInt(atts.getValue("version")));
	    	this.parametri.add(parametro);
    	}
    	if (localName.equals("cat")){
    		this.catalogo = new Catalog();
    		/*	<cat 
						name="katalog test" 
						id_cat="d7d4c5ebc41ff6693913126e9017edbd" 
						version="11" 
						num="13" 
						lingua="deu" 
						prv="1" 
						tag="" 
						rgv="1"
					>
						<description><![CDATA[ <p align="center">test</p> ]]></description>
					</cat>    			
    		*/
    		catalogo.setIdCat(atts.getValue("id_cat"));
	    	catalogo.setName(atts.getValue("name"));
	    	catalogo.setVersione(Integer.parseInt(atts.getValue("version")));
	    	catalogo.setNum(Integer.parseInt(atts.getValue("num")));
	    	catalogo.setLingua(atts.getValue("lingua"));
	    	catalogo.setRgv(Integer.parseInt(atts.getValue("rgv")));
	    	catalogo.setPrv(Integer.parseInt(atts.getValue("prv")));
	    	catalogo.setOrientationFromString(atts.getValue("orientation"));
	    	catalogo.setTag(atts.getValue("tag"));
	    	
			// Added at once, so the pg elements that follow are appended to the object already in
			// the list.
			this.cataloghi.add(catalogo);
    	}
    	if (localName.equals("pg")){
    		this.pagina = new CatalogPage();
    		/* <pg 
					verp="2" 
					verd="2" 
					md5="" 
					size="0" copyright="" 
					id_page="2b0e37792d2e4e208c19545eb52eb4f3" 
					private="1" 
					pos="0" 
					num="1" 
					num_text="1" 
					title="Home" 
					link="" 
					can_open="1" 
					can_send="1" 
					can_print="1" 
					can_forward="1">		<tags><![CDATA[ klmm km m]]></tags>
			*/
    		pagina.setID(atts.getValue("id_page"));
			pagina.setVerP(Integer.parseInt(atts.getValue("verp")));
			pagina.setVerD(Integer.parseInt(atts.getValue("verd")));
			pagina.setprivate(Integer.parseInt(atts.getValue("private")));
			// Only id, both versions and the private flag are read here, which is enough for
			// SincroDati to compare versions; full page details come from XMLPagesParser.
			this.catalogo.pages.add(pagina);
    	}
    	if (localName.equals("node")){
    		this.treeNode = new TreeNode();
    		/* <node 
					id_node="7a56966eeea59dd5328e43d77e88b6b0" 
					name="Sample&#10;Advanced" 
					id_cat="d45baa8c75cf66fb2c5173d1dc4e4e53" 
					list="0,1,3,4" 
					num="0" 
					img="e190520a18a31c53db93c73408f9b9bd.png" 
					in_f="1" 
					verd="9" 
					height="30" 
					veri="8">		
			*/
    		/*<node id_node="7a56966eeea59dd5328e43d77e88b6b0"
    		 * name="Sample [22Advanced] "
    		 *  id_cat="73e6b32e735d032c4d9b34ea33d71dc5" 
    		 *  list="1,1" 
    		 *  num="0" 
    		 *  img="257c8cbdfe37548001b17a2fc22429f0.png" 
    		 *  in_f="1" 
    		 *  verd="9" 
    		 *  height="26" 
    		 *  veri="8"/>
    		 */
    		treeNode.setId_node(atts.getValue("id_node"));
			treeNode.setName((atts.getValue("name")));
			treeNode.setId_cat(atts.getValue("id_cat"));
    		treeNode.setList(atts.getValue("list"));
			treeNode.setImg(atts.getValue("img"));
			// SincroDati compares these: a higher verd re-saves the node, and a higher veri
			// deletes the node's cached jpg image.
			treeNode.setVeri(Integer.parseInt(atts.getValue("veri")));
			treeNode.setVerd(Integer.parseInt(atts.getValue("verd")));
			treeNode.setNum(Integer.parseInt(atts.getValue("num")));
			treeNode.setIn_f(atts.getValue("in_f"));
			this.treeNodes.add(treeNode);
    	}

    	
    	
    }

    @Override
    public void characters(char ch[], int start, int length) throws SAXException{
    	// A parser may report one text run in several chunks, so they are appended rather than
    	// assigned.
    	if (buffering)
    		buff.append(ch, start, length);
    }

    @Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
    	if (localName.equals("description")){
    		// Text is taken from the buffer, so leading and trailing spaces inside the CDATA are
    		// kept.
    		this.catalogo.setDescription(buff.toString());
    	}
	  	if (localName.equals("par")){
	  		this.parametro.setContenuto(buff.toString());
    	}
    	if (localName.equals("list")){
    		// Each license is followed by a newline, for example two licenses "p" and "q" give
    		// "p\nq\n" in set order; an empty set gives "". The value replaces any earlier "lic"
    		// entry.
    		String userLicensesString = "";
    		for (String l : this.userLicenses){
    			userLicensesString += l;
    			userLicensesString += "\n";
    		}
    		
    		SharedPreferences.Editor edit = settings.edit();
        	edit.putString("lic", userLicensesString);
        	edit.commit();
    	}
    	
	  	// origami closes before endDocument, so indexes and parameters are in the database before
	  	// the sync starts.
	  	if (localName.equals("origami")){
			//terminata la lettura salvo indici e parametri nel db
			OrigamiDatabaseUtils dbase = new OrigamiDatabaseUtils(this.storagePath);
	    	dbase.saveIndexes(this.indici);
	    	dbase.saveParameters(this.parametri);
    	}
	  	// Stops appending, so text between this end tag and the next start tag is dropped.
	  	buffering = false;
	}

	
}
