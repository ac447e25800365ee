package com.baidu.sapi2;

/**
 * STAND-IN for the Baidu account SDK's signed-in account.
 */
public class SapiAccount {
    public String uid;
    public String username;
    public String email;
    public String bduss;
}
