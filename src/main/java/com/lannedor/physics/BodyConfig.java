package com.lannedor.physics;

/**
 * The settings a PhysicsObject's Box2D body was made from. PhysicsObject only holds it; nothing
 * in the program reads a member of it.
 */
public class BodyConfig {
}
