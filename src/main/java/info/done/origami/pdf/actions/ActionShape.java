/*
 * Draws one Action as a colored rectangle on a page, with its icon centered on it. Both views are
 * added to the container at construction and stay hidden until show(). positionate places them
 * from the action's percentage coordinates within a page rectangle. highlight flashes the
 * rectangle to the highlight color and back, and remove detaches both views. Each shape remembers
 * its page so callers can filter by it.
 */
package info.done.origami.pdf.actions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import info.done.origami.sdk.model.Action;

import it.weltalor.app.R;

@SuppressLint("ViewConstructor")
public class ActionShape implements View.OnTouchListener{
	
	private Action action;
	private View shape;
	private ImageView icon;
	private int page;
	private ViewGroup container;
	/**
	 * Icon side in pixels, from ICON_SIZE_DIP: at density 2, 42*2+0.5 = 84.5, which truncates to
	 * 84.
	 */
	private int iconSize;
	private static final int ICON_SIZE_DIP = 42;

	public ActionShape(Action action, int page, Context context, ViewGroup container){
		
		this.action = action;
		this.page = page;
		this.container = container;
		
		shape = new View(context);
		
		int highlighColor = context.getResources().getColor(R.color.action_highlight);
		// Layer 0 is the action's own color and layer 1 the highlight color. The
		// TransitionDrawable fades between them in highlight().
		Drawable[] layers = new Drawable[2];
		layers[0] = new ColorDrawable(action.getColorAsInteger());
		layers[1] = new ColorDrawable(highlighColor);
		shape.setBackgroundDrawable(new TransitionDrawable(layers));
		
		// Both views start GONE, so nothing shows before positionate and show are called.
		shape.setVisibility(View.GONE);
		shape.setOnTouchListener(this);
		
		icon = new ImageView(context);
		icon.setImageResource(action.getIconResource());
		icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		icon.setAdjustViewBounds(false);
		icon.setVisibility(View.GONE);
		icon.setOnTouchListener(this);
		
		float scale = context.getResources().getDisplayMetrics().density;
		iconSize = (int) (ICON_SIZE_DIP * scale + 0.5f);
		
		this.container.addView(shape);
		this.container.addView(icon);
	}

	public void show(){
		shape.startAnimation(AnimationUtils.loadAnimation(container.getContext(), R.anim.fade_in));
		shape.setVisibility(View.VISIBLE);
		icon.startAnimation(AnimationUtils.loadAnimation(container.getContext(), R.anim.fade_in));
		icon.setVisibility(View.VISIBLE);
	}
	
	public void hide(){
		shape.clearAnimation();
		shape.setVisibility(View.INVISIBLE);
		icon.clearAnimation();
		icon.setVisibility(View.INVISIBLE);
	}
	
	public void remove(){
		container.removeView(shape);
		container.removeView(icon);
	}
	
	public void highlight(){
		shape.clearAnimation();
		final TransitionDrawable background = (TransitionDrawable) shape.getBackground();
		// Fades to the highlight color in 150 ms. 500 ms after starting, it fades back over 900
		// ms.
		background.startTransition(150);
		shape.postDelayed(new Runnable() {
			@Override
			public void run() {
				background.reverseTransition(900);
			}
		}, 500);
	}
	
	public void positionate(RectF pageRect){
		// layout dell'action (quadrato trasparente)
		int w = Math.round(pageRect.width() * (action.getW() / 100f));
		int h = Math.round(pageRect.height() * (action.getH() / 100f));
		int x = Math.round(pageRect.left + pageRect.width() * (action.getX() / 100f));
		int y = Math.round(pageRect.top + pageRect.height() * (action.getY() / 100f));
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(w, h);
		// Large negative right and bottom margins keep the view at its full w by h size even where
		// it would run past the container's edge.
		p.setMargins(x, y, -100000, -100000);
		shape.setLayoutParams(p);

		// layout dell'icona
		p = new RelativeLayout.LayoutParams(iconSize, iconSize);
		// The icon is centered on the shape: an 84-pixel icon in the example above gets margins
		// 168,748. A shape smaller than the icon gives a negative offset, and the icon overhangs
		// it evenly.
		p.setMargins(x + (w-iconSize)/2, y + (h-iconSize)/2, -100000, -100000);
		icon.setLayoutParams(p);
	}
	
	public Action getAction(){
		return action;
	}
	
	public int getPage(){
		return page;
	}
	
	public boolean isPage(int page){
		// A page of -1 matches no shape.
		return page==-1 ? false : page==this.page;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves every touch unconsumed, so the view's own handling and its
		// parents still receive it.
		return false;
	}
}
