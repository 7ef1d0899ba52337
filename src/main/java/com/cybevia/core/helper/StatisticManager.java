/*
 * Buffers usage events in memory and periodically writes them out as one saved Statistic whose
 * data holds one CSV line per event. create appends an event under the buffer's lock, and compress
 * takes everything buffered and saves it. startCompressTimer runs compress on a daemon timer, and
 * stopCompressTimer flushes once more and cancels that timer, so start must come before stop.
 * Callers reach the one shared instance through getInstance.
 */
package com.cybevia.core.helper;

import com.cybevia.core.model.Appy;
import com.cybevia.core.model.Statistic;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class StatisticManager {
    /**
     * Field initializers run when the event is built, so each event records its creation time and
     * the id of the Appy current at that moment.
     */
    private class Stat {
        private String action;
        private String object;
        private String objectId;
        private Date date = new Date();
        private String appyId = Appy.current().getAppyId();
    }

    // Singleton
    public static StatisticManager instance = null;
    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static StatisticManager getInstance () {
        if(instance == null)
            instance = new StatisticManager();
        return instance;
    }
    private StatisticManager () {

    }

    /**
     * Pending events; the list itself is the lock that guards both the adds and the copy-and-clear
     * in compress.
     */
    private ArrayList<Stat> stats = new ArrayList<Stat>();
    private Timer compressStatisticTimer = null;

    /**
     * With nothing buffered no Statistic is saved, so no empty records are written.
     */
    private void compress() {
        if (stats.size()>0) {
            // The copy is what gets written, and clearing the buffer right away leaves it ready
            // for events that arrive while this one is written. Events are added on other
            // threads, so the copy and the clear hold the buffer's lock.
            ArrayList<Stat> tmp;
            synchronized (stats) {
                tmp = new ArrayList<>(stats);
                stats.clear();
            }

            // Event times are written in UTC with a fixed US-locale pattern, so lines do not
            // depend on the device's time zone or locale.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            Statistic statistic = new Statistic();
            String data = new String();
            // Each event becomes "appyId,action,object,objectId,date" followed by a newline, with
            // values written as they are.
            for (Stat s : tmp)
                data += String.format("%s,%s,%s,%s,%s\n", s.appyId, s.action, s.object, s.objectId, formatter.format(s.date));
            statistic.setData(data);
            // The record's own date is the flush time, while each line keeps its event's time.
            statistic.setDate(new Date());
            statistic.save();
        }
    }

    /**
     * Only appends to the buffer; formatting and saving wait for the next compress.
     */
    public void create (String action, String object, String objectId) {
        Stat s = new Stat();
        s.action = action;
        s.object = object;
        s.objectId = objectId;

        synchronized (stats) {
            stats.add(s);
        }
    }

    public void startCompressTimer () {
        // A daemon timer thread does not keep the process alive on its own.
        compressStatisticTimer = new Timer("Compress Statistic Timer", true);
        // First run after 500 ms, then one run every 15000 ms.
        compressStatisticTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                compress();
            }
        }, 500, 15000);
    }

    public void stopCompressTimer () {
        // Flushes first, so events buffered since the last tick are saved before the timer stops.
        compress();
        compressStatisticTimer.cancel();
    }

}
