/*
 * Argument-free single-method callback, usable as a lambda or method reference.
 */
package com.TalraVio.listener;

public interface RefreshListener {

    void onRefresh();
}
