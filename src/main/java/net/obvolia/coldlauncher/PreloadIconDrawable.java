/*
 * Wraps an icon drawable with a ring that shows loading progress from the drawable's level, then
 * plays a short finish animation. setLevel drives onLevelChange, which picks the ring color and
 * cancels any running animation. draw then paints the themed background, the arc or the full ring,
 * and the icon shrunk to half size. startAnimation moves animationProgress from 0 to 1 through its
 * property setter, which fades the ring out while the icon grows back to full size. Ring geometry
 * is computed lazily in draw after a bounds or theme change marks it dirty.
 */
package net.obvolia.coldlauncher;

import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Custom {@link android.graphics.drawable.Drawable} that draws an animated progress ring around
 * a themed icon.
 */
class PreloadIconDrawable extends Drawable {
	/** Temporary rect for various calculations. */
	private static final Rect tmpRect = new Rect();
	/**
	 * Oval the ring is stroked into; it is valid only while boundsDirty is false.
	 */
	private final RectF ringBounds = new RectF();
	final Drawable iconDrawable;
	private final Paint ringPaint;
	/**
	 * Ring background from the theme; it is null until applyTheme runs, which the constructor
	 * calls.
	 */
	private Drawable themeDrawable;
	/** Ring color, default is auto detect. */
	private int ringColor = 0x00000000;
	/** Animates the animation progress from 0 to 1. */
	private ObjectAnimator progressAnimator;
	/**
	 * Current progress level, 0 to 100. Values of 100 or more draw the full
	 * ring.
	 */
	private int level = 0;
	/**
	 * Current animation progress for the preloaded icon animation. 0 = start of
	 * animation, 1 = end of animation. -1 indicates that no animation should
	 * take place.
	 */
	private float animationProgress = -1f;
	/** Whether the ring bounds need to be recomputed. */
	private boolean boundsDirty;

	/** Ring's padding, from theme */
	private int ringPadding;

	public PreloadIconDrawable(Drawable iconDrawable, Resources.Theme theme) {
		this.iconDrawable = iconDrawable;
		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeCap(Paint.Cap.ROUND);
		// Runs before applyTheme, while themeDrawable is still null, so only the icon gets bounds
		// here; applyTheme repeats the bounds pass once the background exists.
		setBounds(iconDrawable.getBounds());
		applyTheme(theme);
		// Called directly because the level already starts at 0; this sets the default state of no
		// animation, with ghost mode on for a themed icon.
		onLevelChange(0);
	}

	@Override
	public void applyTheme(Resources.Theme t) {
		final TypedArray ta = t.obtainStyledAttributes(R.styleable.PreloadIconDrawable);
		themeDrawable = ta.getDrawable(R.styleable.PreloadIconDrawable_ringBackground);
		themeDrawable.setFilterBitmap(true);
		ringPaint.setStrokeWidth(ta.getDimension(R.styleable.PreloadIconDrawable_ringWidth, 0f));
		ringPadding = ta.getDimensionPixelSize(R.styleable.PreloadIconDrawable_ringPadding, 0);
		ta.recycle();
		onBoundsChange(getBounds());
		invalidateSelf();
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		iconDrawable.setBounds(bounds);
		final Drawable d = themeDrawable;
		if (d != null) {
			tmpRect.set(bounds);
			// A negative inset grows the rect, so the ring background reaches ringPadding pixels
			// past the icon on every side.
			tmpRect.inset(-ringPadding, -ringPadding);
			d.setBounds(tmpRect);
		}
		// Ring bounds are recomputed on the next draw instead of here, because that step reads the
		// background's padding.
		boundsDirty = true;
	}

	public int getRingPadding() {
		return ringPadding;
	}

