package com.ralvaro.taxi.view;

import java.util.List;

/**
 * Callbacks for drawing a lock pattern.
 */
public interface PatternListener {

    /**
     * Invoked when a pattern has been detected.
     * @param pattern The pattern, a list of the cells detected
     */
    void onPatternDetected(List pattern);

    /**
     * Invoked when a pattern has been cleared. This happens when the user begins drawing a
     * pattern.
     */
    void onPatternCleared();

    /**
     * Invoked when the user moves to a new cell.
     * 
     * @param pattern The pattern, a list of the cells being drawn.
     */
    void onPatternCellAdded(List pattern);
    
    /**
     * Invoked when the pattern started
     */
    void onPatternStart();

}
