/*
 * Controls a logo screen that paints either a static splash or, when it is active and not busy and
 * an animator exists, the LogoAnimator's frame. An animator exists only if setSize finds device
 * flag 128. Pointer press, drag and release go to the animator's onClipChanged, onLayoutChanged
 * and onAreaChanged, with drags filtered by isTouchMoved. The animator reads scale, stepIndex,
 * width and height from here; its reset clears done and returns the callback stored by
 * setCallback.
 */
package unnamed;

public class MapLogo implements Controllable
{
	private String defaultImageName;
	private String imageName;
	private String title;

	private boolean busy;

	public LogoAnimator animator;

	public int stepIndex;

	Runnable callback;

	private boolean largeFont = true;

	boolean done;

	public float scale = 1.0f;

	private int textColor = 0x00ffffff;

	private BitmapImage logoImage;

	int height, width;

	public boolean active;

	private int lastTouchDist;

	public MapLogo (String imageFileName, String title, int width, int height)
	{
		// A null file name falls back to the built-in default icon name.
		this.defaultImageName = (imageFileName == null) ? "l_map.png"
				: imageFileName;
		setImageTitleColor (null, title, textColor);
		setSize (width, height);
	}

	public boolean hasAnimator ()
	{
		boolean b;
		if (animator == null)
			b = false;
		else
		{
			b = true;
		}
		return b;
	}

	public void ensureAnimatorImage ()
	{
		// Gives the animator a blank image of the view size when it has none.
		if ((animator != null)&&(animator.image == null))
		{
			animator.image = TransparentLayer.createImage (
					width, height, false);
		}
	}

	public void setImage (String imageFileName, String title)
	{
		setImageTitleColor (imageFileName, title, 0x00ffffff);
	}

	public synchronized void setImageTitleColor (String imageFileName,
			String title, int color)
	{
		// A null image name, or any change of name, drops the cached image; the default icon is
		// loaded only when both the name and the title are null.
		if ((imageFileName == null) || (!imageFileName.equals (this.imageName)))
			this.logoImage = null;
		if ((logoImage == null) && (imageFileName == null)
				&& (this.title == null))
		{
			this.logoImage = ImageLoader
					.getIcon (this.defaultImageName, false);
		}
		this.textColor = color;
		this.imageName = imageFileName;
		this.title = title;
		if (this.title != null)
		{
			// use the large font only if the title fits the view
			int mW = 200;
			if (MapLayer2.viewHeight > mW)
				mW = MapLayer2.viewHeight;
			largeFont = (mW > GuiMaster.fontMenuPlain.stringWidth (this.title));
		}
	}

	public void setCallback (Runnable runnable)
	{
		// While active, the runnable is held for the animator's reset to return; otherwise it is
		// handed to TaskExecutor at once.
		if (active == true)
			callback = runnable;
		else
		{
			TaskExecutor.execute (runnable, 0, 700);
		}
	}

	@Override
	public synchronized boolean prepare (Graphics graphics)
	{
		// Returns true only when the static screen was drawn; the animated path returns false.
		boolean success = false;
		if ((active == true)&&(busy == false)&&(animator != null))
		{
			animator.paint (graphics);
		} else
		{
			int mW = width / 2;
			int mH = height / 2;
			int currentY = mH + 16;
			FontPaint fontPaint = graphics.getFont ();
			// The whole view is filled with textColor before the logo is drawn, and a non-zero
			// textColor also adds the edition line below the title.
			graphics.setColor (textColor);
			graphics.fillRect (0, 0, width, height);
			if (logoImage != null)
			{
				graphics.drawImage (logoImage, mW, mH, 3);
				// The title sits 16 pixels below the centre, or below the logo image when one is
				// loaded.
				currentY = logoImage.getImageHeight () / 2 + mH + 16;
			}
			if (title != null)
			{
				if (largeFont == true)
					graphics.setFont (GuiMaster.fontMenuPlain);
				else
				{
					graphics.setFont (GuiMaster.fontPlainSmall);
				}
				graphics.setColor (25802);
				graphics.drawAnchoredString (title, mW, currentY, 17);
			}
			if (textColor != 0)
			{
				if (largeFont == true)
				{
					graphics.setFont (GuiMaster.fontMenuBold);
					currentY += GuiMaster.fontMenuBold.getHeight () + 4;
				} else
				{
					graphics.setFont (GuiMaster.fontBoldSmall);
					currentY += GuiMaster.fontBoldSmall.getHeight () + 4;
				}
				if (AppHolder.fullVersion == true)
					graphics.drawAnchoredString ("Voll Version", mW,
							currentY, 17);
				else
					graphics.drawAnchoredString ("Standard Version", mW,
							currentY, 17);
			}
			// Restores the caller's font so later drawing is unaffected.
			graphics.setFont (fontPaint);
			success = true;
		}
		return success;
	}

