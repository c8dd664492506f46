package com.lannedor.tween;

import com.badlogic.gdx.math.Interpolation;

import java.util.HashMap;
import java.util.Map;

public class Tween {
	
	/**
	 * Shared by every tween. to() and from() raise it to the longest value array passed, and it
	 * sizes the scratch array given to getValues, so it never shrinks.
	 */
	private static int maxValues = 4;
	/**
	 * Keyed by the target's exact runtime class. getAccessor does no superclass lookup, so each
	 * subclass needs its own entry.
	 */
	private static final Map<Class<?>,TweenAccessor<?>> accessors = new HashMap<Class<?>,TweenAccessor<?>>();
	private Object target;
	private TweenAccessor accessor;
	private float[] startValues;
	private float[] targetValues;
	private float[] tweenValues;
	private float duration = 0;
	private float delay = 0;
	private float repeatDelay = 0;
	private float repeatDuration = 0;
	private float elapsed = 0;
	private float repeatElapsed = 0;
	private float localTime = 0;
	private float progress = 0;
	private TweenListener listener;
	private UpdateListener updateListener;
	private boolean initialized = false;
	private boolean delayPassed = false;
	private boolean finished = false;
	private boolean paused = false;
	private boolean reversed = false;
	private boolean yoyo = false;
	private boolean inRepeatDelay = false;
	private int repeatCount = 0;
	private int repeatTotal = 0;
	private int tweenType = 0;
	private Interpolation easing = Interpolation.linear;
	private Object userData;
	
	/**
	 * A central manager of sorts. You must register TweenAccessors prior to creating Tweens.
	 * @param forClass
	 * @param accessor
	 */
	public static void registerAccessor(Class<?> forClass, TweenAccessor<?> accessor)
	{
		// Registering the same class again replaces the entry. Tweens already built keep the
		// accessor they looked up.
		accessors.put(forClass, accessor);
	}
	
	/**
	 * A central manager of sorts. You must register TweenAccessors prior to creating Tweens.
	 * Can throw NullPointerException
	 * @param forClass
	 * @return
	 * @throws NullPointerException
	 */
	public static TweenAccessor<?> getAccessor(Class<?> forClass) throws NullPointerException
	{
		TweenAccessor<?> a = accessors.get(forClass);
		
		// A missing accessor surfaces as NullPointerException, so the constructor fails at once
		// instead of later in update().
		if (a == null)
			throw new NullPointerException("No registered TweenAccessor found for class: " + forClass.getName());
		
		return a;		
	}
	
	/**
	 * Constructor for a new tween
	 * @param target
	 * @param tweenType
	 * @param duration	Duration in seconds
	 */
	public Tween(Object target, int tweenType, float duration)
	{
		this.target = target;
		this.tweenType = tweenType;
		this.duration = duration;
		// Resolved here, so registerAccessor must run before any tween of this class is created. A
		// null target throws NullPointerException.
		this.accessor = getAccessor(target.getClass());
	}
	
	/**
	 * Creates a new tween
	 * @param target
	 * @param tweenType
	 * @param duration	Duration in seconds
	 */
	public static Tween create(Object target, int tweenType, float duration)
	{
		return new Tween(target, tweenType, duration);
	}
	
	/**
	 * Starts this Tween in the specified Tween Manager
	 * @param manager
	 * @return
	 */
	public Tween startIn(TweenManager manager)
	{
		// Without a manager the tween is only reset, and the caller must call update() itself.
		if (manager != null)
			manager.add(this);
		else
			reset();
		
		return this;
	}
	
	/**
	 * Initializes Tween for starting
	 */
	protected void reset()
	{
		initialized = true;
		delayPassed = false;
		paused = false;
		inRepeatDelay = false;
		finished = false;
		reversed = false;
		repeatCount = repeatTotal;
		
		elapsed = 0;
		repeatElapsed = 0;
		localTime = 0;
		progress = 0;
		// With a delay of 0 this call already passes the delay, reads the start values and fires
		// onStart, so onStart runs before the onInit below. With a duration of 0 it also completes
		// here.
		update(0);
		
		if (listener != null)
			listener.onInit(this);		
	}
	
