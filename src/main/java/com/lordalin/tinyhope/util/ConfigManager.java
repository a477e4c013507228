package com.lordalin.tinyhope.util;

/**
 * Platform configuration handed to the game through its three-argument constructor and kept by
 * OSManager.
 */
public interface ConfigManager {
}
