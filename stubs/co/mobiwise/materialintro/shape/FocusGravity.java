/*
 * Stand-in for co.mobiwise.materialintro.shape.FocusGravity of MaterialIntroView 1.6.0, which no registry
 * here serves. Written from SearchActivity.showIntro(): only the value it uses.
 */
package co.mobiwise.materialintro.shape;

/**
 * Holds only CENTER, while the library's FocusGravity also has LEFT and RIGHT.
 */
public enum FocusGravity {
    CENTER
}
