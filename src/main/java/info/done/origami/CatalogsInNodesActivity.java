/*
 * Shows every catalog in one list, grouped under the folder path it sits in, and opens a tapped
 * catalog in the PDF viewer. onCreate walks each non-folder tree node up its parent chain to build
 * an "A > B" path and groups nodes by path in sorted order. Catalogs that no node refers to go
 * under one extra heading at the end. The adapter draws String entries as headings and nodes or
 * catalogs as rows with a thumbnail. A missing thumbnail starts downloadImage, whose finished task
 * calls imageDownloaded to redraw the list, and onDestroy cancels the tasks held in
 * imageDownloaders.
 */
package info.done.origami;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import info.done.origami.pdf.PDFActivity;
import info.done.origami.sdk.ImageDownloader;
import info.done.origami.sdk.OrigamiDatabaseUtils;
import info.done.origami.sdk.model.Catalog;
import info.done.origami.sdk.model.TreeNode;
import info.done.origami.ui.BitmapLoader;

import it.weltalor.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

public class CatalogsInNodesActivity extends PopupActivity {
	
    private ListView list;
    /**
     * Every tree node from the database, folders included; the path walk searches it to resolve
     * each parent id.
     */
    List<TreeNode> nodes;
    protected String storagePath = null;
    /**
     * One download task per node or catalog id, so redrawing a row while its image is still
     * downloading does not start a second download.
     */
    private Map<String, ImageDownloader> imageDownloaders = new HashMap<String, ImageDownloader>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_catalogs);
		
		storagePath = OrigamiInitializer.getStoragePath(this);
		
		nodes = new OrigamiDatabaseUtils(this).getTreeNodes();
		
		/* Make the path */
		
		SortedMap<String, List<TreeNode>> folders = new TreeMap<String, List<TreeNode>>();
		// Only non-folder nodes become rows, and folder nodes only supply names to paths. Each
		// ancestor is prepended: for a node whose parent is B and grandparent is A, the path grows
		// from "B > " to "A > B > ".
		for (TreeNode n : nodes) {
			if (!n.isCartella()) {
				String path = "";
				String parentId = n.getIn_f();
				while (!StringUtils.isBlank(parentId)) {
					boolean found = false;
					for (TreeNode m : nodes) {
						if (m.getId_node().equalsIgnoreCase(parentId)) {
							path = m.getName() + " > " + path;
							parentId = m.getIn_f();
							found = true;
							break;
						}
					}
					/* Stop at a parent that is not in the list */
					if (!found)
						break;
				}
				// Drops the trailing " > " (three characters), so "A > B > " becomes "A > B"; a
				// node with no parent it can resolve keeps an empty path.
				if (path.length() > 0)
					path = path.substring(0, path.length() - 3);
				
				// The TreeMap keeps groups sorted by path, so the empty-path group comes first
				// and, with its blank key, gets no heading.
				if (!folders.containsKey(path))
					folders.put(path, new ArrayList<TreeNode>());
				folders.get(path).add(n);
			}
		}
		
		/* Harvest the cataloghi non catalogati */
		
		List<String> catalogIDs = new ArrayList<String>();
		// Mixed list: a String is a heading, and any other entry is a TreeNode or Catalog row;
		// catalogIDs records which catalogs already appear through a node.
		final List<Object> nodesWithPaths = new ArrayList<Object>();
		for (Map.Entry<String, List<TreeNode>> folder : folders.entrySet()) {
			if (!StringUtils.isBlank(folder.getKey()))
				nodesWithPaths.add(folder.getKey());
			for (TreeNode n : folder.getValue()) {
				nodesWithPaths.add(n);
				catalogIDs.add(n.getId_cat());
			}
		}
		// The heading for catalogs no node refers to is added once, just before the first such
		// catalog, and not at all if every catalog is reached through a node.
		boolean pathNonCatalogatiInserita = false;
		for (Catalog c : new OrigamiDatabaseUtils(this).getCatalogsList()) {
			if (!catalogIDs.contains(c.getIdCat())) {
				if (!pathNonCatalogatiInserita) {
					nodesWithPaths.add(getString(R.string.cataloghi_non_catalogati));
					pathNonCatalogatiInserita = true;
				}
				nodesWithPaths.add(c);
			}
		}
		
		/* Make the listview */
		
        final LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        list = (ListView)findViewById(R.id.catalogs_list);
        list.setDividerHeight(0);
        list.setDivider(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        list.setAdapter(new ArrayAdapter<Object>(this, R.layout.item_action_dialog, R.id.action_title, nodesWithPaths) {
        	@Override
			public View getView(int position, View v, ViewGroup parent) {
        		if (v == null)
                    v = inflater.inflate(
                    		getItemViewType(position) == 0
                    			? R.layout.item_catalog_in_nodes_path
                    			: R.layout.item_catalog_in_nodes,
                    		parent, false);
				if (getItemViewType(position) == 0) {
					((TextView) v.findViewById(R.id.node_title)).setText((String) getItem(position));
				} else if (getItem(position) instanceof TreeNode) {
					TreeNode n = (TreeNode) getItem(position);
					((TextView) v.findViewById(R.id.node_title)).setText(n.getName());
					ImageView thumb = (ImageView) v.findViewById(R.id.node_thumb);
					final String imagePath = storagePath + "/tree_nodes/" + n.getId_node() + ".jpg";
					// This path matches where downloadImage saves node images
					// (tree_nodes/<id_node>.jpg), so the redraw after a download finds the file
					// here.
					if ((new File(imagePath)).exists()) {
						thumb.setImageBitmap(BitmapLoader.load(imagePath, thumb.getWidth(), thumb.getHeight()));
					} else {
						thumb.setImageBitmap(BitmapLoader.load(getResources(), R.drawable.hbplaceholder, thumb.getWidth(), thumb.getHeight()));
						downloadImage(n,
								imagePath,
								position);
					}
				} else if (getItem(position) instanceof Catalog) {
					Catalog c = (Catalog) getItem(position);
					((TextView) v.findViewById(R.id.node_title)).setText(c.getName());
					ImageView thumb = (ImageView) v.findViewById(R.id.node_thumb);
					final String imagePath = storagePath + "/cataloghi/" + c.getIdCat() + ".jpg";
					if ((new File(imagePath)).exists()) {
						thumb.setImageBitmap(BitmapLoader.load(imagePath, thumb.getWidth(), thumb.getHeight()));
					} else {
						thumb.setImageBitmap(BitmapLoader.load(getResources(), R.drawable.hbplaceholder, thumb.getWidth(), thumb.getHeight()));
						downloadImage(c,
								imagePath,
								position);
					}
				}
				return v;
			}
        	// Headings are not clickable, so the click listener below only receives TreeNode or
        	// Catalog items.
        	@Override
			public boolean isEnabled(int position) {
				return !(getItem(position) instanceof String);
			}
        	@Override
			public int getViewTypeCount() {
				return 2;
			}
        	@Override
			public int getItemViewType(int position) {
				return getItem(position) instanceof String ? 0 : 1;
			}
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		Object item = nodesWithPaths.get(position);
        		// Both kinds open the viewer with a catalog id; a node passes the id of the
        		// catalog it points to.
        		String guid = (item instanceof TreeNode) ? ((TreeNode) item).getId_cat() : ((Catalog) item).getIdCat();
        		
            	Intent intent = new Intent(CatalogsInNodesActivity.this, PDFActivity.class);
				intent.putExtra("cguid", guid);
				startActivity(intent);
        	}
		});
	}

	@Override
	protected void onDestroy() {
		// Pending image downloads call back into this activity no more.
		for (ImageDownloader imageDownloader : imageDownloaders.values())
			imageDownloader.cancel(false);
		super.onDestroy();
	}
	
	/**
	 * Starts a download only when this id has no task, or its task was cancelled or completed; a
	 * download that is still running is left alone. Node images and catalog covers are saved in
	 * separate folders under storagePath.
	 */
	protected void downloadImage(final Object item, final String imagePath, final int viewPosition) {
		/* Ensure that the requested file is not already being downloaded,
		 * then start downloading */
		
		String guid = item instanceof TreeNode ? ((TreeNode) item).getId_node() : ((Catalog) item).getIdCat();
		
		ImageDownloader existing = imageDownloaders.get(guid);
		if (existing == null || existing.isCancelled() || existing.isCompleted()) {
			String img = item instanceof TreeNode ? ((TreeNode) item).getImg() : (((Catalog)item).getCoverPathID() + ".jpg");
			String directory = storagePath + (item instanceof TreeNode ? "/tree_nodes" : "/cataloghi");
			String fileName = item instanceof TreeNode ? (((TreeNode) item).getId_node() + ".jpg") : (((Catalog) item).getIdCat() + ".jpg");
			
        	ImageDownloader newDownloader = new ImageDownloader(
        			this,
        			img,
        			directory,
        			fileName) {
        		@Override
				protected void onPostExecute(Boolean result) {
        			// Only a successful download whose file now exists causes a redraw.
        			if (result && new File(imagePath).exists())
        				imageDownloaded(viewPosition, imagePath);
        		}
        	};
        	imageDownloaders.put(guid, newDownloader);
        	
        	newDownloader.execute();
		}
	}
	
	/**
	 * Ignores its arguments and redraws the whole list; getView then loads the new file from disk
	 * for each visible row.
	 */
	protected void imageDownloaded(int viewPosition, String imagePath) {
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
	}

}
