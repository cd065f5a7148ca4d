/*
 * Shows the stored push notifications in a list and acts on taps. refreshPNs reloads the
 * non-deleted notifications from PushNotificationsManager into the same list object the adapter
 * wraps, then switches between the list and the empty view. Tapping an item marks it read and then
 * either opens a URL in the browser or opens a catalog page in PDFActivity. When that page is
 * missing or older than the version the notification asks for, a catalog download starts first,
 * and onUpdateDataCompleted opens the page saved in updateOpenPguid once it ends. Read items get a
 * delete button that soft-deletes after a confirmation.
 */
package info.done.origami.pn;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import info.done.origami.OrigamiDataUpdater;
import info.done.origami.OrigamiInitializer;
import info.done.origami.OrigamiMainActivity;
import info.done.origami.PopupActivity;
import info.done.origami.pdf.PDFActivity;
import info.done.origami.sdk.CatalogAsyncTask;
import info.done.origami.sdk.OrigamiDatabaseUtils;
import info.done.origami.sdk.model.CatalogPage;

import it.weltalor.app.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class PushNotificationsActivity extends PopupActivity implements OrigamiDataUpdater {

    public static final boolean LOG = true;
    public static final String TAG = "PN-ACTIVITY";
    
    private ListView list;
    /**
     * Filled in place by refreshPNs and never reassigned, because the ArrayAdapter built in
     * onCreate keeps this exact list; replacing it would leave the adapter showing stale rows.
     */
    private List<PushNotification> pns;
    private PushNotificationsManager pnManager;
    
    /**
     * Non-null only while a data refresh started from a tap is running; onUpdateDataCompleted
     * dismisses and clears it.
     */
    private ProgressDialog updateProgressDialog = null;
    /**
     * Page id to open once the refresh ends; onUpdateDataCompleted clears it so a later refresh
     * does not open it again.
     */
    private String updateOpenPguid = null;
    
    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_push_notifications);
        setAnalyticsScreenName("Notifiche");
        
        this.pnManager = new PushNotificationsManager(this);
        
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        this.pns = new ArrayList<PushNotification>();
        
        this.list = (ListView) findViewById(R.id.pns_list);
        this.list.setAdapter(new ArrayAdapter<PushNotification>(this, R.layout.item_pn, R.id.pn_text, this.pns) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // Reuses the recycled row when the ListView passes one, and inflates only new
                // rows.
                if(convertView == null)
                    convertView = inflater.inflate(R.layout.item_pn, null);
                
                final PushNotification pn = this.getItem(position);
                
                ((TextView) convertView.findViewById(R.id.pn_text)).setText(pn.getText());
                ((TextView) convertView.findViewById(R.id.pn_date)).setText(pn.getDateAsString());
                
                ((TextView) convertView.findViewById(R.id.pn_text)).setTypeface(null, (pn.isRead() ? Typeface.NORMAL : Typeface.BOLD));
                
                // Only read notifications can be deleted; unread ones hide the button, so an item
                // must be opened before it can be removed.
                convertView.findViewById(R.id.pn_delete).setVisibility((!pn.isRead() ? View.GONE : View.VISIBLE));
                convertView.findViewById(R.id.pn_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PushNotificationsActivity.this.removePN(pn);
                    }
                });

                return convertView;
                
            }
        });

        this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("InlinedApi")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
                PushNotification pn = PushNotificationsActivity.this.pns.get(position);
                
                // Marking read also refills pns, but pn was taken beforehand, so the code below
                // still works on the tapped notification.
                PushNotificationsActivity.this.markAsReadPN(pn);
                
                if (pn.getParamType().equals("page")) {

                    // For "page" notifications, element 2 is the page id and element 3 the wanted
                    // version.
                    String pguid = pn.getParam(2);

                    CatalogPage page = new OrigamiDatabaseUtils(PushNotificationsActivity.this).getPage(pguid);

                    if (page != null) {

                        // Requested version is stored as "data|page"
                        String[] pnVersion = pn.getParam(3).split("\\|");

                        int pnVersionData = Integer.parseInt(pnVersion[0]);
                        int pnVersionPage = Integer.parseInt(pnVersion[1]);

                        if (LOG)
                            Log.d(TAG, String.format("PN wants version of page %d-%d, we have %d-%d", pnVersionData, pnVersionPage, page.getVerD(), page.getVerP()));

                        // The local page counts as current only when both parts are at least the
                        // requested ones. For example, a request of "3|7" against local 3-5 fails
                        // on the page part, so page becomes null and a refresh follows.
                        if (pnVersionData > page.getVerD() || pnVersionPage > page.getVerP())
                            page = null;

                    }
                    else {
                        if (LOG)
                            Log.d(TAG, "PN wants a page we don't have");
                    }

                    if (page == null) {

                        if (LOG)
                            Log.w(TAG, "PN will refresh data...");

                        try {

                            // Saved before the download starts so onUpdateDataCompleted knows
                            // which page to open.
                            PushNotificationsActivity.this.updateOpenPguid = pguid;

                            PushNotificationsActivity context = PushNotificationsActivity.this;

                            URL catalogsURL = OrigamiInitializer.getURLCatalogs(context);
                            URL pagesURL = OrigamiInitializer.getURLPages(context);

                            // A second tap during a running refresh keeps the existing dialog
                            // instead of stacking another. The dialog cannot be cancelled, so the
                            // user waits for the task to finish.
                            if (PushNotificationsActivity.this.updateProgressDialog == null) {
                                PushNotificationsActivity.this.updateProgressDialog = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                                        ? new ProgressDialog(context, ProgressDialog.THEME_HOLO_DARK)
                                        : new ProgressDialog(context));
                                PushNotificationsActivity.this.updateProgressDialog.setMessage(getString(R.string.updating_data));
                                PushNotificationsActivity.this.updateProgressDialog.setIndeterminate(true);
                                PushNotificationsActivity.this.updateProgressDialog.setCancelable(false);
                                PushNotificationsActivity.this.updateProgressDialog.show();
                            }

                            // The activity goes in both as context and in the second slot; this
                            // class implements OrigamiDataUpdater, whose onUpdateDataCompleted
                            // continues this flow.
                            CatalogAsyncTask catalogAsyncTask = new CatalogAsyncTask(context, context, OrigamiInitializer.getStoragePath(context), pagesURL);
                            catalogAsyncTask.execute(catalogsURL);

                        } catch (MalformedURLException e1) { }

                    }
                    else {

                        Intent i = new Intent(PushNotificationsActivity.this, PDFActivity.class);
                        i.putExtra("cguid", page.getID_catalogo());
                        i.putExtra("pguid", page.getID());
                        PushNotificationsActivity.this.startActivity(i);

                    }
                    
                }
                
                if (pn.getParamType().equals("url")) {

                    String url = pn.getParam(1);

                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                        url = "http://" + url;

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    
                    PushNotificationsActivity.this.startActivity(browserIntent);
                    
                }
                
            }
        });
        
        this.refreshPNs();
        
    }

    @Override
    public void updateData() { }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads without logging, since onCreate already logged the full list; this makes the
        // rows reflect database changes made while the activity was hidden.
        this.refreshPNs(false);
    }
    
    public void markAsReadPN(PushNotification pn) {
        
        // Already-read items skip the database write, the toast and the server sync.
        if (!pn.isRead()) {
            
            this.pnManager.markAsRead(pn, true);
            
            this.refreshPNs(false);
            
        }
        
    }
    
    public void removePN(final PushNotification pn) {
        
        // Deletion runs only on the positive button; the negative one just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(PushNotificationsActivity.this);
        
        builder.setMessage(R.string.pns_remove_question);
        
        builder.setNegativeButton(R.string.no, null);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                
                PushNotificationsActivity.this.pnManager.remove(pn);
                
                PushNotificationsActivity.this.refreshPNs(false);

            }
        }).create().show();
        
    }
    
    public void refreshPNs() {
        this.refreshPNs(true);
    }
    
    /**
     * log is passed on to the manager, which then writes the count and each notification to
     * logcat.
     */
    public void refreshPNs(boolean log) {
        
        this.pns.clear();
        this.pns.addAll(this.pnManager.get(log));
        
        ((BaseAdapter) this.list.getAdapter()).notifyDataSetChanged();
        
        // Checked after notifyDataSetChanged so it reflects the new contents.
        boolean empty = this.list.getAdapter().isEmpty();
        
        this.list.setVisibility((empty ? View.GONE : View.VISIBLE));
        this.findViewById(R.id.pns_empty).setVisibility((empty ? View.VISIBLE : View.GONE));
        
    }
    
    @Override
    public void onUpdateDataCompleted() {
        
        // Stores refresh_catalogs as true, written synchronously through commit, before any page
        // is opened.
        OrigamiMainActivity.getOrigamiSharedPreferences(this).edit().putBoolean("refresh_catalogs", true).commit();
        
        if (this.updateProgressDialog != null) {
            this.updateProgressDialog.dismiss();
            this.updateProgressDialog = null;
        }
        
        if (this.updateOpenPguid != null) {

            // Looks the page up again in the refreshed database. This time it is opened without a
            // version check, and a page that is still missing ends in a toast.
            CatalogPage page = new OrigamiDatabaseUtils(this).getPage(this.updateOpenPguid);

            if (page != null) {
                
                Intent i = new Intent(PushNotificationsActivity.this, PDFActivity.class);
                i.putExtra("cguid", page.getID_catalogo());
                i.putExtra("pguid", page.getID());
                startActivity(i);
                
            } else {
                
                if (LOG)
                    Log.w(TAG, "PN refreshed data, but target page is not available");
                
                Toast.makeText(this, R.string.pns_page_not_exists, Toast.LENGTH_LONG).show();
                
            }
            
            // Cleared in both branches, so each tap opens at most one page.
            this.updateOpenPguid = null;
            
        }
        
    }
    
}
