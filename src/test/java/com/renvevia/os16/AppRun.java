package com.renvevia.os16;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.renvevia.os16.activities.SplashActivity;
import com.renvevia.os16.activities.TemplateActivity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/**
 * Runs the app as Android would: the stand-in server up and remote config pointed at it, and the
 * main looper idled while the app's background work answers.
 */
public final class AppRun {
    private static StandInServer server;

    private AppRun() {
    }

    public static synchronized StandInServer server() {
        if (server == null) {
            try {
                server = new StandInServer(new File("stubs/server/data"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty(FirebaseRemoteConfig.URL_PROPERTY, server.url() + "config");
        }
        return server;
    }

    /**
     * Idles the main looper, advancing its clock, until condition holds or 20 seconds pass.
     */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Opens the app at SplashActivity and follows it to the template screen.
     */
    public static ActivityController<TemplateActivity> launch() {
        server();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return Robolectric.buildActivity(TemplateActivity.class, nextStarted(splash)).setup();
    }

    /**
     * Idles until activity starts another one, and returns its intent.
     */
    public static Intent nextStarted(Activity activity) {
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
