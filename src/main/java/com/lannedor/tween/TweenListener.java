package com.lannedor.tween;

/**
 * Tween callback listener
 *
 */
public abstract class TweenListener {
	
	/**
	 * Called when Tween begins duration (BEFORE onStart)
	 * @param tween
	 */
	public void onInit(Tween tween) { }
	
	/**
	 * Called when Tween begins (AFTER onInit)
	 * @param tween
	 */
	public void onStart(Tween tween) { }
	
	/**
	 * Called when Tween finishes its duration (Before onRepeatEnd or onComplete)
	 * @param tween
	 */
	public void onDurationEnd(Tween tween)	{ }

	/**
	 * Called when Tween completes last repeat (AFTER onDurationEnd)
	 * @param tween
	 */
	public abstract void onComplete(Tween tween);
	
	/**
	 * Called when Tween's repeat starts (AFTER onDurationEnd, BEFORE onRepeatEnd)
	 * @param tween
	 */
	public void onRepeat (Tween tween, int repeat) { }
	
	/**
	 * Called when Tween finishes its repeat (AFTER onRepeat, while easing out)
	 * @param tween
	 */
	public void onRepeatEnd(Tween tween, int repeat)  { }
	
	/**
	 * Called when Tween is cancelled
	 * @param tween
	 */
	public void onCancel(Tween tween) { }
	
}
