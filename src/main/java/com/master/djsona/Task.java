/*
 * Abstract unit of work whose execute returns a boolean; each task carries an optional data
 * payload, while one static deadline is shared by every task.
 */
package com.master.djsona;

abstract public class Task {
    private boolean active = true;
    public static long deadline = 0;
    public Object data;

    public static void setDeadline(long timeout) {
        deadline = System.currentTimeMillis() + timeout;
    }

    public boolean isActive() {
        return active;
    }

    public Task setData(Object data) {
        this.data = data;
        return this;
    }

    abstract public boolean execute();
}
