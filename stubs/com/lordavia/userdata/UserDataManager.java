/*
 * STAND-IN for the user-data service (account / synced user data), which is not rebuilt: init keeps
 * the context; there is no account and nothing is synced.
 */
package com.lordavia.userdata;

import android.content.Context;

public class UserDataManager {
    private static final UserDataManager INSTANCE = new UserDataManager();
    private Context context;

    public static UserDataManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
