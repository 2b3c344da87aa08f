package com.facebook;

import android.content.Intent;

/**
 * Stand-in for Facebook's login callback manager. No sign-in screen exists here, so no activity
 * result belongs to it.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
