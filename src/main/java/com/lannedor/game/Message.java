/*
 * Plain carrier for a typed message that BaseScreen.routeMessage passes down the chain of previous
 * screens.
 */
package com.lannedor.game;

public class Message {
    
    public interface MessageFilter { 
        public boolean accept(Message m);
    }
    
	public int type;
	public Object data;
	public int extraInt1 = 0;
	public int extraInt2 = 0;
	public long timestamp = 0;
        public Object[] args;
    
    public Message(int type) {
        this.type = type;
    }
 
    public Message(int type, Object data) {
        this.type = type;
        this.data = data;
    }
    
    /**
     * An Object[] argument picks this overload over the Object one, so arrays land in args and
     * data stays null.
     */
    public Message(int type, Object[] args) {
        this.type = type;
        this.args = args;
    }

}
