package com.hi.security.scan;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Locale;

import scanserver.ScanServer;
import unnamed.ScanServers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The local scan server with a signature list, and installed test apps whose APK files the scan
 * hashes.
 */
class ScanFixture {
    private static ScanServer server;
    private static File signatures;

    /**
     * Starts the server once (every host setting points at it) with the given signature lines.
     */
    static ScanServer server(String... lines) throws Exception {
        if (signatures == null) {
            signatures = File.createTempFile("signatures", ".txt");
            signatures.deleteOnExit();
        }
        Files.write(signatures.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        if (server == null) {
            server = new ScanServer(signatures);
            server.start(0);
        } else {
            server.stop();
            server.load(signatures);
            server.start();
        }
        server.hits.clear();
        ScanServers.scanApi = server.url();
        ScanServers.scanner = server.url();
        ScanServers.intl = server.url();
        ScanServers.chn = server.url();
        ScanServers.config = server.url();
        return server;
    }

    /**
     * Installs a user app whose APK holds content; returns the APK's MD5 as the client sends it.
     */
    static String install(String packageName, String content) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File apk = new File(ctx.getCacheDir(), packageName + ".apk");
        FileOutputStream out = new FileOutputStream(apk);
        out.write(content.getBytes(StandardCharsets.UTF_8));
        out.close();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = 1;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.publicSourceDir = apk.getPath();
        info.applicationInfo.sourceDir = apk.getPath();
        info.signatures = new android.content.pm.Signature[0];
        shadowOf(ctx.getPackageManager()).installPackage(info);
        byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8));
        return String.format("%32s", new BigInteger(1, digest).toString(16)).replace(' ', '0').toUpperCase(Locale.US);
    }

    /**
     * Runs the main looper until the condition holds (about 20 s at most).
     */
    static void await(Condition condition) throws Exception {
        // Counted in steps: Robolectric's clock stands still here
        for (int step = 0; !condition.done(); step++) {
            if (step > 1000) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Lets the task that answered finish on the main thread too
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    interface Condition {
        boolean done() throws Exception;
    }
}
