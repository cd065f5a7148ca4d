/*
 * Shows the index of the catalog named by the "cguid" extra as pairs of rows: an image row for
 * each Index entry followed by a text row with its getTesto value. Images sit in a map keyed by
 * page ID that two sources fill: an AsyncTask decoding cached files from the storage "indici"
 * folder, and an IndexDownloader. Both hand bitmaps over in onProgressUpdate, recycle any bitmap
 * they replace and notify the adapter. Either row of an entry opens PDFActivity at its page and
 * closes this screen, the toolbar button opens the whole catalog, and onDestroy cancels the
 * downloader.
 */
package info.done.origami;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import info.done.origami.pdf.PDFActivity;
import info.done.origami.sdk.IndexDownloader;
import info.done.origami.sdk.OrigamiDatabaseUtils;
import info.done.origami.sdk.model.Index;

import it.weltalor.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class IndexActivity extends PopupActivity {

	private ArrayList<Index> index;
	/**
	 * Written only in onProgressUpdate callbacks and read in getView, so it is used on the UI
	 * thread; a missing or null entry shows the placeholder.
	 */
	private Map<String, Bitmap> images;
	private ListView list;
	private IndexDownloader downloader;

	/**
	 * Image height is the list width divided by this value, so a list 1000 px wide gives images
	 * about 580 px tall.
	 */
	private static final float INDEX_IMAGE_RATIO = 1.7241379F;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_index);

		final String cguid = getIntent().getStringExtra("cguid");
		index = new OrigamiDatabaseUtils(this).getIndex(cguid);
		setTitle(new OrigamiDatabaseUtils(IndexActivity.this).getCatalog(cguid).getName());
		images = new HashMap<String, Bitmap>();

		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		list = (ListView) findViewById(R.id.index_list);
		list.setAdapter(new BaseAdapter() {

			@SuppressLint("NewApi")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = convertView;
				boolean separator = (getItemViewType(position) == 1);

				if (row == null)
					row = inflater.inflate(separator ? R.layout.item_separator : R.layout.item_index_list, null);

				if (separator) {
					// setAllCaps exists only from API 14, so older devices keep the caps setting
					// of the layout.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
						((TextView) row.findViewById(R.id.title)).setAllCaps(false);

					((TextView) row.findViewById(R.id.title)).setText(getItem(position).toString());
				} else {
					Index i = (Index) getItem(position);
					final Bitmap b = images.get(i.getPageID());

					// Until the bitmap is loaded or downloaded, the row shows the placeholder.
					if (b != null) {
						((ImageView) row.findViewById(R.id.index_image)).setImageBitmap(b);
					} else {
						((ImageView) row.findViewById(R.id.index_image)).setImageResource(R.drawable.hbplaceholder);
					}
				}

				return row;
			}

			@Override
			public int getViewTypeCount() {
				return 2;
			}

			@Override
			public int getItemViewType(int position) {
				// Even positions are image rows and odd positions text rows, which getItem and
				// getCount rely on.
				return position % 2;
			}

			@Override
			public Object getItem(int position) {
				// Position 5 maps to entry 2 and, being odd, returns that entry's text; position 4
				// returns the Index object itself.
				Index i = index.get(position / 2);
				return (getItemViewType(position) == 0 ? i : i.getTesto());
			}

			@Override
			public int getCount() {
				return index.size() * 2;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Both rows of an entry give the same position / 2, so tapping either opens the
				// same page.
				Index o = index.get(position / 2);

				Intent i = new Intent(IndexActivity.this, PDFActivity.class);
				i.putExtra("cguid", o.getHandbook());
				i.putExtra("pguid", o.getPageID());
				startActivity(i);
				// The viewer replaces this screen rather than stacking on top of it.
				finish();
			}
		});
		list.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {

			@Override
			public void onChildViewRemoved(View parent, View child) {
			}

			// Runs as ListView attaches each row; before the first layout the list width is 0, so
			// rows keep their layout-file size, and rows with no index_image view are left alone.
			@Override
			public void onChildViewAdded(View parent, View child) {
				// Se la changeview avviene con listview gia` mostrata imposto
				// le dimensioni delle immagini
				if (parent.getWidth() > 0) {
					View imageView = child.findViewById(R.id.index_image);
					if (imageView != null) {
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
						layoutParams.width = parent.getWidth();
						layoutParams.height = (int) (parent.getWidth() / INDEX_IMAGE_RATIO);
						imageView.setLayoutParams(layoutParams);
					}
				}
			}
		});

		// Sends each decoded bitmap to the UI thread through publishProgress as a (page ID,
		// bitmap) pair.
		final AsyncTask<Void, Object, Void> thumbsCacheAsyncTask = new AsyncTask<Void, Object, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				for (Index i : index) {
					File f = new File(OrigamiInitializer.getStoragePath(IndexActivity.this) + "/indici/" + i.getPageID() + ".jpg");

					if (f.exists()) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						// Turns off density scaling so the file decodes at its own pixel size.
						options.inScaled = false;

						// Handed to the UI thread, the only one that touches images.
						publishProgress(i.getPageID(), BitmapFactory.decodeFile(f.getAbsolutePath(), options));
					}
				}

				return null;
			}

			@Override
			protected void onProgressUpdate(Object... values) {
				// A bitmap already stored for this page, for example by the downloader, is
				// recycled before it is replaced so its memory is freed.
				if (images.get(values[0].toString()) != null) {
					images.get(values[0].toString()).recycle();
				}

				images.put(values[0].toString(), (Bitmap) values[1]);
				((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
			}

			@Override
			protected void onPostExecute(Void result) {
				((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
			}
		};

		// From Honeycomb on, plain execute runs tasks one at a time, so the thread pool lets this
		// cache read run alongside other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			thumbsCacheAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			thumbsCacheAsyncTask.execute();

		downloader = new IndexDownloader(index, this) {

			@Override
			protected void onProgressUpdate(Object... values) {
				// Only (page ID, bitmap) updates with a non-null bitmap change the map; progress
				// values of any other shape are ignored.
				if (values.length == 2 && values[1] != null) {
					if (images.get(values[0].toString()) != null) {
						images.get(values[0].toString()).recycle();
					}

					images.put(values[0].toString(), (Bitmap) values[1]);
					((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
				}
			}
		};

		downloader.execute();
		makeToolbarButton(findViewById(R.id.open_catalog), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(IndexActivity.this, PDFActivity.class);
				i.putExtra("cguid", cguid);
				startActivity(i);
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// cancel(false) asks the downloader to stop without interrupting a step already running.
		if (downloader != null)
			downloader.cancel(false);
	}

	private void makeToolbarButton(View v, View.OnClickListener listener) {
		v.setClickable(true);
		v.setOnClickListener(listener);
		v.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every action except ACTION_UP and ACTION_CANCEL sets the highlight colour.
				v.setBackgroundColor(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL ? Color.TRANSPARENT : v.getContext().getResources().getColor(R.color.toolbar_highlight));
				// Returning false leaves the event unconsumed, so the click listener still fires.
				return false;
			}
		});
	}
}
