/*
 * Counts down timers by the delta each update passes in: a Timer runs itself when due, and update
 * drops any Timer whose advance reports it finished.
 */
package com.lannedor.timing;

import java.util.ArrayList;

public class TimerQueue  {
	
	ArrayList<Timer> timers = new ArrayList<Timer>();
	
	public Timer add(Timer t){
		timers.add(t);
		return t;
	}
	
	public Timer addWithInterval(Timer t, float interval){
		t.interval = interval;
		timers.add(t);
		return t;
	}
	
	public Timer addWithDelay(Timer t, float delay){
		t.remaining = delay;
		timers.add(t);
		return t;
	}
	
	public void update(float delta){
		for(int i=0; i<timers.size(); i++){
			try {
				Timer t = timers.get(i);
				// Looked up again because run may add or remove timers, shifting indexes; an
				// exception from advance or run is swallowed and leaves the timer queued.
				if(t.advance(delta)){
					int j = timers.indexOf(t);
					if(j>-1){
						timers.remove(j);
						// Step back so the timer shifted into its slot is not skipped.
						i = j - 1;
					} else {
						i--;
					}
				}
			} catch (Exception e) {
				// ignored
			}
		}
	}
	
	public boolean contains(Timer t){
		return timers.contains(t);
	}

	public void remove(Timer t){
		int i = timers.indexOf(t);
		if(i>-1){
			timers.remove(i);
		}
	}
	
	public void clear(){
		while(timers.size()>0){
			timers.remove(0);
		}
	}
	
	public static abstract class Timer implements Runnable {
		public Object tag;
		float remaining=0; 
		float interval=0; 
		int repeatsLeft=-1;
		
		public void setRemaining(float s){
			remaining = s;
		}
		
		public Timer setTag(Object tag){this.tag=tag;return this;}
		public Object getTag(){return tag;}
		/**
		 * Runs at most once per call: interval 0.5, remaining 0.1 and delta 2 run it once and
		 * clamp remaining to 0, so it fires again next update. repeatsLeft 2 gives three runs,
		 * finishing on the one that sees 0; -1 repeats until removed.
		 */
		public boolean advance(float delta){
			boolean finished = false;
			remaining -= delta;
			if(remaining<=0){
				if(interval>0){
					if(repeatsLeft<0){
						remaining += interval;
						if(remaining<0) remaining=0;
					} else {
						finished = repeatsLeft==0;
						remaining += interval;
						if(remaining<0) remaining=0;
						repeatsLeft--;
					}
				} else {
					finished=true;
				}
				run();
			}
			return finished;
		}
	}

}
