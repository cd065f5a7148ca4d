package info.done.origami;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import info.done.origami.pdf.PDFActivity;
import info.done.origami.pdf.PagesListDialog;
import info.done.origami.sdk.managers.SearchManager;
import info.done.origami.sdk.managers.StatsManager;
import info.done.origami.sdk.model.CatalogPage;

import it.weltalor.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Search interface.
 * The search is carried out using the search manager. The last search is stored for later
 * searches and to be shown at the same time for convenience.
 * A search is logged in the stats only if it differs from the previous one.
 * @see info.done.origami.sdk.managers.SearchManager
 * @see info.done.origami.sdk.managers.StatsManager
 *
 */
public class SearchActivity extends PopupActivity {
	/**
	 * Stored in the same bundle_origami preferences file as the other settings.
	 */
	private static final String LAST_SEARCH_SETTINGS_KEY = "last_search";
	
	private List<Object> results;
	private SearchManager searchManager;
	private StatsManager statsManager;
	private String lastSearchQuery = null;
	private EditText searchInput;
	private ListView list;
	private SharedPreferences settings;
	
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		setAnalyticsScreenName("Ricerca");
		
		// Updates the list with any search match
		searchManager = new SearchManager(this);
		final String thumbsPath = OrigamiInitializer.getStoragePath(this) + "/cataloghi/";
		final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		results = new ArrayList<Object>();

		list = (ListView) findViewById(R.id.search_list);
		list.setAdapter(new BaseAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				// Any item that is not a CatalogPage is a separator, shown through its toString().
				boolean separator = (getItemViewType(position) == 1); // 1 is a separator!

				// Recycling is safe because getViewTypeCount() reports two types, so a convertView
				// always matches this position's type.
				if (convertView == null) {
					if (separator)
						convertView = inflater.inflate(R.layout.item_separator, null);
					else
						convertView = inflater.inflate(R.layout.item_page_list, null);
				}
				
				if (separator)
					((TextView) convertView.findViewById(R.id.title)).setText(getItem(position).toString());
				else {
					CatalogPage page = (CatalogPage) getItem(position);

					// Titles and numbers
					String title = page.getTitleOrPageNumber(getString(R.string.page_no));
					// The page number is shown separately only for titled pages. Otherwise the
					// title line already shows the number.
					String page_num = page.hasTitle() ? String.format(getString(R.string.page_no), page.getNum_text()) : "";
					
					((TextView) convertView.findViewById(R.id.page_title)).setText(title);
					((TextView) convertView.findViewById(R.id.page_number)).setVisibility(page_num.length() > 0 ? View.VISIBLE : View.GONE);
					((TextView) convertView.findViewById(R.id.page_number)).setText(page_num);

					// Thumbnails
					String imgPath = thumbsPath + page.getID_catalogo() + "/" + page.getID() + ".th.jpg";
					PagesListDialog.setThumbFromFile(imgPath, (ImageView) convertView.findViewById(R.id.page_thumb), SearchActivity.this, R.drawable.hbplaceholder);
					
					// Delete button
					convertView.findViewById(R.id.page_delete).setVisibility(View.GONE);
				}
				
				return convertView;
			}
			
			@Override
			public int getViewTypeCount() {
				return 2;
			};
			
			@Override
			public int getItemViewType(int position) {
				return getItem(position) instanceof CatalogPage ? 0 : 1;
			};
			
			@Override
			public Object getItem(int position) {
				return results.get(position);
			}
			
			@Override
			public int getCount() {
				return results.size();
			}
			
			@Override
			public long getItemId(int position) {
				return position;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = results.get(position);
				// Clicks on separators are ignored.
				if (item instanceof CatalogPage) {
					Intent intent = new Intent(SearchActivity.this, PDFActivity.class);
					intent.putExtra("cguid", ((CatalogPage) item).getID_catalogo());
					intent.putExtra("pguid", ((CatalogPage) item).getID());
					startActivity(intent);
				}
			}
		});
		
		// Attaches the search event to the corresponding input field
		searchInput = (EditText) findViewById(R.id.search_input);
		
		// Prevent a panel from being inflated in landscape orientation
	    if (OrigamiInitializer.isTablet(this))
	    	searchInput.setImeOptions(searchInput.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
	    
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {        
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {        
				// Other editor actions return false so they keep their default handling. A search
				// action is always handled.
				return ((actionId == EditorInfo.IME_ACTION_SEARCH) && submitSearch());
			}
		});

		// Search settings
		settings = getSharedPreferences(getString(R.string.bundle_origami), MODE_PRIVATE);
		searchInput.setText(settings.getString(LAST_SEARCH_SETTINGS_KEY, ""));
		// Selecting the restored text lets a new query replace it by typing.
		searchInput.setSelection(0, searchInput.getText().length()); // Selects all text, retrieving the focus and keeping the keyboard hidden
		
		statsManager = new StatsManager(settings);
		// onResume also runs right after onCreate, so the first search runs twice. The
		// lastSearchQuery check keeps it to one stats entry.
		refreshSearch();
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
    	refreshSearch();
    }
	
	/**
	 * Saves the entered search string for the next execution, hides the keyboard and performs the search.
	 * @return always true, the search action has been handled.
	 */
	private boolean submitSearch() {
		SharedPreferences.Editor settingsEditor = settings.edit();
		// The saved value is trimmed, while refreshSearch searches the field's text exactly as
		// typed.
		settingsEditor.putString(LAST_SEARCH_SETTINGS_KEY, searchInput.getText().toString().trim());
		settingsEditor.commit();
		
		// Hides the keyboard
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
		
		// Performs the search
		refreshSearch();
		
		return true;
	}

	/** Performs the search on the UI thread and refreshes the results list. */
	public void refreshSearch() {
		results.clear();
		String query = searchInput.getText().toString();
		results.addAll(searchManager.search(query));
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		
		// Counts the number of results
		int resultsNum = 0;
		// Only pages are counted; separators are not.
		for (Object result : results)
			if (result instanceof CatalogPage)
				resultsNum++;

		((TextView) findViewById(R.id.search_found)).startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
		((TextView) findViewById(R.id.search_found)).setText(String.format(getString(R.string.search_found), resultsNum));
		
		// Save stats only if the same search has not been performed lastly
		if (this.lastSearchQuery == null || !this.lastSearchQuery.equals(query))
			statsManager.addStatSearch(null, query);
		this.lastSearchQuery = query;
	}

}
