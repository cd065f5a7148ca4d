/*
 * Shows the news list for one player whose id and name arrive as intent extras. On creation it
 * picks a tablet or phone layout and binds an adapter to the shared NEWS_GIOCATORE list. It then
 * builds a query URL and sends one JSON web request. The listener shows a progress overlay when
 * the request starts, refills the list from the response's "news" array, and shows an error toast
 * on failure. Tapping a row opens its link in a browser, or opens MainActivity at a magazine page.
 */
package info.done.fanta11;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import info.done.fanta11.classes.new_giocatore;
import info.done.fanta11.classes.news_giocatore_adapter;
import info.done.fanta11.tools.ProgressOverlay;
import info.done.fanta11.tools.WebService;

import it.weltalor.app.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsGiocatoreActivity extends Activity {
	Uri.Builder url_news;
	WebService.JSONWebService ws_news;
	ListView ListView_news_giocatore;
	news_giocatore_adapter adapter;
	/**
	 * The adapter and the click handler both read this same list, and the success callback clears
	 * and refills it in place, so the reference must stay the same once the adapter holds it.
	 */
	ArrayList<new_giocatore> NEWS_GIOCATORE;
	/**
	 * Created in onRequest and dismissed in both onSuccess and onError.
	 */
	ProgressDialog progressDialog;
	private FrameLayout close_area;
	private boolean isTablet=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
	
			// Any nonzero value of the is_tablet resource selects the tablet layout.
			isTablet=getResources().getInteger(R.integer.is_tablet)!=0;
			
			if(isTablet){
				setContentView(R.layout.news_giocatore_activity_tablet);
				close_area=(FrameLayout)findViewById(R.id.close_area);
				// On tablets, tapping the close area closes the screen just like the back
				// container does.
				close_area.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}else{
				// Phones are locked to portrait, while tablets keep rotating.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				setContentView(R.layout.news_giocatore_activity);
			
			}

		// Both extras are read from the launching intent.
		int id_giocatore= getIntent().getExtras().getInt("id_giocatore");
		String nome_giocatore= getIntent().getExtras().getString("nome_giocatore");
		TextView TextView_nome_giocatore= (TextView)findViewById(R.id.textView_nome_giocatore);
		TextView_nome_giocatore.setText(nome_giocatore);

		LinearLayout back = (LinearLayout) findViewById(R.id.container_back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		
		ListView_news_giocatore= (ListView)findViewById(R.id.listView_news);
		
		// The list starts empty, so the ListView shows no rows until the response arrives.
		NEWS_GIOCATORE= new ArrayList<new_giocatore>();
		adapter=new news_giocatore_adapter(NEWS_GIOCATORE, getApplicationContext());
		ListView_news_giocatore.setAdapter(adapter);
		ListView_news_giocatore.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				String link=NEWS_GIOCATORE.get(position).getLink();
				JSONObject linkRivista=NEWS_GIOCATORE.get(position).getLinkRivista();
				
				// A usable link wins, and the literal text "null" counts as no link. For example,
				// link "null" with link_rivista {"page": …} opens MainActivity with that page as
				// goto_page_guid.
				if(link!=null && !link.equals("null")){
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
					startActivity(browserIntent);
				}else if(linkRivista!=null){
					Intent pnIntent = new Intent(NewsGiocatoreActivity.this, it.weltalor.app.MainActivity.class);
					try {
						// If link_rivista has no "page" key, the exception is swallowed and the
						// tap does nothing.
						pnIntent.putExtra("goto_page_guid", linkRivista.getString("page"));
						startActivity(pnIntent);
					} catch (JSONException e) {}
				}
				
			}
		});
		
		
		// The URL is the dominio_web base plus the news action tag and g set to the player id, so
		// id 42 adds g=42.
		url_news = Uri.parse(this.getString(R.string.dominio_web)).buildUpon();
		url_news.appendQueryParameter(getString(R.string.tag_action), getString(R.string.news));
		url_news.appendQueryParameter("g", ""+id_giocatore);

		ws_news = new WebService.JSONWebService();
		ws_news.addEventListener(new WebService.SimpleEventListener<JSONObject>() {
			public void onRequest(String url) {
			progressDialog= ProgressOverlay.show(NewsGiocatoreActivity.this);
			}

			public void onComplete(String url) {
				
			}

			public void onSuccess(String url, JSONObject response) {
				try {
					// Clearing first makes each response replace the list instead of appending to
					// it.
					NEWS_GIOCATORE.clear();

					JSONArray array_news= response.getJSONArray("news");
					
					for(int i=0; i<array_news.length(); i++){
						JSONObject new_tmp= array_news.getJSONObject(i);
						JSONObject linkRivista=null;
						// link_rivista is optional; when it is absent the item keeps null and
						// tapping it depends only on link.
						try{
							linkRivista=new_tmp.getJSONObject("link_rivista");
						}catch (JSONException e) {
						}
						
						// A missing id, titolo, link or created field stops parsing at that item.
						new_giocatore ng= new new_giocatore(new_tmp.getInt("id"), new_tmp.getString("titolo"), new_tmp.getString("link"), linkRivista, new_tmp.getLong("created"));
						NEWS_GIOCATORE.add(ng);	
					}
					adapter.notifyDataSetChanged();

				} catch (JSONException e) {
					e.printStackTrace();
					// Items parsed before the failing one stay in the list and are still shown
					// before the toast.
					adapter.notifyDataSetChanged();
					Toast.makeText(getApplicationContext(), "ERRORE", Toast.LENGTH_SHORT).show();
				}
				// This runs after both the parse path and the catch path, so the overlay closes
				// either way.
				progressDialog.dismiss();
			}

			public void onError(String url, String code, String message) {
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), "ERRORE", Toast.LENGTH_SHORT).show();
			}
		});
		// The request is sent only after the listener is registered, so onRequest can open the
		// overlay.
		ws_news.request(url_news.build().toString());

	}
	
}
