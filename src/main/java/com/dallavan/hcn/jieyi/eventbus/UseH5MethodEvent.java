package com.dallavan.hcn.jieyi.eventbus;

/**
 * Posted after an H5 payment, so the open H5 page calls its own goToIndexPage method.
 */
public class UseH5MethodEvent {
}
