package com.dallavan.hcn.jieyi.eventbus;

/**
 * Posted after a payment, so the open H5 page reloads its url.
 */
public class RefreshH5Event {
}