	/**
	 * Stops the Tween
	 */
	public void kill()
	{
		finished = true;
		if (listener != null)
			listener.onCancel(this);		
	}
	
	/**
	 * Returns true if this Tween completed all repetitions
	 * @return
	 */
	public boolean isFinished()
	{
		return finished;
	}
	
	/**
	 * Is Tween currently running in reverse?
	 * @return
	 */
	public boolean isReversed()
	{
		return reversed;
	}
	
	/**
	 * Returns false once finished, which makes TweenManager drop the tween.
	 */
	public boolean update(float delta)
	{		
		// If not finished then continue
		boolean playing = true;
		
		if (finished)
			playing = false;
		
		// If paused, do nothing
		else if (!paused)
		{
			// Update elapsed time
			elapsed += delta;
			
			// Are we waiting on start delay?
			if (!delayPassed)
			{
				// Are we ready to start?
				if (elapsed >= delay)
				{
					// Mark the delay passed
					delayPassed = true;
					
					// If start values not initialized, do so
					if (startValues == null || targetValues == null)
					{
						// Only update if values for this target/tween type aren't set
						float[] temp = new float[maxValues];
						// The target is read only once, when the delay ends. Arrays already set by
						// to() or from() are kept, so a tween with only to() starts from the
						// target's value at that moment.
						int numValues = accessor.getValues(target, tweenType, temp);
						
						// Hack!
						if (numValues < 1)
							numValues = 1;
						
						// If target values are not initialized, do so
						if (targetValues == null)
						{
							targetValues = new float[numValues];
							// The accessor may report more values than temp holds, so both lengths
							// bound the copy.
							for (int i=0; i < temp.length && i < targetValues.length; i++)
								targetValues[i] = temp[i];
						}
						
						// If Start values are not initialized, do so
						if (startValues == null)
						{
							startValues = new float[numValues];
							for (int i=0; i < temp.length && i < startValues.length; i++)
								startValues[i] = temp[i];
						}
						
						// If temp values are not initialized, do so
						if (tweenValues == null)
						{
							tweenValues = new float[numValues];
						}
					}
					
					// Take back this delta, the recursive call below adds it again
					elapsed -= delta;
					
					// We aren't in repeat delay
					inRepeatDelay = false;
					
					// Call the start listener
					if (listener != null)
						listener.onStart(this);
					
					// Recall this update cycle for full elapsed time
					playing = update(delta);					
				}
			}
			// Had we been in repeat delay?
			else if (!inRepeatDelay)
			{			
				// What is our local time?
				localTime = elapsed - delay;
				
				// Are we going to finish the duration?
				if (localTime >= duration)
				{
					// 100% Completed
					progress = 1;

					// Update the values to final duration ending point
					applyValues( duration - localTime );

					// Call the duration listener
					if (listener != null)
						listener.onDurationEnd(this);		
					
					// Then check if we are done repeating
					if (repeatCount != 0)
					{
						// Check if repeat duration not initialized for this cycle
						if (repeatDuration == 0)
							repeatDuration = duration;
						
						// Set flag and continue elapsed
						inRepeatDelay = true;

						// Set repeat elapsed for this cycle
						repeatElapsed = localTime - duration;

						// If Yoyo switch the reversed flag
						if (yoyo)
							reversed = !reversed ? true : false;

						// If listener is set, end repeat cycle
						if (listener != null)
							listener.onRepeat(this, repeatCount);	
					}
					// Otherwise set the finished flag now
					else
					{
						finished = true;
						if (listener != null)
							listener.onComplete(this);						
						
						// Checked again because onComplete may restart the tween (startIn(null)
						// clears finished), in which case it keeps playing.
						if (finished)
							playing = false;
					}
				}
				else
				{
					// Add incremental progress
					progress = localTime / duration;

					// Update the values normally
					applyValues(0);
				}

			}
			else
			{
				// Updated repeat elapsed
				repeatElapsed += delta;

				// repeat delay counted?
				if (repeatElapsed >= repeatDelay)
				{
					// Find the local time
					localTime = repeatElapsed - repeatDelay;

					// Time is up? Time for the duration to end
					if (localTime >= repeatDuration)
					{
						// 100% Completed
						progress = 1;

						// Carry the overshoot into the next cycle
						repeatElapsed = localTime - repeatDuration;

						// Update using the difference
						applyValues( -repeatElapsed );

						// If yoyo we update the reverse flag
						if (yoyo)
							reversed = !reversed;

						// Call the repeat listener
						if (listener != null)
							listener.onRepeatEnd(this, repeatCount);			

						// Then reduce the amount of repeats
						repeatCount--;

						// If we haven't finished then callback otherwise we are done
						if (repeatCount == 0)
						{
							finished = true;
							if (listener != null)
								listener.onComplete(this);						
							
							// Same re-check as above: a listener restarting the tween in
							// onComplete keeps it running.
							if (finished)
								playing = false;	
						}
						else if (listener != null)
							listener.onRepeat(this, repeatCount);
					}
					else
					{
						// Add incremental progress to tween
						progress = localTime / repeatDuration;

						// And update values
						applyValues( 0 );
					}
				}
			}
		}

		return playing;
	}
	
