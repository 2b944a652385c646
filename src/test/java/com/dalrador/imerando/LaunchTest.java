package com.dalrador.imerando;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.dalrador.imerando.ui.login.LoginActivity;
import com.dalrador.imerando.ui.splash.SplashActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends AppTestSupport {

    @Test
    public void loggedOutOpensLogin() {
        SplashActivity splash = start(SplashActivity.class, new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        LoginActivity login = start(LoginActivity.class, new Intent());
    }
}
