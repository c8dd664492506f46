/*
 * Adapts one scene Actor to the Element type by delegation. Position, scale, rotation and origin
 * reads and writes, plus size, color and alpha reads, pass straight to target, while color and
 * alpha writes are applied to each Actor in children instead. Width, height and size setters have
 * empty bodies, so size stays whatever target holds. Neither field is checked, so each must be
 * assigned before the calls that read it.
 */
package com.master.djsona.wrapper;

import com.badlogic.gdx.graphics.Color;
import com.lannedor.game.Element;
import com.lannedor.scene.Actor;

import java.util.ArrayList;

public class ImageWrapper extends Element {

    /**
     * Every geometric read and write and every color and alpha read goes here; a null value makes
     * those calls throw NullPointerException.
     */
    Actor target;
    /**
     * Used only by setColor and setAlpha; empty means those writes change nothing, null means they
     * throw.
     */
    ArrayList<Actor> children;

    @Override
    public float getX(){
        return target.getX();
    }
    @Override
    public float getY(){
        return target.getY();
    }
    @Override
    public void setX(float x){
        target.setX(x);
    }
    @Override
    public void setY(float y){
        target.setY(y);
    }
    @Override
    public void setPosition(float x, float y){
        target.setPosition(x,y);
    }

    @Override
    public float getWidth(){
        return target.getWidth();
    }
    @Override
    public float getHeight(){
        return target.getHeight();
    }

    @Override
    public void setWidth(float width){}
    @Override
    public void setHeight(float height){}
    @Override
    public void setSize(float width, float height){}


    @Override
    public Color getColor(){
        return target.getColor();
    }
    @Override
    public void setColor(float x, float y, float z, float w){
        for (Actor actor : children) {
            actor.setColor(x, y, z, w);
        }
    }

    @Override
    public float getAlpha(){
        return target.getAlpha();
    }
    /**
     * As with setColor, getAlpha reads target, so the new value shows there only when target is
     * among the children.
     */
    @Override
    public void setAlpha(float value){
        for (Actor actor : children) {
            actor.setAlpha(value);
        }
    }

    @Override
    public float getScaleX(){
        return target.getScaleX();
    }
    @Override
    public float getScaleY(){
        return target.getScaleY();
    }
    @Override
    public void setScaleX(float val){
        target.setScaleX(val);
    }
    @Override
    public void setScaleY(float val){
        target.setScaleY(val);
    }
    @Override
    public void setScale(float x, float y){
        target.setScale(x,y);
    }

    @Override
    public float getRotation(){
        return target.getRotation();
    }
    @Override
    public void setRotation(float val){
        target.setRotation(val);
    }

    @Override
    public void setOrigin(float x, float y) {
        target.setOrigin(x,y);
    }
    @Override
    public float getOriginX(){
        return target.getOriginX();
    }

    @Override
    public float getOriginY(){
        return target.getOriginY();
    }


}
