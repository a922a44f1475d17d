package com.obvalin.digitallife.utils;

/**
 * 回调接口
 * @param <T>
 */
public interface DlCallback<T> {
    /**
     * 正式处理
     * @param t
     */
    void process(T t);
}
