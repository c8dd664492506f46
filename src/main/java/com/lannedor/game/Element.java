package com.lannedor.game;

import com.lannedor.engine.Actor;

/**
 * Adds no members; subclasses supply the whole Actor implementation.
 */
public abstract class Element implements Actor {

}
