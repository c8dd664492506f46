/*
 * Stateless static helpers that format numbers and times as text, rotate 2D and 3D points about a
 * center using degree angles, build colors, inset texture regions, test ranges, measure the angle
 * between points, resize BoxShape extents and trim label text. No method keeps state, so call
 * order does not matter.
 */
package com.lannedor.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.lannedor.scene.BitmapLabel;
import com.lannedor.scene.BoxShape;

public class GameUtils {
	/**
	 * Truncates rather than rounds: the fraction is scaled by 10^place, cut to an int and padded
	 * with leading zeros, so 2.0625 with place 3 gives "2.062".
	 */
	static public String toFixedString(float n,int place) {
		boolean sign=false;
		if (n<0) {
			sign=true;
			n=-n;
		}
		int ptr=(int)n;
		String r=""+(int)(Math.pow(10,place)*(n-ptr));
		while (r.length()<place) {
			r="0"+r;
		}
		if (sign) return "-"+ptr+"."+r;
		else return ""+ptr+"."+r;
	}

	static public String toFixedString(double n,int place) {
		boolean sign=false;
		if (n<0) {
			sign=true;
			n=-n;
		}
		int ptr=(int)n;
		String r=""+(int)(Math.pow(10,place)*(n-ptr));
		while (r.length()<place) {
			r="0"+r;
		}
		if (sign) return "-"+ptr+"."+r;
		else return ""+ptr+"."+r;
	}

	/**
	 * Cuts the string form of n after the given number of digits past the point, so 3.14159 with 2
	 * gives "3.14", while shorter text such as 2.5 is kept whole.
	 */
	static public String truncateDecimals(double n,int decimals) {
		String r=""+n;
		int ptr=r.indexOf('.');
		if (ptr==-1) return r;
		if ((ptr+decimals+1)<r.length()) {
			r=r.substring(0,ptr+decimals+1);
		}
		return r;
	}

	/**
	 * Rotates counterclockwise about (cx, cy), so (1, 0) turned by 90 about the origin gives (0,
	 * 1).
	 */
	static public Vector2 rotatePoint(float x, float y, float cx, float cy, float angle) { //cos and sin expect radians so use the degree variants
		Vector2 p=new Vector2();
		float sin=MathUtils.sinDeg(angle);
		float cos=MathUtils.cosDeg(angle);
		p.x=(x-cx)*cos-(y-cy)*sin+cx;
		p.y=(x-cx)*sin+(y-cy)*cos+cy;
		return p;
	}

	static public Vector3 rotateAround(Vector3 vector,Vector3 center, Vector3 angles) {
		return rotateAround(vector, center, angles.x, angles.y, angles.z);
	}
	
	//angles are in degrees, applied around the x, y and z axes in that order
	static public Vector3 rotateAround(Vector3 vector,Vector3 center, float x, float y, float z) {
		Vector3 a=new Vector3();
		Vector3 r=new Vector3();
		a.set(vector);
		r.set(vector);
		if (center==null) {
			center=new Vector3(0,0,0);
		}
		if (x!=0) {
			float s=MathUtils.sinDeg(x);
			float c=MathUtils.cosDeg(x);
			r.x=a.x;
			r.y=(a.y-center.y)*c-(a.z-center.z)*s+center.y;
			r.z=(a.y-center.y)*s+(a.z-center.z)*c+center.z;
			// Copying the result back into a makes the next axis rotate the already rotated point;
			// for example, (0, 1, 0) with x=90 becomes (0, 0, 1) before the y step.
			a.set(r);
		}
		if (y!=0) {
			float s=MathUtils.sinDeg(y);
			float c=MathUtils.cosDeg(y);
			r.x=(a.x-center.x)*c+(a.z-center.z)*s+center.x;
			r.y=a.y;
			r.z=-(a.x-center.x)*s+(a.z-center.z)*c+center.z;
			a.set(r);
		}
		if (z!=0) {
			float s=MathUtils.sinDeg(z);
			float c=MathUtils.cosDeg(z);
			r.x=(a.x-center.x)*c-(a.y-center.y)*s+center.x;
			r.y=(a.x-center.x)*s+(a.y-center.y)*c+center.y;
			r.z=a.z;
			a.set(r);
		}
		return r;
	}

	static public Color toColor(int r,int g,int b) {
		return new Color(r/255f,g/255f,b/255f,1);
	}

	static public TextureRegion shrinkRegion(TextureRegion clip,int amount) {
		return shrinkRegion(clip, amount, amount, amount, amount);
	}
	
	//expects int so that it doesn't mix with u,v
	static public TextureRegion shrinkRegion(TextureRegion clip,int left,int top,int right,int bottom) {
		TextureRegion newClip=new TextureRegion(clip);
		newClip.setRegion(clip.getRegionX()+left, clip.getRegionY()+top, clip.getRegionWidth()-left-right, clip.getRegionHeight()-bottom-top);
		return newClip;
	}

	public static boolean inRange(float value,float min,float max) {
		if (value<min) return false;
		if (value>max) return false;
		return true;
	}

