/*
 * Callback that reports through one boolean whether an update succeeded.
 */
package com.lorrera.jianzhi.entry;

public interface IUpdate {
    void updateResult(boolean success);
}
