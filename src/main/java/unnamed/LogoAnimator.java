/*
 * Animates the zoom of an image over the MapLogo view and lets a two-finger gesture drive it.
 * paint fills a background, which is the constructor's image or a grid when that is null, then
 * draws the image centred at the view size times zoom. The start methods set the zoom state and
 * paint advances it. onClipChanged, onLayoutChanged and onAreaChanged form a press, drag and
 * release sequence: press records a reference distance, drag scales zoom by it, and release snaps
 * zoom to the step table and starts a zoom there. Reads and writes the parent's scale and
 * stepIndex.
 */
package unnamed;

public class LogoAnimator extends Animation
{

	public BitmapImage image;

	private float zoom;

	private float refValue;

	private float zoomStep;

	private int stepCount;

	private boolean zoomingIn;

	private boolean pressed;

	private BitmapImage background;

	private float[] steps;

	private MapLogo logo;

	public LogoAnimator (MapLogo parent, BitmapImage image)
	{
		super (0, 0, parent.width, parent.height, 70, 5, 1, true);
		flagR = false;
		// The constructor's image becomes the background; the zoomed image field stays null until
		// a start method supplies one.
		background = image;
		logo = parent;
		suppressed = true;
	}

	public void startSteppedZoom (BitmapImage image, float[] values)
	{
		setDuration (10000, 3);
		this.image = image;
		stepCount = 0;
		zoom = logo.scale;
		refValue = logo.scale;
		// The table is kept for onAreaChanged, which snaps to it only while it is non-null.
		steps = values;
	}

	public void startZoom (BitmapImage image, float scaleStart,
			float scaleEnd)
	{
		int duration = 5;
		setDuration (5, 1);
		if (image != null)
			this.image = image;
		zoom = scaleStart;
		refValue = scaleEnd;
		// Example: start 1.0 and end 2.0 give zoomingIn true and zoomStep 0.2, so five paint calls
		// reach 2.0; start 2.0 and end 1.0 give the same step, subtracted. Equal values leave
		// zoomStep 0.
		zoomingIn = (scaleEnd > scaleStart);
		zoomStep = (zoomingIn == true) ? (scaleEnd - scaleStart) / duration
				: (scaleStart - scaleEnd) / duration;
		stepCount = 0;
	}

	@Override
	public Graphics createFrame ()
	{
		return null;
	}

	@Override
	public Graphics createBitmapFrame (int width, int height)
	{
		return null;
	}

	@Override
	public void paint (Graphics g)
	{
		int pos;
		int count;
		if (background == null)
		{
			// no background image: draw a grid
			g.setColor (-2236963);
			g.fillRect (0, 0, logo.width, logo.height);
			g.setColor (-5197648);
			int step;
			// Grid spacing is a 25th of the longer side, so 240 by 320 gives 12, and lines stop
			// half a step short of the edge, putting the last row at 312.
			if (logo.height > logo.width)
			{
				step = logo.height / 25;
			} else
			{
				step = logo.width / 25;
			}
			pos = 0;
			count = logo.height - step / 2;
			while (pos < count)
			{
				g.drawLine (0, pos, logo.width, pos);
				pos += step;
			}
			pos = 0;
			count = logo.width - step / 2;
			while (pos < count)
			{
				g.drawLine (pos, 0, pos, logo.height);
				pos += step;
			}
		} else
			g.drawImage (background, 0, 0, 20);
		if (3 != mode)
		{
			// Unless mode is 3, zoom moves one zoomStep on each of the first five paints after a
			// start resets stepCount, then holds.
			if (stepCount++ < 5)
				zoom = (zoomingIn == true) ? zoom + zoomStep
						: zoom - zoomStep;
		}
		if ((image != null) && (zoom != 0.0f))
		{
			// Centring example: view width 240 at zoom 0.5 gives width 120 and an x offset of 60;
			// a zoom of 0 draws nothing.
			int width = (int) (logo.width * zoom);
			int height = (int) (logo.height * zoom);
			int _x = (logo.width - width) / 2;
			int _y = (logo.height - height) / 2;
			drawImage (g, image, _x, _y, _x + width, _y + height);
		}
	}

