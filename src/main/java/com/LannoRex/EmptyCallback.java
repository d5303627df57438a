/*
 * Implements c_2 with an a() that does nothing when called.
 */
package com.LannoRex;

import z1.c_2;

public final class EmptyCallback implements c_2 {
    @Override
    public void a() {}
}
