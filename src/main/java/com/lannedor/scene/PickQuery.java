/*
 * Mutable holder for the inputs of a picking query: a libGDX Ray, separate origin and direction
 * vectors, short flag bits, integer screen coordinates and a pointer index. Each setter assigns
 * one or two fields and returns the same instance, so calls can be chained.
 */
package com.lannedor.scene;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;

public class PickQuery {
    public Ray ray;
    public Vector3 origin;
    public short flags;
    public Vector3 direction;
    public int screenX;
    public int screenY;
    int pointer;



    /**
     * The new query receives the same Ray and Vector3 objects, not new ones, so changing their
     * components through either query is seen by both.
     */
    public PickQuery copy() {
        PickQuery out = new PickQuery();
        out.ray = ray;
        out.origin = origin;
        out.flags = flags;
        out.direction = direction;
        out.screenX = screenX;
        out.screenY = screenY;
        return out;
    }

    public PickQuery setRay(Ray ray) {
        this.ray = ray;
        return this;
    }

    public PickQuery setOrigin(Vector3 origin) {
        this.origin = origin;
        return this;
    }

    public PickQuery setFlags(short flags) {
        this.flags = flags;
        return this;
    }

    public PickQuery setDirection(Vector3 direction) {
        this.direction = direction;
        return this;
    }

    public PickQuery setScreen(int screenX, int screenY) {
        this.screenX = screenX;
        this.screenY = screenY;
        return this;
    }

    public PickQuery setPointer(int pointer) {
        this.pointer = pointer;
        return this;
    }
}
