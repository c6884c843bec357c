package com.selrelor.secureid.app;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.daab.secureid.test.AppTestRunner;

@RunWith(AppTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherStarts() {
        assertNotNull(AppController.getInstance());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(splash);
    }
}
