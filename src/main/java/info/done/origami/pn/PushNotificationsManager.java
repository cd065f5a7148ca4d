/*
 * Reads and writes the Notifiche table through OrigamiDatabaseUtils; each method opens the
 * database, runs its query and closes it again. Rows are never physically deleted: remove sets
 * eliminata and get skips those rows, but exists and getMaxId still see them. Marking a
 * notification read sets letta locally, then markAsReadSend reports every row that is read but not
 * yet sent (inviata = 0) to the server on a background task. It sets inviata only for the ids the
 * server confirms.
 */
package info.done.origami.pn;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import info.done.origami.OrigamiInitializer;
import info.done.origami.sdk.OrigamiDatabaseUtils;

import it.weltalor.app.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.InputSource;

public class PushNotificationsManager {

    public static final boolean LOG = true;
    public static final String TAG = "PN-MANAGER";
    
    /**
     * Shared handle used by every method on the calling thread; the background task in
     * markAsReadSend opens its own.
     */
    private OrigamiDatabaseUtils db;
    private Context context;
    
    public PushNotificationsManager(Context context) {
        
        this.context = context;
        this.db = new OrigamiDatabaseUtils(context);
        
    }
    
    public List<PushNotification> get() {
        return this.get(true);
    }
    
    public List<PushNotification> get(boolean log) {
     
        this.db.openDB();
        
        List<PushNotification> ret = new ArrayList<PushNotification>();

        // Newest ids come first. Columns are read by position below in the order data,
        // descrizione, eliminata, id, inviata, letta, parametri, which is also the column order
        // add writes.
        String query = "SELECT * FROM Notifiche WHERE eliminata = 0 ORDER BY id DESC ";
        
        Cursor cursor = this.db.getDB().rawQuery(query, null);
        
        // Uses the same pattern and US locale as add, so stored dates parse back; the fixed locale
        // keeps the digits ASCII on any device.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.US);
        
        while (cursor.moveToNext()) {
            
            try {
                
                Date date = formatter.parse(cursor.getString(0));
                String text = cursor.getString(1);
                // Any positive integer counts as true; 0 and negative values are false.
                boolean deleted = (cursor.getInt(2) > 0 ? true : false);
                int id = cursor.getInt(3);
                boolean sent = (cursor.getInt(4) > 0 ? true : false);
                boolean read = (cursor.getInt(5) > 0 ? true : false);
                String paramsJSON = cursor.getString(6);
                
                ret.add(new PushNotification(id, date, text, read, sent, deleted, paramsJSON));
                
            }
            catch (JSONException e) {
                
                // A row that fails to parse is left out of the result instead of ending the whole
                // read.
                if (LOG)
                    Log.w(TAG, "Cannot parse PN JSON params: " + cursor.getString(6));
                
            } catch (ParseException e) {
                
                if (LOG)
                    Log.w(TAG, "Cannot parse PN date from string: " + cursor.getString(0));
                
            }
            
        }
        
        cursor.close();
        this.db.closeDB();
        
        if (log) {
            
            Log.i(TAG, "PNs read: " + ret.size() + " push notifications.");
            
            for (PushNotification pn : ret)
                Log.v(TAG, " - " + pn.toString());
            
        }
        
        return ret;
        
    }

    public boolean add(PushNotification pn) {
        
        boolean ret = true;
        
        // exists does not filter on eliminata, so an id that was removed earlier still blocks a
        // new insert and add returns false.
        if (this.exists(pn))
            ret = false;
        
        else {
            
            this.db.openDB();
            
            String query = "INSERT INTO Notifiche (`data`, descrizione, eliminata, id, inviata, letta, parametri) VALUES (%s, %s, %d, %d, %d, %d, %s)";
            
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.US);
            // sqlEscapeString returns each value quoted and escaped, so the %s slots take it
            // without extra quotes; for example, the text O'Neil becomes 'O''Neil'.
            String date = DatabaseUtils.sqlEscapeString(formatter.format(pn.getDate()));
            String text = DatabaseUtils.sqlEscapeString(pn.getText());
            String paramsJSON = DatabaseUtils.sqlEscapeString(pn.getParamsJSON().toString());
            
            this.db.getDB().execSQL(String.format(query, date, text, (pn.isDeleted() ? 1 : 0), pn.getId(), (pn.isReadSent() ? 1 : 0), (pn.isRead() ? 1 : 0), paramsJSON));

            this.db.closeDB();
            
        }
        
