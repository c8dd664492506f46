/*
 * Empty abstract base class that adds no members to the Actor contract it implements.
 */
package com.lannedor.game;

import com.lannedor.scene.Actor;

public abstract class Element implements Actor {

}
