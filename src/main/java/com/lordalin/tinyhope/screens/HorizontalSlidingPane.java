package com.lordalin.tinyhope.screens;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.lordalin.tinyhope.Callback;

/**
 * A row of pages, one screen wide each. A drag moves the row with the finger; on release it slides
 * at the set speed to the nearest page, or to the next one in the fling's direction when the
 * fling is faster than the fling speed. When it settles, the callback gets the page (from 0).
 * calculateCurrentSection counts pages from 1; setStopSection and setDirectSection take them
 * from 0.
 */
public class HorizontalSlidingPane extends Group {

	/**
	 * The row that moves; its x is set to -mAmountX on every act, which shows the page at that
	 * offset.
	 */
	private final Group mSections = new Group();
	private final float mSectionWidth;
	private final Callback<Integer> mCallback;
	private int mSectionsCount;

	private float mAmountX;
	private int mStopSection;
	private boolean mSettled = true;
	private boolean mPanning;

	private float mSpeed = 1500;
	private float mFlingSpeed = 1000;

	public HorizontalSlidingPane(float width, float height, Callback<Integer> callback) {
		mSectionWidth = width;
		mCallback = callback;
		setSize(width, height);
		addActor(mSections);

		addListener(new ActorGestureListener() {
			@Override
			public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
				mPanning = true;
				mSettled = false;
				// Dragging right gives a positive deltaX and lowers the offset, which brings
				// earlier pages in. The clamp keeps the offset between the first and last page,
				// and at 0 when there are no pages.
				mAmountX = MathUtils.clamp(mAmountX - deltaX, 0, getMaxAmount());
			}

			@Override
			public void panStop(InputEvent event, float x, float y, int pointer, int button) {
				mPanning = false;
				// calculateCurrentSection counts from 1 and setStopSection from 0, so subtract 1.
				setStopSection(calculateCurrentSection() - 1);
			}

			@Override
			public void fling(InputEvent event, float velocityX, float velocityY, int button) {
				if (Math.abs(velocityX) > mFlingSpeed) {
					float position = mAmountX / mSectionWidth;
					// A leftward fling (negative velocity) goes to the next page. At 1.3 pages a
					// left fling targets 2 and a right fling targets 1; from exactly page 1 they
					// target 2 and 0.
					setStopSection((int) (velocityX < 0 ? Math.floor(position) + 1 : Math.ceil(position) - 1));
				}
			}
		});
	}

	public void addWidget(Actor widget) {
		// Pages sit side by side in the order added. With a width of 800, the third widget lands
		// at x 1600.
		widget.setX(mSectionsCount * mSectionWidth);
		mSections.addActor(widget);
		mSectionsCount++;
	}

	public void setSpeed(float speed) {
		mSpeed = speed;
	}

	public void setFlingSpeed(float flingSpeed) {
		mFlingSpeed = flingSpeed;
	}

	public boolean isPanning() {
		return mPanning;
	}

	public int getSectionsCount() {
		return mSectionsCount;
	}

	/**
	 * The page nearest to the shown position, counted from 1.
	 */
	public int calculateCurrentSection() {
		return Math.round(mAmountX / mSectionWidth) + 1;
	}

	/**
	 * Slides to the page, counted from 0 and kept within the pages.
	 */
	public void setStopSection(int section) {
		mStopSection = MathUtils.clamp(section, 0, Math.max(mSectionsCount - 1, 0));
		mSettled = false;
	}

	/**
	 * Shows the page, counted from 0, at once.
	 */
	public void setDirectSection(int section) {
		setStopSection(section);
		// mSettled stays false, so the next act that is not during a pan settles at once and
		// reports the page to the callback.
		mAmountX = mStopSection * mSectionWidth;
	}

	private float getMaxAmount() {
		return Math.max(mSectionsCount - 1, 0) * mSectionWidth;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// While a finger holds the row, only the drag moves it.
		if (!mPanning && !mSettled) {
			float target = mStopSection * mSectionWidth;
			float step = mSpeed * delta;
			// Snapping once within one frame's step stops the row overshooting the target. At 1500
			// and 60 fps the step is 25. The callback fires once per settle.
			if (Math.abs(target - mAmountX) <= step) {
				mAmountX = target;
				mSettled = true;
				mCallback.onCallback(mStopSection);
			} else {
				mAmountX += Math.signum(target - mAmountX) * step;
			}
		}
		mSections.setX(-mAmountX);
	}
}