	public void drawImage (Graphics g, BitmapImage image, int top, int left,
			int bottom, int right)
	{
		// Only a Renderer can draw the texture; any other Graphics leaves the image undrawn.
		if ((g instanceof Renderer)&&(g instanceof Renderer))
		{
			Renderer renderer = (Renderer) g;
			renderer.drawTexture (image, top, left, bottom, right, false);
		}
	}

	@Override
	public Runnable reset ()
	{
		// Clears the frame count and the parent's done flag, and hands the parent's stored
		// callback back to the caller.
		frameCount = 0;
		alive = false;
		logo.done = false;
		return logo.callback;
	}

	@Override
	public final void onClipChanged (int x, int y, int w, int h)
	{
		pressed = true;
		// The two touch points are (x, y) and (w, h); their squared distance becomes the reference
		// that onLayoutChanged divides by.
		int dx = x - w;
		int dy = y - h;
		int distance = dx * dx + dy * dy;
		refValue = distance;
		zoom = logo.scale;
		zoomingIn = false;
	}

	@Override
	public final void onLayoutChanged (int x, int y, int w, int h)
	{
		int dx = x - w;
		int dy = y - h;
		int current = dx * dx + dy * dy;
		// Example: a current distance equal to the reference gives ratio 1 and zoom equal to
		// scale; ratio 0 gives 0.3 times scale; ratio 2 gives 1.7 times scale.
		float ratio = current / refValue;
		zoom = 0.3f + 0.7f * ratio;
		zoom *= logo.scale;
		run ();
	}

	@Override
	public final void onAreaChanged (int x, int y, int w, int h)
	{
		// Acts only after a press set pressed and a stepped zoom supplied steps, with stepIndex
		// inside the table; pressed is cleared either way.
		if ((renderer != null)&&(pressed == true)&&(steps!=null)&&
				(logo.stepIndex < steps.length)&&(logo.stepIndex >= 0))
		{
			float target = zoom * steps[logo.stepIndex];
			// snap the zoom to the closest step
			int currentIndex = 0;
			// First search finds the step nearest the current zoom; a step 1000 or more away never
			// wins. If that is the last step and more than 1.0 away, the one before it is used.
			// Example: steps {3, 5} and zoom 6.2 pick 5 at 1.2, step back to 3, then the index-0
			// check finds 6 only 0.2 away and sets refValue to 6.
			float minDistance = 1000.0f;
			for (int k = 0; k < steps.length; k++)
			{
				float d = Math.abs (steps[k] - zoom);
				if (d < minDistance)
				{
					minDistance = d;
					currentIndex = k;
				}
			}
			refValue = steps[currentIndex];
			if ((currentIndex == steps.length - 1)
					&& (minDistance > 1.0f) && (currentIndex > 0))
				refValue = steps[--currentIndex];
			if (currentIndex == 0)
			{
				float xi = Math.abs (steps[0] * 2.0f - zoom);
				if (xi < minDistance)
				{
					minDistance = xi;
					refValue = steps[0] * 2.0f;
				}
				xi = Math.abs (steps[0] * 4.0f - zoom);
				if (xi < minDistance)
				{
					minDistance = xi;
					refValue = steps[0] * 4.0f;
				}
			}
			// pick the step index for the target zoom
			minDistance = 1000.0f;
			for (int k = 0; k < steps.length; k++)
			{
				float d = Math.abs (steps[k] - target);
				if (d < minDistance)
				{
					minDistance = d;
					currentIndex = k;
				}
			}
			if ((currentIndex == steps.length - 1)
					&& (minDistance > 1.0f) && (currentIndex > 0))
				--currentIndex;
			if (currentIndex == 0)
			{
				float xi = Math.abs (steps[0] * 2.0f - target);
				if (xi < minDistance)
				{
					currentIndex = -2;
					minDistance = xi;
				}
				xi = Math.abs (steps[0] * 4.0f - target);
				if (xi < minDistance)
					currentIndex = -4;
			}
			logo.stepIndex = currentIndex;
			// Passing null keeps the current image while zooming from the present zoom to the
			// snapped value.
			startZoom (null, zoom, refValue);
			renderer.setAnimation (this);
			run ();
		}
		pressed = false;
	}
}
