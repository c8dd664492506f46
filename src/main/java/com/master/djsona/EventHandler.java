/*
 * Event dispatch and consumption keyed by an int event code and a sender.
 */
package com.master.djsona;

import com.lannedor.game.Message;

public interface EventHandler extends Message.MessageFilter
{
	Object dispatchEvent(int event, Object sender);
	boolean consumeEvent(int event, Object sender);
}
