/*
 * A Runnable that carries a kill flag, set by killRunnable and read in run.
 */
package com.quanotra.mrpumpkin;

public class MyRunnable implements Runnable{
	 
    private boolean killMe = false;
 
    @Override
    public void run() {
        if (killMe) {
        }
    }
 
    public void killRunnable() {
        this.killMe = true;
    }
}