        return ret;
        
    }
    
    @SuppressLint("DefaultLocale")
    public boolean exists(PushNotification pn) {
        return this.exists(pn.getId());
    }
    
    public boolean exists(int id) {
        
        this.db.openDB();
        
        boolean ret = false;
        
        Cursor cursor = this.db.getDB().rawQuery(String.format("SELECT * FROM Notifiche WHERE id = %d", id), null);
        
        // Any matching row counts, deleted or not.
        if (cursor.getCount() > 0)
            ret = true;
        
        cursor.close();
        this.db.closeDB();
        
        return ret;
        
    }
    
    public void remove(PushNotification pn) {
        this.remove(pn.getId());
    }
    
    public void remove(int id) {
        
        this.db.openDB();
        
        // Soft delete: the row stays in the table for exists and getMaxId.
        this.db.getDB().execSQL(String.format("UPDATE Notifiche SET eliminata = 1 WHERE id = %d", id));
        
        this.db.closeDB();
        
    }

    public void markAsRead(PushNotification pn, boolean showMessage) {
        this.markAsRead(pn.getId(), showMessage);
    }
    
    public void markAsRead(int id, boolean showMessage) {
        
        this.db.openDB();
        
        this.db.getDB().execSQL(String.format("UPDATE Notifiche SET letta = 1 WHERE id = %d", id));
        
        this.db.closeDB();
        
        if (showMessage) {
            Toast.makeText(this.context, R.string.pns_marked_as_read, Toast.LENGTH_SHORT).show();
        }
        
        // Runs the server sync for all pending read rows, not just this id, so reports that failed
        // earlier are retried here.
        this.markAsReadSend();
        
    }
    
    public void markAsReadSend() {
        
        this.db.openDB();
        
        Cursor cursor = this.db.getDB().rawQuery("SELECT id FROM Notifiche WHERE letta = 1 AND inviata = 0", null);
        
        if (cursor.getCount() > 0) {
        
            // Sized from the count before iterating, so the loop fills exactly the ids returned.
            final int[] idList = new int[cursor.getCount()];

            int i = 0;
            while (cursor.moveToNext()) {
                idList[i] = cursor.getInt(0);
                i++;
            }

            if (LOG)
                Log.d(TAG, idList.length + " notifications to mark as read on the server: " + Arrays.toString(idList));

            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {

                    try {

                        // The server URL is built from all pending ids. Its XML reply is expected
                        // to carry the confirmed ids in the read_list attribute of its first aps
                        // element.
                        InputSource input = new InputSource(OrigamiInitializer.getURLPushNotificationsSetRead(context, idList).openStream());
                        
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        try {
                            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                        } catch (ParserConfigurationException e) {
                            // Feature not supported by this parser, keep the defaults
                        }
                        
                        String responseIdListAttr = factory.newDocumentBuilder()
                                .parse(input).getDocumentElement()
                                .getElementsByTagName("aps").item(0)
                                .getAttributes().getNamedItem("read_list")
                                .getNodeValue();

                        // An empty attribute means no ids were confirmed; those rows keep inviata
                        // = 0 and are sent again on the next markAsReadSend.
                        if (responseIdListAttr.length() > 0) {
                            
                            // For example, "4,7" becomes the ints 4 and 7, and the update below
                            // then reads WHERE id IN (4,7).
                            String[] responseIdList = responseIdListAttr.split(",");
                            int[] markedIdList = new int[responseIdList.length];
                            for (int i = 0; i < responseIdList.length; i++)
                                markedIdList[i] = Integer.parseInt(responseIdList[i]);

                            if (LOG)
                                Log.d(TAG, markedIdList.length + " notifications marked as read on the server: " + Arrays.toString(markedIdList));

                            // Its own handle: the UI thread keeps opening and closing the shared one meanwhile.
                            OrigamiDatabaseUtils taskDb = new OrigamiDatabaseUtils(context);
                            taskDb.openDB();

                            StringBuilder markedIdsSQL = new StringBuilder();
                            for (int markedId : markedIdList) {
                                if (markedIdsSQL.length() > 0)
                                    markedIdsSQL.append(",");
                                markedIdsSQL.append(markedId);
                            }

                            String query = "UPDATE Notifiche SET inviata = 1 WHERE id IN (" + markedIdsSQL + ")";

                            taskDb.getDB().execSQL(query);

                            taskDb.closeDB();

                        }
                        else {
                            
                            if (LOG)
                                Log.w(TAG, "0 notifications marked as read on the server!");
                            
                        }

                    } catch (Exception e) {

                        // Network, XML, missing-element and number errors all land here; nothing
                        // is updated, so the ids stay pending for the next call.
                        if (LOG) {
                            Log.e(TAG, "Cannot mark notifications as read on the server: " + e.getClass().getSimpleName());
                            e.printStackTrace();
                        }

                    }

                    return null;

                }

            }.execute();
            
        }
        
        // The ids were copied into idList before the task started, so closing the cursor and
        // database now does not affect the task.
        cursor.close();
        
        this.db.closeDB();
        
    }
    
    public int getUnreadCount() {
        
        this.db.openDB();
     
        int ret = 0;
        
        Cursor cursor = this.db.getDB().rawQuery("SELECT COUNT(*) FROM Notifiche WHERE letta = 0 AND eliminata = 0", null);
        
        // COUNT(*) always yields exactly one row, so the result is read without checking
        // moveToNext.
        cursor.moveToNext();
        ret = cursor.getInt(0);
        cursor.close();
        
        this.db.closeDB();
        
        return ret;
        
    }
    
    public int getMaxId() {
        
        this.db.openDB();
        
        int ret = 0;
        
        // Includes soft-deleted rows; returns 0 when the table is empty.
        Cursor cursor = this.db.getDB().rawQuery("SELECT id FROM Notifiche ORDER BY id DESC LIMIT 1", null);
        
        if (cursor.moveToNext())
            ret = cursor.getInt(0);
        
        cursor.close();
        
        this.db.closeDB();
        
        return ret;
        
    }
    
}
