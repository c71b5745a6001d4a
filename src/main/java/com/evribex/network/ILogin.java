/*
 * Declares two methods: one takes an int progress value, and the other takes a username and a
 * password.
 */
package com.evribex.network;

public interface ILogin {

    public void showProgress(int progress);
    public void loginAndGetForms(String username, String password);

}
