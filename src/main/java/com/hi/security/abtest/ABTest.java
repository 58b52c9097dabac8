package com.hi.security.abtest;

import android.content.Context;
import android.content.SharedPreferences;

import com.hi.security.application.SecurityApplication;

import java.util.Random;

/**
 * A/B test groups. Stands in for the remote A/B configuration: the user is put into one of the
 * groups "a", "b", "c" once, at random, and stays there.
 */
public class ABTest {
    private static final String PREFS = "abtest";
    private static final String KEY_GROUP = "group";
    private static final String[] GROUPS = {"a", "b", "c"};
    private static ABTest instance;
    private final String group;

    private ABTest(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String saved = prefs.getString(KEY_GROUP, null);
        if (saved == null) {
            saved = GROUPS[new Random().nextInt(GROUPS.length)];
            prefs.edit().putString(KEY_GROUP, saved).apply();
        }
        group = saved;
    }

    public static synchronized ABTest getInstance() {
        if (instance == null) {
            instance = new ABTest(SecurityApplication.getAppContext());
        }
        return instance;
    }

    public boolean isTestUser(String testGroup) {
        return group.equals(testGroup);
    }
}