	/**
	 * Applies current values to target
	 * @param subValue
	 */	
	private void applyValues(float subValue)
	{
		try 
		{
			// Example: start 0, target 10, progress 0.25 with linear easing writes 2.5. Reversed,
			// the easing gets 0.75 and writes 7.5.
			if (target != null)
			{
				// Current time for easing function call
				float current = progress;
				
				// If Reversed then call the easing with remaining time and invert the response result
				if (reversed)
					current = easing.apply(1.0f-current);
				else
					current = easing.apply(current);
				
				// Loop through and add values to temp
				for (int i=0; i < startValues.length; i++)
					tweenValues[i] = startValues[i] + (targetValues[i] - startValues[i]) * current;
						
				// Update the target				
				accessor.setValues(target, tweenType, tweenValues);
				
				// Update listener
				if (updateListener != null)
				{
					// Progress of the current cycle as 0-1
					float totalProgress = progress;
					// subValue is 0 mid-cycle. At a cycle end it is duration minus local time,
					// zero or negative. Example: duration 1 and local time 1.2 give -0.2.
					updateListener.onUpdate(target, this, tweenValues, totalProgress, subValue);
				}
			}				
		}
		catch (Exception e) { }		
	}
	
	
	/**
	 * Rerturns Target Object for this Tween
	 * @return
	 */
	public Object getTarget()
	{
		return target;
	}
	
	/**
	 * Sets target values for this tween
	 * @param value
	 * @return
	 */
	public Tween to(float value)
	{
		return to(new float[]{ value });
	}
	
	/**
	 * Sets target values for this tween
	 * @param value
	 * @param value2
	 * @return
	 */
	public Tween to(float value, float value2)
	{
		return to(new float[]{ value, value2 });
	}
	
	/**
	 * Sets target values for this tween
	 * @param values
	 * @return
	 */
	public Tween to(float[] values)
	{
		// If there are more values, increase maxValues
		if (values.length > maxValues)
			maxValues = values.length;
		
		// Get current value of property
		float[] temp = new float[maxValues];
		// Slots past values.length keep the target's current value. Example: current (3, 4) and
		// to(5) give target (5, 4).
		int numValues = accessor.getValues(target, tweenType, temp);
		
		// Hack!
		if (numValues < 1)
			numValues = 1;
		
		// Set target values
		targetValues = new float[numValues];
		for (int i=0; i < temp.length && i < targetValues.length; i++)
			targetValues[i] = temp[i];

		// Overwrite with passed values
		for (int i=0; i < values.length && i < targetValues.length; i++)
			targetValues[i] = values[i];
		
		// Create current temp values array
		tweenValues = new float[numValues];
		
		return this;
	}
	
