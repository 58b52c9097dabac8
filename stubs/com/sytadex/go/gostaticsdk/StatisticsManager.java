package com.sytadex.go.gostaticsdk;

import android.content.Context;

import com.sytadex.go.gostaticsdk.beans.OptionBean;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Stand-in for the statistics SDK's uploader (an outside service that can't be had here). It
 * records each upload as one line in files/statistics.log of the app, so a run can read what was
 * sent.
 */
public class StatisticsManager {
    private static StatisticsManager instance;
    private final Context appContext;
    private final File log;

    private StatisticsManager(Context context) {
        appContext = context.getApplicationContext();
        log = new File(appContext.getFilesDir(), "statistics.log");
    }

    public static synchronized StatisticsManager getInstance(Context context) {
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new StatisticsManager(context);
        }
        return instance;
    }

    public void uploadStaticDataForOptions(int type, int id, String data, String extra, OptionBean... options) {
        record(type + "/" + id + " " + data);
    }

    public void upLoadStaticData(int type, int id, String data) {
        record(type + "/" + id + " " + data);
    }

    public void upLoadStaticData(String data) {
        record(data);
    }

    private synchronized void record(String line) {
        try (FileWriter writer = new FileWriter(log, true)) {
            writer.write(line + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
