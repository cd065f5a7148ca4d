/*
 * Shows a row or column of image items in a scroll view and snaps the item nearest the centre into
 * place as the current one. initialize must run first; it builds the inner scroll view, the
 * wrapper and parallel per-position lists of item views, shrink flags, bitmap sizes and
 * downsampled buffers. Lifting a finger starts a poll that waits for scrolling to stop and then
 * calls setCurrentItem. That call scrolls, animates the items and lets updateBufferStatus give
 * items near the current one a full-size image. onSizeChanged supplies the sizes that the
 * centering and the image fitting depend on.
 */
package info.done.origami.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import it.weltalor.app.R;

import java.util.ArrayList;
import java.util.List;

public class HomeScrollView extends FrameLayout {
	
	private FrameLayout scrollView;
	public static final boolean LOG = true;
	public static final String TAG = "HOME-SCROLL";
	
	/**
	 * Delay in milliseconds before updateBufferStatus retries after running out of memory.
	 */
	protected static final int IMAGE_RENDERING_RETRY_DELAY = 1000;
	
	/**
	 * LinearLayout.HORIZONTAL selects a horizontal scroll; any other value gives a vertical one.
	 */
	private int scrollOrientation = LinearLayout.HORIZONTAL;
	
	private LinearLayout wrapper;
	/**
	 * Viewport length along the scroll axis; the next field holds the length across it. Both stay
	 * 0 until onSizeChanged, and while either is 0, autosizeImages does nothing.
	 */
	private int wrapperSize = 0;
	private int wrapperSizeSecondary = 0;
	/**
	 * Padding at each end of the wrapper, so the first and last items can sit in the middle of the
	 * viewport.
	 */
	private int wrapperPadding = 0;
	
	/**
	 * Length in pixels of every item along the scroll axis; across the axis an item fills the
	 * viewport.
	 */
	private int itemsSize = 400;
	
	/**
	 * This list and the item and buffer lists below are parallel, indexed by item position.
	 * addItem grows them together and clearItems empties them together.
	 */
	private List<View> items;
	private List<Boolean> itemsFadeOut;
	/**
	 * Width and height of each item's buffer bitmap, used for its aspect ratio.
	 */
	private List<int[]> itemsBitmapSize;
	private int currentItem = 0;
	
	private int fadeOutDuration = 400;
	private float fadeOutScale = 0.75f;

	/**
	 * Downsampled copy of each item's image. bufferStatus true means the item is showing this copy
	 * rather than a full-size image, and bufferSource keeps the file path or resource id to reload
	 * from.
	 */
	private List<Bitmap> buffer;
	private List<Boolean> bufferStatus;
	private List<Object> bufferSource;
	/**
	 * Divisor for the buffer size: with 10, a 400x800 item gets a 40x80 target. Items more than
	 * bufferVisibilityNear positions from the current one show their buffer.
	 */
	private int bufferDownsampling = 10;
	private int bufferVisibilityNear = 2;
	/**
	 * Set while an out-of-memory retry is pending; updateBufferStatus does nothing until it is
	 * cleared.
	 */
	private boolean imageRenderingDelayed = false;
	
	/**
	 * Set true on every touch event and false on finger up, so the stop poll does not snap while a
	 * finger is down.
	 */
	private boolean scrolling = false;
    private CountDownTimer smoothScrollTimer = null;
	/**
	 * Milliseconds for a whole smooth snap and between its steps, passed to CountDownTimer.
	 */
	private int smoothScrollDuration = 400;
	private int smoothScrollPeriod = 10;
	/**
	 * Runs 125 ms after a finger lifts and compares the offset with scrollerLastPosition to see
	 * whether scrolling has stopped.
	 */
	private Runnable scrollerTask;
    private int scrollerLastPosition;
	
	/**
	 * When true, scrollTo moves at once instead of posting the move to the scroll view.
	 */
	private boolean skipPostOnScroll = false;

