/*
 * Declares one callback, onLeftLevel, taking no arguments and returning nothing.
 */
package com.melrodex.platform.extensions;

public interface ILevelLeaveAware {
    void onLeftLevel();
}
