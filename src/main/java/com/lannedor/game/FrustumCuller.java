package com.lannedor.game;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.lannedor.scene.TextureSprite;

public class FrustumCuller {
	
	Vector3 tmp1 = new Vector3();
	Vector3 tmp2 = new Vector3();
	Vector3 tmp3 = new Vector3();
	Vector3 tmp4 = new Vector3();
	    	
    public boolean isVisible (Camera cam, TextureSprite sp) {
    	// Stride 9 assumes each vertex in getVertexData takes nine floats, with x, y, z first.
    	return isVisible(cam, sp.getVertexData(), 9);    	
    }
     
    public boolean isVisible (Camera cam, float[] vertices, int strideLength) {

    	boolean visible = false;
    	
    	// Null vertices count as not visible.
    	if (vertices != null)
    	{    	
    		visible = true;
	       
	        // Iterate 
	        Plane[] planes = cam.frustum.planes;
	        
// Culled only when every vertex is behind one and the same plane. Vertices spread behind different
// planes still count as visible.
ploop:	    for (int c=0, length = planes.length; c < length; c++)
			{ 	
				// Get Plane
				Plane plane = planes[c];
				
				// Iterate Vertices
				for (int v=0; v < vertices.length; v += strideLength)
				{									
	                Plane.PlaneSide result = plane.testPoint(vertices[v],vertices[v+1],vertices[v+2]);
	    	        if (result != Plane.PlaneSide.Back)
	    	        	 continue ploop;	                
				}
	 
				// All vertices are behind this plane
				return false;
			}
	  	}
        
    	return visible;
    }
}
