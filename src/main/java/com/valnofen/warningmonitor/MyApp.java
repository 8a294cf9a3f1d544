/*
 * Runs once per process before any activity starts, so the database, the modules and the image
 * loader are ready by the time the pages call getInstance.
 */
package com.valnofen.warningmonitor;

import android.app.Application;

import business.core.HistoryDataModule;
import business.core.MonitorModule;
import business.core.MonitoringModule;
import business.db.DatabaseManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用: creates the modules and hands them the application before any page runs.
 */
public class MyApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DatabaseManager.getInstance().init(this);
        MonitorModule.getInstance().init(this);
        MonitoringModule.getInstance().init(this);
        HistoryDataModule.getInstance().init(this);
        // MonitorAdapter calls displayImage, which needs ImageLoader to be initialised first; the
        // default configuration is used.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
