package com.lannedor.util.concurrent;

/**
 * A Runnable that carries one value from where it is made to where it runs.
 */
public abstract class DataRunnable implements Runnable {
    private Object data;

    public DataRunnable setData(Object data) {
        this.data = data;
        return this;
    }

    public Object getData() {
        return data;
    }
}
