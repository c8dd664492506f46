package com.lannedor.tween;

import java.util.ArrayList;

public class TweenManager {
	
	private ArrayList<Tween> tweens = new ArrayList<Tween>();
	private boolean paused = false;
	
	public TweenManager()
	{
	}
	
	/**
	 * Adds a Tween to the array and resets it!
	 * That means when Tween is added it is obviously at it's start
	 * @param tween
	 */
	public void add(Tween tween)
	{
		tweens.add(tween);
		tween.reset();
	}
		
	/**
	 * Updates the manager
	 * @param delta
	 */
	public void update(float delta)
	{	
		// Stepping i back after a removal stops the next tween from being skipped. An exception in
		// one tween does not stop the others from updating.
		for (int i=0; i < tweens.size(); i++)
		{
			try
			{
				if (!tweens.get(i).update(delta))
				{
					tweens.remove(i);
					i--;
				}		
			}
			catch (Exception e) {
				e.printStackTrace();
				tweens.remove(i);
				i--;
			}
		}
	}
	
	public boolean remove(Tween tween)
	{
		return tweens.remove(tween);
	}
	
	public void killTarget(Object target)
	{
		for (int i=0; i < tweens.size(); i++)
		{	
			Tween t = tweens.get(i);
			// Matches by equals(), not identity, so equal targets are killed too.
			if (t.getTarget().equals(target))
			{
				t.kill();
				tweens.remove(i);
				i--;
			}
		}
	}

}
