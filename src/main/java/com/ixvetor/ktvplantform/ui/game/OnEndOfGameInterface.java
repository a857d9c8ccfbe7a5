/*
 * Callback interface with one argument-free, void method: onEndOfGame.
 */
package com.ixvetor.ktvplantform.ui.game;

public interface OnEndOfGameInterface {

    public void onEndOfGame();

}
