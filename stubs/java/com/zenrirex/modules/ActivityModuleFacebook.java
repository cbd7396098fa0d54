// Stand-in for the framework's Facebook sign-in module: sign-in is never available, so every login is cancelled.
package com.zenrirex.modules;

public class ActivityModuleFacebook {

    public interface LoginCallback {
        void onLoggedIn(String accessToken);

        void onCancelled();
    }

    public void login(boolean a, boolean b, boolean c, boolean d, LoginCallback callback) {
        callback.onCancelled();
    }
}
