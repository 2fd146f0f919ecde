package com.dallavan.hcn.jieyi.eventbus;

/**
 * Posted after an address was saved, so the address list reloads.
 */
public class AddressListEvent {
}