	/**
	 * Inclusive on both sides, so 9.5 against 10 with variance 1 differs by -0.5 and gives true.
	 */
	public static boolean isNear(float value, float max, float variance) {
		float diff=value-max;
		if (diff<-variance) return false;
		if (diff>variance) return false;
		return true;
	}

	public static boolean withinTolerance(float value, float variance) {
		return inRange(value, -variance, variance);
	}

	public static boolean inRange(double value,double min,double max) {
		if (value<min) return false;
		if (value>max) return false;
		return true;
	}

	static public float angleBetween(Vector3 origin,Vector3 toward,float offset) {
		// atan only spans -90 to 90, so a target to the left gets 180 added; from (0, 0) toward
		// (-1, -1) this gives 45+180=225, and a single wrap then keeps it within 0 to 360.
		float result=(float)Math.atan((toward.y-origin.y)/(toward.x-origin.x))*MathUtils.radiansToDegrees;
		if (toward.x<origin.x) {
			result+=180;
		}
		result+=offset;
		if (result<0) result+=360;
		if (result>360) result-=360;
		return result;
	}

	/**
	 * Minutes are not folded into hours and the fraction is dropped, so 125.7 gives "02:05".
	 */
	static public String formatClock(double seconds) {
		boolean negative=false;
		if (seconds<0) {
			negative=true;
			seconds=-seconds;
		}
		int s=(int)seconds;
		int m=s/60;
		s=s-m*60;
		String result=""+(m<10 ? "0"+m:m)+":"+(s<10 ? "0"+s:s);
		return negative ? "-"+result : result;
	}

	static public String formatSeconds(int seconds) {
		boolean negative=false;
		if (seconds<0) {
			negative=true;
			seconds=-seconds;
		}
		int m=seconds/60;
		int s=seconds-m*60;
		String result="";
		// Hours appear only past 60 minutes, so 3700 gives m=61 and is shown as "1:01:40".
		if (m>60) {
			int h=m/60;
			m=m-h*60;
			result=""+h+":"+(m<10 ? "0"+m:m)+":"+(s<10 ? "0"+s:s);
		} else {
			result=""+(m<10 ? "0"+m:m)+":"+(s<10 ? "0"+s:s);
		}
		return negative ? "-"+result : result;
	}

	/**
	 * Takes milliseconds, and the short branch adds "0:" so both branches read h:mm:ss; for
	 * example, 61500 gives "0:01:01".
	 */
	static public String formatMillis(int sec) {
		boolean negative=false;
		if (sec<0) {
			negative=true;
			sec=-sec;
		}
		int s=sec/1000;
		int m=s/60;
		s=s-m*60;
		String result="";
		if (m>60) {
			int h=m/60;
			m=m-h*60;
			result=""+h+":"+(m<10 ? "0"+m:m)+":"+(s<10 ? "0"+s:s);
		} else {
			result="0:"+(m<10 ? "0"+m:m)+":"+(s<10 ? "0"+s:s);
		}
		return negative ? "-"+result : result;
	}

	public static String formatSecondsPrecise(double sec) {
		boolean negative=false;
		if (sec<0) {
			negative=true;
			sec=-sec;
		}
		int s=(int)sec;
		int m=(int)((sec-s)*1000);
		String result="";
		// m holds milliseconds, and past 60 seconds the first field is whole minutes with a " min"
		// suffix, so 75.25 gives "01:15:250 min" while 5.5 gives "05:500 sec".
		if (s>60) {
			int h=s/60;
			s=s-h*60;
			result=""+(h<10 ? "0"+h:h)+":"+(s<10 ? "0"+s:s)+":"+(m<10 ? "00"+m:(m<100 ? "0"+m:m))+" min";
		} else {
			result=""+(s<10 ? "0"+s:s)+":"+(m<10 ? "00"+m:(m<100 ? "0"+m:m))+" sec";
		}
		return negative ? "-"+result : result;
	}

	/**
	 * Makes the shape square at factor times its current width, so width 10 with factor 2 gives
	 * 20x20, and half extents of 10 when justSize is set.
	 */
	public static void scaleEntity(BoxShape entity,float factor,boolean justSize) {
		float v=entity.getWidth()*factor;
		entity.setWidthAndHeight(v, v);
		if (justSize) {
			v/=2;
			entity.setHalfWidthAndHeight(v, v);
		}
	}

	public static void halveSize(boolean width,boolean height,BoxShape... entities) {
		if (width) for (BoxShape entity:entities) {
			entity.setHalfWidth(entity.getWidth()/2);
		}
		if (height) for (BoxShape entity:entities) {
			entity.setHalfHeight(entity.getHeight()/2);
		}
	}

	//drops trailing characters until the label fits the given width
	public static void trimText(BitmapLabel label,float size) {
		// Sizes of 5 or less are ignored; otherwise one character is dropped per pass and the
		// width is measured again.
		if (size>5) {
			while (label.getWidth()>size) {
				label.setText(label.getText().substring(0,label.getText().length()-1));
			}
		}
	}

	public static boolean equalsNullSafe(String a, String b) {
		// A null a matches only a null b; otherwise String.equals returns false for a null b.
		if (a==null) return a==b;
		else return a.equals(b);
	}

}
