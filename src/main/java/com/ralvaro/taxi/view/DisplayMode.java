package com.ralvaro.taxi.view;

/**
 * Represents the current display mode of the pattern on the view.
 */
public enum DisplayMode {
        /**
         * The pattern drawn is correct (i.e draw it in a friendly color)
         */
        Correct,

        /**
         * The pattern is helping the user to draw a pattern (i.e a
         * recommended dot is reached, and thus should be drawn in a
         * different color)
         */
        Animate,

        /**
         * The pattern is wrong (i.e draw a foreboding color)
         */
        Wrong
    }