	@Override
	public boolean isDone ()
	{
		return this.done;
	}

	@Override
	public synchronized void setActive (boolean active)
	{
		// done mirrors the active state, so isDone reports whether the screen was last activated.
		this.done = active;
		// Without perspective, the icon is loaded on activation and dropped on deactivation; with
		// perspective, it is loaded once, only if missing, and kept.
		if (GuiMaster.hasPerspective == false)
		{
			if (active == true)
			{
				if (imageName == null)
				{
					logoImage = ImageLoader.getIcon (defaultImageName,
							false);
				} else
				{
					logoImage = ImageLoader.getIcon (imageName, false);
				}
			} else
			{
				this.logoImage = null;
			}
		} else if ((GuiMaster.hasPerspective == true) && (logoImage == null))
		{
			if (imageName == null)
				logoImage = ImageLoader.getIcon (defaultImageName, true);
			else
			{
				logoImage = ImageLoader.getIcon (imageName, true);
			}
		}
	}

	@Override
	public String toString ()
	{
		return "Logo";
	}

	public void setProgress (boolean busy)
	{
		this.busy = busy;
	}

	public void setVisible (boolean visible)
	{
		// Clears the animator's frame before toggling; setActive then keeps done in step with
		// visibility.
		if (animator != null)
			animator.frame = null;
		active = visible;
		setActive (visible);
	}

	public void bindView (Animation animation)
	{
	}

	public synchronized void startAnimation (BitmapImage startImage,
			float startScale, float targetScale)
	{
		if (animator != null)
		{
			// Forcing active on and busy off makes prepare hand painting to the animator.
			active = true;
			busy = false;
			animator.startZoom (startImage, startScale, targetScale);
			bindView (animator);
		}
	}

	public synchronized void startSteppedAnimation (BitmapImage bitmapImage,
			float[] steps)
	{
		if (animator != null)
		{
			active = true;
			busy = false;
			animator.startSteppedZoom (bitmapImage, steps);
			bindView (animator);
		}
	}

	public void setSize (int width, int height)
	{
		this.height = height;
		this.width = width;
		if (DeviceInfo.getInstance ().hasFlag (128) == true)
			animator = new LogoAnimator (this, null);
	}

	public boolean isTouchMoved (int x1, int y1, int x2, int y2)
	{
		// Squared distances are compared, so the threshold of 100 is in squared pixels. Example: a
		// last value of 0 and points 10 apart give a difference of exactly 100, which does not
		// count as a move.
		int distance = MathUtil.squaredDistance (x1, y1, x2, y2)
				- lastTouchDist;
		boolean moved;
		if ((distance > 100) || (distance < -100))
			moved = true;
		else
		{
			moved = false;
		}
		return moved;
	}

	public final void onPointerPressed (int x, int y, int w, int h)
	{
		if (animator != null)
			animator.onClipChanged (x, y, w, h);
	}

	public final void onPointerReleased (int x, int y, int w, int h)
	{
		if (animator != null)
			animator.onAreaChanged (x, y, w, h);
	}

	public final void onPointerDragged (int x, int y, int w, int h)
	{
		if ((animator != null)&&(isTouchMoved (x, y, w, h) == true))
		{
			animator.onLayoutChanged (x, y, w, h);
			// The reference is updated only after a counted move, so small drifts add up until
			// they cross the threshold.
			lastTouchDist = MathUtil.squaredDistance (x, y, w, h);
		}
	}
}
