/*
 * Lists three direction constants, each holding one mutable float shared program-wide.
 */
package com.lordalin.tinyhope.enums;

public enum ActionResponse {
    LEFT,
    RIGHT,
    DOWN;

    public float val;
}
