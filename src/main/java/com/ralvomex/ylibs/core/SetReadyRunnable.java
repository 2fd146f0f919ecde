/*
 * When run, marks the assigned fragment ready; fragment must be set first.
 */
package com.ralvomex.ylibs.core;

public class SetReadyRunnable implements Runnable {
    public BaseFragment fragment;

    @Override
    public void run() {
        fragment.ready = true;
    }
}
