/*
 * Keeps the ActionShape views for the actions of displayed pages and finds which actions lie under
 * a touched point. addActions builds shapes for one page, and redrawOverlay positions those of the
 * current and next page in their page rectangles. resumeOverlay and suspendOverlay show or hide
 * them, and clearActions removes them all. Each view-changing method posts its loop to the
 * container, so it runs on the UI thread.
 */
package info.done.origami.pdf.actions;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.view.ViewGroup;

import info.done.origami.pdf.PDFActivity;
import info.done.origami.sdk.model.Action;

import it.weltalor.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActionsOverlay {
	public static final String TAG = "ACTIONS";
	public static final boolean LOG = false;
	private PDFActivity activity;
	private List<ActionShape> actions;

	private ViewGroup container;
	/**
	 * Origami preferences. The cart_enabled flag decides whether CR actions get shapes and search
	 * hits.
	 */
	private SharedPreferences SPOrigami;

	public ActionsOverlay(PDFActivity activity, ViewGroup container){
		this.activity = activity;
		this.container = container;
		this.actions = new ArrayList<ActionShape>();

        SPOrigami = activity.getSharedPreferences(activity.getApplicationContext().getString(R.string.bundle_origami), Context.MODE_PRIVATE);
	}
	
	public void addActions(List<Action> actions, int page){
		ActionShape a;
		for(Action action : actions){
			// NN actions never get a shape. CR actions get one only when cart_enabled is true, and
			// it defaults to false.
			if (!action.getCommand().equals("NN") && (SPOrigami.getBoolean("cart_enabled", false) || !action.getCommand().equals("CR"))) {
				a = new ActionShape(action, page, activity, container);
				this.actions.add(a);
			}
		}
	}
	
	public void clearActions(){
		// Detaches each shape's views from the container before forgetting the shapes.
		for(ActionShape a : actions) a.remove();
		actions.clear();
	}
	
	public void resumeOverlay(final int currentPage, final int nextPage){
		container.post(new Runnable() {
			public void run() {
				for(ActionShape a : actions){
					// Only shapes of the two pages passed are shown, and a page of -1 matches
					// none.
					if(a.isPage(currentPage) || a.isPage(nextPage))
						a.show();
				}
			}
		});;
	}
	
	public void suspendOverlay(){
		container.post(new Runnable() {
			public void run() {
				for(ActionShape a : actions){
					a.hide();
				}
			}
		});
	}
	
	public void redrawOverlay(final int currentPage, final int nextPage, final RectF currentPageRect, final RectF nextPageRect){
		container.post(new Runnable() {
			public void run() {
				for(ActionShape a : actions){
					if(a.isPage(currentPage))
						a.positionate(currentPageRect);
					// Each shape is placed in the rectangle of its own page.
					if(a.isPage(nextPage))
						a.positionate(nextPageRect);
				}
			}
		});;
	}
	
	public int getActionsCount(){
		return actions.size();
	}
	
	public void highlight(){
		container.post(new Runnable() {
			public void run() {
				for(ActionShape a : actions){
					a.highlight();
				}
			}
		});
	}
	
	/**
	 * The point arrives as fractions of the page and is scaled by 100 to match the actions'
	 * percentage coordinates, so 0.25,0.5 tests the point 25,50. The same cart rule as addActions
	 * applies, and hits are sorted by Action's own ordering.
	 */
	public List<Action> search(int page, float pagePercentX, float pagePercentY){
		List<Action> ret = new ArrayList<Action>();
		for (ActionShape av : actions) {
			if (av.isPage(page)){
				Action a = av.getAction();
				if (a.containsPoint(pagePercentX * 100, pagePercentY * 100) && (SPOrigami.getBoolean("cart_enabled", false) || !a.getCommand().equals("CR"))) {
					ret.add(a);
				}
			}
		}
		Collections.sort(ret);
		return ret;
	}
	
	public ViewGroup getContainer(){
		return this.container;
	}
}
