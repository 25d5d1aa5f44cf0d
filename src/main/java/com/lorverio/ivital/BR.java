/*
 * Holds the single data-binding field id _all, fixed at 0.
 */
package com.lorverio.ivital;

public class BR {
    public static final int _all = 0;
}
