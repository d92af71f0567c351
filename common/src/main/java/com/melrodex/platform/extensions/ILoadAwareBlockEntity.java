/*
 * Declares one callback, onLoad, taking no arguments and returning nothing.
 */
package com.melrodex.platform.extensions;

public interface ILoadAwareBlockEntity {

    void onLoad();
}
