/*
 * Contract for an extra log pattern parser: its one-character marker, the converter it builds, and
 * a config marker published through a system property.
 */
package com.fr.general.log.parser;

import com.fr.third.apache.log4j.helpers.FormattingInfo;
import com.fr.third.apache.log4j.helpers.PatternConverter;
import com.fr.third.javax.annotation.Nonnull;

public interface PatternParserProvider {


    @Nonnull
    char getMarker();

    @Nonnull
    PatternConverter getConverter(FormattingInfo formattingInfo);

    @Nonnull
    String getConfigMarker();
}
