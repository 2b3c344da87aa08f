package android.support.multidex;

import android.app.Application;

/**
 * Stand-in for the support library's MultiDexApplication, which no registry here serves. On a
 * JVM every class sits in one class path, so there is nothing to install: it is a plain
 * Application.
 */
public class MultiDexApplication extends Application {
}
