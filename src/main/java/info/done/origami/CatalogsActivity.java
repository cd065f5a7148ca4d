/*
 * Lists the catalogs returned by getCatalogsList, each with its name and a thumbnail, and opens
 * the tapped one in PDFActivity. Thumbnails are read from the storage folder "cataloghi" once per
 * catalog id and kept in thumbsBuffer for the activity's lifetime, so scrolling back to a row
 * reuses the loaded drawable.
 */
package info.done.origami;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import info.done.origami.pdf.PDFActivity;
import info.done.origami.pdf.PagesListDialog;
import info.done.origami.sdk.OrigamiDatabaseUtils;
import info.done.origami.sdk.model.Catalog;

import it.weltalor.app.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CatalogsActivity extends PopupActivity {

	/**
	 * Maps a catalog id to an off-screen ImageView that holds its thumbnail; only the drawable is
	 * copied into visible rows.
	 */
	Map<String, ImageView> thumbsBuffer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_catalogs);

		
		final String thumbsPath = OrigamiInitializer.getStoragePath(this) + "/cataloghi/";
		
		thumbsBuffer = new HashMap<String, ImageView>(); 

		final List<Catalog> cataloghi = new OrigamiDatabaseUtils(this).getCatalogsList();
		
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		ListView list = (ListView) findViewById(R.id.catalogs_list);

		list.setAdapter(new ArrayAdapter<Catalog>(this, R.layout.item_action_dialog, R.id.action_title, cataloghi) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				// Rows are inflated from the page-list layout, and its number and delete controls
				// are hidden here.
				if(convertView == null)
					convertView = inflater.inflate(R.layout.item_page_list, null);
				
				((TextView) convertView.findViewById(R.id.page_title)).setText(cataloghi.get(position).getName());
				convertView.findViewById(R.id.page_number).setVisibility(View.GONE);
				convertView.findViewById(R.id.page_delete).setVisibility(View.GONE);

				final String cguid = cataloghi.get(position).getIdCat();
				
				// thumbnails are loaded once per catalog and cached
				if(thumbsBuffer.get(cguid) == null) {
					// For catalog id "abc" the file is <storage path>/cataloghi/abc.jpg.
					String thumbfile = thumbsPath + cguid + ".jpg";

					ImageView th = new ImageView(CatalogsActivity.this);
					
					PagesListDialog.setThumbFromFile(thumbfile, th, CatalogsActivity.this, R.drawable.hbplaceholder, 4);
					
					thumbsBuffer.put(cguid, th);
				}

				ImageView th = (ImageView) convertView.findViewById(R.id.page_thumb);
				
				// Copies the cached drawable into the recycled row's own ImageView, so a reused
				// row never keeps another catalog's picture.
				th.setImageDrawable(thumbsBuffer.get(cguid).getDrawable());
				
				return convertView;
			}
		});
		 
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				Intent intent = new Intent(CatalogsActivity.this, PDFActivity.class);
				// PDFActivity gets only the catalog id, with no page id, unlike the cart's page
				// links.
				intent.putExtra("cguid", cataloghi.get(position).getIdCat());

				startActivity(intent);
			}

		}); 
	}
}