	/**
	 * Each constructor leaves the view empty. initialize must run before items are added, because
	 * the lists and the wrapper are created there.
	 */
	public HomeScrollView(Context context) {
		super(context);
	}
	
	public HomeScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public HomeScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	// ---

	
	@SuppressLint("NewApi")
	public void initialize(int orientation, int size) {
		// Until this runs, wrapper is null, so onSizeChanged and onLayout return early.
		Log.d(TAG, "Initializing home scroll view...");
		
		// Init vars
		scrollOrientation = orientation;
		items = new ArrayList<View>();
		itemsFadeOut = new ArrayList<Boolean>();
		itemsBitmapSize = new ArrayList<int[]>();
		itemsSize = size;
		buffer = new ArrayList<Bitmap>();
		bufferStatus = new ArrayList<Boolean>();
		bufferSource = new ArrayList<Object>();
		
		// Init container
		wrapper = new LinearLayout(getContext());
		
		// The wrapper wraps its content along the scroll axis and fills the view across it, so its
		// length is the items plus the end padding.
		if (scrollOrientation == LinearLayout.HORIZONTAL) {
			scrollView = new HorizontalScrollView(getContext());
			wrapper.setOrientation(LinearLayout.HORIZONTAL);
			wrapper.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
		} else {
			scrollView = new ScrollView(getContext());
			wrapper.setOrientation(LinearLayout.VERTICAL);
			wrapper.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		}

		// Over-scroll mode exists only from API 9.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		scrollView.setHorizontalScrollBarEnabled(false);
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		scrollView.addView(wrapper);
		addView(scrollView);
		
		// Listeners
		scrollView.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch stops a running snap animation so that it does not fight the finger.
				cancelSmoothScrollTimer();
				scrolling = true;

				// Dragging shrinks the current item. onStartDrag fires once per drag; its flag is
				// reset when the poll snaps or the items are cleared.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (currentItem < items.size())
						fadeOut(currentItem, false);
					if (eventsListener != null && ! eventsListenerStrartDragFired) {
						eventsListener.onStartDrag();
						eventsListenerStrartDragFired = true;
					}
				}

				if (event.getAction() == MotionEvent.ACTION_UP){
	                // Records the offset at release for the poll to compare 125 ms later. Removing
	                // the callback first keeps only one poll pending.
	                scrollerLastPosition = getScroll();
	                removeCallbacks(scrollerTask);
	                postDelayed(scrollerTask, 125);
	                
	                scrolling = false;
				}