	/**
	 * Sets start values for this tween 
	 * @param value
	 * @return
	 */
	public Tween from(float value)
	{
		return from(new float[]{ value });
	}
	
	/**
	 * Sets start values for this tween
	 * @param value
	 * @param value2
	 * @return
	 */
	public Tween from(float value, float value2)
	{
		return from(new float[]{ value, value2 });
	}
	
	
	/**
	 * Sets start values for this tween
	 * @param values
	 * @return
	 */
	public Tween from(float[] values)
	{
		// If there are more values, increase maxValues
		if (values.length > maxValues)
			maxValues = values.length;
		
		// Get current value of property
		float[] temp = new float[maxValues];
		// Same merge as to(): unspecified slots start from the target's current value.
		int numValues = accessor.getValues(target, tweenType, temp);
		
		// Hack!
		if (numValues < 1)
			numValues = 1;
		
		// Set start values
		startValues = new float[numValues];
		for (int i=0; i < temp.length && i < startValues.length; i++)
			startValues[i] = temp[i];

		// Overwrite with passed values
		for (int i=0; i < values.length && i < startValues.length; i++)
			startValues[i] = values[i];
		
		// Create current temp values array
		tweenValues = new float[numValues];
		
		return this;
	}
	
	/**
	 * Sets the start delay for this tween
	 * @param delay	in seconds
	 * @return
	 */
	public Tween setDelay(float delay)
	{
		this.delay = delay;
		return this;
	}
	
	/**
	 * If set to true, and Tween is repeating, it will reverse itself
	 * @param yoyo
	 * @return
	 */
	public Tween setYoyo(boolean yoyo)
	{
		this.yoyo = yoyo;
		return this;
	}
	
	/**
	 * Sets number of repeats
	 * @param repeatCount
	 * @return
	 */
	public Tween setRepeatCount(int repeatCount)
	{
		// 0 means one pass with no repeats, and N gives N + 1 passes. A negative count is
		// decremented away from 0, so it repeats without end.
		this.repeatCount = repeatCount;
		this.repeatTotal = repeatCount;
		return this;
	}
	
	/**
	 * Sets a TweenListener to be called for this Tween
	 * @param listener
	 * @return
	 */
	public Tween setListener(TweenListener listener)
	{
		this.listener = listener;
		return this;
	}
	
	/**
	 * Sets a UpdateListener to be called for this Tween
	 * @param updateListener
	 * @return
	 */
	public Tween setUpdateListener(UpdateListener updateListener)
	{
		this.updateListener = updateListener;
		return this;
	}
	
	/**
	 * Sets user data to be stored with this Tween
	 * @param userData
	 * @return
	 */
	public Tween setUserData(Object userData)
	{
		this.userData = userData;
		return this;
	}
	
	/**
	 * Gets user data for this Tween
	 * @return
	 */
	public Object getUserData()
	{
		return userData;
	}
	
	/**
	 * Sets the easing function for this Tween
	 * @param easing
	 * @return
	 */
	public Tween setEasing(Interpolation easing)
	{
		this.easing = easing;
		return this;
	}

	public interface UpdateListener
	{
		/**
		 * Called for every update loop of a running tween
		 * @param target	Target Object
		 * @param tween		Tween Object being updated
		 * @param values	Current values for this update loop
		 * @param progress	Progress of the current cycle of this tween (0-1)
		 * @param subDelta	If repeat is active and an update was issued in duration end, this will be
		 * the distance past 0 it went.
		 */
		public void onUpdate(Object target, Tween tween, float[] values, float progress, float subDelta);		
	}
	
}
