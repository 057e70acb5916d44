/*
 * Holds one process-wide health recorder and one clinic in static fields. Callers register them
 * first, then fetch them through getters that throw NullPointerException while nothing is
 * registered. Registering null is ignored, so a registered value can only be replaced, not
 * cleared, except by stop, which stops both and resets them to null.
 */
package com.fr.health.factory;

import com.fr.health.detector.FineHealthClinic;
import com.fr.health.recorder.FineHealthRecorder;

public class FineModuleHealthFactory {
    private static FineHealthRecorder recorder = null;
    private static FineHealthClinic clinic = null;

    public static void registerRecorder(FineHealthRecorder recorder) {
        if (recorder != null) {
            FineModuleHealthFactory.recorder = recorder;
        }
    }

    public static void registerClinic(FineHealthClinic clinic) {
        if (clinic != null) {
            FineModuleHealthFactory.clinic = clinic;
        }
    }

    public static FineHealthRecorder getRecorder() {
        if (recorder == null) {
            throw new NullPointerException("[Cluster] Fine module health recorder is null.");
        }
        return recorder;
    }

    public static FineHealthClinic getClinic() {
        if (clinic == null) {
            throw new NullPointerException("[Cluster] Fine module health clinic is null.");
        }
        return clinic;
    }

    public static void stop() {
        if (clinic != null) {
            clinic.stop();
        }

        if (recorder != null) {
            recorder.stop();
        }

        // Reset only after both are stopped, so later getters fail fast until new components are
        // registered.
        clinic = null;
        recorder = null;
    }
}
