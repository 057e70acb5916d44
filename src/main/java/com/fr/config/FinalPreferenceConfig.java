package com.fr.config;

/**
 * Server preferences that take effect only after a restart (marked restart = true on their
 * Identifier in ServerPreferenceConfig). Their values are fixed by solidify when the configuration
 * module starts, so a change made while running is stored but not used until the next start.
 */
public class FinalPreferenceConfig {

    /**
     * Replaced whole by solidify, never changed in place; volatile lets other threads see the new
     * instance at once, with its final field set.
     */
    private static volatile FinalPreferenceConfig instance = new FinalPreferenceConfig(DayOfWeek.SUNDAY);

    private final DayOfWeek firstDayOfWeek;

    private FinalPreferenceConfig(DayOfWeek firstDayOfWeek) {
        this.firstDayOfWeek = firstDayOfWeek;
    }

    /**
     * the values fixed at start; before solidify the defaults
     *
     * @return the instance
     */
    public static FinalPreferenceConfig getInstance() {
        return instance;
    }

    /**
     * fixes the values now stored in ServerPreferenceConfig
     */
    public static void solidify() {
        // Reads the value stored now; calling it again later picks up any change made meanwhile.
        instance = new FinalPreferenceConfig(ServerPreferenceConfig.getInstance().getFirstDayOfWeek());
    }

    public DayOfWeek getFirstDayOfWeek() {
        return firstDayOfWeek;
    }
}
