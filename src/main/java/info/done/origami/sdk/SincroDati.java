package info.done.origami.sdk;

import info.done.origami.sdk.model.Catalog;
import info.done.origami.sdk.model.CatalogPage;
import info.done.origami.sdk.model.TreeNode;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Synchronizer System between the data present in the cloud and the data in the local database.
 * 
 */
public class SincroDati {
	public String storagePath;
	public URL percorsoUrlPagine;
	
	/**
	 * With this constructor the page URL stays null, so any page request made by SincronizzaDati
	 * fails and the method returns false.
	 */
	public SincroDati(String storagePath) {
		this.storagePath = storagePath;
	}

	public SincroDati(String storagePath, URL percorsoUrlPagine) {
		this.storagePath = storagePath;
		this.percorsoUrlPagine = percorsoUrlPagine;
	}

	/**
	 * Synchronize the data from server with the data present in the local database. This method compares two array of catalogs and treeNodes
	 * one from server and one from local device database and:
	 * create new local records if the server array have different catalog or treeNode not present in local database.
	 * C. update local version of page, catalog or treeNode if local version is less than the server.
	 * D. delete local catalog, page or treeNode if they are no longer present in server.
	 */
	public boolean SincronizzaDati(ArrayList<Catalog> cataloghiServer, ArrayList<TreeNode> treeNodesServer){
		// Collects server catalogs with no local match. They are saved only after the comparison
		// loop, and their pages are requested at the end.
		ArrayList<Catalog> cataloghi_nuovi = new ArrayList<Catalog>();
		OrigamiDatabaseUtils dbase = new OrigamiDatabaseUtils(this.storagePath);
		
		//importo le nuove informazioni
		// carico tutti in catalogo dal db, se lo trovo in nel catalogo dal server allora
		// faccio uno switch su id catalogo richiesto, se non trovo un id identico allora vuol dire che il catalogo è da registrare sul database del device
		// a data la versione la modifico sul db del device.
			ArrayList<Catalog> cataloghidb = dbase.getCatalogs();
		//guardo se i cataloghi sul server sono su db.
			ArrayList<String> pagine_daRichiedere = new ArrayList<String>();
			// Ids are matched case-insensitively, so "AB" on the server and "ab" locally count as
			// the same catalog.
			for(Catalog catalogo:cataloghiServer){
				String idcatalogo = catalogo.getIdCat();
				boolean votonuovo = true;
				for (Catalog catalogodb:cataloghidb){
					String idcatalogodb = catalogodb.getIdCat();
					if (idcatalogo.equalsIgnoreCase(idcatalogodb)){
						votonuovo = false;
						//verifico che i dati del catalogo server sia più recenti di quelli sul db, in tal caso aggiorno le informazioni del catalogo sul db del device
						if (catalogo.getVersione() > catalogodb.getVersione())
							dbase.saveCatalog(catalogo);
						// True only while handling the first server page. A change to that page
						// also drops the catalog cover image "<idCat>.jpg" so it is produced
						// again.
						boolean primapagina = true;
						for(CatalogPage pagina:catalogo.pages){
							String idpagina = pagina.getID();
							boolean votonuovapagina = true;
							for(CatalogPage paginadb:catalogodb.pages){
								//verifico se la pagina sul server esiste sul db.
								String idpaginadb = paginadb.getID();
								if (idpagina.equalsIgnoreCase(idpaginadb)){
									//la pagina esiste sul device. La scarico se la versione del pdf è più recente della pagina sul device.
									votonuovapagina=false;
									// A higher verD or verP queues the page for re-download. Only
									// a higher verP also deletes its PDF and thumbnail; for
									// example, verD 3 against 2 with equal verP keeps the files.
									if (pagina.getVerD() > paginadb.getVerD() || pagina.getVerP() > paginadb.getVerP())
								//memorizzo nella lista ID_PAGINE_DA_RICHIEDERE
								{pagine_daRichiedere.add(pagina.getID());
								if (pagina.getVerP() > paginadb.getVerP()){
								File pdf = new File(this.storagePath + "/cataloghi/" + paginadb.getID_catalogo() + "/" + paginadb.getID() + ".pdf");
								File th = new File(this.storagePath + "/cataloghi/" + paginadb.getID_catalogo() + "/" + paginadb.getID() + ".th.jpg");
									if (pdf.exists()){
										pdf.delete();
										}
									if (th.exists()){
										th.delete();
										}
								if (primapagina){
									File ft = new File(this.storagePath + "/cataloghi/" + paginadb.getID_catalogo() + ".jpg");
									if (ft.exists())
										ft.delete();																		
								}}}
								
							}
						}
								// A page missing locally is always requested. If it is the first
								// server page, the catalog cover is dropped.
								if (votonuovapagina){
									//memorizzo nella lista ID_PAGINE_DA_RICHIEDERE
									pagine_daRichiedere.add(pagina.getID());
									if (primapagina){
										File ft = new File(this.storagePath + "/cataloghi/" + catalogo.getIdCat() + ".jpg");
										if (ft.exists())
											ft.delete();																		
									}}
							// Cleared after the first server page whether or not it matched.
							primapagina=false;
						}
						// Only the first local catalog with a matching id is compared.
						break;
					}
				}
				if (votonuovo)
					cataloghi_nuovi.add(catalogo);
			}
			//inserisco i cataloghi che sono nuovi.
			for(Catalog catalogo:cataloghi_nuovi){
				dbase.saveCatalog(catalogo);				
			}
			//per ogni catalogo sul db non esistente sul server lo elimino dal db.
			for (Catalog catalogodb:cataloghidb){
				boolean vototrovato = false;
				String idcatalogodb =catalogodb.getIdCat();
				for(Catalog catalog:cataloghiServer){
					String idcatalogo = catalog.getIdCat();
					if (idcatalogodb.equalsIgnoreCase(idcatalogo)){
						vototrovato = true;
						break;
					}
				}
				if (!vototrovato)
					dbase.deleteCatalog(catalogodb);
			}
			
			//per ogni pagine sul db non esistente sul server lo elimino dal db
			for (Catalog catalogodb:cataloghidb){
				String idcatalogodb =catalogodb.getIdCat();				
				for(Catalog catalogo:cataloghiServer){
					String idcatalogo = catalogo.getIdCat();
					if (idcatalogodb.equalsIgnoreCase(idcatalogo)){
						boolean primapagina = true;
						for(CatalogPage paginadb:catalogodb.pages){
							boolean vototrovato = false;
							String idpaginadb = paginadb.getID();
							for(CatalogPage page:catalogo.pages){
								String idpagina = page.getID();
								if (idpaginadb.equalsIgnoreCase(idpagina)){
									vototrovato = true;
									break;
								}
							}
							if (!vototrovato){
								dbase.deletePage(paginadb);
								if (primapagina){
									File ft = new File(this.storagePath + "/cataloghi/" + paginadb.getID_catalogo() + ".jpg");
									if (ft.exists())
										ft.delete();
																				
								}
							}
							primapagina = false;
						}
					}
				}
			}

			
			// eseguo lo stesso controllo per i tree_nodes
			ArrayList<TreeNode> treeNodes_nuovi = new ArrayList<TreeNode>();
			// Same scheme for tree nodes. verd decides whether the record is rewritten, and veri
			// decides whether the image tree_nodes/<id_node>.jpg is deleted; the two checks are
			// independent.
			ArrayList<TreeNode> treeNodes_db = dbase.getTreeNodes();
			for(TreeNode treeNode:treeNodesServer){
				String id_node = treeNode.getId_node();
				boolean votonuovo = true;
				for (TreeNode treeNode_db:treeNodes_db){
					String id_node_db = treeNode_db.getId_node();
					if (id_node.equalsIgnoreCase(id_node_db)){
						votonuovo = false;
						//verifico che i dati del treeNode server sia più recenti di quelli sul db, in tal caso aggiorno le informazioni del catalogo sul db del device
						if (treeNode.getVerd() > treeNode_db.getVerd())
							dbase.saveTreeNode(treeNode);
						if (treeNode.getVeri() > treeNode_db.getVeri()){
							File ft = new File(this.storagePath + "/tree_nodes/" + treeNode.getId_node() + ".jpg");
							if (ft.exists())
								ft.delete();
						}
						break;
					}
				}
				if (votonuovo)
					treeNodes_nuovi.add(treeNode);
			}
			//inserisco i treeNodes che sono nuovi.
			for(TreeNode treeNode:treeNodes_nuovi){
				dbase.saveTreeNode(treeNode);				
			}

			//per ogni treeNode sul db non esistente sul server lo elimino dal db.
			for (TreeNode treeNode_db:treeNodes_db){
				boolean vototrovato = false;
				String id_node_db = treeNode_db.getId_node();
				for(TreeNode node:treeNodesServer){
					String id_node = node.getId_node();
					if (id_node_db.equalsIgnoreCase(id_node)){
						vototrovato = true;
						break;
					}
				}
				if (!vototrovato)
					dbase.deleteTreeNode(treeNode_db);
			}

			// una volta che ho elencato tutte le pagine da scaricare le faccio scaricare dal parser xml
			Iterator<Catalog> iterator = cataloghi_nuovi.iterator();
			while (iterator.hasNext()){
				for(CatalogPage page:iterator.next().pages){
					pagine_daRichiedere.add(page.getID());
				}
			}
		// With nothing to request, no connection is opened and the result is true. A false result
		// does not undo the database changes already made above.
		if(pagine_daRichiedere.size() > 0){
			XMLPagesParser lettorepagine = new XMLPagesParser(this.storagePath, this.percorsoUrlPagine);	
			//scarico i dettagli delle pagine
			//richiamo la procedura ReadPageServer			
			if (!lettorepagine.ReadPageServer(pagine_daRichiedere)){
				return false;
			}
		}
		return true;			
	}
}
