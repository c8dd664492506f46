package com.lannedor.entity;

import com.lannedor.game.PhysicsObject;
import com.lannedor.tween.TweenManager;

/**
 * A PhysicsObject whose subclass draws and updates it; animator runs the tweens that move it.
 */
public abstract class Entity extends PhysicsObject {
    public TweenManager animator = new TweenManager();
}
