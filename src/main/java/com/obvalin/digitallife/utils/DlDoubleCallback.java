package com.obvalin.digitallife.utils;

/**
 * Two-argument counterpart of DlCallback, for results that come as a pair.
 */
public interface DlDoubleCallback<K, T> {
    /**
     * 正式处理
     * @param k
     * @param t
     */
    void process(K k, T t);
}
