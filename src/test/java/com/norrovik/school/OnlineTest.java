/*
 * Base for tests that need a connected network: before each test it opens the default
 * SharedPreferences and starts WorkManager online, and AppHost.stop tears everything down
 * afterwards. Subclasses start the API server themselves.
 */
package com.norrovik.school;

import static com.norrovik.school.AppHost.app;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** Tests on a connected network, each with a data folder of its own for the API stand-in. */
public abstract class OnlineTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected File data;
    protected SharedPreferences preferences;

    @Before
    public void setUp() {
        // A fresh temporary folder per test, removed by the rule afterwards.
        data = folder.getRoot();
        preferences = PreferenceManager.getDefaultSharedPreferences(app());
        AppHost.start(true);
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }
}
