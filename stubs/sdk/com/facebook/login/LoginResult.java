// Stand-in for the Facebook SDK's sign-in result. The stand-ins never sign anybody in, so none is
// ever made; the type is there for the app's FacebookCallback<LoginResult>.
package com.facebook.login;

public class LoginResult {
    private LoginResult() {
    }
}
