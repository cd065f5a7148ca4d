/*
 * Lists the cart items kept by CartManager and lets the user change a quantity, remove one item or
 * empty the cart, each through a picker or confirmation dialog. The cartItems list is the
 * adapter's backing store, and every change ends in refreshCart, which reloads that list from
 * CartManager and toggles the empty-state views. Items linked to a catalog page open that page in
 * PDFActivity, and the next button moves on to CartFormActivity.
 */
package info.done.origami;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import info.done.origami.pdf.PDFActivity;
import info.done.origami.sdk.OrigamiDatabaseUtils;
import info.done.origami.sdk.managers.CartManager;
import info.done.origami.sdk.model.Cart;
import info.done.origami.sdk.model.Catalog;
import info.done.origami.sdk.model.CatalogPage;

import it.weltalor.app.R;

import java.util.ArrayList;
import java.util.List;

public class CartActivity extends PopupActivity {

	private ListView list;
	/**
	 * Backing list of the adapter; only refreshCart refills it, so it holds whatever CartManager
	 * returned at the last refresh.
	 */
	private List<Cart> cartItems;
	private CartManager cart;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart);
		
		setAnalyticsScreenName("Carrello");
		setTitle(String.format(getString(R.string.title_activity_cart), getString(R.string.app_name)));
		
		// Toolbar "buttons"
		makeToolbarButton(findViewById(R.id.next), new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				next();
			}

		});
		
		makeToolbarButton(findViewById(R.id.remove_all), new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				removeAll();
			}

		});
		
		cart = new CartManager(this);
		
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		cartItems = new ArrayList<Cart>();
		
		list = (ListView) findViewById(R.id.cart_list);
		
		// The anonymous adapter wires per-row listeners that capture that row's Cart, so each tap
		// acts on the item that was shown when the row was last bound.
		list.setAdapter(new ArrayAdapter<Cart>(this, R.layout.item_cart, R.id.cart_code, cartItems) {
			
			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				
				final Cart cart = getItem(position);
				
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.item_cart, null);
				}
				
				((TextView)convertView.findViewById(R.id.cart_description)).setText(cart.getDescription());
				((TextView)convertView.findViewById(R.id.cart_quantity)).setText(""+cart.getQuantity());
				
				TextView cartCode = (TextView)convertView.findViewById(R.id.cart_code); 
				
				// Codes with a linked page are drawn underlined in the highlight colour and act as
				// a link: a tap looks up the page, then its catalog, and opens PDFActivity only
				// when both exist, otherwise the tap does nothing.
				if(cart.hasLinkedPage()) {
					cartCode.setTextColor(getResources().getColor(R.color.rosso_frama));
					
					cartCode.setText(Html.fromHtml("<u>" + cart.getCode() + "</u>")); 
					cartCode.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
					    	OrigamiDatabaseUtils db = new OrigamiDatabaseUtils(CartActivity.this);
					    	
					    	CatalogPage p = db.getPage(cart.getIdpagina()); 
					    	
					    	Catalog c = null;
					    	
					    	if(p != null)
					    		c = db.getCatalog(p.getID_catalogo());
					    	
					        if(p != null && c != null) {
					        	// PDF Reader
					    		Intent pdfIntent = new Intent(CartActivity.this, PDFActivity.class);
					    		// PDFActivity receives the catalog id as "cguid" and the page id
					    		// as "pguid".
					    		pdfIntent.putExtra("cguid", c.getIdCat());
					    		pdfIntent.putExtra("pguid", p.getID());
					    		
					    		CartActivity.this.startActivity(pdfIntent);
					        }
						}
					});
				}
				else {
					cartCode.setTextColor(getResources().getColor(android.R.color.secondary_text_light));
					cartCode.setText(cart.getCode()); 
					// a recycled row may still carry the link of another item
					cartCode.setOnClickListener(null);
				}
				
				((ImageView)convertView.findViewById(R.id.cart_action_qta)).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						doEditQuantity(cart.getCode(), cart.getQuantity());
					}
				});
				
				
				((ImageView)convertView.findViewById(R.id.cart_action_rem)).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						doRemove(cart.getCode());
					}
				});
				
				return convertView;
			}

	
		});
		
		refreshCart();
	}

	public void next() {
		
		Intent form = new Intent(this, CartFormActivity.class);
		
		startActivity(form);
		
	}
	
	@SuppressLint("NewApi")
	public void doEditQuantity(final String code, int quantity) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(R.string.cart_select_quantity);
		builder.setNegativeButton(android.R.string.cancel, null);
		
		final NumberPicker picker;
		
		// Before Honeycomb there is no NumberPicker, so the dialog shows a list of labels "1" to
		// "1024"; the tapped index maps to quantity index+1, e.g. tapping the fifth row (index 4)
		// sets quantity 5.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB) {
			
			String[] qtaLabels = new String[1024];

			for(int i=0;i<qtaLabels.length;i++)
				qtaLabels[i] = String.valueOf(i+1);
		
			builder.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1, qtaLabels), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					cart.setQuantity(code, which+1);
					
					refreshCart();
				}
			});
		}
		else {
			
			picker = new NumberPicker(this);
			
			picker.setMinValue(1);
			// Any quantity from 1 upward can be picked; wrapping is off, so scrolling stops at 1
			// instead of jumping to the top value.
			picker.setMaxValue(Integer.MAX_VALUE);
			picker.setValue(quantity);
			picker.setWrapSelectorWheel(false);
			
			builder.setView(picker);
			builder.setNegativeButton(android.R.string.cancel, null);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					cart.setQuantity(code, picker.getValue());
					
					refreshCart();
				}
			});
		}
		
		AlertDialog dialog = builder.create();
		
		dialog.show();
		
		// The dialog's list exists only after show(); this scrolls it so the current quantity's
		// row (quantity 3 is index 2) sits 100 pixels below the top.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB)
			dialog.getListView().setSelectionFromTop(quantity-1, 100);

	}
	

	public void doRemove(final String code) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		// The message shows the trimmed code, while the removal below uses the code exactly as
		// stored in the item.
		builder.setMessage(String.format(getString(R.string.cart_remove_question), code.trim()));
		builder.setNegativeButton(R.string.no, null);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cart.remove(code);
				
				refreshCart();
			}
		});
		
		builder.create().show();
	}
	

	public void removeAll() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setMessage(R.string.cart_remove_all_question);
		builder.setNegativeButton(R.string.no, null);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cart.removeAll();
				
				refreshCart();
			}
		});
		
		builder.create().show();
	}
	
	
	/**
	 * Copies CartManager's current contents into the backing list in place, so the adapter keeps
	 * pointing at the same list, then notifies the adapter before checking whether it is empty.
	 */
	public void refreshCart() {
		
		cartItems.clear();
		cartItems.addAll(cart.get());
		
		((BaseAdapter)list.getAdapter()).notifyDataSetChanged();
	
		// hide list and footer buttons if cart is empty
		boolean empty = list.getAdapter().isEmpty();
		
		// An empty cart hides the list, the header and both toolbar buttons and shows the
		// empty-cart message; a non-empty cart does the reverse.
		list.setVisibility(empty ? View.GONE : View.VISIBLE );
		findViewById(R.id.table_header).setVisibility(empty ? View.GONE : View.VISIBLE );
		findViewById(R.id.cart_empty).setVisibility(empty ? View.VISIBLE : View.GONE );
		findViewById(R.id.next).setVisibility(empty ? View.GONE : View.VISIBLE );
		
		findViewById(R.id.remove_all).setVisibility(!empty ? View.VISIBLE : View.GONE );

	}
	
	/**
	 * Reloads on every return to the foreground, so changes made while another screen was on top
	 * appear when the user comes back.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		refreshCart();
	}
	
	
	/**
	 * Makes any view act as a toolbar button with touch feedback; CartFormActivity uses it as
	 * well.
	 */
	public static void makeToolbarButton(View v, OnClickListener l)	{
				
		v.setClickable(true);
		v.setOnClickListener(l);
		
		v.setOnTouchListener(new View.OnTouchListener() {
        
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Paints the highlight on every touch event except ACTION_UP, which clears it;
				// returning false leaves the event unconsumed, so the view's own click handling
				// still runs and fires the listener.
				v.setBackgroundColor(event.getAction() == MotionEvent.ACTION_UP ? android.graphics.Color.TRANSPARENT : v.getContext().getResources().getColor(R.color.toolbar_highlight));
				return false;
			}
		});
		
	}

}
