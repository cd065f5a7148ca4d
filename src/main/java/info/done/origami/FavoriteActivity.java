/*
 * Lists the pages stored by FavoriteManager, where CatalogPage items become thumbnail rows and any
 * other object becomes a separator row showing its toString text. The adapter reads the favorites
 * field on every call, so refreshFavorites refills that same list in place and notifies the
 * adapter; it runs in onCreate and again on every onResume. Tapping a page row opens PDFActivity
 * at that page. The row's delete button shows a yes/no dialog and only removes the page and
 * refreshes on yes.
 */
package info.done.origami;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import info.done.origami.pdf.PDFActivity;
import info.done.origami.pdf.PagesListDialog;
import info.done.origami.sdk.managers.FavoriteManager;
import info.done.origami.sdk.model.CatalogPage;

import it.weltalor.app.R;

import java.util.ArrayList;
import java.util.List;

public class FavoriteActivity extends PopupActivity {

	private ListView list;
	/**
	 * Shared by the adapter and the click listener; it is cleared and refilled, never replaced, so
	 * both always read the current contents.
	 */
	private List<Object> favorites;
	private FavoriteManager favoriteManager;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_favorite);
		setAnalyticsScreenName("Preferiti");
		this.favoriteManager = new FavoriteManager(this);

		final String thumbsPath = OrigamiInitializer.getStoragePath(this) + "/cataloghi/";
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		favorites = new ArrayList<Object>();
		list = (ListView) findViewById(R.id.favorites_list);
		list.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = convertView;
				// Type 1 is any entry that is not a CatalogPage; with two view types declared,
				// ListView only hands back a recycled row of the same type, so inflating by type
				// once is enough.
				boolean separator = (getItemViewType(position) == 1);

				if (row == null)
					row = inflater.inflate(separator ? R.layout.item_separator_dark : R.layout.item_page_list, null);

				if (separator)
					((TextView) row.findViewById(R.id.title)).setText(getItem(position).toString());
				else {
					final CatalogPage catalogPage = (CatalogPage) getItem(position);
					final String title = catalogPage.getTitleOrPageNumber(getString(R.string.page_no));
					// The separate page-number label is filled only when the page has a title;
					// otherwise it gets an empty string and is hidden with GONE below.
					final String pageNo = catalogPage.hasTitle() ? String.format(getString(R.string.page_no), catalogPage.getNum_text()) : "";

					((TextView) row.findViewById(R.id.page_title)).setText(title);
					((TextView) row.findViewById(R.id.page_number)).setVisibility(pageNo.length() > 0 ? View.VISIBLE : View.GONE);
					((TextView) row.findViewById(R.id.page_number)).setText(pageNo);

					// For catalog "c1" and page "p9" this gives
					// "<storage>/cataloghi/c1/p9.th.jpg", inside the folder that
					// OrigamiInitializer.initializeStorage creates.
					String thumbPath = thumbsPath + catalogPage.getID_catalogo() + "/" + catalogPage.getID() + ".th.jpg";
					PagesListDialog.setThumbFromFile(thumbPath, (ImageView) row.findViewById(R.id.page_thumb), FavoriteActivity.this, R.drawable.hbplaceholder);

					// Set again on each call so that a recycled row deletes the page it now shows,
					// not the one it was first built for.
					row.findViewById(R.id.page_delete).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							removeFavorite(catalogPage.getID());
						}
					});
				}

				return row;
			}

			@Override
			public int getViewTypeCount() {
				return 2;
			}

			@Override
			public int getItemViewType(int position) {
				return (getItem(position) instanceof CatalogPage) ? 0 : 1;
			}

			@Override
			public Object getItem(int position) {
				return FavoriteActivity.this.favorites.get(position);
			}

			@Override
			public int getCount() {
				return FavoriteActivity.this.favorites.size();
			}

			@Override
			public long getItemId(int position) {
				return position;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps on separator entries do nothing; only pages open the viewer.
				Object o = favorites.get(position);

				if (o instanceof CatalogPage) {
					Intent i = new Intent(FavoriteActivity.this, PDFActivity.class);
					i.putExtra("cguid", ((CatalogPage) o).getID_catalogo());
					i.putExtra("pguid", ((CatalogPage) o).getID());
					startActivity(i);
				}
			}
		});

		// On a fresh start onResume follows right after, so the list is loaded twice.
		this.refreshFavorites();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.refreshFavorites();
	}

	public void removeFavorite(final String pguid) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.favorites_remove_question);
		builder.setNegativeButton(R.string.no, null);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				favoriteManager.remove(pguid);
				refreshFavorites();
			}
		}).create().show();
	}

	public void refreshFavorites() {
		favorites.clear();
		favorites.addAll(favoriteManager.get());
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();

		// When the manager returns nothing, the empty-state view takes the list's place.
		boolean empty = list.getAdapter().isEmpty();
		list.setVisibility(empty ? View.GONE : View.VISIBLE);
		findViewById(R.id.favorites_empty).setVisibility(empty ? View.VISIBLE : View.GONE);
	}
}
