/*
 * Keeps user pairs as one comma-joined string, read from the app's private preferences (or the
 * default resource string when the stored value is empty) and written back through setUsers on
 * each change. Pairs are parsed on demand by splitting on commas.
 */
package info.done.origami.sdk.managers;

import android.content.Context;
import android.content.SharedPreferences;

import it.weltalor.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe per la gestione degli utenti
 */
public class UserManager
{

	public static final String USER_SETTINGS_KEY = "user";

	// stringa di coppie separate da virgola: "a,b,a,b,a,b"
	private String users;
	private Context context;

	public UserManager(Context context)
	{
		this.context = context;
		users = context.getSharedPreferences(context.getString(R.string.bundle_origami), Context.MODE_PRIVATE).getString(USER_SETTINGS_KEY, "");
		if (users.equals(""))
			users = context.getString(R.string.user_default);
	}

	public String getUsersAsString()
	{
		// A lone comma counts as empty, so addUser then writes the new pair without a leading
		// separator.
		if (users == null || users.length() == 0 || users.trim().equals(","))
			return "";
		return users;
	}

	public List<String[]> getUsers()
	{
		List<String[]> ret = new ArrayList<String[]>();
		String[] parts = users.split(",");
		// Stopping before the last index drops an unpaired trailing part: "a,b,c" yields only [a,
		// b].
		for (int i = 0; i < parts.length-1; i += 2)
			ret.add(new String[]{ parts[i], parts[i+1] });
		return ret;
	}

	public void setUsers(String users)
	{
		this.users = users;
		SharedPreferences settaggi = context.getSharedPreferences(context.getString(R.string.bundle_origami), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settaggi.edit();
		editor.putString(USER_SETTINGS_KEY, users);
		editor.commit();
	}

	public boolean addUser(String[] user)
	{
		if (user.length != 2)
			return false;
		// Commas are stripped because they would split the pair across entries.
		String[] sanitizedUser = new String[] {
			user[0].replace(",", ""),
			user[1].replace(",", "") };
		if (sanitizedUser[0].length() == 0 || sanitizedUser[1].length() == 0)
			return false;
		String oldString = getUsersAsString();
		String newString =
			oldString + (oldString.length() > 0 ? "," : "") +
			sanitizedUser[0] + "," + sanitizedUser[1];
		setUsers(newString);
		return true;
	}

	public void removeUser(String[] user)
	{
		String newUserString = "";
		// Every matching pair is dropped, duplicates included; substring(1) removes the leading
		// comma.
		for (String[] u: getUsers())
			if (u[0].equals(user[0]) && u[1].equals(user[1])) { }
			else
				newUserString += "," + u[0] + "," + u[1];
		setUsers(newUserString.length() == 0 ? "" : newUserString.substring(1));
	}
}
