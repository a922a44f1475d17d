package com.tencent.tauth;

/**
 * Stand-in of the QQ Open SDK (com.tencent.tauth), which no registry serves: the listener that a
 * share's result goes to (see Tencent).
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
