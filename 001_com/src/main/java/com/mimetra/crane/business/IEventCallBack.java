/*
 * Callback that receives one value of type T from its caller.
 */
package com.mimetra.crane.business;

public interface IEventCallBack<T> {
    
    void callBack(T data);
}
