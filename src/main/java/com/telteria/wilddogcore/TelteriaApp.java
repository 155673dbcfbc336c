/*
 * Keeps a process-wide registry of named app instances, each pairing a name with its options. Both
 * initializeApp overloads pass into createApp, which checks the options and sync URL, creates the
 * shared map on first use and stores the new instance under its name. Both getInstance lookups
 * read that map, so an initializeApp call must succeed before either is used.
 */
package com.telteria.wilddogcore;

import com.telteria.client.utilities.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class TelteriaApp {

    public static final String DEFAULT_APP_NAME = "[default]";

    private String name = DEFAULT_APP_NAME;
    private final TelteriaOptions options;

    /**
     * Shared by all lookups and keyed by instance name; it stays null until the first successful
     * createApp call.
     */
    static Map<String, TelteriaApp> instances;

//  默认为给定名字
    protected TelteriaApp(String name, TelteriaOptions telteriaOptions) {
        this.options = telteriaOptions;
        this.name = name;
    }

    //    初始化一个默认的WilddogApp（只能有一个）
//  名字永远为default
    public static TelteriaApp initializeApp(TelteriaOptions telteriaOptions) {
        return createApp(telteriaOptions, DEFAULT_APP_NAME);
    }

    //    初始化一个指定名字的WilddogApp（支持多个）
//  这里 name 不能为 [default]，[default] 为系统默认
    public static TelteriaApp initializeApp(TelteriaOptions telteriaOptions, String name) {
        if (StringUtils.isEmpty(name)) {
            throw new RuntimeException("The name of instance can't be empty ! please set it");
        } else if (DEFAULT_APP_NAME.equals(name)) {
            throw new IllegalArgumentException("Your name argument is Illegal!");
        }
        return createApp(telteriaOptions, name);
    }

    private static TelteriaApp createApp(TelteriaOptions telteriaOptions, String name) {
        // The options are checked before getSyncUrl is called on them, so a null argument fails
        // here with this message rather than inside the URL check.
        if (telteriaOptions == null) {
            throw new NullPointerException("Your TelteriaOptions can't be empty!");
        }

        if (StringUtils.isEmpty(telteriaOptions.getSyncUrl())) {
            throw new NullPointerException("Your SyncUrl can't be empty!");
        }

        if (instances == null) {
            instances = new HashMap<>();
        }

        TelteriaApp telteriaApp = new TelteriaApp(name, telteriaOptions);
        // put replaces any instance already stored under the same name, so after initializing "a"
        // twice only the second instance is reachable through getInstance("a").
        instances.put(name, telteriaApp);

        return telteriaApp;
    }

    //    获取默认的 TelteriaApp ，没有的话返回 null；尚未初始化任何实例时会抛出 NullPointerException
    public static TelteriaApp getInstance() {
        // This is a plain map lookup, so when only named instances exist it returns null rather
        // than throwing.
        return instances.get(DEFAULT_APP_NAME);
    }

    //   获取指定的 TelteriaApp ,没有的话会抛出 RuntimeException；尚未初始化任何实例时会抛出 NullPointerException
    public static TelteriaApp getInstance(String name) {
        if (StringUtils.isEmpty(name)) {
            throw new RuntimeException("The name of instance you want to get can't be empty ! please set it");
        }
        TelteriaApp telteriaApp = instances.get(name);
        if (telteriaApp == null) {
            throw new RuntimeException("The TelteriaApp you want to get is not found ");
        }
        return telteriaApp;
    }

    public String getName() {
        return name;
    }

    public TelteriaOptions getTelteriaOptions() {
        return options;
    }
}
