/*
 * Drives a TimerQueue by hand through update(delta), using a Counter timer that counts its runs.
 * It checks a one-shot delay, an interval that repeats until removed, and a throwing timer that
 * must not keep the others from running.
 */
package com.lannedor.timing;

import static org.junit.Assert.*;

import org.junit.Test;

public class TimerQueueTest {

	static class Counter extends TimerQueue.Timer {
		int runs;

		@Override
		public void run() {
			runs++;
		}
	}

	@Test
	public void delayedTimerFiresOnceWhenItsTimeComes() {
		TimerQueue queue = new TimerQueue();
		Counter timer = new Counter();
		queue.addWithDelay(timer, 1f);
		queue.update(0.6f);
		assertEquals(0, timer.runs);
		// 0.6 + 0.6 = 1.2 s passes the 1 s delay, so this update fires the timer once and drops it
		// from the queue.
		queue.update(0.6f);
		assertEquals(1, timer.runs);
		assertFalse(queue.contains(timer));
		queue.update(5f);
		assertEquals(1, timer.runs);
	}

	@Test
	public void intervalTimerRepeatsUntilRemoved() {
		TimerQueue queue = new TimerQueue();
		Counter timer = new Counter();
		queue.addWithInterval(timer, 0.5f);
		for (int i = 0; i < 4; i++)
			queue.update(0.5f);
		assertEquals(4, timer.runs);
		queue.remove(timer);
		queue.update(0.5f);
		assertEquals(4, timer.runs);
	}

	@Test
	public void throwingTimerDoesNotStopTheOthers() {
		TimerQueue queue = new TimerQueue();
		queue.add(new TimerQueue.Timer() {
			@Override
			public void run() {
				throw new IllegalStateException();
			}
		});
		Counter timer = new Counter();
		queue.add(timer);
		queue.update(0.1f);
		assertEquals(1, timer.runs);
	}
}
