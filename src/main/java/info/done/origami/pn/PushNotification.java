/*
 * Holds one push notification as shown in the list: its server id, date, text, read and read-sent
 * flags, a deleted flag, and a list of string parameters whose first element names the kind of
 * action. The parameters arrive as a list, a JSONArray or a JSON array string. The string form
 * chains through the JSONArray constructor, which copies each element into a new ArrayList.
 * getParamsJSON turns them back into a JSONArray for storage, and toString and getDateAsString
 * format the notification for logs and the list row.
 */
package info.done.origami.pn;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PushNotification {

    private int id;
    private Date date;
    private String text;
    private boolean read;
    private boolean read_sent;
    private boolean deleted;
    
    private List<String> params;
    
    /**
     * Leaves params null, so getParam, getParamType, getParamsJSON and toString need a later
     * setParams call or one of the other constructors.
     */
    public PushNotification(int id, Date date, String text, boolean read, boolean read_sent, boolean deleted) {
        
        this.id = id;
        this.date = date;
        this.text = text;
        this.read = read;
        this.read_sent = read_sent;
        this.deleted = deleted;
        
    }
    
    public PushNotification(int id, Date date, String text, boolean read, boolean read_sent, boolean deleted, List<String> params) {
        
        this(id, date, text, read, read_sent, deleted);
        
        this.params = params;
        
    }
    
    @SuppressWarnings("unused")
    public PushNotification(int id, Date date, String text, boolean read, boolean read_sent, boolean deleted, JSONArray params) throws JSONException {
        
        this(id, date, text, read, read_sent, deleted);
                
        this.params = new ArrayList<String>();
        
        for (int i = 0; i < params.length(); i++)
            this.params.add(params.getString(i));
        
    }
    
    /**
     * Throws JSONException when paramsJSON is not a JSON array, for example "{}" or "abc"; the
     * manager's read loop catches it and skips that row.
     */
    public PushNotification(int id, Date date, String text, boolean read, boolean read_sent, boolean deleted, String paramsJSON) throws JSONException {
        
        this(id, date, text, read, read_sent, deleted, new JSONArray(paramsJSON));
         
    }

    public int getId() {
        return id;
    }

    @SuppressWarnings("unused")
    public void setId(int id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    @SuppressWarnings("unused")
    public void setDate(Date date) {
        this.date = date;
    }

    public String getText() {
        return text;
    }

    @SuppressWarnings("unused")
    public void setText(String text) {
        this.text = text;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
    
    public boolean isReadSent() {
        return read_sent;
    }

    public void setReadSent(boolean read_sent) {
        this.read_sent = read_sent;
    }

    @SuppressWarnings("unused")
    public boolean isDeleted() {
        return deleted;
    }

    @SuppressWarnings("unused")
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public List<String> getParams() {
        return params;
    }

    @SuppressWarnings("unused")
    public void setParams(List<String> params) {
        this.params = params;
    }

    /**
     * Positions depend on the type in element 0: the list screen reads indexes 2 and 3 for "page"
     * and index 1 for "url".
     */
    public String getParam(int index) {
        return params.get(index);
    }

    public String getParamType() {
        return params.get(0);
    }
    
    public JSONArray getParamsJSON() {
        
        JSONArray ret = new JSONArray();
        
        for (String p : params)
            ret.put(p);
        
        return ret;
        
    }
    
    @SuppressLint("DefaultLocale")
    @Override
    public String toString() {
        // The marker is "R" when the notification is read and already sent as read, "r" when it is
        // read only, and a blank when it is unread. For example, an unsent read item with id 5
        // logs as "#5 [r] Hello [url, x]".
        return String.format("#%d [%s] %s %s", this.id, (this.read ? (this.read_sent ? "R" : "r") : " "), this.text, Arrays.toString(this.params.toArray()));
    }
    
    public String getDateAsString() {
        
        // Uses the device default locale with short date and time styles, so the text differs
        // between devices.
        DateFormat formatter = SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        return formatter.format(this.date);
        
    }

}
