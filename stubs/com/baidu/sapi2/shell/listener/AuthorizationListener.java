package com.baidu.sapi2.shell.listener;

/**
 * STAND-IN for the Baidu account SDK's sign-in callback.
 */
public abstract class AuthorizationListener {
    public abstract void onSuccess();

    public abstract void onFailed(int code, String message);
}
