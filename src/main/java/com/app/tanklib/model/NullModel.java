package com.app.tanklib.model;

import java.io.Serializable;

/**
 * Result type of requests whose answer carries no data.
 */
public class NullModel implements Serializable {
    public static final long serialVersionUID = 1L;
}