				// Returning false lets the scroll view handle the event and scroll as usual.
				return false;
			}
		});

        scrollerTask = new Runnable() {
            @Override
            public void run() {
                  int newPosition = getScroll();

                  Log.d(TAG, "Scroller task is checking for scroll stopping...");
                  // Equal offsets mean scrolling has stopped. If a finger is down again, nothing
                  // happens and polling ends; the next release starts it again.
                  if(scrollerLastPosition - newPosition == 0){//has stopped
                	  if (! scrolling) {
						  int scrollPosition = getScroll() - wrapperPadding;
						  // Index of the item under the viewport centre. With padding 340,
						  // viewport 1080, items 400 and scroll 500: (160 + 540) / 400 - 0.5 =
						  // 1.25, which rounds to item 1.
						  int position = Math.round( (scrollPosition + wrapperSize / 2.0f) / itemsSize - 0.5f);
						  // On an empty list the clamp gives 0, which setCurrentItem ignores.
						  position = Math.max(0, Math.min(position, items.size() - 1));

						  Log.i(TAG, "Scroller task detected scrolling has stopped, closest item is #" + position);
						  updateBufferStatus();
						  setCurrentItem(position, true);

						  eventsListenerStrartDragFired = false;
						  if (eventsListener != null) eventsListener.onEndDrag();
				  }
                  } else {
                        // Still moving: take a new reference offset and check again in 125 ms.
                        scrollerLastPosition = getScroll();
                        postDelayed(scrollerTask, 125);
                  }
            }
        };

	}
	
	
	// ---


	public int getScrollOrientation() {
		return this.scrollOrientation;
	}

	
	// ---
	

	public void setSmoothScroll(int duration, int period) {
		smoothScrollDuration = duration;
		smoothScrollPeriod = period;
	}

	public void setSkipPostOnScroll(boolean skipPostOnScroll) {
		this.skipPostOnScroll = skipPostOnScroll;
	}
	
	public void setFadeOut(int duration, float scale) {
		fadeOutDuration = duration;
		fadeOutScale = scale;
	}
	
	/**
	 * A new downsampling only affects bitmaps that later replaceItem calls load. visibilityNear is
	 * used from the next updateBufferStatus.
	 */
	public void setBuffer(int downsampling, int visibilityNear) {
		bufferDownsampling = downsampling;
		bufferVisibilityNear = visibilityNear;
	}
	
	
	// ---
	
	
	public View addItem(String filepath) {
		// The path and drawable overloads share addItem(Object); the runtime type of the source
		// (String or Integer) later picks the loader.
		return addItem((Object) filepath);
	}
	
	public View addItem(int drawable) {
		return addItem((Object) drawable);
	}
	
	public View replaceItem(int position, String filepath) {
		return replaceItem(position, (Object) filepath);
	}
	
	public View replaceItem(int position, int drawable) {
		return replaceItem(position, (Object) drawable);
	}
	
	public int getItemsCount() {
		return items.size();
	}
	
	/**
	 * Recycles each item's shown bitmap and every buffer bitmap, then empties all the parallel
	 * lists. The first-item and drag flags are reset, so the next setCurrentItem fires onItemSet
	 * again.
	 */
	public void clearItems() {
		itemsFadeOut.clear();
		itemsBitmapSize.clear();
		eventsListenerFiredFirstItem = false;
		eventsListenerStrartDragFired = false;
		currentItem = 0;
		for (View view : items) {
			// Without its fade animation, a removed item is not drawn again with its recycled
			// bitmap.
			view.clearAnimation();
			ImageView imageView = (ImageView) view.findViewById(R.id.bitmap);
			((BitmapDrawable) imageView.getDrawable()).getBitmap().recycle();
		}
		wrapper.removeAllViews();
		for (Bitmap bitmap : buffer)
			bitmap.recycle();
		items.clear();
		buffer.clear();
		bufferStatus.clear();
		bufferSource.clear();

	}

	public int getCurrentItem() {
		return currentItem;
	}
	
	public View getCurrentItemView() {
		return getItem(currentItem);
	}
	
	public void setCurrentItem(int position) {
		setCurrentItem(position, false);
	}
	
	public void setCurrentItem(final int position, boolean smooth) {
		// Out-of-range positions are ignored, which covers every position on an empty list.
		if (position < 0 || position >= items.size()) return;
		
		int oldPosition = currentItem;
		currentItem = position;
		Log.i(TAG, String.format("Setting current item from #%d to #%d", oldPosition, currentItem) + " " + (smooth ? "with smooth scrolling" : "immediatly"));

		// The offset that centres the item: padding plus the item's centre minus half the
		// viewport. With padding 340, items 400 and viewport 1080, position 1 gives 340 + 600 -
		// 540 = 400.
		final int scrollTo = wrapperPadding + Math.round(itemsSize * (position + 0.5f)) - Math.round(wrapperSize / 2f);
		
		if (smooth) {
			final int scrollFrom = getScroll();
			cancelSmoothScrollTimer();
	        // Steps linearly from the start offset, multiplying before the integer division. For
	        // example, going from 0 to 400 over 400 ms gives 100 after 100 ms. onFinish lands
	        // exactly on the target.
	        smoothScrollTimer = new CountDownTimer(smoothScrollDuration, smoothScrollPeriod) {
				@Override
				public void onTick(long millisUntilFinished) {
					scrollTo(scrollFrom + (scrollTo-scrollFrom) * (int) (smoothScrollDuration-millisUntilFinished) / smoothScrollDuration);
				}

				@Override
				public void onFinish() {
					scrollTo(scrollTo);
				}
	        }.start();
		} else
			scrollTo(scrollTo);
		
		// onItemSet fires the first time an item is set, and after that only when the position
		// changes.
		if (eventsListener != null)
			if (!eventsListenerFiredFirstItem || currentItem != oldPosition) {
				eventsListener.onItemSet(currentItem);
				eventsListenerFiredFirstItem = true;
			}
			
		updateBufferStatus();
		
		// The old position may no longer exist. Without smooth scrolling the items shrink and grow
		// at once instead of animating.
		if (oldPosition != currentItem && oldPosition < items.size())
			fadeOut(oldPosition, !smooth);
		fadeIn(position, !smooth);
	}
	
	public View getItem(int position) {
		return ((position >= 0 && position < items.size()) ? items.get(position) : null);
	}
	
	public View getOverlay(int position) {
		return ((position >= 0 && position < items.size()) ? items.get(position).findViewById(R.id.overlay) : null);
	}
	
	
	// ---
	
	
	private EventsListener eventsListener = null;
	private boolean eventsListenerFiredFirstItem = false;
	private boolean eventsListenerStrartDragFired = false;

	public void setEventsListener(EventsListener eventsListener) {
		this.eventsListener = eventsListener;
	}
	
	/**
	 * Returns the offset along the scroll axis only.
	 */
	public int getScroll() {
		return (scrollOrientation == LinearLayout.HORIZONTAL ? scrollView.getScrollX() : scrollView.getScrollY());
	}

	public void scrollTo(final int to) {
		// Posting runs the move later on the UI thread instead of inside the current call.
		if (skipPostOnScroll) {
			if (scrollOrientation == LinearLayout.HORIZONTAL)
				scrollView.scrollTo(to, 0);
			else
				scrollView.scrollTo(0, to);
		} else {
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					if (scrollOrientation == LinearLayout.HORIZONTAL)
						scrollView.scrollTo(to, 0);
					else
						scrollView.scrollTo(0, to);
				}
			});
		}
	}
	
	
	// ---
	
	
	@SuppressLint("InflateParams")
	private View addItem(Object source) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates with the wrapper as the parent but does not attach, then adds the view with
		// itemsSize along the scroll axis.
		View view = inflater.inflate(R.layout.item_home_frama, wrapper, false);
		if (scrollOrientation == LinearLayout.HORIZONTAL)
			wrapper.addView(view, itemsSize, FrameLayout.LayoutParams.MATCH_PARENT);
		else
			wrapper.addView(view, FrameLayout.LayoutParams.MATCH_PARENT, itemsSize);
		
		items.add(view);
		int newPosition = items.size()-1;
		itemsFadeOut.add(false);
		// Items other than the current one start shrunk, with their overlay hidden.
		if (newPosition != currentItem)
			fadeOut(newPosition, true);
		
		// Placeholders extend every parallel list before replaceItem, which only sets indices that
		// already exist.
		buffer.add(null);
		bufferSource.add(source);
		bufferStatus.add(true);
		
		itemsBitmapSize.add(new int[2]);
		
		return replaceItem(newPosition, source);
	}
	
	private View replaceItem(int position, Object source) {
		if (position < 0 || position >= items.size()) return null;
		// The buffer is loaded at the item size divided by bufferDownsampling.
		int w = (scrollOrientation == LinearLayout.HORIZONTAL ? itemsSize : wrapperSizeSecondary);
		int h = (scrollOrientation == LinearLayout.HORIZONTAL ? wrapperSizeSecondary : itemsSize);
		View view = items.get(position);
		ImageView imageView = (ImageView) view.findViewById(R.id.bitmap);
		Bitmap bitmap = (source instanceof String ? BitmapLoader.load((String) source, w / bufferDownsampling, h / bufferDownsampling)
				: BitmapLoader.load(getContext().getResources(), (int) source, w / bufferDownsampling, h / bufferDownsampling));
		// The old buffer and the image view's current bitmap are recycled before they are
		// replaced.
		if (buffer.get(position) != null)
			buffer.get(position).recycle();
		buffer.set(position, bitmap);
		bufferSource.set(position, source);
		// Marks the item as showing its buffer, so updateBufferStatus reloads a full-size image if
		// the item is near the current one.
		bufferStatus.set(position, true);
		Drawable oldDrawable = imageView.getDrawable();
		if (oldDrawable != null)
			((BitmapDrawable) oldDrawable).getBitmap().recycle();
		imageView.setImageBitmap(bitmap);
		// autosizeImages fits the image to this buffer's aspect ratio.
		itemsBitmapSize.set(position, new int[]{bitmap.getWidth(), bitmap.getHeight()});
		updateBufferStatus();
		autosizeImages(position);
		
		return view;
	}

	public void fadeOut(int position, boolean immediatly) {
		// The flag makes repeated calls do nothing. An immediate fade uses 0 ms animations that
		// already start at their end values, scale fadeOutScale and alpha 0.
		if (itemsFadeOut.get(position)) return;
		
		Log.d(TAG, "Fading OUT item #" + position);
		final float from = (immediatly ? fadeOutScale : 1.0f);
		ScaleAnimation sa = new ScaleAnimation(from, fadeOutScale, from, fadeOutScale,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		sa.setDuration(immediatly ? 0 : fadeOutDuration);
		// Fill-after keeps the shrunk scale once the animation ends.
		sa.setFillAfter(true);
		View item = items.get(position);
		// Clearing first stops any fade-in that is still running.
		item.clearAnimation();
		item.startAnimation(sa);
		item.invalidate();
		itemsFadeOut.set(position, true);
		
		AlphaAnimation aa = new AlphaAnimation((immediatly ? 0.0f : 1.0f), 0.0f);
		aa.setDuration(immediatly ? 0 : fadeOutDuration);
		aa.setFillAfter(true);
		View overlay = item.findViewById(R.id.overlay);
		overlay.clearAnimation();
		overlay.startAnimation(aa);
		overlay.invalidate();
	}

	public void fadeIn(int position, boolean immediatly) {
		// Works only on a shrunk item. It grows the item from fadeOutScale back to full size and
		// shows its overlay again; when immediate, both happen at once.
		if (! itemsFadeOut.get(position)) return;
		
		Log.d(TAG, "Fading IN item #" + position);
		ScaleAnimation sa = new ScaleAnimation(fadeOutScale, 1.0f, fadeOutScale, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		sa.setDuration(immediatly ? 0 : fadeOutDuration);
		sa.setFillAfter(true);
		View item = items.get(position);
		item.clearAnimation();
		item.startAnimation(sa);
		item.invalidate();
		itemsFadeOut.set(position, false);
		
		AlphaAnimation aa = new AlphaAnimation((immediatly ? 1.0f : 0.0f), 1.0f);
		aa.setDuration(immediatly ? 0 : fadeOutDuration);
		aa.setFillAfter(true);
		View overlay = item.findViewById(R.id.overlay);
		overlay.clearAnimation();
		overlay.startAnimation(aa);
		overlay.invalidate();
	}

	
	// ---
	
	
    private void cancelSmoothScrollTimer() {
    	if (smoothScrollTimer != null) {
        	smoothScrollTimer.cancel();
        	smoothScrollTimer = null;
    	}
    }

	private void autosizeImages() {
		autosizeImages(-1);
	}

	private void autosizeImages(int position) {
		// Does nothing until the sizes are known. Position -1 means every item; any other
		// out-of-range value does nothing.
		if (items.size() == 0 || wrapperSize == 0 || wrapperSizeSecondary == 0) return;
		if (position != -1 && (position < 0 || position >= items.size())) return;
		
		// Detect primary and secondary wrapper size, first (decorator excluded)
		int[] itemSize;
		if (scrollOrientation == LinearLayout.HORIZONTAL)
			itemSize = new int[]{itemsSize, wrapperSizeSecondary};
		else
			itemSize = new int[]{wrapperSizeSecondary, itemsSize};
		// The padding of the first item's image view is taken as the frame size for all items.
		View image = items.get(0).findViewById(R.id.image);
		int[] shadowSize = new int[] {image.getPaddingLeft() + image.getPaddingRight(), image.getPaddingTop() + image.getPaddingBottom()};
		itemSize[0] -= shadowSize[0]; itemSize[1] -= shadowSize[1];
		float itemRatio = ((float) itemSize[0]) / itemSize[1];
		
		for (int i = 0; i < items.size(); i++) {
			if (position != -1 && position != i)
				continue;
			
			Log.v(TAG, String.format("Autosizing image for item #%d (for %d %d)", i, itemSize[0], itemSize[1]));

			// Detect layout container and its ratio
			if (i != 0)
				image = items.get(i).findViewById(R.id.image);
			float imageRatio = ((float) itemsBitmapSize.get(i)[0]) / itemsBitmapSize.get(i)[1];

			// Resize image and adapt to the layout resetting his layout params
			RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
			// Fits the bitmap inside the item box without changing its ratio. A box of 400x800
			// minus 20 px padding is 380x780 (ratio 0.49); a 40x30 bitmap (ratio 1.33) becomes
			// 380x285, then 400x305 once the padding is added back.
			if (itemRatio > imageRatio) {
				imageParams.width = (int) (itemSize[1] * imageRatio);
				imageParams.height = itemSize[1];
			} else {
				imageParams.width = itemSize[0];
				imageParams.height = (int) (itemSize[0] / imageRatio);
			}
			imageParams.width += shadowSize[0];
			imageParams.height += shadowSize[1];
			image.setLayoutParams(imageParams);
		}
	}
	
    
	// ---
	
	
	private void updateBufferStatus() {
		// Returns at once while an out-of-memory retry is pending.
		if (imageRenderingDelayed) return;

		int w = (scrollOrientation == LinearLayout.HORIZONTAL ? itemsSize : wrapperSizeSecondary);
		int h = (scrollOrientation == LinearLayout.HORIZONTAL ? wrapperSizeSecondary : itemsSize);
		try {
			
			// Items far from the current one show the downsampled buffer, near ones the full image
			for (int position = 0; position < items.size(); position++) {
				boolean oldBufferStatus = bufferStatus.get(position);
				// True means show the buffer. With current item 5 and near 2, items 3 to 7 get a
				// full-size image and the rest show their buffer.
				boolean newBufferStatus = (Math.abs(position - currentItem) > bufferVisibilityNear ? true : false);
				if (oldBufferStatus == newBufferStatus) continue;
				
				Log.d(TAG, String.format("Changing buffer status for item #%d, from %B to %B", position, oldBufferStatus, newBufferStatus));
				ImageView imageView = (ImageView) items.get(position).findViewById(R.id.bitmap);
				
				// Moving near: load at full item size. The buffer bitmap is kept so it can be
				// shown again later.
				if (oldBufferStatus && ! newBufferStatus) {
					Object source = bufferSource.get(position);
					if (source instanceof String) {
						imageView.setImageBitmap(BitmapLoader.load((String) source, w, h));
					} else {
						imageView.setImageBitmap(BitmapLoader.load(getContext().getResources(), (int) source, w, h));
					}
				}
				// Moving away: recycle the full-size bitmap and show the buffer again.
				if (! oldBufferStatus && newBufferStatus) {
					Drawable oldDrawable = imageView.getDrawable();
					if (oldDrawable != null)
						((BitmapDrawable) oldDrawable).getBitmap().recycle();
					imageView.setImageBitmap(buffer.get(position));
				}
				
				// Status is saved per item, so after an out-of-memory error the retry skips items
				// that were already switched.
				bufferStatus.set(position, newBufferStatus);
			}
		} catch (OutOfMemoryError e) {
			Log.e(TAG, String.format("Out of memory in updating buffer, retrying in %d ms...", IMAGE_RENDERING_RETRY_DELAY));
			// Blocks further updates and tries again after IMAGE_RENDERING_RETRY_DELAY; another
			// failure schedules another retry.
			imageRenderingDelayed = true;
			postDelayed(new Runnable() {
				@Override
				public void run() {
					Log.w(TAG, String.format("Retrying updating buffer after out of memory %d ms ago...", IMAGE_RENDERING_RETRY_DELAY));
					imageRenderingDelayed = false;
					updateBufferStatus();
				}
			}, IMAGE_RENDERING_RETRY_DELAY);
		}
	}
	
	
	// ---
	
	
	@Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (wrapper == null) return;

		// Layouts within 500 ms of a handled size change apply the current item again without
		// animation, scrolling to the offset computed from the new sizes. Later layouts leave the
		// scroll alone.
		if (SystemClock.elapsedRealtime() - setCurrentItemOnNextLayout < 500) {
			Log.w(TAG, "onLayout() triggered");
			setCurrentItem(currentItem);
		} else
			Log.w(TAG, "onLayout() ignored");
	}
	
	
	// ---
	
	private long setCurrentItemOnNextLayout = 0;

	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// DETECT SIZE AND REPOSITIONATE VIEWS
		if (wrapper == null || w <= 0 || h <= 0) return;
		
		// Ignore it if size didn't change at all
		if (Math.abs(w-oldw) <= 2 && Math.abs(h-oldh) <= 2) {
			Log.w(TAG, String.format("onSizeChanged() ignored! Size changed from (%d %d) to (%d %d)", oldw, oldh, w, h));
			return;
		}

		Log.v(TAG, String.format("onSizeChanged(): size changed from (%d %d) to (%d %d)", oldw, oldh, w, h));
		// Changes of 2 px or less in both dimensions have returned above. The first call has old
		// sizes of 0, so it always gets here.
		wrapperSize = (scrollOrientation == LinearLayout.HORIZONTAL ? w : h);
		wrapperSizeSecondary = (scrollOrientation == LinearLayout.HORIZONTAL ? h : w);
		// Half the viewport minus half an item: a viewport of 1080 and items of 400 give 340.
		wrapperPadding = (int) (wrapperSize * 0.5f - itemsSize / 2f);
		
		// Pad the wrapper so that the first and last items can be centered
		if (scrollOrientation == LinearLayout.HORIZONTAL)
			wrapper.setPadding(wrapperPadding, 0, wrapperPadding, 0);
		else
			wrapper.setPadding(0, wrapperPadding, 0, wrapperPadding);
		
		// Fits the images to the new cross size, then records the time that onLayout checks and
		// centres the current item again.
		autosizeImages();
		setCurrentItemOnNextLayout = SystemClock.elapsedRealtime();
		setCurrentItem(currentItem);
 	}
	
	
	// ---
	
	
	public interface EventsListener {
		/**
		 * Called from setCurrentItem the first time an item is set, and again whenever the
		 * position changes.
		 */
		public void onItemSet(int position);
		/**
		 * Called on the first move event of a drag.
		 */
		public void onStartDrag();
		/**
		 * Called by the stop poll after it has snapped to the nearest item.
		 */
		public void onEndDrag();
	}
}
