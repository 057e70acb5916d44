/*
 * Collects plugin-supplied log pattern parsers, keeps only those whose one-character marker is
 * free, and exposes them to the logging setup. registerAll runs each batch through filter, which
 * drops null providers, markers already in the log4j set, and markers repeated within the same
 * batch. The survivors are then appended to the sandboxed extras list. getExtraPatternParser
 * returns a snapshot array of extras. setSystemProperty publishes their config markers under the
 * EXTRA property, so it only reflects providers registered before it runs.
 */
package com.fr.general.log.parser;

import com.fr.log.FineLoggerFactory;
import com.fr.module.tool.ActivatorToolBox;
import com.fr.third.javax.annotation.Nonnull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExtraPatternParserManager {

    private static final String EXTRA_MARK = "EXTRA";

    /**
     * 已被log4j占用的格式字符
     */
    private static final Character[] LOG4J =
            {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '-', '.', '%', '[', ']', '{', '}', ':', 'c', 'C', 'd', 'F', 'l',
                    'L', 'm', 'M', 'p', 'r', 't', 'x', 'X'};

    /**
     * Set view of LOG4J, so filter can test a marker in constant time.
     */
    private static Set<Character> log4jEmbed = new HashSet<>(Arrays.asList(LOG4J));


    /**
     * Scratch state shared by the filter overloads and cleared at the start of each batch, so
     * repeated markers are only detected within one registerAll call, not against earlier
     * registrations.
     */
    private static Set<Character> filterTempMarkers = new HashSet<>();
    private static List<PatternParserProvider> filtered = new ArrayList<>();
    private static List<PatternParserProvider> extras = ActivatorToolBox.sandbox(new ArrayList<PatternParserProvider>(), new PatternParserProvider[0]);

    public static void registerAll(List<PatternParserProvider> patternParserProviders) {

        extras.addAll(filter(patternParserProviders));
    }

    @Nonnull
    public static PatternParserProvider[] getExtraPatternParser() {
        return extras.toArray(new PatternParserProvider[0]);
    }

    public static void setSystemProperty() {
        // Markers are separated by spaces, with one space before and after. For example, config
        // markers A and B give " A B ".
        StringBuilder marker = new StringBuilder(" ");
        for (PatternParserProvider patternParserProvider : extras) {
            marker.append(patternParserProvider.getConfigMarker()).append(" ");
        }
        System.setProperty(EXTRA_MARK, marker.toString());
    }


    private static List<PatternParserProvider> filter(List<PatternParserProvider> patternParserProviders) {
        filterTempMarkers.clear();
        filtered.clear();

        for (PatternParserProvider patternParserProvider : patternParserProviders) {

            filter(patternParserProvider);
        }
        // registerAll consumes this view at once; it stays backed by filtered, which the next
        // batch clears.
        return Collections.unmodifiableList(filtered);
    }

    private static void filter(PatternParserProvider patternParserProvider) {

        if (patternParserProvider == null) {
            return;
        }

        Character marker = patternParserProvider.getMarker();
        if (log4jEmbed.contains(marker)) {
            FineLoggerFactory.getLogger().info(patternParserProvider.getMarker() + "has been used by log4j");
            return;
        }

        // Within a batch the first provider with a given marker wins; later ones are logged and
        // skipped.
        if (filterTempMarkers.contains(marker)) {
            FineLoggerFactory.getLogger().info(patternParserProvider.getMarker() + "has been used by another PatternParser");
            return;
        }

        filterTempMarkers.add(marker);
        filtered.add(patternParserProvider);
    }

}
