/*
 * Holds an ad viewport's geometry: the maximum size and the default, current and resize
 * rectangles. Each is stored in pixels beside a copy converted through DimensionUtils. Each setter
 * updates the pixel value first, then derives its scaled partner, so the pair stays in step.
 * Getters return the live objects, so changing them bypasses the conversion and leaves the pair
 * out of step.
 */
package com.nornera.android.private_;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;

import com.nornera.android.models.Size;

public class ViewportState
{
	/**
	 * Set from getApplicationContext() in the constructor.
	 */
	@NonNull
	private final Context context;

	@NonNull
	private final Size maxSize;

	/**
	 * Derived from maxSize by setMaxSize, not set on its own.
	 */
	@NonNull
	private final Size screenSize;

	@NonNull
	private final Rect defaultPosition;

	/**
	 * Derived from defaultPosition on each setDefaultPosition.
	 */
	@NonNull
	private final Rect defaultPositionScaled;

	@NonNull
	private final Rect currentPosition;

	/**
	 * Derived from currentPosition on each setCurrentPosition.
	 */
	@NonNull
	private final Rect currentPositionScaled;

	@NonNull
	private final Rect resizePosition;

	/**
	 * Derived from resizePosition on each setResizePosition.
	 */
	@NonNull
	private final Rect resizePositionScaled;

	/**
	 * All sizes and rectangles start as new, empty objects. Each field is then only written in
	 * place, never replaced.
	 */
	public ViewportState(Context context)
	{
		this.context = context.getApplicationContext();
		this.maxSize = new Size();
		this.screenSize = new Size();
		this.defaultPosition = new Rect();
		this.defaultPositionScaled = new Rect();
		this.currentPosition = new Rect();
		this.currentPositionScaled = new Rect();
		this.resizePosition = new Rect();
		this.resizePositionScaled = new Rect();
	}

	/**
	 * Writes the pixel size, then fills screenSize with its converted value, so screenSize changes
	 * only here.
	 */
	public void setMaxSize(int width, int height)
	{
		maxSize.set(width, height);
		DimensionUtils.convertPointPxToDp(context, maxSize, screenSize);
	}

	@NonNull
	public Size getMaxSize()
	{
		return maxSize;
	}

	@NonNull
	public Size getScreenSize()
	{
		return screenSize;
	}

	/**
	 * Copies into the held Rect, so later edits to the caller's Rect have no effect. The
	 * conversion reads the argument, which matches the copy at this point.
	 */
	public void setDefaultPosition(Rect defaultPosition)
	{
		this.defaultPosition.set(defaultPosition);
		DimensionUtils.rectPxToDp(context, defaultPosition, defaultPositionScaled);
	}

	@NonNull
	public Rect getDefaultPosition()
	{
		return defaultPosition;
	}

	@NonNull
	public Rect getDefaultPositionScaled()
	{
		return defaultPositionScaled;
	}

	public void setCurrentPosition(Rect currentPosition)
	{
		this.currentPosition.set(currentPosition);
		DimensionUtils.rectPxToDp(context, currentPosition, currentPositionScaled);
	}

	@NonNull
	public Rect getCurrentPosition()
	{
		return currentPosition;
	}

	@NonNull
	public Rect getCurrentPositionScaled()
	{
		return currentPositionScaled;
	}

	public void setResizePosition(Rect resizePosition)
	{
		this.resizePosition.set(resizePosition);
		DimensionUtils.rectPxToDp(context, resizePosition, resizePositionScaled);
	}

	@NonNull
	public Rect getResizePosition()
	{
		return resizePosition;
	}

	@NonNull
	public Rect getResizePositionScaled()
	{
		return resizePositionScaled;
	}

	/**
	 * Rebuilds the state through the setters, so each scaled value is derived again rather than
	 * copied. The max size is cast to int, which drops any fraction. The copy shares the same
	 * application context.
	 */
	public ViewportState copy()
	{
		ViewportState state = new ViewportState(context);
		state.setMaxSize((int) getMaxSize().width, (int) getMaxSize().height);
		state.setDefaultPosition(getDefaultPosition());
		state.setResizePosition(getResizePosition());
		state.setCurrentPosition(getCurrentPosition());
		return state;
	}

	/**
	 * Compares all nine fields, including the derived scaled values and the context.
	 */
	@Override
	public boolean equals(Object o)
	{
		if(this == o)
		{
			return true;
		}

		if(o == null || getClass() != o.getClass())
		{
			return false;
		}

		ViewportState that = (ViewportState) o;

		if(!context.equals(that.context))
		{
			return false;
		}

		if(!maxSize.equals(that.maxSize))
		{
			return false;
		}

		if(!screenSize.equals(that.screenSize))
		{
			return false;
		}

		if(!defaultPosition.equals(that.defaultPosition))
		{
			return false;
		}

		if(!defaultPositionScaled.equals(that.defaultPositionScaled))
		{
			return false;
		}

		if(!currentPosition.equals(that.currentPosition))
		{
			return false;
		}

		if(!currentPositionScaled.equals(that.currentPositionScaled))
		{
			return false;
		}

		if(!resizePosition.equals(that.resizePosition))
		{
			return false;
		}

		return resizePositionScaled.equals(that.resizePositionScaled);

	}

	/**
	 * Combines the same fields as equals with the factor 31, so equal states get equal hashes.
	 */
	@Override
	public int hashCode()
	{
		int result = context.hashCode();
		result = 31 * result + maxSize.hashCode();
		result = 31 * result + screenSize.hashCode();
		result = 31 * result + defaultPosition.hashCode();
		result = 31 * result + defaultPositionScaled.hashCode();
		result = 31 * result + currentPosition.hashCode();
		result = 31 * result + currentPositionScaled.hashCode();
		result = 31 * result + resizePosition.hashCode();
		result = 31 * result + resizePositionScaled.hashCode();
		return result;
	}
}
