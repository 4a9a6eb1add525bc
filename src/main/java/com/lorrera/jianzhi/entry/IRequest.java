/*
 * Callback that takes a single string result.
 */
package com.lorrera.jianzhi.entry;

/**
 * 请求接口
 */
public interface IRequest {

    void respone(String result);
}
