/*
 * Runs tweens on a Vector2 through Vector2Accessor, stepping a TweenManager by hand. It covers a
 * tween to a goal with a completion listener, killTarget partway through, and create on a class
 * with no registered accessor.
 */
package com.lannedor.tween;

import static org.junit.Assert.*;

import com.badlogic.gdx.math.Vector2;
import com.lannedor.accessor.Vector2Accessor;
import org.junit.Test;

public class TweenTest {

	@Test
	public void tweenMovesTargetToGoalAndTellsItsListener() {
		Tween.registerAccessor(Vector2.class, new Vector2Accessor());
		TweenManager manager = new TweenManager();
		Vector2 target = new Vector2(0, 10);
		final int[] completed = {0};
		Tween.create(target, 3, 1f).to(4f, 2f).setListener(new TweenListener() {
			@Override
			public void onComplete(Tween tween) {
				completed[0]++;
			}
		}).startIn(manager);

		manager.update(0.5f);
		// Halfway through the 1 s tween from (0, 10) to (4, 2), the target is at (2, 6), so
		// progress is linear.
		assertEquals(2f, target.x, 1e-4f);
		assertEquals(6f, target.y, 1e-4f);
		assertEquals(0, completed[0]);

		manager.update(0.6f);
		assertEquals(4f, target.x, 1e-4f);
		assertEquals(2f, target.y, 1e-4f);
		assertEquals(1, completed[0]);

		manager.update(1f);
		assertEquals(1, completed[0]);
	}

	@Test
	public void killTargetStopsItsTweens() {
		Tween.registerAccessor(Vector2.class, new Vector2Accessor());
		TweenManager manager = new TweenManager();
		Vector2 target = new Vector2();
		Tween.create(target, 0, 1f).to(8f).startIn(manager);
		manager.update(0.25f);
		manager.killTarget(target);
		manager.update(0.5f);
		// A 0 → 8 tween gives 2 after 0.25 s; once killTarget runs, the next update leaves the
		// value there.
		assertEquals(2f, target.x, 1e-4f);
	}

	@Test(expected = NullPointerException.class)
	public void tweenOfUnregisteredClassFailsAtOnce() {
		Tween.create(new Object(), 0, 1f);
	}
}
