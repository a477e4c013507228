/*
 * Defines five in-app purchase states as plain constants without attached data.
 */
package com.lordalin.tinyhope.enums;

public enum InApp {
    RESTORE,
    PURCHASE,
    CANCEL,
    ERROR,
    ALREADY_PURCHASED;
}