	private void updateRingBounds() {
		final Drawable d = this.themeDrawable;
		Rect bounds = d.getBounds();
		d.getPadding(tmpRect);
		// Scales the background's padding from its intrinsic size to its drawn size: a 100-pixel
		// intrinsic width drawn at 200 gives sx 2, so 10 pixels of padding becomes 20.
		float sx = bounds.width() / ((float) d.getIntrinsicWidth());
		float sy = bounds.height() / ((float) d.getIntrinsicHeight());
		ringBounds.set(bounds.left + tmpRect.left * sx, bounds.top + tmpRect.top * sy, bounds.right
				- tmpRect.right * sx, bounds.bottom - tmpRect.bottom * sy);
		// Pulling in by half the stroke width keeps the whole stroke inside the padded area
		// instead of straddling its edge.
		float inset = ringPaint.getStrokeWidth() / 2;
		ringBounds.inset(inset, inset);
		boundsDirty = false;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = new Rect(getBounds());

		// Skips all work when the clip region lies entirely outside this drawable.
		if (canvas.getClipBounds(tmpRect) && !Rect.intersects(tmpRect, bounds)) {
			return;
		}

		if (boundsDirty) {
			updateRingBounds();
		}

		float scale = 1f;

		// During the finish animation the ring and background fade while the icon grows; at
		// progress 0.25 the alpha is 191 and the scale is 0.625.
		if (animationProgress >= 0f && animationProgress < 1f) {
			ringPaint.setAlpha((int) (255 * (1f - animationProgress)));
			themeDrawable.setAlpha(ringPaint.getAlpha());
			themeDrawable.draw(canvas);
			canvas.drawOval(ringBounds, ringPaint);
			scale = 0.5f + 0.5f * animationProgress;
		} else if (animationProgress == -1f) {
			ringPaint.setAlpha(0xff);
			themeDrawable.setAlpha(0xff);
			themeDrawable.draw(canvas);
			if (level >= 100) {
				canvas.drawOval(ringBounds, ringPaint);
				scale = 0.5f;
			} else if (level > 0) {
				canvas.drawArc(ringBounds, -90f, 3.6f * level, false, ringPaint);
				scale = 0.5f;
			} else {
				scale = 0.5f;
			}
		}

		// Once the animation has reached 1, neither branch above runs, so no ring is drawn and the
		// icon keeps scale 1.
		canvas.save();
		canvas.scale(scale, scale, bounds.exactCenterX(), bounds.exactCenterY());
		iconDrawable.draw(canvas);
		canvas.restore();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		// Alpha and color filter reach only the icon; the ring and its background keep their own
		// alpha.
		iconDrawable.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		iconDrawable.setColorFilter(cf);
	}

	@Override
	protected boolean onLevelChange(int level) {
		this.level = level;

		// A new level stops any running finish animation and returns to the plain progress
		// display.
		if (progressAnimator != null) {
			progressAnimator.cancel();
			progressAnimator = null;
		}
		animationProgress = -1f;

		if (level > 0) {
			// Color is computed only for a positive level, and computeRingColor caches it after
			// the first call.
			ringPaint.setColor(computeRingColor());
		}

		// Ghost mode stays on while the level is 0 or less and turns off once progress starts.
		if (iconDrawable instanceof ThemedIcon) {
			((ThemedIcon) iconDrawable).setGhostModeEnabled(level <= 0);
		}

		invalidateSelf();
		return true;
	}

	public void startAnimation() {
		// Runs at most once per level change: after it starts, animationProgress stays at 0 or
		// above, including 1 when finished, until onLevelChange sets it back to -1.
		if (animationProgress > -1f) {
			return;
		}
		if (progressAnimator != null) {
			progressAnimator.cancel();
		}
		setAnimationProgress(0f);
		// ObjectAnimator finds setAnimationProgress and getAnimationProgress by this property
		// name, so renaming them breaks the animation.
		progressAnimator = ObjectAnimator.ofFloat(this, "animationProgress", 0f, 1f);
		progressAnimator.start();
	}

	/** For use by animation framework, do not call directly. */
	public void setAnimationProgress(float progress) {
		if (progress != animationProgress) {
			animationProgress = progress;
			invalidateSelf();
		}
	}

	public float getAnimationProgress() {
		return animationProgress;
	}

	@Override
	public int getIntrinsicHeight() {
		return iconDrawable.getIntrinsicHeight();
	}

	@Override
	public int getIntrinsicWidth() {
		return iconDrawable.getIntrinsicWidth();
	}

	private int computeRingColor() {
		// Zero means no color has been computed yet; any result is stored and reused for the life
		// of this drawable.
		if (ringColor != 0x00000000) {
			return ringColor;
		}
		// Non-themed icons, and themed icons whose dominant color has a saturation below 0.2, fall
		// back to a fixed color.
		if (!(iconDrawable instanceof ThemedIcon)) {
			ringColor = 0xFF009688;
			return ringColor;
		}

		int average = LauncherUtils.findDominantColor(((ThemedIcon)iconDrawable).getBitmap(),
				20);
		float[] hsv = new float[3];
		Color.colorToHSV(average, hsv);
		if (hsv[1] < 0.2f) {
			ringColor = 0xFF009688;
			return ringColor;
		}
		// Keeps hue and saturation but raises brightness to at least 0.6, so the ring is never
		// darker than that.
		hsv[2] = Math.max(0.6f, hsv[2]);
		ringColor = Color.HSVToColor(hsv);
		return ringColor;
	}
}
