// Stand-in for the Umeng push SDK (registering needs the service's servers): how register answers.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String s, String s1);
}
