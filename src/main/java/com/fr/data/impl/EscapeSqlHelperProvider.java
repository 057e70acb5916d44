/*
 * Operations that change the forbidden-word and special-character settings on one node.
 * EscapeSqlHelper implements them locally, and its cluster proxy is typed as this interface so
 * that each call can be sent to a chosen member node.
 */
package com.fr.data.impl;

public interface EscapeSqlHelperProvider {
    public void saveSelectedForbidWord(String[] configedForbiddenWordsForConfigDialog);

    public void saveNewSelectedForbidWord(String newSelectedForbidWord);

    public void saveSelectedSpecialChar(String[] configedEscapeSpecialCharsForConfigDialog);

    public void saveNewSelectedSpecialChar(String newSelectedSpecialChar);

    public void saveDelSelectedForbidWord(String[] configedForbiddenWordsForConfigDialog);

    public void saveDelSelectedSpecialChar(String[] configedEscapeSpecialCharsForConfigDialog);
    
    public void saveForbidWordConfig(boolean isUsingForbiddenWords);
    
    public void saveEscapeSpecialCharConfig(boolean isUsingEscapeSpecialChar);
}
